/*
 * Static drawing helpers that work on any Renderer: QUADS and LINES write vertices, the transform
 * methods change the renderer's pose stack, and the string helpers forward to FontSystem. Each
 * draw reads the pose stack's current matrix at call time, so translate, scale, rotate, push and
 * pop must come before the draw they should affect, and each push needs a matching pop. Quads take
 * their buffer from the renderer, while lines build their own from the shared Tesselator.
 * rotateVertices reuses the transform helpers on a throwaway renderer to turn plain points without
 * drawing anything.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class RenderSystem {

    private RenderSystem() {}

    private static Minecraft mc = Minecraft.m_91087_();

    /**
     * Shared instances; neither class has fields, so one of each serves every caller.
     */
    public static Quads QUADS = new Quads();
    public static Lines LINES = new Lines();

    public static class Quads {

        public void begin(Renderer renderer, RenderMode renderType) {

        }

        public void end(Renderer renderer, RenderMode renderType) {

        }

        /**
         * Writes the vertices in the order given under the render type CMFRenderType derives from
         * mode and properties. Which data each vertex carries depends on the mode, and the shape
         * the vertices form is left to that render type. A BufferSource then receives the render
         * type once more through the same call that ends drawMany.
         */
        public void draw(Renderer renderer, RenderMode renderMode, RenderProperties properties, Vertex... vertices) {
            Color4f color = properties.getColor();
            MultiBufferSource buffer = renderer.getBufferSource();
            RenderType renderType = CMFRenderType.from(renderMode, properties);
            // The pose matrix is read once here, so transforms made after this point do not move
            // these vertices.
            Matrix4f matrix4f = renderer.getMatrixStack().m_85850_().m_252922_();

            switch (renderMode) {
                // Plain colour modes write only a position and the one colour from properties for
                // every vertex.
                case TRANSPARENT_DEPTH_COLOR, TRANSPARENT_COLOR, DEPTH_COLOR, COLOR -> {
                    for (Vertex v : vertices)
                        buffer.m_6299_(renderType).m_252986_(matrix4f, v.getX(), v.getY(), v.getZ())
                                .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).m_5752_();
                }
                // The only case that reads colour from each Vertex, so a gradient comes from
                // giving the vertices different colours; the colour in properties is not used
                // here.
                case COLOR_GRADIENT -> {
                    for (Vertex v : vertices)
                        buffer.m_6299_(renderType).m_252986_(matrix4f, v.getX(), v.getY(), v.getZ())
                                .m_85950_(v.getColor().getRed(), v.getColor().getGreen(), v.getColor().getBlue(), v.getColor().getAlpha()).m_5752_();
                }

                // Adds each vertex's UV2 value after the shared colour.
                case DEPTH_COLOR_LIGHTAFF -> {
                    for (Vertex v : vertices)
                        buffer.m_6299_(renderType).m_252986_(matrix4f, v.getX(), v.getY(), v.getZ())
                                .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                                .m_85969_(v.getUV2()).m_5752_();
                }
                // Adds each vertex's U and V after the shared colour from properties.
                case TEXTURE, DEPTH_TEXTURE, TRANSPARENT_TEXTURE, TRANSPARENT_DEPTH_TEXTURE, LIGHT_SOURCE -> {
                    for (Vertex v : vertices)
                        buffer.m_6299_(renderType).m_252986_(matrix4f, v.getX(), v.getY(), v.getZ())
                                .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                                .m_7421_(v.getU(), v.getV()).m_5752_();
                }
                // Same as the texture cases, then the fixed OverlayTexture constant and the
                // vertex's UV2, in that order.
                case TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL, TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF, DEPTH_TEXTURE_LIGHTAFF_CULL -> {
                    for (Vertex v : vertices)
                        buffer.m_6299_(renderType).m_252986_(matrix4f, v.getX(), v.getY(), v.getZ())
                                .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                                .m_7421_(v.getU(), v.getV()).m_86008_(OverlayTexture.f_118083_)
                                .m_85969_(v.getUV2()).m_5752_();
                }
                // Adds a normal built from the renderer's 3x3 matrix and the single normal in
                // properties, cast from double to float. Every vertex in one call shares that
                // normal, so faces pointing different ways need separate calls.
                case TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, DEPTH_TEXTURE_NORM_LIGHTAFF -> {
                    for (Vertex v : vertices) {
                        buffer.m_6299_(renderType).m_252986_(matrix4f, v.getX(), v.getY(), v.getZ())
                                .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                                .m_7421_(v.getU(), v.getV()).m_86008_(OverlayTexture.f_118083_)
                                .m_85969_(v.getUV2()).m_252939_(renderer.getMatrixStack().m_85850_().m_252943_(), (float) properties.getNormal().getX(), (float) properties.getNormal().getY(), (float) properties.getNormal().getZ()).m_5752_();
                    }
                }
            }

            // Only a BufferSource gets this call; any other MultiBufferSource is left as it is. A
            // mode with no case above writes no vertices but still reaches this step.
            if (buffer instanceof MultiBufferSource.BufferSource) {
                ((MultiBufferSource.BufferSource) buffer).m_109912_(renderType);
            }
        }

    }

    public static class Lines {

        public void begin(Renderer renderer, RenderMode renderType) {

        }

        public void end(Renderer renderer, RenderMode renderType) {

        }

        /**
         * Puts the two end points into a list and delegates, so one segment goes through the same
         * three passes as drawMany.
         */
        public void draw(Renderer renderer, RenderMode renderMode, Vector3d vecStart, Vector3d vecEnd, RenderProperties properties) {
            drawMany(renderer, renderMode, new ArrayList<>(Arrays.asList(new Vector3d[] {vecStart, vecEnd})), properties);
        }

        /**
         * Writes every point in lines once per axis normal, all in the one colour from properties;
         * the renderer supplies only the destination and the pose matrix.
         */
        public void drawMany(Renderer renderer, RenderMode renderMode, List<Vector3d> lines, RenderProperties properties) {
            Color4f color = properties.getColor();
            // SCREEN output uses CMFRenderType.LINES_NO_DEPTH; every other destination, NONE
            // included, uses the stock RenderType.
            RenderType renderType = renderer.getDestination() == RenderDestination.SCREEN ? CMFRenderType.LINES_NO_DEPTH : RenderType.m_110504_();
            // The buffer comes from the Tesselator's shared builder rather than the renderer's
            // buffer source, so line vertices do not mix with quads waiting in that source.
            MultiBufferSource.BufferSource buffer = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
            VertexConsumer builder = buffer.m_6299_(renderType);

            // Line width is global state: it is set here and put back to 1.0 at the end so later
            // lines are not drawn at this width.
            com.mojang.blaze3d.systems.RenderSystem.lineWidth(properties.getLineWidth());

            Matrix4f matrix = renderer.getMatrixStack().m_85850_().m_252922_();

            // one pass per axis normal
            lines.forEach((vec) -> builder.m_252986_(matrix, (float) vec.x, (float) vec.y, (float) vec.z)
                    .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                    .m_5601_(1F, 0F, 0F).m_5752_());

            lines.forEach((vec) -> builder.m_252986_(matrix, (float) vec.x, (float) vec.y, (float) vec.z)
                    .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                    .m_5601_(0F, 1F, 0F).m_5752_());

            lines.forEach((vec) -> builder.m_252986_(matrix, (float) vec.x, (float) vec.y, (float) vec.z)
                    .m_85950_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                    .m_5601_(0F, 0F, 1F).m_5752_());

            // Reached after all three passes, so this call covers three times as many vertices as
            // there are points: two points give six.
            buffer.m_109912_(renderType);

            com.mojang.blaze3d.systems.RenderSystem.lineWidth(1.0F);
        }

    }

    /**
     * Applies to the current top of the pose stack, so it builds on earlier transforms and is
     * undone by the matching pop.
     */
    public static void translate(Renderer renderer, double x, double y, double z) {
        renderer.getMatrixStack().m_85837_(x, y, z);
    }

    public static void translate(Renderer renderer, Vector3d vec) {
        translate(renderer, vec.x, vec.y, vec.z);
    }

    public static void scale(Renderer renderer, float x, float y, float z) {
        renderer.getMatrixStack().m_85841_(x, y, z);
    }


    /**
     * Rotates about the axis (x, y, z) by the given degrees; the axis vector is passed on exactly
     * as given.
     */
    public static void rotateDegrees(Renderer renderer, float x, float y, float z, float degrees) {
        renderer.getMatrixStack().m_252781_(Axis.m_253057_(new Vector3f(x, y, z)).m_252977_(degrees));
    }

    public static void rotateDegreesX(Renderer renderer, float degrees) {
        renderer.getMatrixStack().m_252781_(Axis.f_252529_.m_252977_(degrees));
    }

    public static void rotateDegreesY(Renderer renderer, float degrees) {
        renderer.getMatrixStack().m_252781_(Axis.f_252436_.m_252977_(degrees));
    }

    public static void rotateDegreesZ(Renderer renderer, float degrees) {
        renderer.getMatrixStack().m_252781_(Axis.f_252403_.m_252977_(degrees));
    }

    /**
     * Saves the current pose. Every push needs a later pop on the same renderer, or its transforms
     * carry over into whatever draws next with that stack.
     */
    public static void push(Renderer renderer) {
        renderer.getMatrixStack().m_85836_();
    }

    public static void pop(Renderer renderer) {
        renderer.getMatrixStack().m_85849_();
    }



    /**
     * Shortcuts for FontSystem.drawString with a plain string: x and y in the renderer's current
     * pose, color as ARGB (-1 is white). The Shadow forms draw the font's drop shadow; the Centered
     * forms centre the text on x. The Scaled forms shrink the text to fit maxWidth (never enlarge
     * it) and centre it on x when centered is set.
     */
    public static void drawStringShadow(Renderer renderer, String text, float x, float y, int color) {
        FontSystem.drawString(renderer, TextBuilder.of(text), TextProperties.of().color(color).shadow(true), x, y);
    }

    public static void drawCenteredString(Renderer renderer, String text, float x, float y, int color) {
        FontSystem.drawString(renderer, TextBuilder.of(text), TextProperties.of().color(color).centered(true).shadow(false), x, y);
    }

    public static void drawCenteredStringShadow(Renderer renderer, String text, float x, float y, int color) {
        FontSystem.drawString(renderer, TextBuilder.of(text), TextProperties.of().color(color).centered(true).shadow(true), x, y);
    }

    public static void drawScaledString(Renderer renderer, String text, float x, float y, float maxWidth, boolean centered, int color) {
        FontSystem.drawString(renderer, TextBuilder.of(text), TextProperties.of().maxWidth(maxWidth).centered(centered).color(color).shadow(false), x, y);
    }

    public static void drawScaledStringShadow(Renderer renderer, String text, float x, float y, float maxWidth, boolean centered, int color) {
        FontSystem.drawString(renderer, TextBuilder.of(text), TextProperties.of().maxWidth(maxWidth).centered(centered).color(color).shadow(true), x, y);
    }

    /**
     * Unwraps both arguments with self() and returns the int that LevelRenderer's static lookup
     * gives for that world and position.
     */
    public static int getLightColor(WrapperWorld world, BlockPos pos) {
        return LevelRenderer.m_109541_(world.self(), pos.self());
    }

    /**
     * Multiplies vec by the pose stack's 3x3 matrix, taking row r as m0r, m1r, m2r; the 4x4 pose
     * is not read, so no translation enters. Example: with m01 = 1, m10 = -1, m22 = 1 and the rest
     * 0, (1, 0, 0) gives nx = 0, ny = 1, nz = 0.
     */
    public static Vector3d applyMatrix(Renderer renderer, Vector3d vec) {
        Matrix3f m3f = renderer.getMatrixStack().m_85850_().m_252943_();

        double nx = m3f.m00 * vec.x + m3f.m10 * vec.y + m3f.m20 * vec.z;
        double ny = m3f.m01 * vec.x + m3f.m11 * vec.y + m3f.m21 * vec.z;
        double nz = m3f.m02 * vec.x + m3f.m12 * vec.y + m3f.m22 * vec.z;

        return new Vector3d(nx, ny, nz);
    }

    /**
     * Builds a renderer with destination NONE, a fresh PoseStack and no buffer, lets transform
     * rotate it, then passes each vertex through applyMatrix and adds posToAdd. Only the 3x3
     * matrix is read, so any offset has to come in through posToAdd. The input list is left
     * unchanged, and the results come back in the same order in a new list.
     */
    public static List<Vector3d> rotateVertices(List<Vector3d> initVertices, Vector3d posToAdd, Consumer<Renderer> transform) {
        Renderer renderer = Renderer.dynamic(RenderDestination.NONE, new PoseStack(), null);
        transform.accept(renderer);

        List<Vector3d> result = new ArrayList<>();

        for (Vector3d vec : initVertices) {
            result.add(applyMatrix(renderer, vec).add(posToAdd));
        }

        return result;
    }

}
