/*
 * Draws a pole block as a textured box built from the tile entity's eight render vertices, plus
 * box-shaped connection beams and a sign for each sign attachment. A sign is assembled from its
 * SignData in layers: rectangle boxes (thick when the 3D-signs client config is on), an optional
 * image quad, then symbol quads and text labels, each set a little further out in -Z so they do
 * not overlap in depth. If the sign data is missing, the client is asked to request it and nothing
 * is drawn for that sign this frame. renderSignPoleAttachment is static and takes the renderer as
 * a parameter, so it draws into any WrapperTileEntityRenderer's transform stack with a
 * caller-chosen scale.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.signs.SignData;
import com.synotor.trafficsim.simulation.signs.Symbol;
import com.synotor.trafficsim.tileentity.pole.PoleAttachment;
import com.synotor.trafficsim.tileentity.pole.PoleTileEntity;
import com.synotor.trafficsim.tileentity.pole.SignPoleAttachment;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.List;

public class PoleTileEntityRenderer extends WrapperTileEntityRenderer {

    private static final WrapperResourceLocation signTexture = new WrapperResourceLocation("trafficsim", "textures/block/texture_sign_base.png");
    private static final WrapperResourceLocation poleTexture = new WrapperResourceLocation("trafficsim", "textures/block/pole.png");
    /**
     * Light grey tint shared by the pole, the connections, the sign rectangles and the sign image;
     * symbols use their own colour.
     */
    private static final Color4f color = new Color4f(0.65f, 0.65f, 0.65f, 1f);

    public PoleTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);

        PoleTileEntity poleTileEntity = (PoleTileEntity) tileEntity;

        // Paired with the pop at the end of render, so the pole, the connections and every sign
        // are drawn relative to one saved transform.
        RenderSystem.push(this);

        renderPole(poleTileEntity, color);

        // Only SignPoleAttachment values are drawn here; any other attachment type is skipped.
        for (WrapperDirection direction: poleTileEntity.getAttachments().keySet()) {
            PoleAttachment poleAttachment = poleTileEntity.getAttachments().get(direction);

            if (poleAttachment instanceof SignPoleAttachment) {
                // The look vector is the attachment direction's unit step rotated about Y by
                // (rotation % 4) * -22.5 degrees, so only the remainder contributes, e.g. a
                // rotation of 6 gives 2 * -22.5 = -45 degrees.
                Vector3d signLookVec = new Vector3d(direction.getStepX(), direction.getStepY(), direction.getStepZ())
                        .rotateY((float) Math.toRadians(poleTileEntity.getBlockState().getRotation() % 4 * -22.5f));

                renderSignPoleAttachment(this, (SignPoleAttachment) poleAttachment, signLookVec, 1.0f);
            }
        }

        RenderSystem.pop(this);
    }

    /**
     * Expects the renderer's stack to be at the block origin. Returns early, with nothing pushed,
     * when the sign data is absent or its image is not ready; otherwise it pushes once and pops at
     * the end, with one extra push/pop around each symbol and each text label.
     */
    public static void renderSignPoleAttachment(WrapperTileEntityRenderer renderer, SignPoleAttachment signPoleAttachment, Vector3d signLookVec, float scaleIn) {
        SignData signData = SignData.getSign(signPoleAttachment.getSignName());

        if (signData == null) {
            ClientData.tryRequestSignDataOf(signPoleAttachment.getSignName());

            return;
        }
        // Returning here is done before the push, so the stack stays balanced.
        if (!signData.tryGeneratingImage()) return;

        RenderSystem.push(renderer);

        // Every offset below is divided by this value, so positions stay fixed in block units
        // while the sign contents grow with it.
        float signDataScale = signData.getScale() * scaleIn;

        // Dividing by the sign scale keeps the world thickness constant: 0.5 / s local units times
        // the 0.0625 * s scale is always 0.03125 blocks.
        float signDepth = (TrafficSimulator.getClientConfig().THREED_SIGNS.get() ? 0.5f : 0f) / signDataScale;
        // 0.0625 is 1/16, so at sign scale 1 one local unit is one sixteenth of a block.
        float scale = 0.0625f * signDataScale;
        // Yaw comes from the XZ angle between the default facing (0, 0, -1) and the look vector,
        // negated.
        float rotation = -MathUtil.angleXZDegrees(new Vector3d(0, 0, -1), signLookVec);

        // Scaling comes first, so every later translation is in sign units; 8 / s units is 8 *
        // 0.0625 = 0.5 block, the block centre in Z.
        RenderSystem.scale(renderer, scale, scale, scale);
        RenderSystem.translate(renderer, 0.0f, 0.0f, 8.0f / signDataScale);
        // Pushes the sign out along the look vector by 2 / s units (0.125 block) plus the box
        // thickness, so the back face clears the pole.
        RenderSystem.translate(renderer, signLookVec.normalize().multiply(2.0f / signDataScale + signDepth));
        // The translate / rotate / translate-back sandwich turns the sign about the block-centre X
        // line (0.5 / scale units is half a block) rather than about the block corner.
        RenderSystem.translate(renderer, 0.5f / scale, 0.0f, 0.0f);
        RenderSystem.rotateDegreesY(renderer, rotation);
        RenderSystem.translate(renderer, -0.5f / scale, 0.0f, -0.0f);

        // Shifts left by half the sign width, then back by half a block. Example: width 32 at
        // scale 1 gives -16 + 8 = -8 units.
        if (signData.isCenterX())
            RenderSystem.translate(renderer, -signData.getWidth() / 2f + 8f / signDataScale, 0.0f, 0.0f);
        if (signData.isCenterY())
            RenderSystem.translate(renderer, 0.0f, -signData.getHeight() / 2f + 8f / signDataScale, 0.0f);

        for (SignData.TexturedRec rec: signData.getRectangles())
            renderRectangleAsBox(renderer, signData, rec, color, signDepth);

        // The image quad sits at z = -0.05 / s, just in front of the rectangles' z = 0 face. Its
        // UVs run from 1 at the origin corner to 0 at the far corner, matching the mirrored X and
        // Y layout the rectangles use.
        if (signData.imageLocation != null) {
            float imageWidth = signData.getImageData().getWidth();
            float imageHeight = signData.getImageData().getHeight();

            RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
            RenderSystem.QUADS.draw(
                    renderer,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, signData.imageLocation),
                    new Vertex(0, 0, -0.05f / signDataScale).uv(1, 1),
                    new Vertex(0, imageHeight, -0.05f / signDataScale).uv(1, 0),
                    new Vertex(imageWidth, imageHeight, -0.05f / signDataScale).uv(0, 0),
                    new Vertex(imageWidth, 0, -0.05f / signDataScale).uv(0, 1)
            );
            RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
        }

        // Each symbol gets its own push/pop because it applies its own scale.
        for (Symbol symbol: signPoleAttachment.getSymbols()) {
            RenderSystem.push(renderer);

            float maxSignSize = Math.max(signData.getWidth(), signData.getHeight());
            // Symbol sizes and positions are given on a 186-unit scale measured against the sign's
            // larger side.
            float xScaleRelation = symbol.getSymbolType().getWidth() / 186f;
            float yScaleRelation = symbol.getSymbolType().getHeight() / 186f;
            float symbolScale = symbol.scale * symbol.getSymbolType().getScale();

            // Positions are mirrored from the sign width and height like the rectangles, and
            // divided by symbolScale to cancel the scale applied below. Example: sign 64x32,
            // symbol.x 93, symbolScale 1 gives (64 - 64 * 0.5) / 1 = 32.
            float symbolXScaled = (signData.getWidth() - (maxSignSize * (symbol.x / 186f))) / symbolScale;
            float symbolYScaled = (signData.getHeight() - (maxSignSize * (symbol.y / 186f))) / symbolScale;
            // Sizes are not divided by symbolScale, so the scale enlarges the symbol but leaves
            // its anchor in place.
            float symbolWidthScaled = maxSignSize * xScaleRelation;
            float symbolHeightScaled = maxSignSize * yScaleRelation;

            // Z is not scaled, so the -0.1 / s depth offset stays between the image and the text
            // layers.
            RenderSystem.scale(renderer, symbolScale, symbolScale, 1);

            // (rx, ry) is the centre of the quad, which spans from symbolXScaled - width to
            // symbolXScaled, so rotateVertex turns the symbol about its own middle.
            float rx = symbolXScaled - symbolWidthScaled / 2;
            float ry = symbolYScaled - symbolHeightScaled / 2;
            Color4f symbolColor = symbol.color;
            WrapperResourceLocation symbolTexture = new WrapperResourceLocation(symbol.getSymbolType().getPack(), "textures/symbol/" + symbol.getSymbolType().getTextureName());

            RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
            RenderSystem.QUADS.draw(
                    renderer,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(symbolColor, symbolTexture),
                    rotateVertex(new Vertex(symbolXScaled - symbolWidthScaled, symbolYScaled - symbolHeightScaled, -0.1f / signDataScale).uv(1, 1), symbol.rotation, rx, ry),
                    rotateVertex(new Vertex(symbolXScaled - symbolWidthScaled, symbolYScaled, -0.1f / signDataScale).uv(1, 0), symbol.rotation, rx, ry),
                    rotateVertex(new Vertex(symbolXScaled, symbolYScaled, -0.1f / signDataScale).uv(0, 0), symbol.rotation, rx, ry),
                    rotateVertex(new Vertex(symbolXScaled, symbolYScaled - symbolHeightScaled, -0.1f / signDataScale).uv(0, 1), symbol.rotation, rx, ry)
            );
            RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);

            RenderSystem.pop(renderer);
        }

        for (SignData.TextLabel textLabel: signPoleAttachment.getTextLabels()) {
            RenderSystem.push(renderer);
            // The 180-degree Z turn negates X and Y. Subtracting the sign width and height
            // therefore brings the label origin back over the sign, and taking half the string
            // width centres the text on textLabel.x.
            RenderSystem.rotateDegreesZ(renderer, 180);

            float textScale = textLabel.scale;
            float textLabelX = -signData.getWidth() / textScale + textLabel.x - FontSystem.textWidth(textLabel.text) / 2;
            float textLabelY = -signData.getHeight() / textScale + textLabel.y;

            // At z = -0.15 / s the text is the outermost layer, in front of the symbols at -0.1 /
            // s.
            textLabel.render(renderer, textLabelX, textLabelY, -0.15f / signDataScale, textScale);

            RenderSystem.pop(renderer);
        }

        RenderSystem.pop(renderer);
    }

    /**
     * Rotates a vertex in the XY plane about (x, y) by -rotation degrees, keeping its Z and UV. A
     * rotation of exactly 0 returns the same instance.
     */
    private static Vertex rotateVertex(Vertex vertexIn, float rotation, float x, float y) {
        if (rotation == 0) return vertexIn;

        Vector3d v = new Vector3d(vertexIn.getX() - x, vertexIn.getY() - y, vertexIn.getZ()).rotateZ((float) Math.toRadians(-rotation));
        Vertex nV = new Vertex(v.getX() + x, v.getY() + y, v.getZ()).uv(vertexIn.getU(), vertexIn.getV());

        return nV;
    }

    /**
     * With no world set, nothing is drawn, including connections, since those are reached only
     * from the end of this method. The vertex list needs at least eight entries. c1..c4 form one
     * end ring and c5..c8 the other, with ci joined to ci+4; the first four quads are the sides
     * and the last two are the end caps.
     */
    private void renderPole(PoleTileEntity poleTileEntity, Color4f color) {
        if (poleTileEntity.getWorld() == null) return;

        List<Vertex> thisPoleVertices = poleTileEntity.getRenderVertices();
        Vertex c1 = thisPoleVertices.get(0).uv2(getPackedLight());
        Vertex c2 = thisPoleVertices.get(1).uv2(getPackedLight());
        Vertex c3 = thisPoleVertices.get(2).uv2(getPackedLight());
        Vertex c4 = thisPoleVertices.get(3).uv2(getPackedLight());
        Vertex c5 = thisPoleVertices.get(4).uv2(getPackedLight());
        Vertex c6 = thisPoleVertices.get(5).uv2(getPackedLight());
        Vertex c7 = thisPoleVertices.get(6).uv2(getPackedLight());
        Vertex c8 = thisPoleVertices.get(7).uv2(getPackedLight());

        // All six faces share one begin/end batch.
        RenderSystem.QUADS.begin(this, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
        RenderSystem.QUADS.draw(
                this,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, poleTexture),
                c1.uv(1, 1),
                c5.uv(1, 0),
                c6.uv(0, 0),
                c2.uv(0, 1)
        );
        RenderSystem.QUADS.draw(
                this,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, poleTexture),
                c4.uv(1, 1),
                c8.uv(1, 0),
                c5.uv(0, 0),
                c1.uv(0, 1)
        );
        RenderSystem.QUADS.draw(
                this,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, poleTexture),
                c3.uv(1, 1),
                c7.uv(1, 0),
                c8.uv(0, 0),
                c4.uv(0, 1)
        );
        RenderSystem.QUADS.draw(
                this,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, poleTexture),
                c2.uv(1, 1),
                c6.uv(1, 0),
                c7.uv(0, 0),
                c3.uv(0, 1)
        );
        RenderSystem.QUADS.draw(
                this,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, poleTexture),
                c5.uv(1, 1),
                c8.uv(1, 0),
                c7.uv(0, 0),
                c6.uv(0, 1)
        );
        RenderSystem.QUADS.draw(
                this,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, poleTexture),
                c2.uv(1, 1),
                c3.uv(1, 0),
                c4.uv(0, 0),
                c1.uv(0, 1)
        );
        RenderSystem.QUADS.end(this, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);

        // Runs after the pole batch is closed, because renderConnections opens its own batch.
        renderConnections(poleTileEntity, color);
    }

    /**
     * Connection vertices are placed relative to the world origin, so the block position is
     * subtracted first and added back at the end, leaving the caller's stack as it was. Each array
     * needs eight vertices, using the same face layout as the pole, and all connections go into
     * one batch.
     */
    private void renderConnections(PoleTileEntity poleTileEntity, Color4f color) {
        BlockPos thisPosition = poleTileEntity.getPosition();

        RenderSystem.translate(this, -thisPosition.getX(), -thisPosition.getY(), -thisPosition.getZ());
        RenderSystem.QUADS.begin(this, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);

        for (Vertex[] connectionVertices: poleTileEntity.getConnections()) {
            Vertex c1 = connectionVertices[0].uv2(getPackedLight());
            Vertex c2 = connectionVertices[1].uv2(getPackedLight());
            Vertex c3 = connectionVertices[2].uv2(getPackedLight());
            Vertex c4 = connectionVertices[3].uv2(getPackedLight());
            Vertex c5 = connectionVertices[4].uv2(getPackedLight());
            Vertex c6 = connectionVertices[5].uv2(getPackedLight());
            Vertex c7 = connectionVertices[6].uv2(getPackedLight());
            Vertex c8 = connectionVertices[7].uv2(getPackedLight());

            RenderSystem.QUADS.draw(
                    this,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, poleTexture),
                    c1.uv(1, 1),
                    c5.uv(1, 0),
                    c6.uv(0, 0),
                    c2.uv(0, 1)
            );
            RenderSystem.QUADS.draw(
                    this,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, poleTexture),
                    c4.uv(1, 1),
                    c8.uv(1, 0),
                    c5.uv(0, 0),
                    c1.uv(0, 1)
            );
            RenderSystem.QUADS.draw(
                    this,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, poleTexture),
                    c3.uv(1, 1),
                    c7.uv(1, 0),
                    c8.uv(0, 0),
                    c4.uv(0, 1)
            );
            RenderSystem.QUADS.draw(
                    this,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, poleTexture),
                    c2.uv(1, 1),
                    c6.uv(1, 0),
                    c7.uv(0, 0),
                    c3.uv(0, 1)
            );
            RenderSystem.QUADS.draw(
                    this,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, poleTexture),
                    c5.uv(1, 1),
                    c8.uv(1, 0),
                    c7.uv(0, 0),
                    c6.uv(0, 1)
            );
            RenderSystem.QUADS.draw(
                    this,
                    RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                    RenderProperties.of(color, poleTexture),
                    c2.uv(1, 1),
                    c3.uv(1, 0),
                    c4.uv(0, 0),
                    c1.uv(0, 1)
            );
        }

        RenderSystem.QUADS.end(this, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
        // Undoes the translation above; removing either one would shift every later sign by the
        // block position.
        RenderSystem.translate(this, thisPosition.getX(), thisPosition.getY(), thisPosition.getZ());
    }

    /**
     * Corners are mirrored from the sign's right and top edges. Example: sign width 64, rec.x 0,
     * rec.width 16 spans x from 64 down to 48. The back face lies at z = 0 and the front at z =
     * depth.
     */
    private static void renderRectangleAsBox(WrapperTileEntityRenderer renderer, SignData signData, SignData.TexturedRec rec, Color4f color, float depth) {
        int x = signData.getWidth() - rec.x;
        int y = signData.getHeight() - rec.y;

        // corners at z = depth
        Vertex c1 = new Vertex(x, y, depth);
        Vertex c2 = new Vertex(x, y - rec.height, depth);
        Vertex c3 = new Vertex(x - rec.width, y - rec.height, depth);
        Vertex c4 = new Vertex(x - rec.width, y, depth);

        // corners at z = 0
        Vertex c5 = new Vertex(x, y, 0);
        Vertex c6 = new Vertex(x, y - rec.height, 0);
        Vertex c7 = new Vertex(x - rec.width, y - rec.height, 0);
        Vertex c8 = new Vertex(x - rec.width, y, 0);

        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);

        // The two quads have opposite winding. When depth is 0 they coincide, giving a flat panel
        // that shows from both sides under culling.
        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, signTexture),
                c5.uv(1, 1),
                c6.uv(1, 0),
                c7.uv(0, 0),
                c8.uv(0, 1)
        );

        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, signTexture),
                c4.uv(1, 1),
                c3.uv(1, 0),
                c2.uv(0, 0),
                c1.uv(0, 1)
        );

        // a flat sign needs no side faces
        if (depth <= 0) {
            // The batch is closed before the early return so begin and end stay paired.
            RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
            return;
        }

        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, signTexture),
                c1.uv(1, 1),
                c2.uv(1, 0),
                c6.uv(0, 0),
                c5.uv(0, 1)
        );

        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, signTexture),
                c8.uv(1, 1),
                c7.uv(1, 0),
                c3.uv(0, 0),
                c4.uv(0, 1)
        );

        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, signTexture),
                c3.uv(1, 1),
                c7.uv(1, 0),
                c6.uv(0, 0),
                c2.uv(0, 1)
        );

        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                RenderProperties.of(color, signTexture),
                c1.uv(1, 1),
                c5.uv(1, 0),
                c8.uv(0, 0),
                c4.uv(0, 1)
        );

        RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL);
    }
}
