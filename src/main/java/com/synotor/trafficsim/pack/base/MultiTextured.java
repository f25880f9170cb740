package com.synotor.trafficsim.pack.base;

import com.synotor.trafficsim.pack.TSTexture;

import java.util.List;

/**
 * Single-texture accessors map onto slot 0 of getTextures(), so a one-texture caller and a
 * multi-texture caller share that first slot.
 */
public interface MultiTextured extends Textured {
    @Override
    default TSTexture getTexture() {
        // An empty array makes this throw ArrayIndexOutOfBoundsException rather than return null.
        return getTextures()[0];
    }

    @Override
    default void setTexture(TSTexture texture) {
        setTexture(0, texture);
    }

    default TSTexture getTexture(int index) {
        return getTextures()[index];
    }

    default int getTexturesSize() {
        return getTextures().length;
    }

    TSTexture[] getTextures();

    void setTextures(TSTexture[] textures);

    default void setTexture(int index, TSTexture texture) {
        // Writes into whatever array getTextures() returns; if that is a copy, the change is lost.
        getTextures()[index] = texture;
    }

    /**
     * Returns this' texture at index , except when that texture isn't initialized, defaultTexture is returned instead
     */
    default TSTexture getTextureOrDefault(int index, TSTexture defaultTexture) {
        TSTexture texture = getTexture(index);
        // Both null and TSTexture.EMPTY count as unset. EMPTY is compared with equals, not
        // identity.
        return texture != null && !texture.equals(TSTexture.EMPTY) ? texture : defaultTexture;
    }

    /**
     * Returns this' texture at index, except when that texture isn't initialized, the first of defaultTextures
     * (or the empty texture if there is none) is returned instead
     */
    default TSTexture getTextureOrDefault(int index, List<TSTexture> defaultTextures) {
        return getTextureOrDefault(index, defaultTextures.isEmpty() ? TSTexture.EMPTY : defaultTextures.get(0));
    }
}
