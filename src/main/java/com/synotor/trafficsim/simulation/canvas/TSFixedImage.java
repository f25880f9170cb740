/*
 * Image supplied by a pack, identified by pack name plus identifier, with its texture located in a
 * folder of that pack's resources. fromUnifiedId resolves a pack:identifier string through the
 * loaded packs. The texture location is built lazily on the first generation attempt. Equality and
 * hashing depend only on pack and identifier.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.configreaders.PackContent;

import java.awt.image.BufferedImage;

/**
 * Represents an image provided by a pack, with its texture loaded from the pack's resources
 */
public class TSFixedImage extends TSImage implements PackContent {
    private String pack;
    private String identifier;
    private String textureFolder;
    private String textureName;

    /**
     * Splits at the first colon only, so "a:b:c" gives pack "a" and identifier "b:c". An unknown
     * pack yields null. The id must contain a colon; with none, split has one entry and split[1]
     * throws.
     */
    public static TSFixedImage fromUnifiedId(String id) {
        String[] split = id.split(":", 2);
        Pack pack = PackLoader.getPack(split[0]);

        if(pack != null)
            return pack.getImage(split[1]);

        return null;
    }

    public TSFixedImage(String pack) {
        this.pack = pack;
    }

    /**
     * textureFolder is not checked here.
     */
    public boolean isValid() {
        return pack != null && identifier != null && textureName != null;
    }

    public void setTexture(String textureFolder, String textureName) {
        this.textureFolder = textureFolder;
        this.textureName = textureName;
    }

    public String getTextureName() {
        return textureName;
    }

    /**
     * Widens access from protected to public so pack loading can set pixels. The super call also
     * clears the cached backboard texture.
     */
    @Override
    public void setImageData(BufferedImage imageData) {
        super.setImageData(imageData);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only the first call attempts to build the location; later calls report whether that attempt
     * produced one. If construction throws, the error is printed and the method keeps returning
     * false.
     */
    @Override
    public boolean onImageGeneration() {
        if(!triedGeneratingImage) {
            triedGeneratingImage = true;
            try {
                // Path is folder/name inside the pack's namespace; a null folder becomes the text
                // "null".
                imageLocation = new WrapperResourceLocation(pack, textureFolder + "/" + textureName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageLocation != null;
    }

    @Override
    public String getPack() {
        return pack;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Title and texture fields are ignored, so two instances with the same pack and identifier are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TSFixedImage other)) {
            return false;
        } else {
            return this.pack.equals(other.pack) && this.identifier.equals(other.identifier);
        }
    }

    /**
     * Hashes the same two fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return (this.pack + this.identifier).hashCode();
    }

}
