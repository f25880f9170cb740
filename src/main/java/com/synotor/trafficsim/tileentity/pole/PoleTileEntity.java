/*
 * Block entity for a pole that holds at most one attachment per direction and builds the
 * box-shaped connection pieces drawn from the pole's short square section to neighbouring poles,
 * solid blocks and crossing gates. Save and update NBT share one format, in which each attachment
 * is stored with its class name and rebuilt through a no-argument constructor followed by
 * poleAttachmentFromNBT. Connections are rebuilt by updateConnections, which the client tick
 * retries every 20 ticks until the surrounding chunks are loaded and which handleUpdate reruns on
 * each update. Each connection joins the face from getFaces nearest the neighbour to a matching
 * rectangle at the neighbour, worked out in getConnectionPointsFrom.
 */
package com.synotor.trafficsim.tileentity.pole;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.block.CrossingGateBlock;
import com.synotor.trafficsim.block.PoleBlock;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PoleTileEntity extends WrapperTileEntity {
    /**
     * One attachment per direction; putting a second one in the same direction replaces the first.
     */
    private final Map<WrapperDirection, PoleAttachment> attachments = new HashMap<>();

    /**
     * Each entry holds eight world-space vertices from getConnectionPointsFrom; the list is
     * replaced as a whole, never edited in place.
     */
    private List<Vertex[]> connections = new ArrayList<>();
    /**
     * Once true, the client tick stops retrying; handleUpdate can set it but never clears it.
     */
    private boolean didLoadConnectionsSuccessfully = false;
    /**
     * Countdown between client retries; zero means try on this tick.
     */
    private int connectionUpdateTicker = 0;

    public PoleTileEntity() {
        super(null);
    }

    @Override
    public void tick() {
        // Starting at 0, the first tick tries at once and leaves the ticker at 19, which reaches 0
        // after 19 more ticks, so a failed attempt caused by unloaded chunks is retried every 20
        // ticks.
        if(getWorld().isClientSide && !didLoadConnectionsSuccessfully) {
            if(connectionUpdateTicker == 0) {
                connectionUpdateTicker = 20;
                didLoadConnectionsSuccessfully = this.updateConnections();
            }
            if (connectionUpdateTicker > 0) {
                connectionUpdateTicker--;
            }
        } else return;
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // Update packets carry the full save data, so clients receive the attachments as well.
        writeToSaveNBT(nbt);
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        loadFromSaveNBT(nbt);
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbt) {
        super.writeToSaveNBT(nbt);
        WrapperListNBT attachmentsNBT = new WrapperListNBT();
        // Walking the direction values instead of the map gives the list a fixed order; directions
        // without an attachment are skipped.
        for (WrapperDirection direction : WrapperDirection.values()) {
            PoleAttachment attachment = attachments.get(direction);
            if(attachment == null) continue;
            WrapperCompountNBT attachmentNBT = new WrapperCompountNBT();
            // The class name is read back with Class.forName in loadFromSaveNBT and the direction
            // string with valueOf, so both must round-trip to the same class and constant.
            attachmentNBT.putString("class", attachment.getClass().getCanonicalName());
            attachmentNBT.putString("direction", direction.toString());
            attachmentNBT.put("attachment", attachment.createPoleAttachmentNBT());
            attachmentsNBT.add(attachmentNBT);
        }

        nbt.put("attachments", attachmentsNBT);
    }

    @Override
    public void handleUpdate() {
        // A failed attempt (chunks not loaded) leaves the previous list in place, and because
        // success is only latched, it never turns off a flag that is already set.
        boolean success = updateConnections();
        if(!didLoadConnectionsSuccessfully) {
            didLoadConnectionsSuccessfully = success;
        }
    }

    private boolean updateConnections() {
        // All ten neighbours must be loaded first; otherwise this returns false without touching
        // the current list, and the caller retries.
        BlockPos[] blocksAround = getAllBlocksAround(getPosition());
        for(BlockPos adj : blocksAround) {
            if(!getWorld().isChunkLoadedClientSide(adj)) return false;
        }

        // Built in a local list and swapped in at the end, so getConnections only ever returns a
        // complete result.
        List<Vertex[]> connections = new ArrayList<>();

        for(int i = 0; i < blocksAround.length; i++) {
            BlockPos adj = blocksAround[i];
            WrapperBlockState blockStateToConnectTo = getWorld().getBlockState(adj);
            // For blocks that are not poles this solid or gate check decides; for poles it is
            // replaced just below.
            boolean canConnect = canConnectTo(blockStateToConnectTo, adj);

            if(blockStateToConnectTo.getBlock() instanceof PoleBlock) {
                // Only the offsets (1,0,1), (0,0,1), (-1,0,1), (-1,0,0) and the block below may
                // link to another pole; their opposites at indices 4-8 are excluded, so each pair
                // of adjacent poles is linked from one side only. Both poles must also share their
                // rotation modulo 4.
                canConnect = (i >= 0 && i <= 3 || i == 9) && blockStateToConnectTo.getRotation() % 4 == getBlockState().getRotation() % 4;
                boolean onSameXAxis = getPosition().getX() == adj.getX();
                boolean onSameZAxis = getPosition().getZ() == adj.getZ();

                // Rotation comes in 22.5° steps (see getRenderVertices), so %4 == 2 means turned
                // by 45° and links diagonally, and %4 == 0 means square to the axes and links
                // orthogonally; the pole below has matching X and Z and needs only the shared
                // rotation.
                if(canConnect && !onSameXAxis && !onSameZAxis) {
                    canConnect = blockStateToConnectTo.getRotation() % 4 == 2;
                } else if (canConnect && (!onSameXAxis || !onSameZAxis)) {
                    canConnect = blockStateToConnectTo.getRotation() % 4 == 0;
                }
            }

            if (canConnect) {
                Vertex[] connectionVertices = getConnectionPointsFrom(adj);
                // Null means no geometry fits this neighbour, for example the block above or a
                // diagonal block that is not a pole.
                if(connectionVertices != null) {
                    connections.add(connectionVertices);
                }
            }
        }

        this.connections = connections;

        return true;
    }

    private BlockPos[] getAllBlocksAround(BlockPos pos) {
        // Order matters: indices 0-7 walk around the pole in the horizontal ring, 8 is above and 9
        // below, and updateConnections relies on these positions.
        BlockPos[] result = new BlockPos[10];
        result[0] = pos.add(1, 0, 1);
        result[1] = pos.add(0, 0, 1);
        result[2] = pos.add(-1, 0, 1);
        result[3] = pos.add(-1, 0, 0);
        result[4] = pos.add(-1, 0, -1);
        result[5] = pos.add(0, 0, -1);
        result[6] = pos.add(1, 0, -1);
        result[7] = pos.add(1, 0, 0);
        result[8] = pos.add(0, 1, 0);
        result[9] = pos.add(0, -1, 0);
        return result;
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        super.loadFromSaveNBT(nbt);
        // Cleared first so an attachment that the loaded data no longer lists does not remain.
        attachments.clear();
        WrapperListNBT attachmentsNBT = nbt.getList("attachments");
        for (int i = 0; i < attachmentsNBT.size(); i++) {
            WrapperCompountNBT attachmentNBT = attachmentsNBT.getCompound(i);
            try {
                // The stored class must implement PoleAttachment and have an accessible
                // no-argument constructor; any failure, including an unknown direction name, skips
                // only that entry and prints the stack trace.
                Class<? extends PoleAttachment> attachmentClass = Class.forName(attachmentNBT.getString("class"), false, PoleTileEntity.class.getClassLoader()).asSubclass(PoleAttachment.class);
                PoleAttachment attachment = attachmentClass.newInstance();
                WrapperDirection direction = WrapperDirection.valueOf(attachmentNBT.getString("direction"));
                // The instance returned by poleAttachmentFromNBT is stored rather than the one
                // just created, so an implementation may return a different object.
                attachment = attachment.poleAttachmentFromNBT(attachmentNBT.getCompound("attachment"));
                attachments.put(direction, attachment);
            } catch (Exception e) {
                e.printStackTrace();;
            }
        }
    }

    public Map<WrapperDirection, PoleAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Replaces any existing attachment in that direction and marks the block entity changed so it
     * is saved.
     */
    public void addAttachment(WrapperDirection direction, PoleAttachment attachment) {
        attachments.put(direction, attachment);
        setChanged();
    }

    @Nullable
    public PoleAttachment removeAttachment(WrapperDirection direction) {
        PoleAttachment attachment = attachments.remove(direction);
        if(attachment != null) {
            setChanged();
        }
        return attachment;
    }

    public List<Vertex> getRenderVertices() {
        WrapperBlockState blockState = getBlockState();
        // A block state that is no longer a pole leaves the rotation at 0.
        float poleRotation = 0;
        if(blockState.getBlock() instanceof PoleBlock) {
            // Each rotation step is -22.5°; for example rotation 2 gives -45° and rotation 4 gives
            // -90°.
            poleRotation = (float) Math.toRadians(-22.5f * getBlockState().getRotation());
        }
        // Corners of a 0.25-wide square section from y 0.375 to 0.625, centred on the origin so
        // rotateY turns them about the pole axis before they are shifted to the block centre;
        // c1-c4 form the lower ring and c5-c8 the upper one, in local block coordinates.
        Vertex c1 = new Vertex( -0.125, 0.375, -0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c2 = new Vertex(0.125, 0.375, -0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c3 = new Vertex(0.125, 0.375, 0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c4 = new Vertex(-0.125, 0.375, 0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c5 = new Vertex(-0.125, 0.625, -0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c6 = new Vertex(0.125, 0.625, -0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c7 = new Vertex(0.125, 0.625, 0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);
        Vertex c8 = new Vertex(-0.125, 0.625, 0.125).rotateY(poleRotation).add(0.5f, 0, 0.5f);

        return new ArrayList<>(Arrays.asList(c1, c2, c3, c4, c5, c6, c7, c8));
    }

    public List<Vertex[]> getFaces() {
        List<Vertex> thisPoleVertices = getRenderVertices();
        Vertex c1 = thisPoleVertices.get(0);
        Vertex c2 = thisPoleVertices.get(1);
        Vertex c3 = thisPoleVertices.get(2);
        Vertex c4 = thisPoleVertices.get(3);
        Vertex c5 = thisPoleVertices.get(4);
        Vertex c6 = thisPoleVertices.get(5);
        Vertex c7 = thisPoleVertices.get(6);
        Vertex c8 = thisPoleVertices.get(7);

        List<Vertex[]> result = new ArrayList<>();
        // The four side faces, then top and bottom
        result.add(new Vertex[] {c1, c5, c6, c2});
        result.add(new Vertex[] {c4, c8, c5, c1});
        result.add(new Vertex[] {c3, c7, c8, c4});
        result.add(new Vertex[] {c2, c6, c7, c3});
        result.add(new Vertex[] {c5, c8, c7, c6});
        result.add(new Vertex[] {c2, c3, c4, c1});
        return result;
    }

    @Nullable
    public Vertex[] getConnectionPointsFrom(BlockPos posToConnectTo) {
        BlockPos thisPosition  = getPosition();
        int thisRotation = getWorld().getBlockState(thisPosition).getRotation();
        // Indices 0, 3, 4 and 7 lie on this pole and 1, 2, 5 and 6 at the far end, all in world
        // coordinates.
        Vertex[] result = new Vertex[8];
        Vector3d thisToOther = new Vector3d(posToConnectTo.getX(), posToConnectTo.getY(), posToConnectTo.getZ()).subtract(new Vector3d(thisPosition.getX(), thisPosition.getY(), thisPosition.getZ()));
        Vector3d otherToThis = thisToOther.multiply(-1);
        // Adding 0.5 to the block offset gives the neighbour's centre in this block's local
        // coordinates, matching the local vertices of getFaces; for example the block below gives
        // (0.5, -0.5, 0.5), which is nearest the bottom face at y 0.375.
        Vertex[] thisClosestFace = getClosestFaceTo(getFaces(), thisToOther.add(0.5, 0.5, 0.5));
        result[0] = thisClosestFace[0].add(thisPosition.getX(), thisPosition.getY(), thisPosition.getZ());
        result[3] = thisClosestFace[3].add(thisPosition.getX(), thisPosition.getY(), thisPosition.getZ());
        result[4] = thisClosestFace[1].add(thisPosition.getX(), thisPosition.getY(), thisPosition.getZ());
        result[7] = thisClosestFace[2].add(thisPosition.getX(), thisPosition.getY(), thisPosition.getZ());

        WrapperBlockState blockStateToConnectTo = getWorld().getBlockState(posToConnectTo);
        if(blockStateToConnectTo.getBlock() instanceof PoleBlock && posToConnectTo.getY() == thisPosition.getY()) { // Is a pole
            WrapperTileEntity tileEntity = getWorld().getBlockEntity(posToConnectTo);
            // A pole block on the same layer without a PoleTileEntity falls through to return
            // null.
            if(tileEntity != null && tileEntity instanceof PoleTileEntity) { // Is one of my poles
                // The other pole's face toward this one is read in the order 3, 0, 2, 1 so that
                // each corner lines up with the one opposite it; for two unrotated poles along +z,
                // this face's c3 (local x 0.625, low) pairs with the other pole's c2 at the same x
                // and height.
                Vertex[] otherClosestFace = getClosestFaceTo(((PoleTileEntity)tileEntity).getFaces(), otherToThis.add(0.5, 0.5, 0.5));
                result[1] = otherClosestFace[3].add(posToConnectTo.getX(), posToConnectTo.getY(), posToConnectTo.getZ());
                result[2] = otherClosestFace[0].add(posToConnectTo.getX(), posToConnectTo.getY(), posToConnectTo.getZ());
                result[5] = otherClosestFace[2].add(posToConnectTo.getX(), posToConnectTo.getY(), posToConnectTo.getZ());
                result[6] = otherClosestFace[1].add(posToConnectTo.getX(), posToConnectTo.getY(), posToConnectTo.getZ());

                return result;
            }
        } else {
            // The same face of this pole is copied down, which makes the piece a vertical prism;
            // the bottom face sits at local y 0.375, so the far end lands at below.y + multiplier
            // + 0.375, which is 1.0 (the top of a full block) by default, 0.5 for a slab and 0.625
            // (the top of the lower pole's section) for a pole.
            if(posToConnectTo.getY() < thisPosition.getY()) { // Below connection
                float multiplier = 0.625f;
                if(blockStateToConnectTo.getBlock().isSlabBlock()) {
                    multiplier = 0.125f;
                } else if(blockStateToConnectTo.getBlock() instanceof PoleBlock) {
                    multiplier = 0.25f;
                } else if(blockStateToConnectTo.getBlock() instanceof CrossingGateBlock) {
                    WrapperTileEntity tileEntity = getWorld().getBlockEntity(posToConnectTo);
                    if(tileEntity != null && tileEntity instanceof CrossingGateTileEntity) {
                        CrossingGateType gate = ((CrossingGateTileEntity)tileEntity).getOrCreateCrossingGate().getCrossingGateType();
                        if(gate != null) {
                            // For a gate the far end lands at below.y + 1.375 - poleReach; a gate
                            // without a type keeps the default 0.625.
                            multiplier = 1 - gate.poleReach;
                        }
                    }
                }
                result[1] = thisClosestFace[0].add(posToConnectTo.getX(), (float) posToConnectTo.getY() + multiplier, posToConnectTo.getZ());
                result[2] = thisClosestFace[3].add(posToConnectTo.getX(), (float) posToConnectTo.getY() + multiplier, posToConnectTo.getZ());
                result[5] = thisClosestFace[1].add(posToConnectTo.getX(), (float) posToConnectTo.getY() + multiplier, posToConnectTo.getZ());
                result[6] = thisClosestFace[2].add(posToConnectTo.getX(), (float) posToConnectTo.getY() + multiplier, posToConnectTo.getZ());

                return result;
            }
            else if(thisRotation % 4 == 0 && (posToConnectTo.getX() == thisPosition.getX()) != (posToConnectTo.getZ() == thisPosition.getZ())) { // Same layer connection
                float multiplier = -0.625f;

                if(blockStateToConnectTo.isFence() || blockStateToConnectTo.isWall()) {
                    multiplier += 0.375f;
                }
                // Pulls the neighbour position back toward this pole: for a block at +x, vec.x is
                // x + 0.375 and the face's local x of 0.625 puts the far end at x + 1.0, the near
                // side of that block, or at x + 1.375 for fences and walls, where the multiplier
                // is -0.25.
                Vector3d vec = new Vector3d(posToConnectTo.getX(), posToConnectTo.getY(), posToConnectTo.getZ()).add(thisToOther.normalize().multiply(multiplier));
                result[1] = thisClosestFace[0].add((float) vec.getX(), (float) vec.getY(), (float) vec.getZ());
                result[2] = thisClosestFace[3].add((float) vec.getX(), (float) vec.getY(), (float) vec.getZ());
                result[5] = thisClosestFace[1].add((float) vec.getX(), (float) vec.getY(), (float) vec.getZ());
                result[6] = thisClosestFace[2].add((float) vec.getX(), (float) vec.getY(), (float) vec.getZ());

                return result;
            }
        }

        return null;
    }

    private boolean canConnectTo(WrapperBlockState blockState, BlockPos adj) {
        BlockPos thisPos = getPosition();
        // A crossing gate counts only when it is below; any other block must be both solid and
        // occluding.
        if(adj.getY() < thisPos.getY() && blockState.getBlock() instanceof CrossingGateBlock) {
            return true;
        }
        if(blockState.isSolid() && blockState.canOcclude()) {
            return true;
        }
        return false;
    }

    private Vertex[] getClosestFaceTo(List<Vertex[]> faces, Vector3d vec) {
        // Faces are ranked by the distance from their centre to vec; Collections.sort is stable,
        // so on a tie the face that comes earlier in getFaces wins, and the list must not be
        // empty.
        Comparator<Vertex[]> faceComparator = new Comparator<Vertex[]>() {
            @Override
            public int compare(Vertex[] o1, Vertex[] o2) {
                return (Double.valueOf(getFaceCenter(o1).distanceTo(vec)).compareTo(Double.valueOf(getFaceCenter(o2).distanceTo(vec))));
            }
        };
        List<Vertex[]> sortedFaces = new ArrayList<>(faces);
        Collections.sort(sortedFaces, faceComparator);
        return sortedFaces.get(0);
    }

    private Vector3d getFaceCenter(Vertex[] face) {
        // Midpoint of the diagonal from corner 0 to corner 2, which is the centre of the
        // rectangular faces built by getFaces.
        Vector3d v1 = new Vector3d(face[0].getX(), face[0].getY(), face[0].getZ());
        Vector3d v2 = new Vector3d(face[2].getX(), face[2].getY(), face[2].getZ());
        return v2.subtract(v1).multiply(0.5).add(v1);
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();
        // Spans 9 blocks on each axis, from 4 below the position to 5 above it, which covers
        // connection pieces that reach into neighbouring blocks.
        return new AxisAlignedBB(pos.add(-4, -4, -4), pos.add(5, 5, 5));
    }

    public List<Vertex[]> getConnections() {
        // Empty until updateConnections first succeeds.
        return connections;
    }

    @Override
    public String getName() {
        return "pole";
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
