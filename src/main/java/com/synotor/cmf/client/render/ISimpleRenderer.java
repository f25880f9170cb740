/*
 * Smallest renderer view: it exposes only the pose stack that drawing helpers read their transform
 * from.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

public interface ISimpleRenderer {
    public PoseStack getMatrixStack();
}
