/*
 * A sign whose picture comes from a texture under the pack's resource namespace instead of stored
 * pixels; it also holds an ordered list of default text labels, handed out by slot as a sign gains
 * labels.
 */
package com.synotor.trafficsim.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

public class FixedSignData extends SignData {
    private final String pack;
    private String textureName;
    private List<TextLabel> defaultTextLabels = new ArrayList<>();

    public FixedSignData(String pack) {
        this.pack = pack;
    }

    @Override
    public boolean tryGeneratingImage() {
        if(this.triedGeneratingImage) {
            return this.imageLocation != null;
        }
        // The attempt is marked first, so the location is built only once and later calls just
        // report it.
        this.triedGeneratingImage = true;
        this.imageLocation = new ResourceLocation(pack, "textures/sign/" + textureName);
        return this.imageLocation != null;
    }

    public boolean isValid() {
        return !this.getName().isEmpty() && this.textureName != null;
    }

    public String getPack() {
        return pack;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    /**
     * Returns the default for the next label slot: with three defaults, a current size of 1 gives
     * the second one and any size of 3 or more gives the last; no defaults yields null.
     */
    public TextLabel getDefaultTextLabel(int currentTextLabelsSize) {
        if(this.defaultTextLabels.isEmpty()) {
            return null;
        }

        if(this.defaultTextLabels.size() <= currentTextLabelsSize) {
            return this.defaultTextLabels.get(this.defaultTextLabels.size() - 1);
        }

        return this.defaultTextLabels.get(currentTextLabelsSize);
    }

    public void addDefaultTextLabel(TextLabel textLabel) {
        this.defaultTextLabels.add(textLabel);
    }
}
