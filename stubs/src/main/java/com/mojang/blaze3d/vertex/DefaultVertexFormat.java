// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.DefaultVertexFormat); not the real game class.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Formats here are lists of element names only, unlike the game, whose formats hold typed, sized
 * elements.
 */
public class DefaultVertexFormat {
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal", "Padding"));
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat(List.of("Position", "Color"));
    /** POSITION_COLOR_LIGHTMAP */
    public static final VertexFormat f_85816_ = new VertexFormat(List.of("Position", "Color", "UV2"));
    /** POSITION_COLOR_TEX */
    public static final VertexFormat f_85818_ = new VertexFormat(List.of("Position", "Color", "UV0"));
    /** POSITION_COLOR_TEX_LIGHTMAP */
    public static final VertexFormat f_85820_ = new VertexFormat(List.of("Position", "Color", "UV0", "UV2"));
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_166851_ = new VertexFormat(List.of("Position", "Color", "Normal", "Padding"));
}
