/*
 * Draws a controller block. With no controller type set, it shows the controller item icon as a
 * quad facing the player. Otherwise it applies the block rotation and the controller's offset,
 * draws the model's plain groups and each switch display, and then draws the id text after the
 * transform is popped. renderController takes its renderer, light and partial ticks as arguments,
 * so it can be called from outside this class.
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
import com.synotor.trafficsim.block.ControllerBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;

public class ControllerTileEntityRenderer extends WrapperTileEntityRenderer {

    private static final WrapperResourceLocation CONTROLLER_ITEM_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/item/controller.png");

    public ControllerTileEntityRenderer(){
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);

        // Nothing is drawn while the placement helper hides this position.
        if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition())) return;

        ControllerTileEntity controllerTileEntity = (ControllerTileEntity) tileEntity;
        WrapperController controller = controllerTileEntity.getOrCreateController();
        // With no controller type there is no model or switch set to draw, so the icon stands in
        // and the method stops.
        if (controller.getControllerType() == null) {
            RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, CONTROLLER_ITEM_TEXTURE, 1);
            return;
        }

        WrapperBlockState blockState = tileEntity.getWorld().getBlockState(tileEntity.getPosition());
        // Stops unless the block here is a ControllerBlock, because its rotation is read next.
        if (!(blockState.getBlock() instanceof ControllerBlock)) return;

        // The rotation value counts 22.5 degree steps and is negated; for example, a rotation of 4
        // gives -90 degrees.
        float rotation = blockState.getRotation() * -22.5F;
        SMTransform offset = controller.getOffset();
        // The push and pop bracket the transform, so the rotation and offset reach only the
        // controller, not the id text drawn afterwards.
        RenderSystem.push(this);

        RenderUtil.applySMTransformToBlock(this, offset, rotation);
        renderController(this, controller, getPackedLight(), getPartialTicks());

        RenderSystem.pop(this);

        TileEntityRenderUtil.tryRenderControllableIdText(this, controller.getControllableId(), offset);
    }

    public static void renderController(Renderer renderer, WrapperController controller, int packedLight, float partialTicks){
        if (controller.getControllerType().getModel() != null) {
            // Fork, gate base and gate arm groups are left out. Every remaining group is drawn
            // with the texture found under the type's pack and texture location.
            for (ModelGroup modelPart : controller.getControllerType().getModel().getModelGroups(ModelGroup.NON_SPECIAL_FILTER)){
                ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of().packedLight(packedLight).texture(new WrapperResourceLocation(controller.getControllerType().getPack(), "textures/controller/" + controller.getControllerType().getTextureLocation())), modelPart.getRenderableObjects());
            }
        }
        for (Display display : controller.getControllerType().getSwitches()) {
            // Looks up the current state name for this display's identifier, then the matching
            // switch state. A missing state or canvas skips only that display.
            String currentState = controller.getState().getSwitchStates().get(display.getIdentifier());
            ControllerSwitchState state = controller.getSwitchState(display.getIdentifier(), currentState);
            if (state == null || state.getCanvas() == null) continue;
            // Elements are cropped to the screen, so canvas content past the display's edges is
            // not drawn.
            RenderUtil.renderDisplay(renderer, display, state.getCanvas(), new CanvasRenderProperties().setCropElementsToScreen(true), partialTicks);
        }
    }
}
