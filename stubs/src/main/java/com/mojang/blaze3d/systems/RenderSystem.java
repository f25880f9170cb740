// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.systems.RenderSystem); not the real game class.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

/**
 * Global render state. There is no OpenGL here: the state is kept in fields and nothing is drawn.
 */
public class RenderSystem {
    private static final PoseStack modelViewStack = new PoseStack();
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static boolean depthTest;
    private static boolean colorLogicOp;
    private static GlStateManager.LogicOp logicOp = GlStateManager.LogicOp.AND;
    private static float lineWidth = 1.0F;
    private static boolean fancy;

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    /**
     * Runs the task with fancy graphics switched on, then puts the previous setting back.
     */
    public static void runAsFancy(Runnable task) {
        boolean previous = fancy;
        fancy = true;
        try {
            task.run();
        } finally {
            fancy = previous;
        }
    }

    public static PoseStack getModelViewStack() {
        return modelViewStack;
    }

    /** Takes the model-view stack's current matrix as the model-view matrix. */
    public static void applyModelViewMatrix() {
        modelViewMatrix.set(modelViewStack.m_85850_().m_252922_());
    }

    /** Draws the debug crosshair of the given length. */
    public static void renderCrosshair(int lineLength) {
        // Drawing does nothing in the stand-in.
    }

    public static void lineWidth(float width) {
        lineWidth = width;
    }

    public static void enableColorLogicOp() {
        colorLogicOp = true;
    }

    public static void disableColorLogicOp() {
        colorLogicOp = false;
    }

    public static void logicOp(GlStateManager.LogicOp op) {
        logicOp = op;
    }
}
