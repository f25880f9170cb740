package com.synotor.trafficsim.simulation.signs;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

@Deprecated
public class SignData {
	
	/** The text label for the street sign */
	public static class TextLabel extends SignAsset {

		/** The text of the text label */
		public String text = "";
		
		/** The text color */
		public Color4f textColor = new Color4f(1, 1, 1, 1);

		public TextLabel() { }
		
		public TextLabel copy() {
			TextLabel copy = new TextLabel();
			copy.x = this.x;
			copy.y = this.y;
			copy.text = new String(this.text);
			copy.scale = this.scale;
			copy.rotation = this.rotation;
			copy.textColor = new Color4f(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), textColor.getAlpha());
			return copy;
		}

		public void render(Renderer renderer, float x, float y, float z, float textScale) {
			RenderSystem.push(renderer);
			RenderSystem.scale(renderer, textScale, textScale, 1);
			float textLabelX = x;
			float textLabelY = y;
			float textWidthScaledBy2 = FontSystem.textWidth(text) / 2f;
			float textHeightScaledBy2 = FontSystem.textHeight() / 2f;
			RenderSystem.translate(renderer, textLabelX + textWidthScaledBy2,
			        textLabelY + textHeightScaledBy2, z);
			RenderSystem.rotateDegreesZ(renderer, this.rotation);
			RenderSystem.translate(renderer, -(textLabelX + textWidthScaledBy2),
			        -(textLabelY + textHeightScaledBy2), 0);

			FontSystem.drawString(renderer, TextBuilder.of(text),
					TextProperties.of().color(this.textColor.getRGBInt()), textLabelX, textLabelY);
			RenderSystem.pop(renderer);
		}
	}

	/** Contains the color values which represent each color value ordered by: <br>
	 * 0 = Gray <br>
	 * 1 = White <br>
	 * 2 = Black <br>
	 * 3 = Brown <br>
	 * 4 = Red <br>
	 * 5 = Green <br>
	 * 6 = Dark Green <br>
	 * 7 = Bright Green <br>
	 * 8 = Yellow <br>
	 * 9 = Orange <br>
	 * 10 = Dark Blue <br>
	 * 11 = Blue */
	public static final Color4f[] SIGN_COLORS = new Color4f[] {
			new Color4f(0.59f, 0.59f, 0.59f, 1), // Gray
			new Color4f(1, 1, 1, 1), // White
			new Color4f(0.039215688f, 0.039215688f, 0.039215688f, 1), // Black
			new Color4f(0.34509805f, 0.22352941f, 0.15294118f, 1), // Brown
			new Color4f(0.8666667f, 0.0f, 0.0f, 1), // Red
			new Color4f(0.19215687f, 0.5568628f, 0.38431373f, 1), // Green
			new Color4f(0.21176471f, 0.70980394f, 0.0f, 1), // Dark Green
			new Color4f(0.29803923f, 1.0f, 0.0f, 1), // Bright Green
			new Color4f(1, 0.84705883f, 0.0f, 1), // Yellow
			new Color4f(1, 0.41568628f, 0.0f, 1), // Orange
			new Color4f(0.0f, 0.14901961f, 1, 1), // Dark Blue
			new Color4f(0.0f, 0.5803922f, 1, 1), // Blue
			
	};

	public static class TexturedRec {
		
		/**
		 * The x value where the upper left corner of the first pixel of the
		 * rectangle is located relative to the texture
		 */
		public int x;
		
		/**
		 * The y value where the upper left corner of the first pixel of the
		 * rectangle is located relative to the texture
		 */
		public int y;

		/** The width of the rectangle in pixels */
		public int width;

		/** The height of the rectangle in pixels */
		public int height;
		
		public TexturedRec() { }
		
		public TexturedRec(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Checks if the given pixel position is contained within this rectangle */
		public boolean contains(int x, int y) {
			return x >= this.x && x <= this.x + this.width - 1 && 
					y >= this.y && y <= this.y + this.height - 1;
		}
	}

	/**
	 * The list of all sign datas that is on the server and all loaded on the
	 * client
	 */
	public static LinkedHashMap<String, SignData> ALL_SIGNS = new LinkedHashMap<>();
	
	/** Puts the sign data of the given name into ALL_SIGNS */
	public static void putSign(String signName, SignData signData, boolean isClientSide) {
		if(isClientSide) {
			// Only delete the old sign data if it is not fixed data
			if(!signData.isFixed()) {
				SignData existingSign = ALL_SIGNS.get(signName);
				if(existingSign != null && existingSign.imageLocation != null) {
					RenderSpecific.unregisterRessource(existingSign.imageLocation);
					existingSign.imageLocation = null;
				}
			}
		}else {
			// Fixed sign data is not stored on the server side
			if(signData.isFixed())
				return;
		}
		ALL_SIGNS.put(signName, signData);
	}
	
	/** Removes the sign datas of the given name if loaded and deletes assigned ressources */
	public static void removeSign(String signName, boolean isClientSide) {
		if(isClientSide) {
			SignData existingSign = ALL_SIGNS.get(signName);
			if(existingSign != null) {
				RenderSpecific.unregisterRessource(existingSign.imageLocation);
				existingSign.imageLocation = null;
			}
		}
		ALL_SIGNS.remove(signName);
	}
	
	/** The display name of the prefixed name of the given sign name */
	public static String getDisplayNameOf(String signName) {
		if(signName.contains(":"))
			signName = signName.split(":")[1];
		return signName;
	}
	
	/** Returns all loaded sign datas */
	public static Collection<SignData> getAllSigns() {
		return ALL_SIGNS.values();
	}

	/** Returns the names of all loaded sign datas */
	public static Set<String> getAllSignNames() {
		return ALL_SIGNS.keySet();
	}

	/** Returns the sign data of the given name if loaded */
	@Nullable
	public static SignData getSign(String signName) {
		return ALL_SIGNS.get(signName);
	}

	/** Create a sign data from given compound nbt */
	public static SignData of(WrapperCompountNBT nbt) {
		SignData signData = nbt.getBoolean("fixed") ? new FixedSignData("") : new SignData();
		if(nbt.contains("size")) {
			signData.setName(nbt.getString("name"));
			byte size = nbt.getByte("size");
			signData.setScale(nbt.getFloat("scale"));
			signData.setCenterX(nbt.getBoolean("centerX"));
			signData.setCenterY(nbt.getBoolean("centerY"));
			byte[] pixels = nbt.getByteArray("pixels");
			signData.imageData = new BufferedImage(size * 16, size * 16, BufferedImage.TYPE_INT_ARGB);
			for(int x = 0; x < size * 16; x++) {
				for(int y = 0; y < size * 16; y++) {
					int index = x + (y * (int)Math.sqrt(pixels.length));
					if(index < pixels.length) {
						// Set pixel color from color or set to 0 if it is not present
						Color4f color = pixels[index] >= 0 ? SIGN_COLORS[pixels[index]] : new Color4f(0, 0, 0, 0);
						signData.imageData.setRGB(x, y, color.getRGBInt());
					}
				}
			}
		}else {
			signData.setName(nbt.getString("name"));
			signData.setScale(nbt.getFloat("scale"));
			signData.setCenterX(nbt.getBoolean("centerX"));
			signData.setCenterY(nbt.getBoolean("centerY"));
			byte[] array = nbt.getByteArray("pixels");
			signData.setImageDataFromBytes(array);
		}
		signData.generateRectanglesFromData(signData.imageData);
		return signData;
	}
	
	/** Creates a compound nbt from the SignData */
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putBoolean("fixed", this.isFixed());
		nbt.putString("name", this.name);
		nbt.putFloat("scale", this.scale);
		nbt.putBoolean("centerX", this.centerX);
		nbt.putBoolean("centerY", this.centerY);
		nbt.putByteArray("pixels", this.imageDataToBytes());
		return nbt;
	}

	public void encode(PacketBuffer buffer) {
		buffer.writeBoolean(isFixed());
		buffer.writeUTF(name);
		buffer.writeFloat(scale);
		buffer.writeBoolean(centerX);
		buffer.writeBoolean(centerY);
		buffer.writeByteArray(imageDataToBytes());
	}

	public static SignData decode(PacketBuffer buffer) {
		SignData signData = buffer.readBoolean() ? new FixedSignData("") : new SignData();
		signData.name = buffer.readUTF();
		signData.scale = buffer.readFloat();
		signData.centerX = buffer.readBoolean();
		signData.centerY = buffer.readBoolean();
		signData.setImageDataFromBytes(buffer.readByteArray());
		signData.generateRectanglesFromData(signData.imageData);
		return signData;
	}

	/** The name of the sign */
	private String name = "";

	/** Contains the rectangles that need to be rendered to display the texture. */
	private List<TexturedRec> rectangles = new ArrayList<>();

	/** If the sign should be centered horizontally */
	private boolean centerX = true;

	/** If the sign should be centered vertically */
	private boolean centerY = true;

	/** The scale of the sign */
	private float scale = 1f;

	/** The pixel data of the sign */
	private BufferedImage imageData;
	
	/** The resource location of the generated sign texture */
	public WrapperResourceLocation imageLocation;
	
	/** Whether the sign data tried generating the image */
	protected boolean triedGeneratingImage = false;
	
	public SignData() {
		this.imageData = new BufferedImage(16 * 2, 16 * 2, BufferedImage.TYPE_INT_ARGB);
	}
	
	/**
	 * Generates the rectangles that cover all non-transparent pixels of the image
	 */
	public void generateRectanglesFromData(BufferedImage image) {
		List<TexturedRec> rectangles = new ArrayList<>();
		for(int x = 0; x < image.getWidth(); x++) {
			for(int y = 0; y < image.getHeight(); y++) {
				Color color = new Color(image.getRGB(x, y), true);
				if(color.getAlpha() > 0) {
					boolean isAlreadyMapped = false;
					for(TexturedRec r : rectangles) {
						if(r.contains(x, y)) {
							isAlreadyMapped = true;
							break;
						}
					}
					if(!isAlreadyMapped)
						rectangles.add(createTexturedRectangleAtPosition(image, x, y, rectangles));
				}
			}
		}
		this.setRectangles(rectangles);
	}
	
	/** Create a rectangle starting at specific position */
	private TexturedRec createTexturedRectangleAtPosition(BufferedImage image, int startX, int startY, List<TexturedRec> rectangles) {
		TexturedRec rec = new TexturedRec(startX, startY);
		rec.width = 1;
		rec.height = 0;
		int xMove = 1;
		// Scans the first row to the right, then walks the following rows back and forth
		for(int x = startX + xMove, y = startY;; x += xMove) {
			if(y >= image.getHeight()) return rec;
			Color color = x < 0 || x >= image.getWidth() || y >= image.getHeight() ? 
					new Color(0xFFFFFFFF, true) : new Color(image.getRGB(x, y), true);
			
			boolean isFirstRow = y == startY;
			boolean tooFarLeft = x < startX;
			boolean tooFarRight = (!isFirstRow && x > startX + (rec.width - 1)) || x >= image.getWidth();
			boolean jumpRow = color.getAlpha() <= 0 || tooFarLeft || tooFarRight;
			if(!jumpRow) {
				for(TexturedRec r : rectangles) {
					if(r.contains(x, y)) {
						jumpRow = true;
						break;
					}
				}
			}
			if(jumpRow) {
				if(tooFarLeft || tooFarRight || isFirstRow) {
					rec.height++;
					xMove = tooFarRight || isFirstRow ? -1 : 1;
					y += 1;
				}else {
					break;
				}
			}else if(isFirstRow) {
				rec.width += xMove;
			}
		}
		return rec;
	}
	
	/** Resizes the sign, when possible to the given pixel size and return true. If the sign has pixels outside that area it will not be resized and return false */
	public boolean resize(int newWidth, int newHeight) {
		int[] lastNonEmptyPixel = this.lastNonEmptyPixelPosition();
		if(lastNonEmptyPixel != null && (lastNonEmptyPixel[0] >= newWidth || lastNonEmptyPixel[1] >= newHeight)) {
			return false;
		}
		BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		for(int x = 0; x < this.imageData.getWidth(); x++) {
			for(int y = 0; y < this.imageData.getHeight(); y++) {
				if(newImage.getWidth() > x && newImage.getHeight() > y)
					newImage.setRGB(x, y, this.imageData.getRGB(x, y));
			}
		}
		this.imageData = newImage;
		return true;
	}
	
	/** Compute the minimum size required to fit all filled in pixels in 16th blocks */
	public int getMinSizeRequired16ths() {
		int[] lastNonEmptyPixel = this.lastNonEmptyPixelPosition();
		if(lastNonEmptyPixel == null) {
			return 16;
		}else {
			return (int)Math.max(Math.ceil((lastNonEmptyPixel[0] + 1) / 16d) * 16d, Math.ceil((lastNonEmptyPixel[1] + 1) / 16d) * 16d);
		}
	}
	
	/** Return the largest x and the largest y of all pixels that are filled up with a color, or null if there is none */
	@Nullable
	private int[] lastNonEmptyPixelPosition() {
		int maxX = -1;
		int maxY = -1;
		for(int x = this.imageData.getWidth() - 1; x >= 0; x--) {
			for(int y = this.imageData.getHeight() - 1; y >= 0; y--) {
				Color4f color = Color4f.fromRGB(this.imageData.getRGB(x, y), true);
				if(color.getAlpha() != 0) {
					maxX = Math.max(maxX, x);
					maxY = Math.max(maxY, y);
				}
			}
		}
		return maxX < 0 ? null : new int[] { maxX, maxY};
	}
	
	/** Set the sign data image data from a transformed byte array */
	private void setImageDataFromBytes(byte[] bytes) {
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		try {
			BufferedImage image = ImageIO.read(stream);
			if (image != null) {
				BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(),
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = newImage.createGraphics();
				g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
				g.dispose();
				this.imageData = newImage;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/** Transforms the image data into a byte array and returns it */
	private byte[] imageDataToBytes() {
		if (this.imageData != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ImageIO.write(imageData, "png", stream);
				return stream.toByteArray();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return new byte[0];
	}
	
	/** Generate the sign datas image location */
	public boolean tryGeneratingImage() {
        if(triedGeneratingImage)
            return imageLocation != null;
        triedGeneratingImage = true;
		
		if (imageData != null) {
			try {
				this.imageLocation = RenderSpecific.generateTempImage("trafficsim_sign_image", imageData);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.imageLocation != null;
	}
	
	public int getColorAt(int x, int y) {
		return this.imageData.getRGB(x, y);
	}
	
	public boolean isFixed() {
		return this instanceof FixedSignData;
	}
	
	public List<TexturedRec> getRectangles() {
		return rectangles;
	}

	public void setRectangles(List<TexturedRec> rectangles) {
		this.rectangles = rectangles;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isCenterX() {
		return centerX;
	}

	public void setCenterX(boolean centerX) {
		this.centerX = centerX;
	}

	public boolean isCenterY() {
		return centerY;
	}

	public void setCenterY(boolean centerY) {
		this.centerY = centerY;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public BufferedImage getImageData() {
		return imageData;
	}
	
	public void setImageData(BufferedImage imageData) {
		this.imageData = imageData;
	}
	
	public int getWidth() {
		return this.imageData.getWidth();
	}
	
	public int getHeight() {
		return this.imageData.getHeight();
	}
	
	public int getLongestEdge() {
		return Math.max(this.imageData.getWidth(), this.imageData.getHeight());
	}
}
