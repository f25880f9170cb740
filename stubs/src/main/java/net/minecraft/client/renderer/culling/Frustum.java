// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.culling.Frustum); not the real game class.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/**
 * The view frustum of a frame (projection times model-view), tested through JOML as the game does.
 */
public class Frustum {
    private final FrustumIntersection intersection = new FrustumIntersection();
    private final Matrix4f matrix = new Matrix4f();
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        projection.mul(modelView, this.matrix);
        this.intersection.set(this.matrix);
    }

    /** prepare: the camera position the boxes are tested relative to */
    public void m_113002_(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    /** isVisible */
    public boolean m_113029_(AABB aabb) {
        return this.intersection.testAab((float) (aabb.f_82288_ - this.camX), (float) (aabb.f_82289_ - this.camY), (float) (aabb.f_82290_ - this.camZ),
                (float) (aabb.f_82291_ - this.camX), (float) (aabb.f_82292_ - this.camY), (float) (aabb.f_82293_ - this.camZ));
    }
}
