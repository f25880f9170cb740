package com.synotor.cmf.client.render;

import com.mojang.blaze3d.matrix.MatrixStack;

/**
 * Smallest drawing context: only the matrix stack that positions geometry.
 */
public interface ISimpleRenderer {
    public MatrixStack getMatrixStack();
}
