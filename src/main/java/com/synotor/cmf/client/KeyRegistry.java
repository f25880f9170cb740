/*
 * Registers the mod's key bindings with the client options and keeps them by name, so
 * ClientHelper.isKeyPressed(String) can look them up. StandardKeyType names the built-in movement
 * keys that ClientHelper reads directly.
 */
package com.synotor.cmf.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.ArrayUtils;

@OnlyIn(Dist.CLIENT)
public class KeyRegistry {
    public static enum StandardKeyType {
        FORWARD,
        BACKWARD,
        LEFT,
        RIGHT,
        JUMP,
        SHIFT;
    }

    public static Map<String, KeyMapping> keyMap = new HashMap<>();

    public static void register(String modId, @Nullable String keyCategory, String name, int key) {
        KeyMapping keyBinding = create(modId, keyCategory, name, key);
        // Registering the same name twice replaces the map entry, but both bindings are appended
        // to the options.
        keyMap.put(name, keyBinding);
        Options options = Minecraft.m_91087_().f_91066_;
        options.f_92059_ = ArrayUtils.add(options.f_92059_, keyBinding);
    }

    private static KeyMapping create(String modId, @Nullable String keyCategory, String name, int key) {
        // The translation key is "key.<modId>.<name>", and the category gets ".<keyCategory>" only
        // when one is given.
        return new KeyMapping("key." + modId + "." + name, key, "key.category." + modId + (keyCategory != null ? "." + keyCategory : ""));
    }
}
