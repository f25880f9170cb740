/*
 * Lists the kinds of inspection entries and writes and reads one data value of each kind through a
 * DataCoder. Every constant uses the no-argument constructor, so both flags are false for all of
 * them. encodeData and decodeData must stay in step case by case: each kind's decoder reads
 * exactly the fields that its encoder wrote, in the same order.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CollisionPath;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public enum InspectionEntryType {

    COLLISION_FRAME,
    COLLISION_PATH,
    OBSTACLE_THAT_CUT_PATH,
    NEXT_NODES,
    KNOWN_OBSTACLE,
    RUNNING_PROGRAM_INTERPRETERS;

    public final boolean renderInWorldText;
    public final boolean showInList;

    InspectionEntryType(){
        this(false, false);
    }

    InspectionEntryType(boolean renderInWorldText, boolean showInList){
        this.renderInWorldText = renderInWorldText;
        this.showInList = showInList;
    }

    /**
     * The data must be of the class that the kind expects, otherwise the cast throws.
     */
    public void encodeData(DataCoder coder, Object data) throws IOException {
        // OBSTACLE_THAT_CUT_PATH and RUNNING_PROGRAM_INTERPRETERS fall through to the default case
        // and are sent as their toString text.
        switch (this){
            case COLLISION_FRAME -> {
                CollisionFrame collisionFrame = (CollisionFrame) data;
                // The count comes first so the reader knows how many cylinders follow; each
                // cylinder is then its low center point, its height and its radius.
                coder.writeInt(collisionFrame.getCollisionCylinders().size());
                for(CylinderBB bb : collisionFrame.getCollisionCylinders()){
                    new Vector3dDataObject(bb.getCenterLow()).encode(coder);
                    coder.writeDouble(bb.getHeight());
                    coder.writeDouble(bb.getRadius());
                }
            }
            case COLLISION_PATH -> {
                CollisionPath collisionPath = (CollisionPath) data;
                collisionPath.encode(coder);
            }
            case NEXT_NODES -> coder.writeBlockPos((BlockPos) data);
            case KNOWN_OBSTACLE -> {
                ObstacleInspectionData obstacleInspectionData = (ObstacleInspectionData) data;
                obstacleInspectionData.encode(coder);
            }
            default -> coder.writeUTF(data.toString());
        }
    }

    public Object decodeData(DataCoder coder) throws IOException {
        Object data;
        switch (this){
            case COLLISION_FRAME -> {
                List<CylinderBB> collisionBoxes = new ArrayList<>();
                int collisionBoxesSize = coder.readInt();
                for(int i = 0; i < collisionBoxesSize; i++){
                    // Java evaluates arguments left to right, so the vector is read first, then
                    // the height, then the radius, which matches the order encodeData writes them
                    // in.
                    CylinderBB bb = new CylinderBB(new Vector3dDataObject(coder).toVector3d(), coder.readDouble(), coder.readDouble());
                    collisionBoxes.add(bb);
                }
                data = new CollisionFrame(collisionBoxes);
            }
            case COLLISION_PATH -> {
                data = new CollisionPath(coder);
            }
            case NEXT_NODES -> data = coder.readBlockPos();
            case KNOWN_OBSTACLE -> data = new ObstacleInspectionData(coder);
            // Default kinds come back as the String that encodeData wrote, not as their original
            // object type.
            default -> data = coder.readUTF();
        }
        return data;
    }

}
