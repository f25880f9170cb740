// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.PoseStack); not the real game class.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A stack of poses (a position matrix and its normal matrix), with the game's maths through JOML.
 */
public class PoseStack {
    private final Deque<PoseStack.Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new PoseStack.Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z) {
        this.m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z) {
        PoseStack.Pose pose = this.m_85850_();
        pose.pose.translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        PoseStack.Pose pose = this.m_85850_();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x > 0.0F) {
                return;
            }
            pose.normal.scale(-1.0F);
        }
        float invX = 1.0F / x;
        float invY = 1.0F / y;
        float invZ = 1.0F / z;
        float invCubeRoot = fastInvCubeRoot(invX * invY * invZ);
        pose.normal.scale(invCubeRoot * invX, invCubeRoot * invY, invCubeRoot * invZ);
    }

    /** mulPose */
    public void m_252781_(Quaternionf quaternion) {
        PoseStack.Pose pose = this.m_85850_();
        pose.pose.rotate(quaternion);
        pose.normal.rotate(quaternion);
    }

    /** pushPose */
    public void m_85836_() {
        PoseStack.Pose pose = this.m_85850_();
        this.poseStack.addLast(new PoseStack.Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }

    /** popPose */
    public void m_85849_() {
        this.poseStack.removeLast();
    }

    /** last */
    public PoseStack.Pose m_85850_() {
        return this.poseStack.getLast();
    }

    /** mulPoseMatrix */
    public void m_252931_(Matrix4f matrix) {
        this.m_85850_().pose.mul(matrix);
    }

    /** Mth.fastInvCubeRoot, as the game computes it. */
    private static float fastInvCubeRoot(float value) {
        int bits = Float.floatToIntBits(value);
        bits = 1419967116 - bits / 3;
        float guess = Float.intBitsToFloat(bits);
        guess = 0.6666667F * guess + 1.0F / (3.0F * guess * guess * value);
        return 0.6666667F * guess + 1.0F / (3.0F * guess * guess * value);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return this.pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return this.normal;
        }
    }
}
