/*
 * Names the vanilla sound events the mod uses, each constant holding the SoundEvent passed to it.
 */
package com.synotor.cmf.client.audio;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public enum MCSound {

    ANVIL_USE(SoundEvents.f_11671_),
    PLAYER_LEVEL_UP(SoundEvents.f_12275_),
    STONE_BUTTON_CLICK_ON(SoundEvents.f_12444_),
    STONE_BUTTON_CLICK_OFF(SoundEvents.f_12443_),
    ;

    public final SoundEvent soundEvent;

    MCSound(SoundEvent soundEvent) {
        this.soundEvent = soundEvent;
    }

}
