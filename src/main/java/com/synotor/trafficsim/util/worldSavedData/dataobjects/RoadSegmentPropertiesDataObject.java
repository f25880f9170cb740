/*
 * Holds the stored form of a road segment's properties: the two algorithm bytes, road type (as
 * pack plus identifier), lane width, lane count, origin and target lanes, capacity, and whether
 * vehicles can spawn dynamically. encode and decode write and read these in a fixed order, and the
 * road type follows a boolean presence flag. toRoadSegmentProperties creates a fresh
 * RoadSegmentProperties and resolves the road type through PackLoader.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class RoadSegmentPropertiesDataObject implements TSDataObject {
    @JsonValue(name = "algorithm_xz")
    public byte algorithmXZ;

    @JsonValue(name = "algorithm_y")
    public byte algorithmY;

    @JsonValue(name = "road_type_pack")
    public String roadTypePack;
    @JsonValue(name = "road_type_id")
    public String roadTypeId;

    /**
     * Stored as a double, but toRoadSegmentProperties casts it to int, which drops any fraction:
     * 2.9 becomes 2.
     */
    @JsonValue(name = "lane_width")
    public double laneWidth;

    @JsonValue(name = "number_lanes")
    public int numberLanes;

    @JsonValue(name = "origin_lane")
    public int originLane;

    @JsonValue(name = "target_lane")
    public int targetLane;

    /**
     * The legacy path in RoadSegmentDataObject sets -1 here, and its legacy segment types replace
     * this with 0 or 1.
     */
    @JsonValue(name = "capacity")
    public int capacity;

    @JsonValue(name = "can_spawn_dynamically")
    public boolean canSpawnVehiclesDynamically;

    public RoadSegmentPropertiesDataObject() {

    }

    public RoadSegmentPropertiesDataObject(RoadSegmentProperties properties) {
        this.algorithmXZ = properties.getAlgorithmXZ();
        this.algorithmY = properties.getAlgorithmY();

        // With no road type, both strings stay null, so encode writes a false presence flag and
        // toRoadSegmentProperties leaves the road type unset.
        if (properties.getRoadType() != null) {
            this.roadTypePack = properties.getRoadType().pack;
            this.roadTypeId = properties.getRoadType().identifier;
        }

        this.laneWidth = properties.getLaneWidth();
        this.numberLanes = properties.getNumberLanes();
        this.originLane = properties.getOriginLane();
        this.targetLane = properties.getTargetLane();
        this.capacity = properties.getCapacity();

        this.canSpawnVehiclesDynamically = properties.canSpawnVehiclesDynamically();
    }

    public RoadSegmentPropertiesDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Layout: two bytes, a double, four ints, the spawn boolean, then the road-type flag with
        // its two strings. decode must read in exactly this order.
        dataOut.writeByte(this.algorithmXZ);
        dataOut.writeByte(this.algorithmY);

        dataOut.writeDouble(this.laneWidth);
        dataOut.writeInt(this.numberLanes);
        dataOut.writeInt(this.originLane);
        dataOut.writeInt(this.targetLane);
        dataOut.writeInt(this.capacity);

        dataOut.writeBoolean(this.canSpawnVehiclesDynamically);

        // Only roadTypePack decides the flag, and when it is true both strings follow it.
        dataOut.writeBoolean(this.roadTypePack != null);
        if (this.roadTypePack != null) {
            dataOut.writeUTF(this.roadTypePack);
            dataOut.writeUTF(this.roadTypeId);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.algorithmXZ = dataIn.readByte();
        this.algorithmY = dataIn.readByte();

        this.laneWidth = dataIn.readDouble();
        this.numberLanes = dataIn.readInt();
        this.originLane = dataIn.readInt();
        this.targetLane = dataIn.readInt();
        this.capacity = dataIn.readInt();

        this.canSpawnVehiclesDynamically = dataIn.readBoolean();

        // When the flag is false, neither string is read and both fields keep their previous
        // values, which are null on a newly constructed object.
        if (dataIn.readBoolean()) {
            this.roadTypePack = dataIn.readUTF();
            this.roadTypeId = dataIn.readUTF();
        }
    }

    /**
     * Every call returns a new RoadSegmentProperties object. The road type is looked up only when
     * a pack name is stored and PackLoader finds that pack; whatever the pack's getRoadType
     * returns for the identifier is then set.
     */
    public RoadSegmentProperties toRoadSegmentProperties() {
        RoadSegmentProperties properties = new RoadSegmentProperties();

        properties.setAlgorithmXZ(this.algorithmXZ);
        properties.setAlgorithmY(this.algorithmY);

        properties.setLaneWidth((int)this.laneWidth);
        properties.setNumberLanes(this.numberLanes);
        properties.setOriginLane(this.originLane);
        properties.setTargetLane(this.targetLane);
        properties.setCapacity(this.capacity);

        properties.setCanSpawnVehiclesDynamically(this.canSpawnVehiclesDynamically);

        if (this.roadTypePack != null) {
            Pack roadTypePackObj = PackLoader.getPack(this.roadTypePack);

            if (roadTypePackObj != null)
                properties.setRoadType(roadTypePackObj.getRoadType(this.roadTypeId));
        }

        return properties;
    }
}
