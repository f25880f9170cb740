/*
 * Draws a display block in the world. If its display has no type yet, a player-facing item texture
 * quad stands in. Otherwise the type's model is drawn, moved by the display's offset and turned by
 * the block's rotation, and each screen's canvas is drawn on top only while the block is
 * unpowered. renderDisplay is static and takes any Renderer, so drawing the model and screens
 * needs no tile entity.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.block.DisplayBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;

import java.util.Map;

public class DisplayTileEntityRenderer extends WrapperTileEntityRenderer {

    private static final WrapperResourceLocation DISPLAY_ITEM_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/item/display.png");

    public DisplayTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);
        // While the placement helper hides this position, nothing is drawn, not even the fallback
        // quad.
        if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition())) return;

        DisplayTileEntity displayTileEntity = (DisplayTileEntity) tileEntity;
        DisplayType displayType = displayTileEntity.getOrCreateDisplay().getDisplayType();
        if (displayType == null) {
            // A typeless display has no model to show, so the item texture keeps the block
            // visible.
            RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, DISPLAY_ITEM_TEXTURE, 1);
            return;
        }

        WrapperBlockState blockState = tileEntity.getWorld().getBlockState(tileEntity.getPosition());
        // If the block here is no longer a DisplayBlock, drawing stops before its rotation is
        // read.
        if (!(blockState.getBlock() instanceof DisplayBlock)) return;

        // Each rotation step is 22.5 degrees, negated for the render rotation; step 4 gives -90.
        float rotation = blockState.getRotation() * -22.5f;

        SMTransform offset = displayTileEntity.getOrCreateDisplay().getOffset();
        // The push and pop keep the offset and rotation away from the offset line, which is drawn
        // afterwards in the plain block frame.
        RenderSystem.push(this);
        RenderUtil.applySMTransformToBlock(this, offset, rotation);
        renderDisplay(this, displayType, displayTileEntity.getCanvasMap(), !blockState.isPowered(), getPackedLight(), getPartialTicks());
        RenderSystem.pop(this);
        TileEntityRenderUtil.tryRenderOffsetLine(this, offset);
    }

    public static void renderDisplay(Renderer renderer, DisplayType displayType, Map<String, TSCanvas> canvasMap, boolean isOn, int packedLight, float partialTicks) {
        for (ModelGroup modelPart : displayType.model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER)) {
            ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of()
                            .packedLight(packedLight)
                            .texture(new WrapperResourceLocation(displayType.getPack(), "textures/display/" + displayType.textureLocation)),
                    modelPart.getRenderableObjects());
        }
        // Each screen looks up its canvas by identifier, so a screen whose identifier has no map
        // entry is passed null.
        if (isOn) {
            for (Display display : displayType.getDisplays()) {
                RenderUtil.renderDisplay(renderer, display, canvasMap.get(display.getIdentifier()), new CanvasRenderProperties().setCropElementsToScreen(true), partialTicks);
            }
        }
    }

}
