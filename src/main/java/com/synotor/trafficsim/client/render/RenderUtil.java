package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.client.animation.AnimState;
import com.synotor.trafficsim.client.animation.AnimationPlayer;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.documentation.DocumentationCategory;
import com.synotor.trafficsim.simulation.documentation.DocumentationEntry;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.StringUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

public final class RenderUtil {

    /**
     * This colour is drawn with a black half over image elements whose image is missing or cannot
     * be generated.
     */
    public static final Color4f IMG_NOT_FOUND_COLOR = new Color4f(0.625f, 0.125f, 0.9375f, 1);

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private RenderUtil() {
    }

    /**
     * Applies a documentation to a text area
     *
     * @param textArea The area in which the documentation should be applied
     * @param doc      The documentation
     */
    public static void applyDocumentationToTextArea(WrapperTextArea textArea, Documentation doc) {
        // Starting at 0 makes the ranges absolute positions within the whole text.
        Tuple2d<List<String>, Map<Integer, List<int[]>>> tuple2d =
                RenderUtil.documentationToStringList(doc, textArea.getMaxLineWidth(), 0);
        // Initialize the text area
        textArea.setTextAsListSupplier(doc1 -> tuple2d.getFirst());
        textArea.setScrollAmount(0.0f);
        textArea.setEditable(false);
        // Clear any old color highlights from the text area
        textArea.clearColorHighlights();
        // Apply the highlights of each layer
        for (int i = 0; i < tuple2d.getSecond().size(); i++) {
            List<int[]> highLights = tuple2d.getSecond().get(i);
            boolean isBackground = false;
            Color4f color;
            if (i == 0) {
                // First layer is category titles
                color = TSColors.DARK_GREEN;
            } else if (i == 1) {
                // Second layer is entry titles
                color = TSColors.EMERALD_GREEN;
            } else if (i == 2) {
                // Third layer is the "Referencing:" header, highlighted as background
                color = TSColors.CHRISTMAS_RED;
                isBackground = true;
            } else if (i == 3) {
                // Fourth layer is linked documentation titles
                color = TSColors.CHRISTMAS_RED;
            } else continue;
            for (int[] range : highLights) {
                textArea.addColorHighLight(range[0], range[1], color, isBackground);
            }
        }
        textArea.setValue("");
    }

    /**
     * Represents a documentation as a string list
     *
     * @param doc           The documentation
     * @param maxLineLength The maximum line length of the string list
     * @param currentPosIn  The starting position for the color highlights
     * @return A tuple containing the string list as first value and a map of color and {@code int[]} values for each layer
     *         as second value.
     */
    private static Tuple2d<List<String>, Map<Integer, List<int[]>>> documentationToStringList(Documentation doc, float maxLineLength, int currentPosIn) {
        List<String> allLines = new ArrayList<>();
        Map<Integer, List<int[]>> highLights = new HashMap<>();
        for (int i = 0; i <= 3; i++) highLights.put(i, new ArrayList<>());
        // Positions count characters of the lines laid end to end, with no separator between
        // lines. advance() records the range [currentPos, currentPos + by) in the given layer,
        // then moves on. Layer -1 moves on without recording. Example: title "Roads" gives
        // "Roads:", so layer 0 gets [0, 6] and currentPos becomes 6.
        class HighLightHelper { int currentPos = currentPosIn; void advance(int by, int applyHighlight) { if (applyHighlight >= 0) highLights.get(applyHighlight).add(new int[]{currentPos, currentPos + by}); currentPos += by; } }
        HighLightHelper hlh = new HighLightHelper();
        for (DocumentationCategory category : doc.getCategories()) {
            if (!category.getTitle().isEmpty()) {
                // If category title isn't empty, add it
                allLines.add(category.getTitle() + ":");
                hlh.advance(allLines.get(allLines.size() - 1).length(), 0);
            }
            for (DocumentationEntry entry : category.getEntries()) {
                String entryTitle = entry.getTitle().isEmpty() ? "" : entry.getTitle() + " ";
                // The title and its trailing space are highlighted as layer 1 before the text is
                // counted. Example: title "Lane" gives "Lane ", so 5 characters go to layer 1.
                if (!entryTitle.isEmpty()) hlh.advance(entryTitle.length(), 1);
                // The title is joined to the text before splitting, so it shares the first wrapped
                // line with the entry text.
                allLines.addAll(StringUtil.splitStringKeepAllCharsKeepWords(entryTitle + entry.getText(),
                        FontSystem::textWidth, maxLineLength));
                // Only the text length is counted here, because the title was already counted.
                // Together they match the length of entryTitle + text.
                hlh.advance(entry.getText().length(), -1);
            }
            // The blank separator line holds one space, so it counts as exactly one character.
            allLines.add(" ");
            hlh.advance(1, -1);
        }
        if (!doc.getLinkedDocumentations().isEmpty()) {
            allLines.add(" ");
            hlh.advance(1, -1);
            allLines.add("Referencing:");
            hlh.advance(allLines.get(allLines.size() - 1).length(), 2);
            for (int i = 0; i < doc.getLinkedDocumentations().size(); i++) {
                allLines.add((i + 1) + ". " + doc.getLinkedDocumentations().get(i).getTitle());
                hlh.advance(allLines.get(allLines.size() - 1).length(), 3);
                // The nested call starts at hlh.currentPos, so the linked documentation's ranges
                // use the same absolute character positions as this one's.
                Tuple2d<List<String>, Map<Integer, List<int[]>>> tuple2d = RenderUtil.documentationToStringList(
                        doc.getLinkedDocumentations().get(i), maxLineLength, hlh.currentPos);
                allLines.addAll(tuple2d.getFirst());
                // highLights always holds exactly the keys 0 to 3 (filled at the top), and so does
                // every nested result, so get(j) is never null here.
                for (int j = 0; j < highLights.size(); j++) {
                    highLights.get(j).addAll(tuple2d.getSecond().get(j));
                }
            }
        }
        return new Tuple2d<>(allLines, highLights);
    }

