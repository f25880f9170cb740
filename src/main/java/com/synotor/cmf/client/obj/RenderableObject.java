/*
 * Pairs an object name with its flipped, interleaved vertex buffer as produced by OBJLoader.
 */
package com.synotor.cmf.client.obj;

import java.nio.FloatBuffer;

public class RenderableObject {
    public final String name;
    public final FloatBuffer vertices;

    public RenderableObject(String name, FloatBuffer vertices) {
        this.name = name;
        this.vertices = vertices;
    }
}
