// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvent); not the real game class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * A sound, known by its id.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return this.location.toString();
    }
}
