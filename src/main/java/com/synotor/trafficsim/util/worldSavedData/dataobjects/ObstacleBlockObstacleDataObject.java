/*
 * Captures a block obstacle's position, offset, controllable id, state, collision boxes, pack type
 * reference and textures so it can be stored as JSON, written to a binary stream, saved to its own
 * file inside an area subfolder, and rebuilt into a live ObstacleBlockObstacle. encode and decode
 * must mirror each other field for field. Equality, hash code, save identifier and file name all
 * come from the block position. TRANSFORM is the only mutation handled, and it acts on the offset.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.collision.BlockObstacleType;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.util.java.ListUtil;
import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableStateDataObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class ObstacleBlockObstacleDataObject implements TSDataFileObject, TLCControllableDataObject, MutableDataObject {

    @JsonValue(name = "position")
    public Vector3iDataObject position;

    @JsonValue(name = "offset")
    public SMTransformDataObject offset;

    @JsonValue(name = "pack")
    public String pack;

    @JsonValue(name = "identifier")
    public String identifier;

    @JsonValue(name = "textures")
    public List<TSTextureDataObject> textures = new ArrayList<>();

    @JsonValue(name = "collision_boxes")
    public List<AxisAlignedBBDataObject> collisionBoxes = new ArrayList<>();

    @JsonValue(name = "state")
    public TLCControllableStateDataObject state;

    @JsonValue(name = "controllable_id")
    public String controllableId;

    public ObstacleBlockObstacleDataObject() {

    }

    /**
     * pack and identifier stay null when the obstacle has no type, and encode writes a flag for
     * that case instead of the strings.
     */
    public ObstacleBlockObstacleDataObject(ObstacleBlockObstacle obstacle) {
        this.position = new Vector3iDataObject(obstacle.getBlockPosition());
        this.controllableId = obstacle.getControllableId();
        this.offset = new SMTransformDataObject(obstacle.getOffset());
        this.state = new TLCControllableStateDataObject(obstacle.getState());

        for(AxisAlignedBB bb : obstacle.getCollisionBoxes()) {
            this.collisionBoxes.add(new AxisAlignedBBDataObject(bb));
        }

        if(obstacle.getType() != null) {
            this.pack = obstacle.getType().getPack();
            this.identifier = obstacle.getType().getIdentifier();
        }

        for(TSTexture texture : obstacle.getTextures()) {
            this.textures.add(new TSTextureDataObject(texture));
        }
    }

    public ObstacleBlockObstacleDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    /**
     * The answer is the second value of the block obstacle folder pair in TSSaveData, so every
     * instance gives the same result.
     */
    @Override
    public boolean isSavedInDimension() {
        return TSSaveData.BLOCK_OBSTACLES_FOLDER.getSecond();
    }

    /**
     * Built from the packed long of the block position, so two objects at the same block share an
     * identifier, which matches equals.
     */
    @Override
    public String getIdentifier() {
        return "BLOCK_OBSTACLE_" + blockPos().asLong();
    }

    /**
     * Puts the file in the block obstacle folder, inside a subfolder that TSSaveData picks from
     * the block's X and Z, so nearby obstacles share a folder.
     */
    @Override
    public String getFolderName() {
        return TSSaveData.BLOCK_OBSTACLES_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(blockPos().getX(), blockPos().getZ());
    }

    @Override
    public String getFileName() {
        return blockPos().asLong() + "";
    }

    /**
     * Writes, in order: position, controllable id, state, offset, box count and boxes, pack flag
     * with pack and identifier, then texture count and textures. decode reads in exactly this
     * order.
     */
    @Override
    public void encode(DataCoder dataOut) throws IOException {
        this.position.encode(dataOut);
        dataOut.writeUTF(controllableId);

        this.state.encode(dataOut);
        this.offset.encode(dataOut);

        dataOut.writeInt(collisionBoxes.size());
        for(AxisAlignedBBDataObject dO : collisionBoxes) {
            dO.encode(dataOut);
        }

        // For an obstacle with no type this writes false and nothing else, and decode then skips
        // both strings.
        dataOut.writeBoolean(pack != null);
        if(pack != null) {
            dataOut.writeUTF(pack);
            dataOut.writeUTF(identifier);
        }

        dataOut.writeInt(textures.size());
        for(TSTextureDataObject dO : textures) {
            dO.encode(dataOut);
        }
    }

    /**
     * The decoded boxes and textures are added to the lists already present, which start empty on
     * an object built with the stream constructor.
     */
    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.position = new Vector3iDataObject(dataIn);
        this.controllableId = dataIn.readUTF();

        this.state = new TLCControllableStateDataObject(dataIn);
        this.offset = new SMTransformDataObject(dataIn);

        // The count written by encode drives the loop, so a count of zero gives an empty list.
        int collisionBoxesSize = dataIn.readInt();
        for(int i = 0; i < collisionBoxesSize; i++) {
            this.collisionBoxes.add(new AxisAlignedBBDataObject(dataIn));
        }

        if(dataIn.readBoolean()) {
            this.pack = dataIn.readUTF();
            this.identifier = dataIn.readUTF();
        }

        int texturesSize = dataIn.readInt();
        for(int i = 0; i < texturesSize; i++) {
            this.textures.add(new TSTextureDataObject(dataIn));
        }
    }

    /**
     * A new BlockPos is built on every call from position, so position must be set before
     * identity, file or folder methods are used.
     */
    private BlockPos blockPos() {
        return new BlockPos(position.toVector3i());
    }

    /**
     * The type is found by looking up the pack by name and then the identifier in that pack. If
     * pack is null or PackLoader returns no pack, the obstacle gets a null type. The obstacle is
     * marked with setChanged only after every field has been set.
     */
    public ObstacleBlockObstacle toObstacleBlockObstacle() {
        ObstacleBlockObstacle obstacle = new ObstacleBlockObstacle(new BlockPos(position.toVector3i()));

        obstacle.setControllableId(controllableId);
        obstacle.setState(state.toTLCControllableState());
        obstacle.setOffset(offset.toTransform());

        for(AxisAlignedBBDataObject dO : collisionBoxes) {
            obstacle.addCollisionBox(dO.toAxisAlignedBB());
        }

        BlockObstacleType type = null;

        if(pack != null) {
            Pack packObj = PackLoader.getPack(pack);
            if(packObj != null) {
                type = packObj.getBlockObstacle(identifier);
            }
        }

        obstacle.setType(type);

        // With no stored textures, setTextures is not called, so the obstacle keeps whatever
        // textures it had after construction.
        if(!textures.isEmpty()) {
            obstacle.setTextures(ListUtil.toArray(
                    ListUtil.convert(textures, dO -> dO.toTSTexture()),
                    TSTexture.class
            ));
        }

        obstacle.setChanged();

        return obstacle;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        if(obj == null || !(obj instanceof ObstacleBlockObstacleDataObject))
            return false;

        // Only the block position is compared, so two objects at the same block with different
        // states count as equal.
        return blockPos().equals(((ObstacleBlockObstacleDataObject) obj).blockPos());
    }

    @Override
    public int hashCode() {
        // Uses the same packed position long as equals and getIdentifier, which keeps the hash
        // code consistent with equals.
        return Long.hashCode(blockPos().asLong());
    }

    @Override
    public ObstacleBlockObstacle toTLCControllable() {
        return toObstacleBlockObstacle();
    }

    /**
     * Every mutation other than TRANSFORM is ignored.
     */
    @Override
    public void mutate(Mutation mutation, Object input) {
        if(mutation == Mutation.TRANSFORM) {
            mutateTransform(offset, input);
        }
    }

    /**
     * For TRANSFORM this returns a Transform built from the offset, through an unchecked cast, so
     * clazz must describe a type that such a Transform fits. Every other mutation returns null.
     */
    @Override
    public <T> T getMutable(Mutation mutation, Class<T> clazz) {
        if(mutation == Mutation.TRANSFORM) {
            return (T) offset.toTransform();
        }
        return null;
    }
}
