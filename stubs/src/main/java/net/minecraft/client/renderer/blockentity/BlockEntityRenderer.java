// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.blockentity.BlockEntityRenderer); not the real game class.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {

    /** render */
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);

    /** shouldRenderOffScreen */
    default boolean m_5932_(T blockEntity) {
        return false;
    }

    /** getViewDistance */
    default int m_142163_() {
        return 64;
    }

    /** shouldRender: the block's centre closer to the camera than the view distance */
    default boolean m_142756_(T blockEntity, Vec3 cameraPos) {
        BlockPos pos = blockEntity.m_58899_();
        double dx = pos.m_123341_() + 0.5D - cameraPos.f_82479_;
        double dy = pos.m_123342_() + 0.5D - cameraPos.f_82480_;
        double dz = pos.m_123343_() + 0.5D - cameraPos.f_82481_;
        double distance = this.m_142163_();
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }
}
