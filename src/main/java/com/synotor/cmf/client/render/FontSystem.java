/*
 * Wraps the client's font to measure text, draw scaled or centred strings, and split a string into
 * width-bounded rows.
 */
package com.synotor.cmf.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

public class FontSystem {

    public static int textWidth(String string) {
        return Minecraft.m_91087_().f_91062_.m_92895_(string);
    }

    public static int textHeight() {
        return Minecraft.m_91087_().f_91062_.f_92713_;
    }

    public static void drawString(Renderer renderer, TextBuilder textBuilder, TextProperties textProperties) {
        drawString(renderer, textBuilder, textProperties, 0, 0);
    }

    public static void drawString(Renderer renderer, TextBuilder textBuilder, TextProperties textProperties, float x, float y) {
        Font font = Minecraft.m_91087_().f_91062_;
        String string = textBuilder.toMCString();
        int textWidth = font.m_92895_(string);
        // An explicit scale wins. Otherwise the text shrinks to fit getMaxWidth but never grows
        // past 1.
        float scale = textProperties.getScale() != null ? textProperties.getScale() : Math.min(1, textProperties.getMaxWidth() / textWidth);
        // Dividing by scale maps x into the scaled space. With scale 2, x 100 and width 40, startX
        // is 50 - 20 = 30, so on screen the text spans 60 to 140, centred on 100.
        float startX = textProperties.isCentered() ? (x / scale) - (textWidth / 2f) : (x / scale);
        float startY = y / scale;
        renderer.getMatrixStack().m_85841_(scale, scale, scale);
        font.m_271703_(string, startX, startY, textProperties.getColor(), textProperties.isShadow(), renderer.getMatrixStack().m_85850_().m_252922_(), renderer.getBufferSource(), Font.DisplayMode.NORMAL, 0, 15728880);
        // Undoes the scale so that later draws on the same stack are unaffected.
        renderer.getMatrixStack().m_85841_(1 / scale, 1 / scale, 1 / scale);
    }



    public static List<String> splitStringKeepAllChars(String string, float maxRowWidth) {
        List<String> finalString = new ArrayList<>();
        String currentString = "";
        boolean hasLineBreak = false;

        char[] characters = string.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];
            if (c == '\n') {
                hasLineBreak = true;
                finalString.add(currentString);
                currentString = "";
            }
            // The newline is kept as the first character of the next row.
            currentString += c;
            // A row is cut after the character that reaches the limit, so a row can exceed
            // maxRowWidth by that character.
            if (textWidth(currentString) - (hasLineBreak ? Minecraft.m_91087_().f_91062_.f_92713_ : 0) >= maxRowWidth) {
                hasLineBreak = false;
                finalString.add(currentString);
                currentString = "";
            }
        }
        if (!currentString.isEmpty()) {
            finalString.add(currentString);
        }
        return finalString;
    }






}
