/*
 * Gives anything that holds one TSTexture a shared way to fall back to a default. A null or
 * TSTexture.EMPTY texture is replaced by a given default, and a list of candidate textures yields
 * its first entry, or EMPTY when the list is empty.
 */
package com.synotor.trafficsim.pack.base;

import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSTextureDataObject;

import java.util.List;

import javax.annotation.Nullable;

public interface Textured {

    /**
     * Picks the first texture of the list, or TSTexture.EMPTY for an empty list; the list itself
     * must not be null.
     */
    static TSTexture defaultTextureFrom(List<TSTexture> textures) {
        return !textures.isEmpty() ? textures.get(0) : TSTexture.EMPTY;
    }

    TSTexture getTexture();
    void setTexture(TSTexture texture);

    default void setTextureOrDefault(@Nullable TSTexture texture, TSTexture defaultTexture) {
        if (texture != null) {
            setTexture(texture);
        } else {
            setTexture(defaultTexture);
        }
    }

    default TSTexture getTextureOrDefault(TSTexture defaultTexture) {
        TSTexture texture = getTexture();

        // Null and EMPTY both count as unset here, so either one gives back defaultTexture.
        return texture != null && !texture.equals(
                TSTexture.EMPTY
        ) ? texture : defaultTexture;
    }

    default TSTexture getTextureOrDefault(List<TSTexture> defaultTextures) {
        return getTextureOrDefault(
                defaultTextures.isEmpty() ? TSTexture.EMPTY : defaultTextures.get(0)
        );
    }

    default TSTextureDataObject getDataObjectOrNull() {
        TSTexture texture = getTexture();
        // Only a null texture gives null; an EMPTY texture is still wrapped in a data object.
        return texture != null ? new TSTextureDataObject(texture) : null;
    }
}
