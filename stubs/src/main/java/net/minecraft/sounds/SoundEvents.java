// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvents); not the real game class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * The game's sound events that the mod names.
 */
public class SoundEvents {
    /** ANVIL_USE */
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    /** PLAYER_LEVELUP */
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    /** STONE_BUTTON_CLICK_OFF */
    public static final SoundEvent f_12443_ = register("block.stone_button.click_off");
    /** STONE_BUTTON_CLICK_ON */
    public static final SoundEvent f_12444_ = register("block.stone_button.click_on");

    private static SoundEvent register(String name) {
        return SoundEvent.m_262824_(new ResourceLocation(name));
    }
}
