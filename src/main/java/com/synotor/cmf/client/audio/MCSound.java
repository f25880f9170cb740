package com.synotor.cmf.client.audio;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Named shortcuts to built-in SoundEvent constants.
 */
public enum MCSound {

    ANVIL_USE(SoundEvents.f_11671_),
    PLAYER_LEVEL_UP(SoundEvents.f_12275_),
    ;

    public final SoundEvent soundEvent;

    MCSound(SoundEvent soundEvent) {
        this.soundEvent = soundEvent;
    }

}
