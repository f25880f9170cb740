/*
 * Holds the client-side state of the copy tool: the two selection corners, an optional loaded
 * schematic preview, a position that can be fixed in place, and the packets for copy and paste.
 * tick must run every client tick. It refreshes isDoingSchematics, lookTuple and placeLocation,
 * which onClick and tryRenderSchematicPreview then read. Changes to the transform or the placement
 * are applied to the renderer after a tick countdown rather than at once.
 */
package com.synotor.trafficsim.client.preview;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.item.CopyToolInfo;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketSchematic;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.data.Schematic;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.TSColors;

public class SchematicPlacementHelper {

    /**
     * Null when no schematic is loaded. Pasting, previewing and canAllBlocksBePlaced depend on it.
     */
    private SchematicRenderer schematicRenderer = null;
    private BlockPos schematicPosition; // Position is used if the schematic should be put on top of the block
    private Transform schematicTransform = new Transform(0, 0, 0, 0, 0, 0);
    private BlockPos schematicFirstPos;
    private BlockPos schematicSecondPos;
    private boolean isDoingSchematics = false;
    private Tuple3d<BlockPos, Vector3d, WrapperDirection> lookTuple = new Tuple3d<>();
    private BlockPos placeLocation; // The block which will be replaced
    /**
     * Countdown in ticks. It is idle at -1 or 0, and the renderer gets the transform when tick
     * brings it to exactly 0.
     */
    private int ticksUntilSchematicTransformUpdate = -1;

    SchematicPlacementHelper() {}

    void tick() {
        WrapperPlayer player = ClientHelper.getPlayer();
        // && binds tighter than ||. With a non-null player, a fixed position is enough on its own;
        // otherwise the held copy tool's stored info must be in schematic mode.
        isDoingSchematics = player != null && (schematicPosition != null || player.getMainHandItem().getItem() instanceof ItemCopyTool && CopyToolInfo.fromNBT(player.getMainHandItem().getOrCreateTag().getCompound("copy_tool_info")).isSchematic());

        // Getting update with lookTuple
        lookTuple = ClientHelper.getBlockLookedAt();

        // Follows the fixed position if there is one. Otherwise it uses the block next to the
        // looked-at block on the face that was hit. It is null when no block is looked at.
        BlockPos newPlaceLoc = schematicPosition != null ? schematicPosition : (lookTuple.getFirst() != null ? lookTuple.getFirst().relative(lookTuple.getThird()) : null);
        // Only a new, non-null location queues an update. With a count of 1, the decrement below
        // reaches 0 within this same tick, so the transform is applied at once.
        if (newPlaceLoc != null && !newPlaceLoc.equals(placeLocation))
            ticksUntilSchematicTransformUpdate = 1;

        placeLocation = newPlaceLoc;

        if (ticksUntilSchematicTransformUpdate > 0) {
            ticksUntilSchematicTransformUpdate--;

            // If no renderer exists when the count reaches 0, nothing is applied and the countdown
            // stays idle.
            if (ticksUntilSchematicTransformUpdate == 0 && schematicRenderer != null) {
                if (placeLocation != null)
                    schematicRenderer.applyTransform(schematicTransform, placeLocation);
            }
        }
    }

    // With a schematic: shift + left clears the fixed position or removes the schematic, right fixes the position.
    // Without a schematic: shift + left resets the selection, left/right set the first/second corner.
    public void onClick(WrapperPlayer player, BlockPos pos, boolean left) {
        // Clicks do nothing unless a block is looked at and canDoSchematics allows it.
        if (lookTuple.getFirst() != null && ItemCopyTool.canDoSchematics(player)) {
            if (schematicRenderer != null) {
                if (player.isShiftKeyDown() && left) {

                    if (schematicPosition != null) {
                        schematicPosition = null;
                        player.playSound(MCSound.STONE_BUTTON_CLICK_OFF, 1, 1);
                    } else {
                        setSchematic(null);
                        player.playSound(MCSound.ANVIL_USE, 1, 1);
                    }

                } else if (!left) {

                    // Fixes the preview on the neighbour of the clicked face, matching the
                    // location tick would derive from the look.
                    schematicPosition = pos.relative(lookTuple.getThird());
                    player.playSound(MCSound.STONE_BUTTON_CLICK_ON, 1, 1);
                }
            } else {

                if (player.isShiftKeyDown() && left) {

                    resetSchematicPositions();

                    player.playSound(MCSound.ANVIL_USE, 1, 1);

                } else {

                    // Outside schematic mode, the left click sets the first corner and the right
                    // click sets the second.
                    if (left)
                        schematicFirstPos = pos;
                    else
                        schematicSecondPos = pos;

                    player.playSound(MCSound.PLAYER_LEVEL_UP, 1, 1);
                }
            }
        }
    }

