/*
 * Identifies a sound file by mod id and resource path. A MultiSoundSource stores its source under
 * name, and SoundManager caches the decoded buffer under getTotalPath.
 */
package com.synotor.cmf.client.audio;

public class Sound {

    private final String modId;
    private final String path;
    private final String name;

    public Sound(String modId, String path, String name) {
        this.modId = modId;
        this.path = path;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getModId() {
        return modId;
    }

    public String getPath() {
        return path;
    }

    public String getTotalPath() {
        return modId + ':' + path;
    }

}
