package com.synotor.trafficsim.simulation.signs;

/**
 * A sign symbol read from a pack: its name, numeric id, texture and scale. Width and height come
 * from the texture once the pack's assets are read.
 */
public class SymbolType {

	private final String pack;
	private String name;
	private short id;
	private String textureName;
	private float scale;
	private int width;
	private int height;

	public SymbolType(String pack) {
		this.pack = pack;
		this.name = "";
		// -1 marks the symbol as invalid until a real id is assigned.
		this.id = -1;
		this.textureName = "";
		this.scale = 1F;
	}

	public boolean isValid() {
		return this.id >= 0;
	}

	public String getPack() {
		return pack;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}

	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The texture's size in pixels.
	 */
	public void setWidthAndHeight(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
