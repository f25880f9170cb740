/*
 * Runs the mod's own OpenAL sound playback. tick must be called every client tick. It discards
 * everything when no world is loaded and pauses and resumes all sources along with the game. Every
 * fifth running tick it drops stopped sources; on every running tick it removes groups not kept
 * alive, steps fades and sets each source's gain from its distance to the camera. Decoded buffers
 * are cached by full path and shared by all groups, and makeSpaceForSoundSourceIfPossible keeps
 * the number of sources within a soft and a hard limit, ranked by priority and distance.
 */
package com.synotor.cmf.client.audio;

import com.mojang.blaze3d.audio.OggAudioStream;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.FileUtil;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.lwjgl.openal.AL10;

public final class SoundManager {

    private static enum SoundManagerState {
        RUNNING,
        PAUSED,
        STOPPED;
    }

    private SoundManager() {

    }

    private static final Map<String, Integer> buffers = new HashMap<String, Integer>();
    private static final Map<String, MultiSoundSource> multiSoundSources = new HashMap<String, MultiSoundSource>();
    /**
     * Lets tick run discard and pause only when the state changes into STOPPED or PAUSED, not on
     * every tick.
     */
    private static SoundManagerState state = SoundManagerState.STOPPED;
    /**
     * Advances only on running ticks, so paused ticks and ticks without a world do not count
     * toward the every-fifth-tick cleanup.
     */
    private static long ticker = 0L;

    public static void discard() {
        // Sources are stopped and discarded before the buffers they play from are deleted.
        removeAllMultiSoundSources();
        for(int buffer : buffers.values()) {
            AL10.alDeleteBuffers(buffer);
        }
        buffers.clear();
    }

    public static void tick() {

        if(ClientHelper.getWorld() == null) {
            if(state != SoundManagerState.STOPPED) {
                state = SoundManagerState.STOPPED;
                discard();
            }
            return;
        }

        if(Minecraft.m_91087_().m_91104_()) {
            // Pause all sounds when game is paused
            if(state != SoundManagerState.PAUSED) {
                pause(true);
            }
            return;
        }

        // Sources paused with the game are resumed before the state becomes RUNNING again.
        if(state == SoundManagerState.PAUSED) {
            // unpause sounds
            pause(false);
        }
        state = SoundManagerState.RUNNING;

        if(ticker % 5L == 0L) {
            for(MultiSoundSource mss : multiSoundSources.values()) {
                mss.discardStoppedSources();
            }
        }

        for(String mssName : new HashSet<String>(multiSoundSources.keySet())) {
            MultiSoundSource mss = multiSoundSources.get(mssName);;

            mss.decreaseLive();
            // An empty group is dropped even if it was kept alive, since nothing in it needs
            // stopping.
            if(mss.getSoundSources().isEmpty()) {
                multiSoundSources.remove(mssName);
                continue;
            }
            if(!mss.isAlive()) {
                // The group was not kept alive, so removing it also stops every sound in it.
                removeMultiSoundSource(mssName);
                continue;
            }

            for(String soundName : new HashSet<String>(mss.getSoundSources().keySet())) {
                SoundSource ss = mss.getSoundSources().get(soundName);
                if(ss.getProperties().isFading) {
                    // Volume moves toward fadeTarget by |fadeStep| per tick and is clamped to the
                    // target, so it lands on it exactly; for example, from 1 toward 0 at 0.2 it
                    // falls 0.8, 0.6 and so on, then becomes exactly 0 instead of going negative.
                    // The tick that finds them equal ends the fade, stops the sound if
                    // removeAfterFade is set, and skips the gain update.
                    if(ss.getProperties().fadeTarget == ss.getProperties().volume) {
                        ss.getProperties().isFading = false;
                        if(ss.getProperties().removeAfterFade) {
                            mss.stopSound(soundName);
                        }
                        continue;
                    }
                    else if(ss.getProperties().fadeTarget > ss.getProperties().volume) {
                        ss.getProperties().volume = Math.min(ss.getProperties().fadeTarget, ss.getProperties().volume + Math.abs(ss.getProperties().fadeStep));
                    }
                    else {
                        ss.getProperties().volume = Math.max(ss.getProperties().fadeTarget, ss.getProperties().volume - Math.abs(ss.getProperties().fadeStep));
                    }
                }
                // The gain is recomputed every tick because both the camera and the source can
                // move.
                float distanceGain = getGainAt(ss.getPosition(), ss.getProperties());
                AL10.alSourcef(ss.getId(), AL10.AL_GAIN, distanceGain);
            }
        }

        ticker++;

    }

