/*
 * Groups the OpenAL sources of one sound emitter under an id, one source per sound name, so each
 * sound can be started, moved, stopped and given a new gain on its own. SoundManager creates these
 * groups, counts their keep-alive down each tick and drops their stopped sources. The emitter has
 * to call keepAlive regularly, or SoundManager removes the group and stops all its sounds.
 */
package com.synotor.cmf.client.audio;

import com.synotor.cmf.util.Vector3d;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.lwjgl.openal.AL10;

public class MultiSoundSource {

    private final Map<String,SoundSource> soundSources = new HashMap<String,SoundSource>();
    private final String id;
    /**
     * Ticks left before SoundManager drops this group. A new group starts at 3, stays through two
     * ticks without keepAlive and is removed on the third, when the count reaches 0; keepAlive
     * resets it to 5.
     */
    private int keepAliveTick = 3;

    public MultiSoundSource(String id) {
        this.id = id;
    }

    public SoundProperties playSoundFromBeginning(Sound sound, Vector3d position, SoundProperties initialSoundProperties) {
        return playSound(sound, position, initialSoundProperties, true);
    }

    public SoundProperties playSound(Sound sound, Vector3d position, SoundProperties initialSoundProperties) {
        return playSound(sound, position, initialSoundProperties, false);
    }

    private SoundProperties playSound(Sound sound, Vector3d position, SoundProperties initialSoundProperties, boolean forceRestart) {

        boolean replaySound = forceRestart;

        SoundSource soundSource = soundSources.get(sound.getName());
        // A source that has stopped is started again, so calling playSound after a sound ends
        // plays it once more.
        if(!replaySound && soundSource != null && soundSource.isStopped()) {
            replaySound = true;
        }

        // The new source gets a copy of initialSoundProperties; for a name that already has a
        // source, the properties passed in are ignored.
        if(soundSource == null) {
            soundSource = new SoundSource(position, initialSoundProperties.copy());
            // When the limits refuse the sound, null is returned and no OpenAL source is
            // generated.
            if(!SoundManager.makeSpaceForSoundSourceIfPossible(sound.getName(), soundSource)) {
                return null;
            }
            soundSource.init(AL10.alGenSources());
            soundSources.put(sound.getName(), soundSource);
            replaySound = true;
        }
        // This also sets the gain for the new position, so playback starts at the right loudness.
        setSoundPosition(sound.getName(), position);

        if(replaySound) {
            int soundBuffer = SoundManager.getOrCreateSoundBuffer(sound);
            // -1 means the file was missing or failed to decode; the source stays registered but
            // plays nothing.
            if(soundBuffer != -1) {
                soundSource.playSound(soundBuffer);
            }
        }

        // The live properties object is returned, so the caller's later changes, such as fades,
        // are seen by SoundManager.tick.
        return soundSource.getProperties();

    }

    public SoundProperties getPlayingSound(String soundName) {
        SoundSource soundSource = soundSources.get(soundName);
        if(soundSource == null) {
            return null;
        }
        return soundSource.getProperties();
    }

    public void stopSound(String soundName) {
        SoundSource soundSource = soundSources.remove(soundName);
        if(soundSource == null) {
            return;
        }
        soundSource.stopPlaying();
        soundSource.discard();
    }

    public void setSoundPosition(String soundName, Vector3d position) {
        SoundSource soundSource = soundSources.get(soundName);
        if(soundSource == null) {
            return;
        }
        soundSource.setPosition(new Vector3d(position));
        updateSoundGain(soundName);
    }

    public void updateSoundGain(String soundName) {
        SoundSource soundSource = soundSources.get(soundName);
        if(soundSource == null) {
            return;
        }
        AL10.alSourcef(soundSource.getId(), AL10.AL_GAIN, SoundManager.getGainAt(soundSource.getPosition(), soundSource.getProperties()));
    }

    public void setSoundVelocity(String soundName, Vector3d velocity) {
        SoundSource soundSource = soundSources.get(soundName);
        if(soundSource == null) {
            return;
        }
        soundSource.setVelocity(new Vector3d(velocity));
    }

    public void updateAllSounds() {
        for(SoundSource ss : soundSources.values()) {
            ss.update();
        }
    }

    public void updateSound(String soundName) {
        SoundSource soundSource = soundSources.get(soundName);
        if(soundSource == null) {
            return;
        }
        soundSource.update();
    }

    public void stopAllSounds() {
        for(SoundSource ss : soundSources.values()) {
            ss.stopPlaying();
            ss.discard();
        }
        soundSources.clear();
    }

    public void keepAlive() {
        keepAliveTick = 5;
    }

    public boolean isAlive() {
        return keepAliveTick > 0;
    }

    void decreaseLive() {
        keepAliveTick--;
    }

    void discardStoppedSources() {
        // Loops over a copy of the keys so entries can be removed during the loop.
        for(String soundName : new HashSet<String>(soundSources.keySet())) {
            SoundSource soundSource = soundSources.get(soundName);
            if(!soundSource.isStopped()) {
                continue;
            }
            soundSource.discard();
            soundSources.remove(soundName);
        }
    }

    /**
     * Returns the live map, which SoundManager reads, counts and fills directly when ranking a new
     * source.
     */
    Map<String,SoundSource> getSoundSources() {
        return soundSources;
    }

    public String getId() {
        return id;
    }

}
