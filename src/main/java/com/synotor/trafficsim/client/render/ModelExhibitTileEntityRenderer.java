/*
 * Draws a model exhibit block. When it holds no vehicle, or when nodes are shown, a player-facing
 * item texture and an orange box around the block's own cell mark it. Any held vehicle is then
 * drawn, moved by the block's offset with no rotation. Off-screen drawing is allowed, so it is
 * drawn even when the block itself is out of view.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.util.text.TSColors;

public class ModelExhibitTileEntityRenderer extends WrapperTileEntityRenderer {

    private static final WrapperResourceLocation MODEL_EXHIBIT_ITEM_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/item/model_exhibit.png");

    public ModelExhibitTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);
        ModelExhibitTileEntity modelExhibitTileEntity = (ModelExhibitTileEntity) tileEntity;

        // render texture when no entity is placed or nodes are shown, to make the block visible in the world
        if (modelExhibitTileEntity.getDisplayedVehicleEntity() == null || ClientData.shouldNodesRender()) {
            RenderSystem.push(this);
            // The quad is pushed and popped on its own, so its transform does not reach the box or
            // the vehicle.
            RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, MODEL_EXHIBIT_ITEM_TEXTURE, 3);
            RenderSystem.pop(this);

            // The box spans 0 to 1 on each axis, which is exactly the block's cell in
            // block-relative coordinates.
            RenderUtil.renderLineBox(this, RenderMode.DEPTH_COLOR, new AxisAlignedBB(0, 0, 0, 1, 1, 1), RenderProperties.of(TSColors.ORANGE));
            // With nodes shown and a vehicle present, execution falls through, so both the marker
            // and the vehicle are drawn.
            if (modelExhibitTileEntity.getDisplayedVehicleEntity() == null) return;
        }

        RenderSystem.push(this);
        // A rotation of 0 means only the offset transform applies to the vehicle.
        RenderUtil.applySMTransformToBlock(this, modelExhibitTileEntity.getOffset(), 0);
        VehicleRenderer.renderVehicle(this, RenderProperties.of(), modelExhibitTileEntity.getDisplayedVehicleEntity(), getPartialTicks());
        RenderSystem.pop(this);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
