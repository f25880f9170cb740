/*
 * Holds the mutable playback settings of one sound source: volume bounds, the distance falloff
 * used by SoundManager.getGainAt, a priority for ranking, and the fade state that
 * SoundManager.tick steps forward. The object returned by playSound is live, so changes to volume,
 * distance and fade fields are picked up on the next tick.
 */
package com.synotor.cmf.client.audio;

public class SoundProperties {

    public float maxVolume = 1;
    public float minVolume = 0;
    public float volume = 1;
    public float pitch = 1;

    public float maxDistanceFullVolume = 2;
    public float maxDistance = 32;
    public float distanceFadeFactor = 1;

    public boolean isLooping = false;
    /**
     * Lower values rank first and are the ones kept when sources exceed the soft limit.
     */
    public int priority = 0;

    public boolean isFading = false;
    public float fadeTarget = 0;
    public float fadeStep = 1;
    public boolean removeAfterFade = false;

    public SoundProperties() {

    }

    public SoundProperties apply(SoundProperties sp) {
        maxVolume = sp.maxVolume;
        minVolume = sp.minVolume;
        volume = sp.volume;
        pitch = sp.pitch;
        maxDistanceFullVolume = sp.maxDistanceFullVolume;
        maxDistance = sp.maxDistance;
        distanceFadeFactor = sp.distanceFadeFactor;
        isLooping = sp.isLooping;
        priority = sp.priority;
        isFading = sp.isFading;
        fadeTarget = sp.fadeTarget;
        fadeStep = sp.fadeStep;
        removeAfterFade = sp.removeAfterFade;
        return this;
    }

    public SoundProperties copy() {
        SoundProperties sp = new SoundProperties();
        sp.apply(this);
        return sp;
    }

    public void fade(float fadeTarget, float fadeStep, boolean removeAfterFade) {
        // Only records the fade; SoundManager.tick moves volume toward fadeTarget by |fadeStep| on
        // each tick.
        isFading = true;
        this.fadeTarget = fadeTarget;
        this.fadeStep = fadeStep;
        this.removeAfterFade = removeAfterFade;
    }

}
