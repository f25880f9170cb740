// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundSource); not the real game class.
package net.minecraft.sounds;

/**
 * The sound categories, each with its own volume setting.
 */
public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE;
}
