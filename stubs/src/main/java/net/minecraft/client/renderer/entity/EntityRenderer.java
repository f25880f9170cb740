// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.EntityRenderer); not the real game class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    /**
     * shouldRender: within the entity's render distance (its shouldRenderAtSqrDistance) and with its
     * box, grown by 0.5, inside the frustum.
     */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        double dx = entity.m_20185_() - camX;
        double dy = entity.m_20186_() - camY;
        double dz = entity.m_20189_() - camZ;
        if (!entity.m_6783_(dx * dx + dy * dy + dz * dz)) {
            return false;
        }
        AABB box = entity.m_20191_();
        AABB grown = new AABB(box.f_82288_ - 0.5D, box.f_82289_ - 0.5D, box.f_82290_ - 0.5D, box.f_82291_ + 0.5D, box.f_82292_ + 0.5D, box.f_82293_ + 0.5D);
        boolean empty = grown.f_82291_ - grown.f_82288_ == 0.0D && grown.f_82292_ - grown.f_82289_ == 0.0D && grown.f_82293_ - grown.f_82290_ == 0.0D;
        if (Double.isNaN(grown.f_82288_) || Double.isNaN(grown.f_82291_) || empty) {
            grown = new AABB(entity.m_20185_() - 2.0D, entity.m_20186_() - 2.0D, entity.m_20189_() - 2.0D, entity.m_20185_() + 2.0D, entity.m_20186_() + 2.0D, entity.m_20189_() + 2.0D);
        }
        return frustum.m_113029_(grown);
    }

    /**
     * render: the base renderer draws only the name tag, which the stand-in does not draw.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Name tags are not drawn in the stand-in.
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
