package com.synotor.trafficsim.simulation.signs;

import com.synotor.cmf.util.WrapperResourceLocation;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FixedSignData extends SignData {
	
	/** The pack this sign data uses */
	private final String pack;

	/** The name of the texture inside the pack's sign texture folder */
	private String textureName;
	
	/** The list of default text lables */
	private List<TextLabel> defaultTextLabels = new ArrayList<>();
	
	/**
	 * @param pack
	 *            The asset pack that contains the textures
	 */
	public FixedSignData(String pack) {
		this.pack = pack;
	}
	
	@Override
	public boolean tryGeneratingImage() {
	    if(triedGeneratingImage)
            return imageLocation != null;
        triedGeneratingImage = true;
		
		this.imageLocation = new WrapperResourceLocation(this.pack, "textures/sign/" + textureName);
		
		return this.imageLocation != null;
	}
	
	public boolean isValid() {
		return !this.getName().isEmpty() && textureName != null;
	}

	/** Retrieve the asset pack that holds the sign data */
	public String getPack() {
		return pack;
	}

	/** Retrieve the name of the texture to get from the pack */
	public String getTextureName() {
		return textureName;
	}

	/** Set this sign's texture name */
	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}
	
	/**
	 * Retrieve a default text label
	 * <br>
	 * If textLabels is empty, it return null
	 * If textLabels size is not larger than currentTextLabelsSize is returns the last one
	 * Else it returns the one at the index of currentTextLabelsSize
	 * */
	public TextLabel getDefaultTextLabel(int currentTextLabelsSize) {
		if(this.defaultTextLabels.isEmpty())
			return null;
		if(this.defaultTextLabels.size() <= currentTextLabelsSize)
			return this.defaultTextLabels.get(this.defaultTextLabels.size() - 1);
		else
			return this.defaultTextLabels.get(currentTextLabelsSize);
	}
	
	/** Add a default text label to the sign data */
	public void addDefaultTextLabel(TextLabel textLabel) {
		this.defaultTextLabels.add(textLabel);
	}
}