    public void copySelection(Vector3d placePos) {
        // Both corners are required; with either one missing, no packet is sent.
        if (schematicFirstPos != null && schematicSecondPos != null) {
            TSNetwork.sendToServer(new PacketSchematic.CopySchematic(placePos, schematicFirstPos, schematicSecondPos));
        }
    }

    public void pasteSchematic() {
        if (schematicRenderer == null)
            return;

        TSNetwork.sendToServer(new PacketSchematic.PasteSchematic(schematicRenderer.getSchematic()));

        // The renderer is kept, but the position is no longer fixed, so the preview follows the
        // look again.
        schematicPosition = null;
    }

    public void tryRenderSchematicPreview(Renderer renderer) {
        WrapperPlayer player = ClientHelper.getPlayer();

        // Set by the last tick, and only when the player was non-null then.
        if (!isDoingSchematics)
            return;

        WrapperItemStack heldItem = player.getMainHandItem();

        if (heldItem.getItem() instanceof ItemCopyTool) {
            CopyToolInfo copyToolInfo = CopyToolInfo.fromNBT(heldItem.getOrCreateTag().getCompound("copy_tool_info"));

            if (copyToolInfo.isSchematic()) {
                // With only one corner set, the box runs from that corner to the looked-at block.
                // For example, with first = (0,0,0) and no second corner, it spans to wherever the
                // player looks.
                BlockPos onePos = schematicFirstPos != null ? schematicFirstPos : schematicSecondPos;
                BlockPos otherPos = schematicFirstPos != null ? schematicSecondPos : null;

                if (otherPos == null)
                    otherPos = lookTuple.getFirst();

                if (onePos != null && otherPos != null)
                    RenderUtil.renderLineBox(renderer, RenderMode.COLOR, CollisionHandler.aabbFromBlockPositions(onePos, otherPos), RenderProperties.of(TSColors.BABY_BLUE));
            }
        }

        // The preview is drawn only when it has somewhere to be: a looked-at block or a fixed
        // position.
        if (schematicRenderer != null && (lookTuple.getFirst() != null || schematicPosition != null)) {
            schematicRenderer.render(renderer);
        }
    }

    public Transform getSchematicTransform() {
        return schematicTransform;
    }

    public void setSchematicTransformAndQueueUpdate(Transform schematicTransform) {
        this.schematicTransform = schematicTransform;
        // Each call restarts the count at 3. Ticks take it 3→2→1→0, so the renderer updates on the
        // third tick; rapid calls keep pushing the update back.
        this.ticksUntilSchematicTransformUpdate = 3;
    }

    public void setSchematic(Schematic schematic) {
        // A non-null schematic gets a new renderer; null removes the preview.
        this.schematicRenderer = schematic != null ? SchematicRenderer.of(schematic) : null;

        this.schematicPosition = null;
        // Queues the current transform so the next tick applies it to the new renderer at
        // placeLocation.
        this.ticksUntilSchematicTransformUpdate = 1;
    }

    public void resetSchematicPositions() {
        this.schematicPosition = null;
        schematicFirstPos = null;
        schematicSecondPos = null;

        // Returns the transform to all zeros without queuing an update, so an existing renderer
        // keeps its last applied transform until the countdown is set again.
        schematicTransform = new Transform(0, 0, 0, 0, 0, 0);
    }

    public AxisAlignedBB getSelection() {
        if (!hasSelection())
            return null;

        // The box covers both corner blocks, in whatever order they were picked.
        return CollisionHandler.aabbFromBlockPositions(schematicFirstPos, schematicSecondPos);
    }

    public boolean hasSelection() {
        return schematicFirstPos != null && schematicSecondPos != null;
    }

    public boolean hasSchematic() {
        return schematicRenderer != null;
    }

    public boolean canAllBlocksBePlaced() {
        // hasSchematic is checked first, so a null renderer is never dereferenced.
        return hasSchematic() && schematicRenderer.isCanAllBlocksBePlaced();
    }

    public boolean isDoingSchematics() {
        return isDoingSchematics;
    }
}
