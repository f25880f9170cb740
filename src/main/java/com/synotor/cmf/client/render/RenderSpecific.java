/*
 * Static helpers that draw blocks, entities, items and a crosshair through Minecraft's client
 * renderers, and register or remove dynamic textures built from AWT images. Drawing goes through
 * the Renderer's matrix stack; the entity helper also requires that Renderer to be a
 * WrapperScreen. The drawing helpers bracket their changes. They make paired matrix-stack calls,
 * save and restore entity rotations, and reset lighting or depth test after drawing.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.math.Axis;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;

import java.awt.Color;
import java.awt.image.BufferedImage;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

public final class RenderSpecific {

    /**
     * Captured once at class load and used by renderBlock, renderFloatingItem and
     * renderDebugCrosshair; the other helpers fetch the client again.
     */
    private static final Minecraft mc = Minecraft.m_91087_();

    private RenderSpecific() {}


    public static void renderBlock(Renderer renderer, RenderProperties properties, RenderMode renderMode, WrapperBlockState blockState, boolean redOverlay) {
        RenderSystem.enableDepthTest();

        RenderType renderType = ItemBlockRenderTypes.m_109284_(blockState.self(), false);
        // A new buffer source for this one call; the m_109912_ call after rendering is made for
        // the same single render type.
        MultiBufferSource.BufferSource buffer = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());

        int lightColor = mc.m_91298_().m_92577_(blockState.self(), null, null, 0);
        // The packed 0xRRGGBB tint is split into 0..1 channels: 0xFF8000 gives r = 1.0, g =
        // 128/255 ≈ 0.502 and b = 0.0.
        float r = ((lightColor >> 16) & 0xFF) / 255.0f;
        float g = ((lightColor >> 8) & 0xFF) / 255.0f;
        float b = (lightColor & 0xFF) / 255.0f;

        int overlay = redOverlay ? OverlayTexture.m_118090_(0.0F, true) : OverlayTexture.f_118083_;

        mc.m_91289_().m_110937_().renderModel(
                renderer.getMatrixStack().m_85850_(),
                buffer.m_6299_(renderType),
                blockState.self(),
                mc.m_91289_().m_110910_(blockState.self()),
                r, g, b, properties.getPackedLight(), overlay, ModelData.EMPTY, renderType);

        buffer.m_109912_(renderType);

        // Depth testing is left off afterwards, whatever its state was before the call.
        RenderSystem.disableDepthTest();
    }

    public static void renderEntityInInventory(Renderer renderer, float x, float y, float z, float scale, float xRot, float yRot, WrapperEntity wrapperEntity, float partialTicks) {
        // Throws ClassCastException unless renderer is a WrapperScreen; the graphics object is
        // used once drawing is done.
        GuiGraphics guiGraphics = ((WrapperScreen) renderer).self().getGraphics();

        renderer.getMatrixStack().m_85836_();
        renderer.getMatrixStack().m_252880_(x, y, z);
        // Negating z mirrors depth while x and y keep the given scale.
        renderer.getMatrixStack().m_252931_(new Matrix4f().scaling(scale, scale, -scale));
        renderer.getMatrixStack().m_252781_(Axis.f_252403_.m_252977_(180.0f));

        Lighting.m_166384_();
        EntityRenderDispatcher entityrenderdispatcher = Minecraft.m_91087_().m_91290_();
        Entity entity = wrapperEntity.self();
        // The entity's own rotations are saved so that xRot and yRot apply only to this draw. Both
        // the current rotation and the f_19860_ and f_19859_ fields are overwritten, then restored
        // after drawing.
        float oldYRot = entity.m_146908_();
        float oldXRot = entity.m_146909_();

        entity.m_146926_(xRot);
        entity.m_146922_(yRot);
        entity.f_19860_ = xRot;
        entity.f_19859_ = yRot;

        // m_114468_ is set to false only around the draw and then set back to true, which assumes
        // true was the prior value.
        entityrenderdispatcher.m_114468_(false);

        RenderSystem.runAsFancy(() -> {
            // The fixed value 15728880 is passed here rather than any RenderProperties packed
            // light.
            entityrenderdispatcher.m_114384_(entity, 0.0, 0.0, 0.0, 0.0f, partialTicks, renderer.getMatrixStack(), renderer.getBufferSource(), 15728880);
        });

        entity.m_146926_(oldXRot);
        entity.m_146922_(oldYRot);
        entity.f_19860_ = oldXRot;
        entity.f_19859_ = oldYRot;

        guiGraphics.m_280262_();

        entityrenderdispatcher.m_114468_(true);
        renderer.getMatrixStack().m_85849_();

        Lighting.m_84931_();
    }

    public static void renderFloatingItem(Renderer renderer, WrapperItemStack wrapperItemStack, int x, int y) {
        MultiBufferSource buffer = renderer.getBufferSource();
        BakedModel bakedmodel = mc.m_91291_().m_174264_(wrapperItemStack.self(), mc.f_91073_, null, 0);

        renderer.getMatrixStack().m_85836_();
        // The offset of 8 is half of the scale of 16 applied below. For x = 20 and y = 40 the
        // origin lands at (28, 48), with z at 150.
        renderer.getMatrixStack().m_252880_(x + 8, y + 8, (float) (150 + (bakedmodel.m_7539_() ? 0 : 0)));
        // Models whose m_7547_ is false get the flat lighting call. It is undone both after
        // drawing and in the catch.
        boolean flatLighting = !bakedmodel.m_7547_();

        try {
            renderer.getMatrixStack().m_252931_((new Matrix4f()).scaling(1.0F, -1.0F, 1.0F));
            renderer.getMatrixStack().m_85841_(16.0F, 16.0F, 16.0F);

            if (flatLighting)
                Lighting.m_84930_();

            ItemStack itemStack = wrapperItemStack.self();
            mc.m_91291_().m_115143_(itemStack, ItemDisplayContext.GUI, false, renderer.getMatrixStack(), buffer, 15728880, OverlayTexture.f_118083_, bakedmodel);

            if (itemStack.m_41613_() > 1)
                String.valueOf(itemStack.m_41613_());
            
            // Only a BufferSource gets m_109911_, and that call runs before lighting is reset.
            if (buffer instanceof MultiBufferSource.BufferSource)
                ((MultiBufferSource.BufferSource) buffer).m_109911_();

            if (flatLighting)
                Lighting.m_84931_();
        } catch (Throwable throwable) {
            // Failures are printed rather than rethrown. The closing m_85849_ call after the try
            // still runs, so the matrix-stack calls stay paired.
            throwable.printStackTrace();
            if (flatLighting)
                Lighting.m_84931_();
        }

        renderer.getMatrixStack().m_85849_();
    }

    public static void renderDebugCrosshair(Renderer renderer, float x, float y, float z, float scale) {
        Camera camera = mc.f_91063_.m_109153_();
        // Uses RenderSystem's model-view stack rather than the renderer's own, starting from the
        // renderer's current pose matrix.
        PoseStack posestack = RenderSystem.getModelViewStack();

        posestack.m_85836_();
        posestack.m_252931_(renderer.getMatrixStack().m_85850_().m_252922_());
        posestack.m_252880_(x, y, z);
        posestack.m_252781_(Axis.f_252495_.m_252977_(camera.m_90589_()));
        posestack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_()));
        // Scaling by -1 on all three axes reverses the crosshair's orientation after the camera
        // rotations.
        posestack.m_85841_(-1.0F, -1.0F, -1.0F);

        RenderSystem.applyModelViewMatrix();
        RenderSystem.renderCrosshair(10);
        posestack.m_85849_();

        // Applying again after the closing stack call sends the restored matrix, so later drawing
        // does not inherit this transform.
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Copies the image pixel by pixel. getRGB gives ARGB, which is read with alpha kept, and
     * Color4f turns it into the BGRA int that NativeImage is given. The texture is registered
     * under name, and the returned location identifies it until unregisterRessource.
     */
    public static WrapperResourceLocation generateTempImage(String name, BufferedImage image) throws Exception {
        NativeImage nativeImage = new NativeImage(image.getWidth(), image.getHeight(), false);

        for (int x = 0; x < image.getWidth(); ++x) {
            for (int y = 0; y < image.getHeight(); ++y) {
                Color color = new Color(image.getRGB(x, y), true);
                nativeImage.m_84988_(x, y, new Color4f(color).getBGRAInt());
            }
        }

        DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
        return new WrapperResourceLocation(Minecraft.m_91087_().m_91097_().m_118490_(name, dynamicTexture));
    }

    /**
     * Passes the wrapped location to m_118513_ on the same object that generateTempImage registers
     * textures with.
     */
    public static void unregisterRessource(WrapperResourceLocation resourceLocation) {
        Minecraft.m_91087_().m_91097_().m_118513_(resourceLocation.self());
    }
}
