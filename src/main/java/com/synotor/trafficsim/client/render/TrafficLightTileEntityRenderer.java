/*
 * Draws a traffic light block in the world. Nothing is drawn while placement is hiding the block.
 * If no light type can be resolved, a camera-facing item icon is drawn instead. Otherwise the
 * renderer moves to the light's offset and rotation, draws the housing model groups with the
 * light's texture, and then draws each display canvas with a per-bulb brightness. The static
 * renderTrafficLight takes any Renderer and a brightness function, so it does not depend on a tile
 * entity. The controllable id text is drawn after the pop, outside the block transform.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.context.ImageType;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;

import java.util.function.Function;

public class TrafficLightTileEntityRenderer extends WrapperTileEntityRenderer {

    private static final WrapperResourceLocation TRAFFIC_LIGHT_ITEM_TEXTURE =
            new WrapperResourceLocation("trafficsim", "textures/item/traffic_light.png");

    public TrafficLightTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);

        // Returning before any drawing leaves the block fully invisible while the placement helper
        // asks for it to be hidden.
        if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition())) {
            return;
        }

        TrafficLightTileEntity trafficLightTileEntity = (TrafficLightTileEntity) tileEntity;
        // The light is created on demand from the data object, and stays null when the tile entity
        // has no data object.
        TrafficLight trafficLight = trafficLightTileEntity.getTrafficLightDataObject() != null
                ? trafficLightTileEntity.getTrafficLightDataObject().createTrafficLightIfAbsent() : null;

        TrafficLightType type = trafficLight != null ? trafficLight.getType() : null;

        // A null type covers both a missing data object and a light without a type; either way a
        // full-size (scale 1.0) item icon stands in for the model.
        if (type == null) {
            RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(
                    this,
                    TRAFFIC_LIGHT_ITEM_TEXTURE,
                    1.0F);
            return;
        }

        SMTransform offset = trafficLight.getOffset();
        boolean mirrored = offset.mirroredVertically;

        // The block rotation is applied negated, together with the light's offset, inside the
        // push/pop pair so later block rendering is not affected.
        float modelRotation = trafficLightTileEntity.getBlockRotation();

        RenderSystem.push(this);
        RenderUtil.applySMTransformToBlock(this, offset, -modelRotation);

        // The brightness lambda reads the light's stored state on every call, so each bulb
        // reflects the state at draw time.
        renderTrafficLight(this, trafficLight,
                (i) -> trafficLightTileEntity.getBulbBrightness(i, trafficLight.getStoredState()),
                getPackedLight(),
                mirrored);

        RenderSystem.pop(this);

        TileEntityRenderUtil.tryRenderControllableIdText(this, trafficLight.getControllableId(), offset);
    }

    /**
     * Draws the housing and displays in the renderer's current transform. The caller is expected
     * to have positioned and rotated the light already. The bulbBrightnessProvider is indexed by
     * display position in the type's display list.
     */
    public static void renderTrafficLight(Renderer renderer, TrafficLight trafficLight,
                                          Function<Integer, Float> bulbBrightnessProvider,
                                          int packedLight,
                                          boolean mirrored) {
        TrafficLightType type = trafficLight.getType();

        // The housing is shifted one unit on -x while mirrored and shifted back afterwards. This
        // keeps the displays, which mirror their own x below, in the unshifted space.
        if (mirrored) {
            // Adjust (translate) if mirrored.
            RenderSystem.translate(renderer, -1, 0, 0);
        }

        // Each non-special model group is drawn as one pass, with the same resolved texture and
        // the given packed light.
        for (ModelGroup modelPart : type.model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER)) {
            TSTexture texture = trafficLight.getTextureOrDefault(type.textureLocations);
            // The texture path is built as "textures/trafficlight/" plus the texture's location,
            // under the texture's pack namespace.
            WrapperResourceLocation textureLocation =
                    new WrapperResourceLocation(texture.getPack(),
                            "textures/trafficlight/" + texture.getLocation());

            ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF,
                    RenderProperties.of()
                            .packedLight(packedLight)
                            .texture(textureLocation),
                    modelPart.getRenderableObjects(),
                    mirrored);
        }

        if (mirrored) {
            // Reverse adjust (translate) if mirrored.
            RenderSystem.translate(renderer, 1, 0, 0);
        }

        // Now that the traffic light housing has been rendered, let's render the traffic light bulbs.
        for (int i = 0; i < trafficLight.getType().getDisplays().size(); i++) {
            // Index i selects both the display and its brightness. A display without a canvas
            // (keyed by display identifier) is skipped, but the index still advances, so later
            // bulbs keep their own brightness slot.
            TrafficLightDisplay display = trafficLight.getType().getDisplay(i);
            TSCanvas canvas = trafficLight.getCanvasMap().get(display.getIdentifier());
            if (canvas == null) {
                continue;
            }

            // Flip displays if mirrored.
            float initX = display.getX();
            if (mirrored) {
                // Mirroring maps x to -x - 0.25; for example x = 0.1 becomes -0.35. The display
                // object comes from the type, so its x is put back after drawing.
                display.setX(-display.getX() - 0.25f);
            }

            ImageType bulbImageType = canvas.getBackgroundImageTypeIfPresent(true);
            // A canvas whose background image is COVER is always drawn at full alpha. Any other
            // canvas uses the provider's brightness as its alpha.
            float bulbBrightness = bulbImageType == ImageType.COVER ? 1.0f : bulbBrightnessProvider.apply(i);

            // Only displays that do not emit light are affected by world lighting.
            RenderUtil.renderDisplay(
                    renderer,
                    display,
                    canvas,
                    new CanvasRenderProperties()
                            .setAlpha(bulbBrightness)
                            .setCropElementsToScreen(true)
                            .setRenderBackgroundDisplay(display.isRenderBackground())
                            .setAllowTransparentBackground(true)
                            .setCircularBackgroundValue(display.getDegreesPerIteration())
                            .setLightAffected(!display.emitsLight()),
                    ClientHelper.getPartialTicks()
            );

            // Restore x.
            display.setX(initX);
        }
    }

}
