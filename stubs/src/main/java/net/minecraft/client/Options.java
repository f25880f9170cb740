// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Options); not the real game class.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

/**
 * The client's settings: key bindings (with the game's default keys), sound volumes, camera type.
 */
public class Options {
    /** keyUp */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    /** keyLeft */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    /** keyDown */
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    /** keyRight */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    /** keyShift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    /** keyMappings */
    public KeyMapping[] f_92059_ = new KeyMapping[] {this.f_92085_, this.f_92086_, this.f_92087_, this.f_92088_, this.f_92089_, this.f_92090_};

    private final Map<SoundSource, Float> sourceVolumes = new EnumMap<>(SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            this.sourceVolumes.put(source, 1.0F);
        }
    }

    /** getSoundSourceVolume */
    public float m_92147_(SoundSource source) {
        return this.sourceVolumes.get(source);
    }

    /** getCameraType */
    public CameraType m_92176_() {
        return this.cameraType;
    }
}
