/*
 * Holds the settings of one road segment: lane layout, two algorithm selector bytes, road type,
 * capacity and a dynamic spawn flag. Fields start with defaults and can be overwritten by apply,
 * the setters or decode. encode and decode must keep the same order: two bytes, five ints, the
 * spawn flag, then a road-type presence flag followed by two strings. The road type is sent as its
 * pack name and identifier, and decode looks it up again through PackLoader.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.roads.RoadType;

import java.io.IOException;

public class RoadSegmentProperties {

    private int laneWidth = 5;
    private int numberLanes = 1;
    private int originLane = 0;
    private int targetLane = 0;
    private byte algorithmXZ = 0;
    private byte algorithmY = 0;
    private RoadType roadType = null;
    private int capacity = -1;
    private boolean canSpawnVehiclesDynamically = true;

    /**
     * Copies every field from other onto this object. The RoadType reference ends up shared by
     * both objects rather than duplicated.
     */
    public void apply(RoadSegmentProperties other) {
        laneWidth = other.laneWidth;
        numberLanes = other.numberLanes;
        originLane = other.originLane;
        targetLane = other.targetLane;
        algorithmXZ = other.algorithmXZ;
        algorithmY = other.algorithmY;
        roadType = other.roadType;
        capacity = other.capacity;
        canSpawnVehiclesDynamically = other.canSpawnVehiclesDynamically;
    }

    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeByte(algorithmXZ);
        dataOut.writeByte(algorithmY);
        dataOut.writeInt(laneWidth);
        dataOut.writeInt(numberLanes);
        dataOut.writeInt(originLane);
        dataOut.writeInt(targetLane);
        dataOut.writeInt(capacity);
        dataOut.writeBoolean(canSpawnVehiclesDynamically);
        // The presence flag tells decode whether the pack and identifier strings follow. Without
        // it, a null road type could not be told apart from the data that comes after.
        dataOut.writeBoolean(roadType != null);
        if (roadType != null) {
            dataOut.writeUTF(roadType.pack);
            dataOut.writeUTF(roadType.identifier);
        }
    }

    /**
     * Reads fields in exactly the order encode writes them into a new instance. Every default
     * except roadType is overwritten by the stream.
     */
    public static RoadSegmentProperties decode(DataCoder dataIn) throws IOException {
        RoadSegmentProperties properties = new RoadSegmentProperties();
        properties.algorithmXZ = dataIn.readByte();
        properties.algorithmY = dataIn.readByte();
        properties.laneWidth = dataIn.readInt();
        properties.numberLanes = dataIn.readInt();
        properties.originLane = dataIn.readInt();
        properties.targetLane = dataIn.readInt();
        properties.capacity = dataIn.readInt();
        properties.canSpawnVehiclesDynamically = dataIn.readBoolean();
        if (dataIn.readBoolean()) {
            // Both strings are always consumed, even when the pack cannot be found, so the reader
            // stays aligned for whatever data follows. If the pack is unknown, roadType stays
            // null.
            Pack pack = PackLoader.getPack(dataIn.readUTF());
            String id = dataIn.readUTF();
            // A missing pack quietly drops the road type instead of failing the whole decode.
            if (pack != null) {
                properties.roadType = pack.getRoadType(id);
            }
        }
        return properties;
    }

    public int getLaneWidth() {
        return laneWidth;
    }

    public void setLaneWidth(int laneWidth) {
        this.laneWidth = laneWidth;
    }

    public int getNumberLanes() {
        return numberLanes;
    }

    public void setNumberLanes(int numberLanes) {
        this.numberLanes = numberLanes;
    }

    public int getOriginLane() {
        return originLane;
    }

    public void setOriginLane(int originLane) {
        this.originLane = originLane;
    }

    public int getTargetLane() {
        return targetLane;
    }

    public void setTargetLane(int targetLane) {
        this.targetLane = targetLane;
    }

    public byte getAlgorithmXZ() {
        return algorithmXZ;
    }

    public void setAlgorithmXZ(byte algorithmXZ) {
        this.algorithmXZ = algorithmXZ;
    }

    public byte getAlgorithmY() {
        return algorithmY;
    }

    public void setAlgorithmY(byte algorithmY) {
        this.algorithmY = algorithmY;
    }

    public RoadType getRoadType() {
        return roadType;
    }

    public void setRoadType(RoadType roadType) {
        this.roadType = roadType;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public boolean canSpawnVehiclesDynamically() {
        return canSpawnVehiclesDynamically;
    }

    public void setCanSpawnVehiclesDynamically(boolean canSpawnVehiclesDynamically) {
        this.canSpawnVehiclesDynamically = canSpawnVehiclesDynamically;
    }

}