    /**
     * Full volume within maxDistanceFullVolume (F). Past that, the gain is (F/r) / (d + F/r − F),
     * with r the fade factor, which is 1 at d = F and falls with distance. Over the last quarter
     * of the range it is also scaled down linearly to 0 at maxDistance. All three settings are
     * taken as absolute values.
     */
    public static float getGainAt(Vector3d pos, SoundProperties properties) {
        double distance = ClientHelper.getCameraPostion().distanceTo(pos);
        double maxDistanceFullVolume = Math.abs(properties.maxDistanceFullVolume);
        if(distance <= maxDistanceFullVolume) {
            // Returned as is, without passing through the minVolume and maxVolume bounds.
            return properties.volume;
        }
        double maxDistance = Math.abs(properties.maxDistance);
        if(maxDistance <= maxDistanceFullVolume) {
            // An empty range silences the sound beyond full-volume distance, returning 0 rather
            // than minVolume.
            return 0f;
        }
        double rollOff = Math.abs(properties.distanceFadeFactor);
        double linearFadeSpan = (maxDistance - maxDistanceFullVolume) / 4d;
        // With the defaults (F 2, max 32, factor 1), the span is 7.5 and the linear part starts at
        // 24.5: d = 4 gives 2/4 = 0.5, and any d past 24.5 uses the 24.5 value, about 0.082, as
        // its base.
        double exponentialGain = (float) MathUtil.divide(maxDistanceFullVolume / rollOff, Math.min(distance, (maxDistance - linearFadeSpan)) + (maxDistanceFullVolume / rollOff) - maxDistanceFullVolume, 0d);
        // Linear fade out over the last quarter of the range between maxDistanceFullVolume and maxDistance
        if(distance > (maxDistance - linearFadeSpan)) {
            // At d = 28 that base is cut by (28 − 24.5) / 7.5 ≈ 0.47 of itself, to about 0.044; at
            // 32 or farther it reaches 0.
            exponentialGain = Math.max(0d, exponentialGain - (exponentialGain * ((distance - (maxDistance - linearFadeSpan)) / linearFadeSpan)));
        }
        // The result is scaled by volume, then passed to MathUtil.clamp with minVolume and
        // maxVolume as bounds.
        return (float) MathUtil.clamp(exponentialGain * properties.volume, properties.minVolume, properties.maxVolume);
    }

    public static void pause(boolean pause) {
        state = pause ? SoundManagerState.PAUSED : SoundManagerState.RUNNING;
        for(MultiSoundSource mss : multiSoundSources.values()) {
            for(SoundSource ss : mss.getSoundSources().values()) {
                if(pause) {
                    AL10.alSourcePause(ss.getId());
                }
                else if(AL10.alGetSourcei(ss.getId(), AL10.AL_SOURCE_STATE) == AL10.AL_PAUSED) {
                    AL10.alSourcePlay(ss.getId());
                }
            }
        }
    }

    public static MultiSoundSource getOrCreateMultiSoundSource(String id) {
        MultiSoundSource multiSoundSource = multiSoundSources.get(id);
        if(multiSoundSource == null) {
            multiSoundSource = new MultiSoundSource(id);
            multiSoundSources.put(id, multiSoundSource);
        }
        return multiSoundSource;
    }

    public static boolean removeMultiSoundSource(String id) {
        MultiSoundSource multiSoundSource = multiSoundSources.remove(id);
        if(multiSoundSource == null) {
            return false;
        }
        multiSoundSource.stopAllSounds();
        return true;
    }

    public static void removeAllMultiSoundSources() {
        for(MultiSoundSource mss : multiSoundSources.values()) {
            mss.stopAllSounds();
        }
        multiSoundSources.clear();
    }

