/*
 * Measures text with the running Minecraft client's font, giving a string's pixel width or one
 * line's height.
 */
package com.synotor.cmf.util.text;

import net.minecraft.client.Minecraft;

public class TextUtil {
    public static int stringWidth(String string) {
        return Minecraft.m_91087_().f_91062_.m_92895_(string);
    }

    public static int lineHeight() {
        return Minecraft.m_91087_().f_91062_.f_92713_;
    }
}
