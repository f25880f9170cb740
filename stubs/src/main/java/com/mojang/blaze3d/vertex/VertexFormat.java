// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexFormat); not the real game class.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * A vertex layout, known here by its element names only (nothing is uploaded).
 */
public class VertexFormat {
    private final List<String> elementNames;

    public VertexFormat(List<String> elementNames) {
        this.elementNames = List.copyOf(elementNames);
    }

    @Override
    public String toString() {
        return "format: " + elementNames;
    }

    public static enum Mode {
        LINES,
        QUADS;
    }
}