    public static int getOrCreateSoundBuffer(Sound sound) {
        // The cache key is modId:path, so two Sound objects naming the same file share one buffer.
        Integer cachedBuffer = buffers.get(sound.getTotalPath());
        if(cachedBuffer != null) {
            return cachedBuffer;
        }
        InputStream soundStream = FileUtil.getModResource(sound.getModId(), sound.getPath());
        if(soundStream == null) {
            // Failures are not cached, so a missing or broken file is tried again on every call.
            return -1;
        }
        ByteBuffer data;
        int rate, alFormat;
        // Try-with-resources closes both the decoder and the resource stream, even when decoding
        // throws.
        try (InputStream in = soundStream; OggAudioStream stream = new OggAudioStream(in)) {
            data = stream.m_83764_();
            rate = (int) stream.m_6206_().getSampleRate();
            // One channel gives 16-bit mono; any other channel count is treated as 16-bit stereo.
            alFormat = stream.m_6206_().getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            return -1;
        }
        int buffer = AL10.alGenBuffers();
        AL10.alBufferData(buffer, alFormat, data, rate);
        buffers.put(sound.getTotalPath(), buffer);
        return buffer;
    }

    private static List<Tuple2d<MultiSoundSource, String>> getAllSoundSources() {
        List<Tuple2d<MultiSoundSource, String>> result = new ArrayList<Tuple2d<MultiSoundSource, String>>();
        for(MultiSoundSource mss : multiSoundSources.values()) {
            for(String soundName : mss.getSoundSources().keySet()) {
                result.add(new Tuple2d<MultiSoundSource, String>(mss, soundName));
            }
        }
        return result;
    }

    // Lower priority values come first; equal priorities are ordered by distance to the camera, closest first
    private static void sortSoundSources(List<Tuple2d<MultiSoundSource, String>> list) {
        Collections.sort(list, (t1, t2) ->
        {
            SoundSource ss1 = t1.getFirst().getSoundSources().get(t1.getSecond());
            SoundSource ss2 = t2.getFirst().getSoundSources().get(t2.getSecond());
            int c1 = Integer.compare(ss1.getProperties().priority, ss2.getProperties().priority);
            if(c1 != 0) return c1;
            double dist1 = ClientHelper.getCameraPostion().distanceTo(ss1.getPosition());
            double dist2 = ClientHelper.getCameraPostion().distanceTo(ss2.getPosition());
            return Double.compare(dist1, dist2);
        });
    }

    /**
     * Up to 12 sources are always allowed, and a 17th is always refused. Between those limits the
     * new source is ranked with all existing ones; every source ranked 13th or lower is faded out,
     * and the new one is refused if it is among them. Example: with 13 sources playing, 14 are
     * ranked, the last two fade out, and false is returned if the new one is one of those two.
     */
    static boolean makeSpaceForSoundSourceIfPossible(String name, SoundSource soundSource) {
        int soundSourceCount = countSoundSources();
        if(soundSourceCount + 1 > getHardSoundLimit()) {
            return false;
        }
        if(soundSourceCount + 1 <= getSoftSoundLimit()) {
            return true;
        }

        List<Tuple2d<MultiSoundSource, String>> allSoundSources = getAllSoundSources();

        // The new source is ranked through a temporary group that is never added to
        // multiSoundSources, so it counts only after the caller stores it.
        MultiSoundSource dummy = new MultiSoundSource("huaoidjawuirgada");
        dummy.getSoundSources().put(name, soundSource);
        Tuple2d<MultiSoundSource, String> dummyTuple = new Tuple2d<MultiSoundSource, String>(dummy, name);

        allSoundSources.add(dummyTuple);

        sortSoundSources(allSoundSources);
        boolean canPlay = true;

        for(int i = allSoundSources.size() - 1; i >= getSoftSoundLimit(); i--) {
            Tuple2d<MultiSoundSource, String> tuple = allSoundSources.get(i);
            if(tuple == dummyTuple) {
                canPlay = false;
                continue;
            }
            SoundProperties sp = tuple.getFirst().getPlayingSound(tuple.getSecond());
            if(sp != null) {
                // Fading at 0.2 per tick with removal; these sources still count toward both
                // limits until they are actually stopped.
                sp.fade(0, 0.2f, true);
            }
        }

        return canPlay;
    }

    public static int countSoundSources() {
        int count = 0;
        for(MultiSoundSource mss : multiSoundSources.values()) {
            // Includes sources that are still fading out.
            count += mss.getSoundSources().values().size();
        }
        return count;
    }

    // Sounds sorted beyond this number are faded out and stopped to make room for new ones
    public static int getSoftSoundLimit() {
        return 12;
    }

    // Sounds above this limit will not be played
    public static int getHardSoundLimit() {
        return 16;
    }

}
