package com.synotor.cmf.client.audio;

import com.synotor.cmf.util.Vector3d;

import java.util.HashMap;

/**
 * Something that plays sounds at a position.
 */
public interface IAudible {

    /**
     * Updates the sounds of this audible.
     * @param source The source calling this method.
     * @param possibleSounds A list of all sounds that may be updated.
     */
    void updateSounds(SoundSource source, HashMap<String, Sound> possibleSounds);

    /**
     * @return Whether or not sounds are playing.
     */
    boolean isPlayingSounds();

    /**
     * @return The position of the audible.
     */
    Vector3d getSoundPosition();
}
