/*
 * Draws a placed obstacle block in the world. It shows a fallback icon when the obstacle has no
 * usable model, then the textured model shifted by the obstacle's offset. While node rendering is
 * on, it also draws the collision boxes and cylinders, coloured by the obstacle's state. render
 * nests RenderSystem push/pop pairs so that each stage's transforms are undone before the next
 * stage. renderBlockObstacleModel is static, so any caller can draw the same model with its own
 * Renderer and light.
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
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.block.ObstacleBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.event.OnRenderWorldLast;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.tileentity.ObstacleTileEntity;
import com.synotor.trafficsim.util.text.TSColors;

public class ObstacleTileEntityRenderer extends WrapperTileEntityRenderer {
    /**
     * Item icon drawn as a camera-facing quad when there is no model to show.
     */
    private static final WrapperResourceLocation OBSTACLE_ITEM_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/item/obstacle.png");

    public ObstacleTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);
        // Returns before any push, so nothing at all is drawn while the placement helper hides
        // this position.
        if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition())) return;

        ObstacleTileEntity obstacleTileEntity = (ObstacleTileEntity) tileEntity;

        ObstacleBlockObstacle blockObstacle = obstacleTileEntity.clientBlockObstacle;
        // Because && binds tighter than ||, the icon appears whenever the obstacle or its type is
        // null; only the all-null model case also requires node rendering to be on.
        if (blockObstacle == null || blockObstacle.getType() == null || (blockObstacle.getType() != null && blockObstacle.getType().multiModel.isAllNull()) && ClientData.shouldNodesRender()) {
            RenderSystem.push(this);
            RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, OBSTACLE_ITEM_TEXTURE, 1f);
            RenderSystem.pop(this);

            // An obstacle with a missing type or empty model continues past this point, so its
            // collision overlay and id text still render.
            if (blockObstacle == null) return;
        }

        BlockPos blockPos = tileEntity.getPosition();
        WrapperBlockState blockState = tileEntity.getWorld().getBlockState(tileEntity.getPosition());

        if (!(blockState.getBlock() instanceof ObstacleBlock)) return;

        RenderSystem.push(this);

        {
            // This inner push/pop confines the offset transform to the model, so the overlay and
            // id text start from the block origin.
            RenderSystem.push(this);

            RenderUtil.applySMTransformToBlock(this, blockObstacle.getOffset(), 0f);
            renderBlockObstacleModel(this, blockObstacle, getPackedLight());

            RenderSystem.pop(this);
        }

        if (ClientData.shouldNodesRender()) {
            // Shifts the origin back by the block position so the collision shapes are placed in
            // world coordinates; the translate below restores the block origin before the id text.
            RenderSystem.translate(this, -blockPos.getX(), -blockPos.getY(), -blockPos.getZ());

            CollisionFrame collisionFrame = blockObstacle.getCollisionFrame();
            Color4f color = !blockObstacle.getState().isEnabled() ? TSColors.WHITE : TSColors.ORANGE;
            // Red marks this obstacle as the one recorded as cutting the inspected vehicle's path;
            // a subject vehicle id of -1 is skipped.
            if (ClientData.getInspection() != null && ClientData.getInspection().getSubject().getVehicleId() != -1L && ClientData.getInspection().hasEntryOfType(InspectionEntryType.OBSTACLE_THAT_CUT_PATH) && ClientData.getInspection().getEntry(InspectionEntryType.OBSTACLE_THAT_CUT_PATH).asString(0).equals(blockObstacle.getObstacleIdentifier()))
                color = TSColors.CHRISTMAS_RED;

            RenderUtil.renderLineBox(this, RenderMode.DEPTH_COLOR, collisionFrame.getAllEncompassingBB(), RenderProperties.of(color));
            // The box uses the full-alpha colour and the cylinders use the same colour at 0.3
            // alpha.
            color = color.withAlpha(0.3f);
            for (CylinderBB bb : collisionFrame.getCollisionCylinders())
                OnRenderWorldLast.renderCylinderBB(this, bb, color);

            RenderSystem.translate(this, blockPos.getX(), blockPos.getY(), blockPos.getZ());
        }

        TileEntityRenderUtil.tryRenderControllableIdText(this, blockObstacle.getControllableId(), blockObstacle.getOffset());
        RenderSystem.pop(this);
    }


    public static void renderBlockObstacleModel(Renderer renderer, ObstacleBlockObstacle blockObstacle, int packedLight) {
        if (blockObstacle.getType() == null)
            return;
        boolean enabled = blockObstacle.getState().isEnabled();
        ModelStack model = blockObstacle.getType().getModel(enabled);
        if (model == null) return;
        // Texture slot 0 is for the enabled state and slot 1 for the disabled one, with the type's
        // textures for that state as fallback.
        TSTexture texture = blockObstacle.getTextureOrDefault(enabled ? 0 : 1, blockObstacle.getType().getTextures(enabled));

        // Only groups passing NON_SPECIAL_FILTER are drawn; a texture location "a.png" resolves to
        // "textures/blockobstacle/a.png" in the texture's pack namespace.
        for (ModelGroup modelPart : model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER))
            ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of().packedLight(packedLight).texture(new WrapperResourceLocation(texture.getPack(), "textures/blockobstacle/" + texture.getLocation())), modelPart.getRenderableObjects());
    }

    /**
     * Keeps rendering when the block itself is off screen, since the offset model and collision
     * shapes can extend beyond it.
     */
    @Override public boolean shouldRenderOffScreen() { return true; }
}
