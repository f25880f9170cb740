package com.synotor.cmf.util.text;

import net.minecraft.client.Minecraft;

/**
 * Both methods read from the Minecraft client instance, so they only work on the client side.
 */
public class TextUtil {
    public static int stringWidth(String string) {
        return Minecraft.func_71410_x().field_71466_p.func_78256_a(string);
    }

    public static int lineHeight() {
        return Minecraft.func_71410_x().field_71466_p.field_78288_b;
    }
}