    /**
     * Renders text hologram
     *
     * @param renderer      The renderer
     * @param info          A string list containing the information
     * @param position      The position (implying the center of the floating-text-box)
     * @param maxWidth      The maximum width for every text element
     * @param shadow        If the text should have a shadow
     * @param showBackboard If the text should have a backboard
     */
    public static void renderFloatingText(Renderer renderer, List<String> info, Vector3d position, float maxWidth, boolean shadow, boolean showBackboard) {
        WrapperPlayer player = ClientHelper.getPlayer();
        // Without a player there is nothing to face. An empty list has no last line to carry the
        // backboard.
        if (player == null || info.isEmpty()) {
            return;
        }
        float boxWidthBy2 = maxWidth / 2;
        float startY = (float) position.y;
        float x = (float) position.x;
        float y = startY;
        float z = (float) position.z;
        // Translate to the position of the text
        RenderSystem.push(renderer);
        RenderSystem.translate(renderer, x, y, z);
        for (int i = 0; i < info.size(); i++) {
            String text = info.get(i);
            float textWidth = FontSystem.textWidth(text);
            // One font unit is 1/32 of a world unit.
            float scale = 1.0f / 32.0f; // Hard coded value
            // Lines wider than maxWidth - 0.1 world units are shrunk to fit, and the clamp stops
            // them from ever being enlarged. Example: textWidth 128 at 1/32 is 4 units, and
            // maxWidth 2 gives 1.9 / 4 = 0.475.
            float scaleOver = MathUtil.clamp(((maxWidth - 0.1f) / (textWidth * scale)), 0.0f, 1.0f);
            float textHeight = FontSystem.textHeight() * scale;
            // Each line rotates to face the player inside its own push/pop, so every line starts
            // from the same translated origin.
            RenderSystem.push(renderer);
            RenderSystem.rotateDegreesY(renderer, -player.getYRot());
            RenderSystem.rotateDegreesX(renderer, player.getXRot());
            RenderSystem.rotateDegreesZ(renderer, 180.0f);
            // The backboard is drawn only on the last line, when y has reached the top of the last
            // line. Example: three lines with textHeight 0.25 give boxHeight = 0.5 + 0.25 = 0.75.
            if (showBackboard && i + 1 == info.size()) {
                float boxHeight = y + textHeight - startY;
                float border = 0.05f;
                RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR);
                // The white quad reaches `border` past the black one on every side and lies at a
                // different depth, so it shows as a 0.05 frame without z-fighting.
                RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR,
                        RenderProperties.of(TSColors.WHITE),
                        new Vertex(-boxWidthBy2 - border, -boxHeight - border, 0.045),
                        new Vertex(-boxWidthBy2 - border, border, 0.045),
                        new Vertex(boxWidthBy2 + border, border, 0.045),
                        new Vertex(boxWidthBy2 + border, -boxHeight - border, 0.045)
                );
                RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR,
                        RenderProperties.of(TSColors.BLACK),
                        new Vertex(-boxWidthBy2, -boxHeight, 0.025),
                        new Vertex(-boxWidthBy2, 0, 0.025),
                        new Vertex(boxWidthBy2, 0, 0.025),
                        new Vertex(boxWidthBy2, -boxHeight, 0.025)
                );
                RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR);
            }
            // Line i drops by (i + 0.5) * textHeight, so each line is centred on its own row.
            RenderSystem.translate(renderer, 0.0, i * -textHeight - textHeight / 2.0f, 0.0);
            // Scale font down so it is easier to work with (Default font is huge)
            RenderSystem.scale(renderer, scale * scaleOver, scale * scaleOver, scale * scaleOver);
            // Translate it, so it is in the correct position (Default: <0, 0> is at the top left, but we want it to be on the center so we translate it to the left and down)
            RenderSystem.translate(renderer, -textWidth / 2.0f, -3.5, 0.0);
            FontSystem.drawString(renderer, TextBuilder.of(TextColor.WHITE).text(text), TextProperties.of().shadow(shadow));
            RenderSystem.pop(renderer);
            // y adds up the line heights that the backboard needs.
            y += textHeight;
        }
        // Finish
        RenderSystem.pop(renderer);
    }

    /**
     * Generates an array of vertices for a cube
     *
     * @param cubeCenter The center of the cube
     * @param width      The width of the cube (XAxis)
     * @param length     The length of the cube (ZAxis)
     * @param height     The height of the cube (YAxis)
     * @return An array of vertices generated by the parameters provided.
     * <p>Vertices are placed in as follows: <i>t0, t1, t2, t3, b0, b1, b2, b3</i></p>
     */
    public static Vertex[] genCubeVertices(Vector3d cubeCenter, double width, double length, double height) {
        double widthBy2 = width / 2.0;
        double lengthBy2 = length / 2.0;
        double heightBy2 = height / 2.0;
        // t0 to t3 form the top face and b0 to b3 the bottom, going +x+z, +x-z, -x-z, -x+z. Each
        // t[i] lies directly above b[i].
        Vertex t0 = new Vertex(cubeCenter.x + widthBy2, cubeCenter.y + heightBy2, cubeCenter.z + lengthBy2);
        Vertex t1 = new Vertex(cubeCenter.x + widthBy2, cubeCenter.y + heightBy2, cubeCenter.z - lengthBy2);
        Vertex t2 = new Vertex(cubeCenter.x - widthBy2, cubeCenter.y + heightBy2, cubeCenter.z - lengthBy2);
        Vertex t3 = new Vertex(cubeCenter.x - widthBy2, cubeCenter.y + heightBy2, cubeCenter.z + lengthBy2);
        Vertex b0 = new Vertex(cubeCenter.x + widthBy2, cubeCenter.y - heightBy2, cubeCenter.z + lengthBy2);
        Vertex b1 = new Vertex(cubeCenter.x + widthBy2, cubeCenter.y - heightBy2, cubeCenter.z - lengthBy2);
        Vertex b2 = new Vertex(cubeCenter.x - widthBy2, cubeCenter.y - heightBy2, cubeCenter.z - lengthBy2);
        Vertex b3 = new Vertex(cubeCenter.x - widthBy2, cubeCenter.y - heightBy2, cubeCenter.z + lengthBy2);
        return new Vertex[]{t0, t1, t2, t3, b0, b1, b2, b3};
    }

    /**
     * Renders an empty rectangle
     *
     * @param renderer    The renderer
     * @param x           The rectangle's x position
     * @param y           The rectangle's y position
     * @param rectWidth   The rectangle's width
     * @param rectHeight  The rectangle's height
     * @param borderWidth The border width of the rectangle
     * @param color       The color of the rectangle
     */
    public static void renderOutline(Renderer renderer,
                                     float x,
                                     float y,
                                     float rectWidth,
                                     float rectHeight,
                                     float borderWidth,
                                     Color4f color) {
        // LEFT
        RenderSystem.QUADS.begin(renderer, RenderMode.COLOR);
        RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(color),
                new Vertex(x, y, 0),
                new Vertex(x, y + rectHeight, 0),
                new Vertex(x + borderWidth, y + rectHeight, 0),
                new Vertex(x + borderWidth, y, 0));
        // TOP
        RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(color),
                new Vertex(x, y, 0),
                new Vertex(x, y + borderWidth, 0),
                new Vertex(x + rectWidth, y + borderWidth, 0),
                new Vertex(x + rectWidth, y, 0));
        // BOTTOM
        RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(color),
                new Vertex(x, y + rectHeight - borderWidth, 0),
                new Vertex(x, y + rectHeight, 0),
                new Vertex(x + rectWidth, y + rectHeight, 0),
                new Vertex(x + rectWidth, y + rectHeight - borderWidth, 0));
        // RIGHT
        RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(color),
                new Vertex(x + rectWidth - borderWidth, y, 0),
                new Vertex(x + rectWidth - borderWidth, y + rectHeight, 0),
                new Vertex(x + rectWidth, y + rectHeight, 0),
                new Vertex(x + rectWidth, y, 0));
        RenderSystem.QUADS.end(renderer, RenderMode.COLOR);
    }

    /**
     * Generates the vertices for a quad
     *
     * @param x      The quad's x
     * @param y      The quad's y
     * @param width  The quad's width
     * @param height The quad's height
     * @return A vertex array representing a quad
     */
    public static Vertex[] quadVertices(float x, float y, float width, float height) {
        // The vertex order is (x, y), (x, y+h), (x+w, y+h), (x+w, y), the same order the UV
        // overload uses.
        return new Vertex[]{
                new Vertex(x, y, 0),
                new Vertex(x, y + height, 0),
                new Vertex(x + width, y + height, 0),
                new Vertex(x + width, y, 0)
        };
    }

    /**
     * Generates the vertices for a quad with custom UV values
     *
     * @param x      The quad's x
     * @param y      The quad's y
     * @param width  The quad's width
     * @param height The quad's height
     * @param minU   The quad's min u
     * @param minV   The quad's min v
     * @param maxU   The quad's max u
     * @param maxV   The quad's max v
     * @return A vertex array representing a quad
     */
    public static Vertex[] quadVertices(float x, float y, float width, float height, float minU, float minV, float maxU, float maxV) {
        return new Vertex[]{
                new Vertex(x, y, 0).uv(minU, minV),
                new Vertex(x, y + height, 0).uv(minU, maxV),
                new Vertex(x + width, y + height, 0).uv(maxU, maxV),
                new Vertex(x + width, y, 0).uv(maxU, minV)
        };
    }

    /**
     * Renders a block-centered player-facing textured quad, used for icons on blocks
     *
     * @param renderer The renderer
     * @param texture  The texture location
     * @param scale    The desired scale
     */
    public static void renderBlockCenteredPlayerFacingTexturedQuad(Renderer renderer, WrapperResourceLocation texture, float scale) {
        WrapperPlayer player = ClientHelper.getPlayer();
        if (player == null) return;
        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_TEXTURE);
        // The quad is scaled and rotated about the block centre, then shifted back, so the 0..1
        // quad at z 0.5 turns in place to face the player.
        RenderSystem.translate(renderer, 0.5, 0.5, 0.5);
        RenderSystem.scale(renderer, scale, scale, scale);
        RenderSystem.rotateDegreesY(renderer, 180.0f - player.getYRot());
        RenderSystem.rotateDegreesX(renderer, -player.getXRot());
        RenderSystem.translate(renderer, -0.5, -0.5, -0.5);
        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_TEXTURE, RenderProperties.of().texture(texture),
                new Vertex(1, 0, 0.5).uv(1, 1),
                new Vertex(1, 1, 0.5).uv(1, 0),
                new Vertex(0, 1, 0.5).uv(0, 0),
                new Vertex(0, 0, 0.5).uv(0, 1)
        );
        // Only the scale is undone here; the rotations and translations stay applied after return.
        // The scale must be nonzero.
        RenderSystem.scale(renderer, 1 / scale, 1 / scale, 1 / scale);
        RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_TEXTURE);
    }


    /**
     * Applies an object's state to its block's context. This is used to properly place internal static and dynamic models in a block
     *
     * @param renderer The renderer
     * @param offset   An object state that is to be applied
     */
    public static void applySMTransformToBlock(Renderer renderer, Transform offset, float blockRotation) {
        // The scale is applied first, so every later translation is divided by it to stay in block
        // units. Example: scale 0.5 and xOffset 0.2 give 0.4 scaled units, which is 0.2 block.
        // Anything other than an SMTransform uses scale 1.
        float scale = offset instanceof SMTransform ? ((SMTransform) offset).scale : 1.0f;
        RenderSystem.scale(renderer, scale, scale, scale);
        RenderSystem.translate(renderer, offset.xOffset / scale, offset.yOffset / scale, offset.zOffset / scale);
        // Y rotation pivots on the block's centre column. X and Z rotations pivot at half the
        // block height. None of these transforms are undone here.
        RenderSystem.translate(renderer, 0.5 / scale, 0.0, 0.5 / scale);
        RenderSystem.rotateDegreesY(renderer, blockRotation + offset.yRotation);
        RenderSystem.translate(renderer, 0.0, 0.5 / scale, 0.0);
        RenderSystem.rotateDegreesX(renderer, offset.xRotation);
        RenderSystem.rotateDegreesZ(renderer, offset.zRotation);
        RenderSystem.translate(renderer, 0.0, -0.5 / scale, 0.0);
    }

    /**
     * Moves one block of a schematic. Its point, the centre of its block column plus its own offset,
     * is turned about the pivot by the move's yaw and then shifted by the move's offset. Returns the
     * block holding the moved point, and the block's new local transform.
     * <p>
     * With an initial transform, the local transform is the offset from the new block's centre
     * column to the moved point, and the initial rotation turned by the move's rotation. The block
     * rotation itself stays as it is, so blockRotation is not added in. Where the place state keeps
     * the block rotation apart from the offset, the yaw came in negated and is negated back, the way
     * it is stored.
     * <p>
     * Without an initial transform, there is no offset; the yaw is blockRotation turned by the
     * move's yaw, for the caller to turn back into a block rotation.
     *
     * @param initialBlockPos  The block's position before any move.
     * @param initialTransform The block's own transform before any move, or null.
     * @param placeState       How the block is placed, or null.
     * @param blockRotation    The block's yaw in degrees.
     * @param transform        The move: offset and rotation.
     * @param pivot            The point the move turns about.
     * @return the new block position and the new local transform
     */
    public static Tuple2d<BlockPos, Transform> calculateNewLocalTransform(BlockPos initialBlockPos, @Nullable Transform initialTransform,
            @Nullable PlaceState placeState, float blockRotation, Transform transform, Vector3d pivot) {
        Vector3d point = new Vector3d(initialBlockPos).add(0.5, 0, 0.5);
        if (initialTransform != null) {
            point = point.add(initialTransform.offsetToVector());
        }
        // The point turns the same way as the yaw does: rotateY by the move's yaw.
        Vector3d movedPoint = point.subtract(pivot).rotateY((float) Math.toRadians(transform.yRotation))
                .add(pivot).add(transform.offsetToVector());
        BlockPos newBlockPos = new BlockPos(movedPoint);
        if (initialTransform == null) {
            return new Tuple2d<>(newBlockPos, new Transform(0, 0, 0, transform.xRotation,
                    blockRotation + transform.yRotation, transform.zRotation));
        }
        Vector3d localOffset = movedPoint.subtract(new Vector3d(newBlockPos).add(0.5, 0, 0.5));
        float localYRotation = initialTransform.yRotation + transform.yRotation;
        if (placeState != null && !placeState.useBlockRotationWithOffset) {
            localYRotation = -localYRotation;
        }
        return new Tuple2d<>(newBlockPos, new Transform((float) localOffset.x, (float) localOffset.y, (float) localOffset.z,
                initialTransform.xRotation + transform.xRotation, localYRotation, initialTransform.zRotation + transform.zRotation));
    }

    public static void applyAnimState(Renderer renderer, AnimState state, float partialTicks) {
        Transform animMoveState = AnimationPlayer.getRenderState(state, partialTicks);
        // The animation offset moves the model first. The rotations are then applied about the
        // state's rotation point by translating there and back.
        RenderSystem.translate(renderer, animMoveState.xOffset, animMoveState.yOffset, animMoveState.zOffset);
        Vector3d modelRotOffset = state.getRotationPoint();
        RenderSystem.translate(renderer, modelRotOffset.x, modelRotOffset.y, modelRotOffset.z);
        RenderSystem.rotateDegreesY(renderer, animMoveState.yRotation);
        RenderSystem.rotateDegreesX(renderer, animMoveState.xRotation);
        RenderSystem.rotateDegreesZ(renderer, animMoveState.zRotation);
        RenderSystem.translate(renderer, -modelRotOffset.x, -modelRotOffset.y, -modelRotOffset.z);
    }

    // ================================================= ROAD SEGMENT =================================================
    /**
     * Renders the lane areas of a {@code RoadSegment}
     * @param roadSegment The road segment
     * @param renderer The renderer
     * @param modifier A vector modifier passed on to each lane area's render
     */
    public static void renderRoadSegment(RoadSegment roadSegment, Renderer renderer, Function<Vector3d, Vector3d> modifier, RoadSegmentRenderer.Properties renderProperties) {
        for (int laneIndex = 0; laneIndex < roadSegment.getNumberLanes(); laneIndex++) {
            Lane lane = roadSegment.getLaneByIndex(laneIndex);
            // Lanes that are missing or have no lane area are skipped, and the lane index still
            // advances.
            if (lane != null && lane.getLaneArea() != null)
                lane.getLaneArea().render(renderer, roadSegment, laneIndex, renderProperties, modifier);
        }
    }

    // ================================================== CANVAS =================================================
    /**
     * Renders a {@code Display} in the world using the given {@code CanvasRenderProperties}
     *
     * @param renderer A cross-version renderer
     * @param display  The display instance
     * @param canvas   A canvas object to render some elements which will be added onto the display
     */
    public static void renderDisplay(Renderer renderer,
                                     Display display,
                                     @Nullable TSCanvas canvas,
                                     CanvasRenderProperties renderProperties,
                                     float partialTicks) {
        float rox = display.getX();
        float roy = display.getY();
        float roz = display.getZ();
        // Apply rotation offsets
        RenderSystem.translate(renderer, rox, roy, roz);
        RenderSystem.rotateDegreesY(renderer, display.getYRotation());
        RenderSystem.rotateDegreesX(renderer, display.getXRotation());
        RenderSystem.translate(renderer, -rox, -roy, -roz);
        if (canvas != null) {
            RenderSystem.push(renderer);
            // Sixteen canvas pixels make one block, and the negative Y scale makes canvas y grow
            // downward.
            float scaleX = 1.0f / 16.0f;
            float scaleY = -1.0f / 16.0f;
            float scaleZ = 1.0f / 16.0f;
            RenderSystem.scale(renderer, scaleX, scaleY, scaleZ);
            // This translation is applied after the 1/16 scale, so it is multiplied by 16 to stay
            // in canvas units. Y is negated because scaleY is negative. Example: display y = 2
            // gives -32, and -32 * -1/16 = +2 blocks.
            RenderSystem.translate(renderer, display.getX() * 16, -display.getY() * 16, display.getZ() * 16);
            // Background behind the drawn elements
            if (renderProperties.isRenderBackgroundDisplay()) {
                // A value of zero or less means a rectangular background. A positive value is the
                // number of degrees per circle segment.
                if (renderProperties.getCircularBackgroundValue() <= 0) {
                    RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);
                    RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, RenderProperties.of(Display.GENERIC_BACKGROUND_COLOR),
                            new Vertex(0, 0, 0),
                            new Vertex(0, display.getHeightPixels(), 0),
                            new Vertex(display.getWidthPixels(), display.getHeightPixels(), 0),
                            new Vertex(display.getWidthPixels(), 0, 0));
                    RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);
                } else {
                    RenderUtil.renderCircleAt(renderer,
                            display.getWidthPixels() / 2.0f,
                            display.getHeightPixels() / 2.0f,
                            0,
                            Math.min(display.getWidthPixels(), display.getHeightPixels()) / 2.0f,
                            renderProperties.getCircularBackgroundValue(),
                            RenderMode.DEPTH_COLOR_LIGHTAFF,
                            RenderProperties.of(Display.GENERIC_BACKGROUND_COLOR));
                }
                // This pushes the canvas forward by the same 0.015 step used per element layer, so
                // elements draw in front of this background.
                RenderSystem.translate(renderer, 0.0, 0.0, 0.015f);
            }
            // A canvas with zero alpha skips all element rendering, but the background above is
            // still drawn.
            if (renderProperties.getAlpha() > 0) {
                RenderUtil.renderCanvas(renderer, canvas, renderProperties, partialTicks);
            }
            RenderSystem.pop(renderer);
        }
        // Undo rotation offsets
        RenderSystem.translate(renderer, rox, roy, roz);
        RenderSystem.rotateDegreesX(renderer, -display.getXRotation());
        RenderSystem.rotateDegreesY(renderer, -display.getYRotation());
        RenderSystem.translate(renderer, -rox, -roy, -roz);
    }

    /**
     * Gets the vertices of a canvas element applied to a canvas's state
     *
     * @param element   The element
     * @param canvas    The canvas
     * @param cropScreen If the element is to be cropped to the canvas's screen
     * @param partialTicks The game's partial ticks
     * @return A vertex array with 4 vertices, representing corners of the element's quad. Vertices are placed as follows: v0, v1, v2, v3.
     */
    public static Vertex[] getCanvasElementVertices(TSCanvasElement element, TSCanvas canvas, boolean cropScreen, float partialTicks) {
        Transform animMoveState = AnimationPlayer.getRenderState(canvas.getOrCreateDefaultAnimState(element), partialTicks);
        float minX = animMoveState.xOffset;
        float minY = animMoveState.yOffset;
        float maxX = animMoveState.xOffset + element.getRawWidth();
        float maxY = animMoveState.yOffset + element.getRawHeight();
        Vertex v0, v1, v2, v3;
        float minU, minV, maxU, maxV;
        if (cropScreen) {
            v0 = new Vertex(MathUtil.clamp(minX, 0, canvas.getWidth()), MathUtil.clamp(minY, 0, canvas.getHeight()), 0);
            v1 = new Vertex(MathUtil.clamp(minX, 0, canvas.getWidth()), MathUtil.clamp(maxY, 0, canvas.getHeight()), 0);
            v2 = new Vertex(MathUtil.clamp(maxX, 0, canvas.getWidth()), MathUtil.clamp(maxY, 0, canvas.getHeight()), 0);
            v3 = new Vertex(MathUtil.clamp(maxX, 0, canvas.getWidth()), MathUtil.clamp(minY, 0, canvas.getHeight()), 0);
            // Cropping clamps the corners to the canvas and shifts the UVs by the clipped
            // fraction. Example: raw width 10, minX -2, canvas width 100 gives v0.x = 0 and minU =
            // 2 / 10 = 0.2. Raw width and height must be nonzero here, or the UVs are not finite.
            minU = (v0.getX() - minX) / element.getRawWidth();
            minV = (v0.getY() - minY) / element.getRawHeight();
            maxU = 1.0f - (maxX - v2.getX()) / element.getRawWidth();
            maxV = 1.0f - (maxY - v2.getY()) / element.getRawHeight();
        } else {
            minU = 0.0f;
            minV = 0.0f;
            maxU = 1.0f;
            maxV = 1.0f;
            v0 = new Vertex(minX, minY, 0);
            v1 = new Vertex(minX, maxY, 0);
            v2 = new Vertex(maxX, maxY, 0);
            v3 = new Vertex(maxX, minY, 0);
        }
        v0.uv(minU, minV);
        v1.uv(minU, maxV);
        v2.uv(maxU, maxV);
        v3.uv(maxU, minV);
        // This branch mirrors the U coordinates: v0 trades with v2 and v1 with v3, and V is kept.
        if (element.isFlipVertically()) {
            float v0u = v0.getU(), v1u = v1.getU(), v2u = v2.getU(), v3u = v3.getU();
            v0.uv(v2u, v0.getV());
            v1.uv(v3u, v1.getV());
            v2.uv(v0u, v2.getV());
            v3.uv(v1u, v3.getV());
        }
        // This branch swaps the whole UV between v0 and v1 and between v2 and v3. Those pairs
        // differ only in V, so V is mirrored. When both flags are set, the two mirrors combine.
        if (element.isFlipHorizontally()) {
            float v0u = v0.getU(), v0v = v0.getV(),
                    v1u = v1.getU(), v1v = v1.getV(),
                    v2u = v2.getU(), v2v = v2.getV(),
                    v3u = v3.getU(), v3v = v3.getV();
            v0.uv(v1u, v1v);
            v1.uv(v0u, v0v);
            v2.uv(v3u, v3v);
            v3.uv(v2u, v2v);
        }
        return new Vertex[]{v0, v1, v2, v3};
    }

    /**
     * Renders a canvas element
     *
     * @param renderer         A cross-version renderer
     * @param canvas           The canvas, use for image textures
     * @param element          The element
     * @param isBackground     If {@code true}, the element is rendered on z layer 0 instead of its render layer's offset
     * @param partialTicks     The partial ticks
     * @param renderProperties The properties
     */
    public static void renderCanvasElement(Renderer renderer,
                                           TSCanvas canvas,
                                           TSCanvasElement element,
                                           CanvasRenderProperties renderProperties,
                                           boolean isBackground,
                                           float partialTicks) {
        Vertex[] vertices = RenderUtil.getCanvasElementVertices(element, canvas, renderProperties.isCropElementsToScreen(), partialTicks);
        Vertex v0 = vertices[0], v1 = vertices[1], v2 = vertices[2], v3 = vertices[3];
        Transform animMoveState = AnimationPlayer.getRenderState(canvas.getOrCreateDefaultAnimState(element), partialTicks);
        float curX = animMoveState.xOffset;
        float curY = animMoveState.yOffset;
        float tx = curX + element.getRawWidth() / 2;
        float ty = curY + element.getRawHeight() / 2;
        RenderSystem.push(renderer);
        // Translate, rotate, translate back: the z rotation pivots on the element centre, not on
        // the canvas origin.
        RenderSystem.translate(renderer, tx, ty, 0.0);
        RenderSystem.rotateDegrees(renderer, 0.0f, 0.0f, 1.0f, animMoveState.zRotation);
        RenderSystem.translate(renderer, -tx, -ty, 0.0);
        // Background elements sit at depth 0. Layer n sits at 0.015 * (n + 1), so even layer 0 is
        // one step in front of the background and does not z-fight with it.
        float zLayer = isBackground ? 0.0f : 0.015f * (element.getRenderLayer() + 1);
        RenderSystem.translate(renderer, 0.0, 0.0, zLayer);
        // After everything was set up, send the actual rendering stuff to the renderer
        if (element instanceof TSImageCanvasElement) { // Image render
            TSImage image = ((TSImageCanvasElement) element).findTSImage(true);
            Color4f renderColor = new Color4f(1, 1, 1, renderProperties.getAlpha());
            if (image == null || !image.tryGeneratingImage()) {
                // Missing or ungenerated images are drawn as two triangles, each a quad with a
                // repeated vertex. The black one is v0, v2, v3 and the coloured one is v0, v1, v2,
                // which splits the element along its diagonal.
                RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR);
                RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, RenderProperties.of(new Color4f(0, 0, 0, 1)),
                        v0, v2, v3, v3);
                RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, RenderProperties.of(IMG_NOT_FOUND_COLOR),
                        v0, v1, v2, v0);
                RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR);
            } else {
                if (!renderProperties.isLightAffected()) {
                    RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE);
                    // Circular images are only drawn for the background element, and only on the
                    // non-light-affected path.
                    if (isBackground && renderProperties.getCircularBackgroundValue() > 0) {
                        float w2 = (v3.getX() - v0.getX()) / 2;
                        float h2 = (v1.getY() - v0.getY()) / 2;
                        RenderUtil.renderCircleAt(renderer,
                                v0.getX() + w2,
                                v0.getY() + h2,
                                0.0f,
                                Math.min(w2, h2),
                                renderProperties.getCircularBackgroundValue(),
                                RenderMode.TRANSPARENT_DEPTH_TEXTURE,
                                RenderProperties.of(renderColor, image.getImageLocation()));
                    } else {
                        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE,
                                RenderProperties.of(renderColor, image.getImageLocation()),
                                v0, v1, v2, v3);
                    }
                    RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE);
                } else {
                    RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL);
                    RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL,
                            RenderProperties.of(renderColor, image.getImageLocation()),
                            v0.uv2(renderProperties.getPackedLight()), v1.uv2(renderProperties.getPackedLight()),
                            v2.uv2(renderProperties.getPackedLight()), v3.uv2(renderProperties.getPackedLight()));
                    RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL);
                }
            }
        } else if (element instanceof TextCanvasElement) { // Text render
            TextCanvasElement textElement = (TextCanvasElement) element;
            float textWidth = FontSystem.textWidth(textElement.getRenderText());
            float scaleX = textElement.getRawWidth() / textWidth;
            float scaleY = textElement.getRawHeight() / FontSystem.textHeight();
            boolean keepRatio = true;
            // This keeps the aspect ratio by using the smaller scale magnitude on both axes.
            // Example: raw 40x9, text width 20, font height 9 gives scaleX 2 and scaleY 1, so both
            // become 1.
            if (keepRatio) {
                if (Math.abs(scaleX) > Math.abs(scaleY)) scaleX = scaleY;
                else scaleY = scaleX;
            }
            RenderSystem.scale(renderer, scaleX, scaleY, 1.0f);
            float xMove = 0.0f;
            float textMove = 0.0f;
            switch (textElement.getTextAlignment()) {
                case CENTER:
                    xMove = textElement.getRawWidth() / 2.0f;
                    textMove = -textWidth / 2.0f;
                    break;
                case RIGHT:
                    xMove = textElement.getRawWidth();
                    textMove = -textWidth;
                    break;
                default:
                    break;
            }
            // These positions are divided by the scale because drawing happens after
            // RenderSystem.scale. Alignment moves the anchor within the element (xMove) and shifts
            // the text back by its own width or half width (textMove).
            float textCurX = (curX + xMove) / scaleX + textMove,
                    textCurY = (curY + (textElement.getRawHeight() - (FontSystem.textHeight() - 2) * scaleY) / 2.0f) / scaleY;
            Tuple3d<String, Float, Float> renderText = renderProperties.isCropElementsToScreen()
                    ? getCroppedText(canvas, textElement.getRenderText(), textCurX, textCurY, animMoveState.zRotation, tx, ty, scaleX, scaleY)
                    : new Tuple3d<>(((TextCanvasElement) element).getRenderText(), textCurX, textCurY);
            FontSystem.drawString(renderer,
                    TextBuilder.of(renderText.getFirst()),
                    TextProperties.of()
                            .shadow(textElement.hasShadow())
                            .color(textElement.getTextColor().getRGBInt()),
                    renderText.getSecond(),
                    renderText.getThird());
            RenderSystem.scale(renderer, 1.0f / scaleX, 1.0f / scaleY, 1.0f);
        }
        RenderSystem.pop(renderer);
    }

    /**
     * Gets the crop text and new position of a textElement which was cropped to the screen
     *
     * @param canvas The canvas
     * @param rawText The text that is to be cropped (may not show fully on screen because it's position lies out of bounds)
     * @param textX The starting x position of the text that is to be cropped (inner removed text)
     * @param textY The starting y position of the text that is to be cropped (inner removed text), used for definition of the text's height
     * @param rotation The degree rotation of the text
     * @param rotX The rotation point x
     * @param rotY The rotation point y
     * @param scaleX The x scale applied to the text element
     * @param scaleY The y scale applied to the text element
     * @return A tuple value that contains information itself, first value contains the cropped text, second contains
     * the added x position, third contains added y position.
     */
    private static Tuple3d<String, Float, Float> getCroppedText(TSCanvas canvas, String rawText, float textX, float textY, float rotation, float rotX, float rotY, float scaleX, float scaleY) {
        // Empty text needs no cropping and is returned unchanged.
        if (rawText.isEmpty()) return new Tuple3d<>(rawText, textX, textY);
        int beginIndex = 0;
        int endIndex = rawText.length();

        float textWidth = FontSystem.textWidth(rawText);
        // Pseudo text height
        float textHeight = FontSystem.textHeight() - 2 * scaleY;

        // Text move vector in 2 dimensional space
        Vector3d moveVec = new Vector3d(1, 0, 0).rotateZ((float) Math.toRadians(rotation)).normalize();
        moveVec.y = -moveVec.y;

        // These are the four corners of the unrotated text box, rotated about the element centre.
        // The centre is divided by the scales because the text coordinates are in scaled units.
        Vector3d rotTextStartTop = new Vector3d(textX, textY, 0).rotateZOrigin(rotX / scaleX, rotY / scaleY, 0, rotation);
        Vector3d rotTextStartBottom = new Vector3d(textX, textY + textHeight, 0).rotateZOrigin(rotX / scaleX, rotY / scaleY, 0, rotation);

        Vector3d rotTextEndTop = new Vector3d(textX + textWidth, textY, 0).rotateZOrigin(rotX / scaleX, rotY / scaleY, 0, rotation);
        Vector3d rotTextEndBottom = new Vector3d(textX + textWidth, textY + textHeight, 0).rotateZOrigin(rotX / scaleX, rotY / scaleY, 0, rotation);

        Vector3d curAdd = new Vector3d(0, 0, 0);
        // Leading characters are dropped one at a time until both the top and the bottom start
        // corner lie inside the canvas. The canvas is measured in scaled units (size / scale).
        // beginIndex ends as the number of characters dropped.
        for (int i = 1; i <= rawText.length(); i++) {
            if (MathUtil.isPointInRectangle(rotTextStartTop.x + curAdd.x, rotTextStartTop.y + curAdd.y, 0, 0, canvas.getWidth() / scaleX, canvas.getHeight() / scaleY) &&
                    MathUtil.isPointInRectangle(rotTextStartBottom.x + curAdd.x, rotTextStartBottom.y + curAdd.y, 0, 0, canvas.getWidth() / scaleX, canvas.getHeight() / scaleY)) break;
            String subString = rawText.substring(0, i);
            float subStringWidth = FontSystem.textWidth(subString);
            curAdd = moveVec.multiply(subStringWidth);
            beginIndex = i;
        }

        // Trailing characters are dropped the same way until both end corners lie inside the
        // canvas. endIndex ends as the exclusive end of the text that is kept.
        for (int i = rawText.length() - 1; i >= 0; i--) {
            if (MathUtil.isPointInRectangle(rotTextEndTop.x + curAdd.x, rotTextEndTop.y + curAdd.y, 0, 0, canvas.getWidth() / scaleX, canvas.getHeight() / scaleY) &&
                    MathUtil.isPointInRectangle(rotTextEndBottom.x + curAdd.x, rotTextEndBottom.y + curAdd.y, 0, 0, canvas.getWidth() / scaleX, canvas.getHeight() / scaleY)) break;
            String subString = rawText.substring(i);
            float subStringWidth = FontSystem.textWidth(subString);
            curAdd = moveVec.multiply(-subStringWidth);
            endIndex = i;
        }
        // If every character was dropped from one side or the other, an empty string is drawn at
        // the original position.
        if (beginIndex >= endIndex) return new Tuple3d<>("", textX, textY);
        // The start moves right by the width of the dropped prefix. This is in the text's own
        // unrotated units, because drawing happens in the rotated frame.
        float frontRemoveLength = FontSystem.textWidth(rawText.substring(0, beginIndex));
        textX += frontRemoveLength;
        return new Tuple3d<>(rawText.substring(beginIndex, endIndex), textX, textY);
    }

    /**
     * Renders an entire canvas including all its elements
     *
     * @param renderer         A cross-version renderer
     * @param canvas           The canvas-instance
     * @param renderProperties The properties of the canvas render
     * @param partialTicks     The partial render ticks
     */
    public static void renderCanvas(Renderer renderer, TSCanvas canvas, CanvasRenderProperties renderProperties, float partialTicks) {
        if (canvas.getBackgroundImage() != null) {
            // Since the background image is just its own element, we can render it the same way normal elements get rendered
            RenderUtil.renderCanvasElement(renderer, canvas, canvas.getBackgroundImage(), renderProperties, true, partialTicks);
        } else {
            if (!renderProperties.isAllowTransparentBackground()) {
            }
            // Render a non-textured background quad
            RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
            // The background alpha is the smaller of its own alpha and the property alpha, so the
            // properties can only fade it, never make it more opaque.
            RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR,
                    RenderProperties.of(canvas.getBackgroundColor().withAlpha(Math.min(canvas.getBackgroundColor().getAlpha(), renderProperties.getAlpha()))),
                    new Vertex(0, 0, 0),
                    new Vertex(0, canvas.getHeight(), 0),
                    new Vertex(canvas.getWidth(), canvas.getHeight(), 0),
                    new Vertex(canvas.getWidth(), 0, 0));
            RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
        }
        // Render all elements
        for (TSCanvasElement element : canvas.getElements()) {
            RenderUtil.renderCanvasElement(renderer, canvas, element, renderProperties, false, partialTicks);
        }
    }

    /**
     * Renders a canvas in a GUI screen
     *
     * @param renderer     A cross-version renderer
     * @param canvas       The canvas-instance
     * @param x            The x-position in the screen
     * @param y            The y-position in the screen
     * @param width        The width the canvas has in the screen
     * @param height       The height the canvas has in the screen
     * @param partialTicks The game's partialTicks
     */
    public static void renderCanvasInScreen(Renderer renderer, TSCanvas canvas, float x, float y, float width, float height, float partialTicks) {
        renderQuadScaledToFit(renderer, canvas.getWidth(), canvas.getHeight(), x, y, width, height,
                () -> renderCanvas(renderer, canvas, new CanvasRenderProperties().setAllowTransparentBackground(true), partialTicks));
    }

    /**
     * Preparations to scale a quad to fit given x-y-width-height space
     *
     * @param renderer   A cross-version renderer
     * @param quadWidth  The width of the quad (Positions: Relative to their top left, meaning the only interesting locations
     *                   for width is on 0 and maximal quad width)
     * @param quadHeight The height of the quad (Positions: Relative to their top left, meaning the only interesting locations
     *                   for height is on 0 and maximal quad height)
     * @param x          The x-coordinate to which the quad should be moved
     * @param y          The y-coordinate to which the quad should be moved
     * @param width      The maximum width the quad may have
     * @param height     The maximum height the quad may have
     * @param onRender   A callback that is executed when the renderer applies all scalings and translations necessary to make it fit
     */
    public static void renderQuadScaledToFit(Renderer renderer, float quadWidth, float quadHeight, float x, float y, float width, float height, Runnable onRender) {
        // The x and y are divided by the scale because the translation comes after the scale. The
        // scale must be nonzero, since it is inverted afterwards.
        float[] xys = getQuadXYScaleToFit(quadWidth, quadHeight, x, y, width, height);
        float scale = xys[2];
        x = xys[0] / scale;
        y = xys[1] / scale;
        RenderSystem.scale(renderer, scale, scale, 1.0f);
        RenderSystem.translate(renderer, x, y, 0.0);
        onRender.run();
        RenderSystem.translate(renderer, -x, -y, 0.0);
        RenderSystem.scale(renderer, 1 / scale, 1 / scale, 1.0f);
    }

    /**
     * Calculates the x-y and scale required to fit a quad into a given space
     *
     * @param quadWidth   The width of the quad (Positions: Relative to their top left, meaning the only interesting locations
     *                    for width is on 0 and maximal quad width)
     * @param quadHeight  The height of the quad (Positions: Relative to their top left, meaning the only interesting locations
     *                    for height is on 0 and maximal quad height)
     * @param x           The x-coordinate to which the quad should be moved
     * @param y           The y-coordinate to which the quad should be moved
     * @param desiredWidth The maximum width the quad may have
     * @param desiredHeight The maximum height the quad may have
     * @return A float array containing respectively the x, y and scale values.
     */
    public static float[] getQuadXYScaleToFit(float quadWidth, float quadHeight,
                                              float x, float y, float desiredWidth, float desiredHeight) {
        // The uniform scale is the smaller of the two ratios, so the whole quad fits. The leftover
        // space is split evenly on both sides. Example: 100x50 into 200x200 gives scale 2, a
        // 200x100 result, and y moved down by 50.
        float scaleX = desiredWidth / quadWidth;
        float scaleY = desiredHeight / quadHeight;
        float scale = Math.min(scaleX, scaleY);
        x += (desiredWidth - quadWidth * scale) / 2.0f;
        y += (desiredHeight - quadHeight * scale) / 2.0f;
        return new float[]{x, y, scale};
    }

    /**
     * Renders a line using quads
     *
     * @param renderer The renderer
     * @param l0       The start of the line
     * @param l1       The end of the line
     * @param color    The line's color
     * @param width    The line's width
     */
    public static void renderRecLine(Renderer renderer, Vector3d l0, Vector3d l1, Color4f color, float width) {
        float thickness = width / 2.0f;
        RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
        // Each quad is drawn twice with reversed vertex order, so it shows from both sides. This
        // first pair widens along x only, so it has no area for a line that runs along x.
        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                new Vertex(l0.x - thickness, l0.y, l0.z),
                new Vertex(l0.x + thickness, l0.y, l0.z),
                new Vertex(l1.x + thickness, l1.y, l1.z),
                new Vertex(l1.x - thickness, l1.y, l1.z));
        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                new Vertex(l1.x - thickness, l1.y, l1.z),
                new Vertex(l1.x + thickness, l1.y, l1.z),
                new Vertex(l0.x + thickness, l0.y, l0.z),
                new Vertex(l0.x - thickness, l0.y, l0.z));
        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                new Vertex(l0.x, l0.y, l0.z + thickness),
                new Vertex(l1.x, l1.y, l1.z + thickness),
                new Vertex(l1.x, l1.y, l1.z - thickness));
        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                new Vertex(l1.x, l1.y, l1.z + thickness),
                new Vertex(l0.x, l0.y, l0.z + thickness),
                new Vertex(l0.x, l0.y, l0.z - thickness));
        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                new Vertex(l0.x, l0.y + thickness, l0.z),
                new Vertex(l1.x, l1.y + thickness, l1.z),
                new Vertex(l1.x, l1.y - thickness, l1.z));
        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                new Vertex(l1.x, l1.y + thickness, l1.z),
                new Vertex(l0.x, l0.y + thickness, l0.z),
                new Vertex(l0.x, l0.y - thickness, l0.z));
        RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
    }

    // Renders a circle centered at (x, y, z) as a fan of degenerate quads
    private static void renderCircleAt(Renderer renderer,
                                       float x,
                                       float y,
                                       float z,
                                       float radius,
                                       int degreesPerIteration,
                                       RenderMode renderMode,
                                       RenderProperties properties) {
        // The circle starts at the point radius above the centre.
        Vector3d start = new Vector3d(x, y, z);
        Vector3d vec = new Vector3d(x, y + radius, z).subtract(start);
        Vector3d prevOutside = start.add(vec);
        RenderSystem.QUADS.begin(renderer, renderMode);
        // degreesPerIteration must be positive or this loop never ends. The first pass has
        // outsidePoint equal to prevOutside and draws nothing. Example: 90 gives five passes and
        // four wedges.
        for (int degrees = 0; degrees <= 360; degrees += degreesPerIteration) {
            // Each step rotates the radius vector about the centre. The quad has both middle
            // vertices at the centre, so it is really a triangle from the previous rim point to
            // this one.
            Vector3d v = vec.rotateZ((float) Math.toRadians(degrees));
            Vector3d outsidePoint = start.add(v);
            // The UVs map the circle onto a disc of radius 0.5 centred at (0.5, 0.5), so a texture
            // fits inscribed in the circle.
            Vector3d uv = new Vector3d(v.x, v.y, 0).normalize().multiply(0.5);
            Vector3d puv = new Vector3d(prevOutside.subtract(start).x, prevOutside.subtract(start).y, 0).normalize().multiply(0.5);
            RenderSystem.QUADS.draw(renderer, renderMode, properties,
                    new Vertex(outsidePoint.x, outsidePoint.y, outsidePoint.z).uv(0.5f + (float) uv.x, 0.5f + (float) uv.y),
                    new Vertex(x, y, z).uv(0.5f, 0.5f),
                    new Vertex(x, y, z).uv(0.5f, 0.5f),
                    new Vertex(prevOutside.x, prevOutside.y, prevOutside.z).uv(0.5f + (float) puv.x, 0.5f + (float) puv.y));
            prevOutside = outsidePoint;
        }
        RenderSystem.QUADS.end(renderer, renderMode);
    }

    public static void renderLineBox(Renderer renderer, RenderMode renderType, AxisAlignedBB bb, RenderProperties properties) {
        RenderSystem.LINES.begin(renderer, RenderMode.COLOR);
        // The points are consumed as pairs of line endpoints, giving 12 edges. The first four
        // pairs are the bottom face, the next four the vertical edges, and the last four the top
        // face.
        List<Vector3d> vectors = new ArrayList<>();
        vectors.add(new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMinY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMinY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMinY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMinY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMaxY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMinY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMinY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMaxY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMinY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMaxY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMaxY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMaxY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMinZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMinX(), bb.getMaxY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMaxZ()));
        vectors.add(new Vector3d(bb.getMaxX(), bb.getMaxY(), bb.getMinZ()));
        RenderSystem.LINES.drawMany(renderer, RenderMode.COLOR, vectors, properties);
        RenderSystem.LINES.end(renderer, RenderMode.COLOR);
    }

    public static void renderGradientQuad(Renderer renderer, Vertex v0, Color4f v0Color, Vertex v1,
                                          Color4f v1Color, Vertex v2, Color4f v2Color, Vertex v3, Color4f v3Color) {
        RenderSystem.QUADS.begin(renderer, RenderMode.COLOR_GRADIENT);
        // Each vertex carries its own colour for the gradient mode.
        RenderSystem.QUADS.draw(renderer, RenderMode.COLOR_GRADIENT, RenderProperties.of(),
                v0.color(v0Color), v1.color(v1Color), v2.color(v2Color), v3.color(v3Color));
        RenderSystem.QUADS.end(renderer, RenderMode.COLOR_GRADIENT);
    }
}
