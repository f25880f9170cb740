// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Camera); not the real game class.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * The first-person camera: at the entity's eyes, with its view rotation, interpolated by the partial
 * tick as the game does.
 */
public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float xRot;
    private float yRot;

    /** setup */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.yRot = lerp(partialTick, entity.f_19859_, entity.m_146908_());
        this.xRot = lerp(partialTick, entity.f_19860_, entity.m_146909_());
        double eyeHeight = entity.m_20188_() - entity.m_20186_();
        this.position = new Vec3(lerp(partialTick, entity.f_19790_, entity.m_20185_()), lerp(partialTick, entity.f_19791_, entity.m_20186_()) + eyeHeight,
                lerp(partialTick, entity.f_19792_, entity.m_20189_()));
    }

    private static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    private static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return this.position;
    }

    /** getXRot */
    public float m_90589_() {
        return this.xRot;
    }

    /** getYRot */
    public float m_90590_() {
        return this.yRot;
    }
}
