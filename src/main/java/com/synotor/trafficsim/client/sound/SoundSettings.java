/*
 * Holds the master volume and a volume for each sound type, both serialized, with per-type volumes
 * keyed by enum ordinal, so reordering SoundType constants would remap stored values.
 */
package com.synotor.trafficsim.client.sound;

import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreUnknownValues
public final class SoundSettings {

    public static final int MAX_PRESETS = 3;

    @JsonValue(name = "master_volume")
    public float masterVolume = .5f;
    @JsonValue(name = "sound_volumes")
    public Map<Integer, Float> soundVolumes = new HashMap<>();

    public float getSoundVolumeFor(SoundType type) {
        // A missing type gets 1.0 written into the map, so a read also adds an entry that is later
        // serialized.
        return this.soundVolumes.computeIfAbsent(type.ordinal(), k -> 1.0f);
    }

    public float getSoundVolumeForClamped(SoundType type) {
        // Caps rather than scales: master 0.5 with type 0.8 gives 0.5, and type 0.3 gives 0.3.
        return Math.min(this.masterVolume, getSoundVolumeFor(type));
    }

    public void setSoundVolume(SoundType type, float vol) {
        this.soundVolumes.put(type.ordinal(), vol);
    }
}
