// Stand-in for Minecraft 1.20.1 (net.minecraft.client.KeyMapping); not the real game class.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A named key binding with its key (a GLFW key code), whether the key is held, and the presses not yet
 * consumed. All bindings made are known by name; the keyboard finds them by key.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<Integer, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private final int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
        KeyMapping previous = ALL.put(name, this);
        if (previous != null) {
            MAP.getOrDefault(previous.key, new ArrayList<>()).remove(previous);
        }
        MAP.computeIfAbsent(keyCode, code -> new ArrayList<>()).add(this);
    }

    /** click: one more press of the bindings on that key */
    public static void click(int keyCode) {
        for (KeyMapping mapping : MAP.getOrDefault(keyCode, List.of())) {
            ++mapping.clickCount;
        }
    }

    /** set: the bindings on that key held or released */
    public static void set(int keyCode, boolean held) {
        for (KeyMapping mapping : MAP.getOrDefault(keyCode, List.of())) {
            mapping.m_7249_(held);
        }
    }

    /** releaseAll */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.release();
        }
    }

    /** All bindings made, in the order they were made. */
    public static Collection<KeyMapping> all() {
        return ALL.values();
    }

    /** The binding of that name, or null. */
    @Nullable
    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    /** isDown */
    public boolean m_90857_() {
        return this.isDown;
    }

    private void release() {
        this.clickCount = 0;
        this.m_7249_(false);
    }

    /** getName */
    public String m_90860_() {
        return this.name;
    }

    /** The GLFW key code the binding is on. */
    public int getKeyCode() {
        return this.key;
    }

    /** setDown */
    public void m_7249_(boolean down) {
        this.isDown = down;
    }
}
