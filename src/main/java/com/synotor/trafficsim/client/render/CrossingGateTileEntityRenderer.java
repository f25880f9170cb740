/*
 * Draws a crossing gate each frame. render reads the gate data from the tile entity and blends the
 * arm angle between ticks. It then applies the gate's offset and the block's rotation and passes
 * control to renderCrossingGate. renderCrossingGate draws the fixed base model, then rotates about
 * the type's pivot to draw the arm model and the striped bar with its lights. When the gate type
 * or arm properties are missing, a flat item icon is drawn instead. The transform stack is shared
 * throughout, so every push is matched by a pop in the same method.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.gate.GateArmProperties;
import com.synotor.trafficsim.tileentity.gate.GateRotationHandler;
import com.synotor.trafficsim.util.math.SMTransform;

public class CrossingGateTileEntityRenderer extends WrapperTileEntityRenderer {

    /**
     * Item texture for the placeholder quad drawn when the gate has no type or arm properties yet.
     */
    private static final WrapperResourceLocation CROSSING_GATE_ITEM_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/item/crossing_gate.png");

    public CrossingGateTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);

        // Returns before anything is pushed on the transform stack, so no pop is needed on this
        // path.
        if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition()))
            return;

        // A tile entity of any other class throws ClassCastException here.
        CrossingGateTileEntity crossingGateTileEntity = (CrossingGateTileEntity) tileEntity;
        WrapperCrossingGate crossingGate = crossingGateTileEntity.getOrCreateCrossingGate();
        CrossingGateType crossingGateType = crossingGate.getCrossingGateType();
        // Both values are required: renderCrossingGate reads the type's model and pivot, and
        // renderGate reads the arm's segment list and dimensions.
        if (crossingGateType != null && crossingGate.getGateArmProperties() != null) {
            WrapperBlockState blockState = tileEntity.getBlockState();

            GateRotationHandler rotationHandler = crossingGateTileEntity.getRotationHandler();
            // Bounce offsets are added to both the current and the previous base angle, so the
            // blend below covers the combined motion.
            float curAngle = rotationHandler.getCurAngle() + rotationHandler.getCurrentBounceAngle();
            float prevAngle = rotationHandler.getPrevAngle() + rotationHandler.getPrevBounceAngle();
            // Blends from the previous angle to the current one by the partial ticks. For example,
            // cur 40, prev 30 and partial ticks 0.5 give 35.
            float gateArmRotation = prevAngle + (curAngle - prevAngle) * getPartialTicks();

            SMTransform offset = crossingGate.getOffset();
            RenderSystem.push(this);
            // The block rotation is turned into degrees at 22.5 per step, so 16 steps make a full
            // turn; rotation 4, for example, gives -90 degrees.
            RenderUtil.applySMTransformToBlock(this, offset, blockState.getRotation() * -22.5f);

            // Lights go off only when the arm is both aimed at and already resting at openAngle.
            // While closing, closed or still opening they stay on. The comparison is exact float
            // equality, so an angle that stops just short of openAngle keeps the lights on.
            boolean lightsOn = !(rotationHandler.getTargetAngle() == crossingGate.getGateArmProperties().openAngle && rotationHandler.getCurAngle() == crossingGate.getGateArmProperties().openAngle);

            renderCrossingGate(this, crossingGateType, crossingGate.getGateArmProperties(), gateArmRotation, getPackedLight(), lightsOn);

            // Popping first means the id text is placed from the untransformed block origin, with
            // the offset passed in separately.
            RenderSystem.pop(this);

            TileEntityRenderUtil.tryRenderControllableIdText(this, crossingGate.getControllableId(), offset);

        } else
            RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, CROSSING_GATE_ITEM_TEXTURE, 1);
    }

    /**
     * Draws in the caller's current transform and leaves its own translations and rotation on the
     * stack, so callers must push before and pop after, as render does. A missing "gate_base" or
     * "gate_arm" group only skips that mesh; the bar from renderGate is still drawn.
     */
    public static void renderCrossingGate(Renderer renderer, CrossingGateType crossingGateType, GateArmProperties gateArmProperties, float gateArmRotation, int packedLight, boolean lightsOn) {
        ModelGroup groupBase = crossingGateType.model.getModelGroup("gate_base");
        if (groupBase != null)
            ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of().packedLight(packedLight).texture(new WrapperResourceLocation(crossingGateType.pack, "textures/gate/" + crossingGateType.textureLocation)), groupBase.getRenderableObjects());
        // Translate to the pivot, rotate about Z, then translate back, so the arm swings around
        // rotationPoint rather than the model origin. The base was drawn before this step and
        // stays fixed, while everything after it turns with the arm.
        RenderSystem.translate(renderer, crossingGateType.rotationPoint.x, crossingGateType.rotationPoint.y, crossingGateType.rotationPoint.z);
        RenderSystem.rotateDegreesZ(renderer, gateArmRotation);
        RenderSystem.translate(renderer, -crossingGateType.rotationPoint.x, -crossingGateType.rotationPoint.y, -crossingGateType.rotationPoint.z);
        ModelGroup groupArm = crossingGateType.model.getModelGroup("gate_arm");
        if (groupArm != null)
            ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of().packedLight(packedLight).texture(new WrapperResourceLocation(crossingGateType.pack, "textures/gate/" + crossingGateType.textureLocation)), groupArm.getRenderableObjects());
        // Moves the origin to where the procedural bar starts on the rotated arm.
        RenderSystem.translate(renderer, crossingGateType.armPosition.x, crossingGateType.armPosition.y, crossingGateType.armPosition.z);
        renderGate(renderer, gateArmProperties, packedLight, lightsOn);
    }


    /**
     * Builds the bar as a box extruded along X. A cross-section quad in the YZ plane, height by
     * width, is stepped forward one segment at a time. Each step draws four side faces between the
     * previous and the new section in that segment's colour. The segment list is cycled until X
     * reaches length, and then lights are placed along the top.
     */
    private static void renderGate(Renderer renderer, GateArmProperties gateProperties, int light, boolean lightsOn) {
        // With no segments nothing is drawn, and the push below is never reached.
        if (gateProperties.getGateSegmentList().isEmpty())
            return;

        RenderSystem.push(renderer);

        Color4f segmentColor = gateProperties.getGateSegmentList().get(0).color;
        int segmentIndex = 0;

        // p1 to p4 hold the leading cross-section, starting at x = 0 with corners (0,0,w),
        // (0,h,w), (0,h,0) and (0,0,0). l1 to l4 hold the previous section.
        Vertex p1 = new Vertex(0, 0, gateProperties.width).uv2(light);
        Vertex p2 = new Vertex(0, gateProperties.height, gateProperties.width).uv2(light);
        Vertex p3 = new Vertex(0, gateProperties.height, 0).uv2(light);
        Vertex p4 = new Vertex(0, 0, 0).uv2(light);

        Vertex l1 = p1.copy();
        Vertex l2 = p2.copy();
        Vertex l3 = p3.copy();
        Vertex l4 = p4.copy();

        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);

        RenderProperties segmentRenderProperties = RenderProperties.of(segmentColor).packedLight(light);
        // Start cap at x = 0, drawn in the first segment's colour.
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, segmentRenderProperties, p1, p2, p3, p4);

        while (true) {
            GateArmProperties.GateSegment segment = gateProperties.getGateSegmentList().get(segmentIndex);
            // The colour is set on one shared properties object, so the far cap after the loop
            // uses whatever colour was set last.
            segmentRenderProperties.color(segment.color);
            float segmentWidth = segment.length;
            // A zero or negative segment length ends the extrusion early. The far cap is then
            // drawn at the last section reached rather than at length.
            if (segmentWidth <= 0)
                break;
            float upAdd = segmentWidth;
            float downAdd = segmentWidth;

            // Only the first step, while the bottom edge is still at x = 0, applies tilt. A
            // positive tilt lengthens the top edge and a negative one the bottom, which slants the
            // near end. For example, length 1 with tilt 0.2 moves the top to x 1.2 and the bottom
            // to 1.0. Later steps move both edges by the same amount, so the slant carries along
            // the bar.
            if (p1.getX() == 0f) {
                upAdd += gateProperties.tilt > 0 ? gateProperties.tilt : 0;
                downAdd += gateProperties.tilt < 0 ? Math.abs(gateProperties.tilt) : 0;
            }

            p1 = p1.add(downAdd, 0, 0);
            p4 = p4.add(downAdd, 0, 0);
            p2 = p2.add(upAdd, 0, 0);
            p3 = p3.add(upAdd, 0, 0);

            boolean firstCalc = false;
            // Once either edge reaches length, all four corners are clamped to x = length, so the
            // far end is flat and the last segment is cut short. For example, length 5 with
            // segments of 2 gives sections at 2, 4, then 6 clamped to 5.
            if (p1.getX() >= gateProperties.length || p2.getX() >= gateProperties.length) {
                firstCalc = true;
                p1 = new Vertex(gateProperties.length, p1.getY(), p1.getZ());
                p2 = new Vertex(gateProperties.length, p2.getY(), p2.getZ());
                p3 = new Vertex(gateProperties.length, p3.getY(), p3.getZ());
                p4 = new Vertex(gateProperties.length, p4.getY(), p4.getZ());
            }

            // The side faces lie at z = 0, at y = height, at z = width and at y = 0, each joining
            // the previous section l to the new section p.
            RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, segmentRenderProperties, l4, l3, p3, p4);
            RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, segmentRenderProperties, l3, l2, p2, p3);
            RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, segmentRenderProperties, p1, p2, l2, l1);
            RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, segmentRenderProperties, p4, p1, l1, l4);

            // The clamped section was the last one, so the loop ends after drawing it.
            if (firstCalc)
                break;

            // The new section becomes the previous one for the next step.
            l1 = p1.copy();
            l2 = p2.copy();
            l3 = p3.copy();
            l4 = p4.copy();

            // Wraps back to index 0 so the colours repeat; with two segments the indices run 0, 1,
            // 0, 1 until length is reached.
            segmentIndex = segmentIndex + 1 < gateProperties.getGateSegmentList().size() ? segmentIndex + 1 : 0;
        }

        // Far cap, with its vertices in the reverse order of the start cap, drawn in the last
        // segment colour.
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, segmentRenderProperties, p4, p3, p2, p1);

        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);

        float lightStartPoint = gateProperties.firstLightOffset;


        // The first light's phase comes from the client tick interval and is inverted for each
        // following light, so neighbouring flashing lights always show opposite states.
        boolean currentLightOn = OnClientTick.isInInterval(10);

        // Lights sit on the bar's top face, at y = height. They start a quarter of the width in
        // along Z, and their base is half the width deep, so they are centred across the bar.
        Vector3d gateLightLoc = new Vector3d(lightStartPoint, gateProperties.height, gateProperties.width / 4);
        float distanceBetweenGateLights = 1.5f;
        float gateLightBaseLength = 0.1f;
        float gateLightBaseHeight = 0.05f;
        float gateLightBaseDepth = gateProperties.width / 2;
        // A light is placed every 1.5 units while its base still fits. For example, with length 5
        // and firstLightOffset 0.5, lights go at 0.5, 2.0 and 3.5; the next one at 5.0 would end
        // at 5.1 and is skipped.
        while (!(gateLightLoc.x + gateLightBaseLength > gateProperties.length)) {

            // True when the next light would not fit. In the example above this holds only at 3.5,
            // since 3.5 + 1.5 + 0.1 = 5.1 is past 5.
            boolean isLastLight = (gateLightLoc.x + distanceBetweenGateLights + gateLightBaseLength) > gateProperties.length;
            // The last light stays lit whenever lightsOn is true, while the others alternate.
            boolean isLightOn = lightsOn && (currentLightOn || isLastLight);
            renderGateLight(renderer, gateLightLoc, isLightOn, gateLightBaseHeight, gateLightBaseLength, gateLightBaseDepth, light);

            gateLightLoc.x += distanceBetweenGateLights;
            currentLightOn = !currentLightOn;
        }

        // Matches the push at the start of this method.
        RenderSystem.pop(renderer);
    }

    /**
     * Draws a grey base box at gateLightLoc, then an octagonal housing standing on its top. The
     * housing's front and back faces are drawn again in the bulb colour, red when on and black
     * when off.
     */
    private static void renderGateLight(Renderer renderer, Vector3d gateLightLoc, boolean on, float gateLightBaseHeight, float gateLightBaseLength, float gateLightBaseDepth, int light) {
        Color4f gateLightBaseColor = new Color4f(0.45f, 0.45f, 0.45f, 1);
        Color4f gateLightColor = new Color4f(0, 0, 0, 1);
        Color4f gateLightBulbColor = on ? new Color4f(1, 0, 0, 1) : gateLightColor;


        // b1 to b4 form the face at gateLightLoc.z and b5 to b8 the face at z + depth.
        Vertex b1 = new Vertex(gateLightLoc.x, gateLightLoc.y, gateLightLoc.z).uv2(light);
        Vertex b2 = new Vertex(gateLightLoc.x, gateLightLoc.y + gateLightBaseHeight, gateLightLoc.z).uv2(light);
        Vertex b3 = new Vertex(gateLightLoc.x + gateLightBaseLength, gateLightLoc.y + gateLightBaseHeight, gateLightLoc.z).uv2(light);
        Vertex b4 = new Vertex(gateLightLoc.x + gateLightBaseLength, gateLightLoc.y, gateLightLoc.z).uv2(light);

        Vertex b5 = new Vertex(gateLightLoc.x, gateLightLoc.y, gateLightLoc.z + gateLightBaseDepth).uv2(light);
        Vertex b6 = new Vertex(gateLightLoc.x, gateLightLoc.y + gateLightBaseHeight, gateLightLoc.z + gateLightBaseDepth).uv2(light);
        Vertex b7 = new Vertex(gateLightLoc.x + gateLightBaseLength, gateLightLoc.y + gateLightBaseHeight, gateLightLoc.z + gateLightBaseDepth).uv2(light);
        Vertex b8 = new Vertex(gateLightLoc.x + gateLightBaseLength, gateLightLoc.y, gateLightLoc.z + gateLightBaseDepth).uv2(light);


        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);

        RenderProperties gateLightBaseColorProperties = RenderProperties.of(gateLightBaseColor).packedLight(light);
        // The front, two ends, back and top are drawn. There is no bottom face, because the base
        // rests on the bar's top.
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightBaseColorProperties, b1, b2, b3, b4);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightBaseColorProperties, b5, b6, b2, b1);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightBaseColorProperties, b4, b3, b7, b8);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightBaseColorProperties, b8, b7, b6, b5);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightBaseColorProperties, b2, b6, b7, b3);


        // The octagon fits a square of side gateLightBaseLength standing on the base top, with
        // corners cut at the quarter points; for a length of 0.1 the cuts are 0.025 from each
        // edge. l1 to l8 run around the front face and l9 to l16 around the back.
        Vertex l1 = new Vertex(b2.getX() + (gateLightBaseLength / 4), b2.getY(), b2.getZ()).uv2(light);
        Vertex l2 = new Vertex(b2.getX(), b2.getY() + (gateLightBaseLength / 4), b2.getZ()).uv2(light);
        Vertex l3 = new Vertex(b2.getX(), b2.getY() + (gateLightBaseLength * 0.75f), b2.getZ()).uv2(light);
        Vertex l4 = new Vertex(b2.getX() + (gateLightBaseLength / 4), b2.getY() + gateLightBaseLength, b2.getZ()).uv2(light);
        Vertex l5 = new Vertex(b2.getX() + (gateLightBaseLength * 0.75f), b2.getY() + gateLightBaseLength, b2.getZ()).uv2(light);
        Vertex l6 = new Vertex(b2.getX() + gateLightBaseLength, b2.getY() + (gateLightBaseLength * 0.75f), b2.getZ()).uv2(light);
        Vertex l7 = new Vertex(b2.getX() + gateLightBaseLength, b2.getY() + (gateLightBaseLength / 4), b2.getZ()).uv2(light);
        Vertex l8 = new Vertex(b2.getX() + (gateLightBaseLength * 0.75f), b2.getY(), b2.getZ()).uv2(light);

        Vertex l9 = new Vertex(b2.getX() + (gateLightBaseLength / 4), b2.getY(), b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l10 = new Vertex(b2.getX(), b2.getY() + (gateLightBaseLength / 4), b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l11 = new Vertex(b2.getX(), b2.getY() + (gateLightBaseLength * 0.75f), b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l12 = new Vertex(b2.getX() + (gateLightBaseLength / 4), b2.getY() + gateLightBaseLength, b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l13 = new Vertex(b2.getX() + (gateLightBaseLength * 0.75f), b2.getY() + gateLightBaseLength, b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l14 = new Vertex(b2.getX() + gateLightBaseLength, b2.getY() + (gateLightBaseLength * 0.75f), b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l15 = new Vertex(b2.getX() + gateLightBaseLength, b2.getY() + (gateLightBaseLength / 4), b2.getZ() + gateLightBaseDepth).uv2(light);
        Vertex l16 = new Vertex(b2.getX() + (gateLightBaseLength * 0.75f), b2.getY(), b2.getZ() + gateLightBaseDepth).uv2(light);

        RenderProperties gateLightColorProperties = RenderProperties.of(gateLightColor).packedLight(light);

        // Black side walls of the octagon. The flat bottom wall between l8 and l1 rests on the
        // base and is not drawn.
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l4, l12, l13, l5);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l5, l13, l14, l6);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l3, l11, l12, l4);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l7, l6, l14, l15);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l10, l11, l3, l2);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l8, l7, l15, l16);

        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l9, l10, l2, l1);
        // Front face split into three quads: bottom, middle and top bands.
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l1, l2, l7, l8);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l2, l3, l6, l7);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l3, l4, l5, l6);

        // Back face split into the same three bands.
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l16, l15, l10, l9);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l15, l14, l11, l10);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, gateLightColorProperties, l14, l13, l12, l11);

        RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);


        // The front and back bands are drawn again in a separate batch with the bulb colour, using
        // DEPTH_COLOR instead of DEPTH_COLOR_LIGHTAFF.
        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR);

        RenderProperties gateLightBulbColorProperties = RenderProperties.of(gateLightBulbColor).packedLight(light);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, gateLightBulbColorProperties, l1, l2, l7, l8);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, gateLightBulbColorProperties, l2, l3, l6, l7);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, gateLightBulbColorProperties, l3, l4, l5, l6);

        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, gateLightBulbColorProperties, l16, l15, l10, l9);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, gateLightBulbColorProperties, l15, l14, l11, l10);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, gateLightBulbColorProperties, l14, l13, l12, l11);

        RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR);
    }


    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
