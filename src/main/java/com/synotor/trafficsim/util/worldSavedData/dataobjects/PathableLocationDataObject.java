/*
 * Holds a snapshot of a pathable location: world position, yaw and pitch, the road segment it lies
 * on (as that segment's two node coordinates), lane, lane progress and distance to the guide line.
 * The snapshot can be written to and read from a binary DataCoder stream, an NBT compound, or JSON
 * through the field annotations. The segment object itself is never stored, so toPathableLocation
 * must look it up again in a simulation's data. encode and decode must keep the same field order,
 * and createNBT and readFromNBT must use the same keys.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class PathableLocationDataObject implements TSDataObject, NBTDataObject {
    @JsonValue(name = "position")
    public Vector3dDataObject position;
    @JsonValue(name = "yaw")
    public float yaw;
    @JsonValue(name = "pitch")
    public float pitch;

    /**
     * The segment is kept only as its two node coordinates. The JSON names here ("first_node",
     * "second_node", and "guide_line_distance" below) differ from the NBT keys used in createNBT,
     * so the two formats cannot be read in place of each other.
     */
    @JsonValue(name = "first_node")
    public Vector3iDataObject roadSegmentFirstNode;
    @JsonValue(name = "second_node")
    public Vector3iDataObject roadSegmentSecondNode;

    @JsonValue(name = "lane")
    public int lane;
    @JsonValue(name = "lane_progress")
    public float laneProgress;
    @JsonValue(name = "guide_line_distance")
    public double distanceToGuideLine;

    /**
     * Leaves position and both node fields null, so decode, readFromNBT or direct assignment must
     * fill them before encode or createNBT, which dereference all three.
     */
    public PathableLocationDataObject() {

    }

    public PathableLocationDataObject(PathableLocation pl) {
        this.position = new Vector3dDataObject(pl);
        this.yaw = pl.getYaw();
        this.pitch = pl.getPitch();

        // Requires pl to have a road segment, since getRoadSegment() is dereferenced here with no
        // null check.
        this.roadSegmentFirstNode = new Vector3iDataObject(pl.getRoadSegment().getFirstNode());
        this.roadSegmentSecondNode = new Vector3iDataObject(pl.getRoadSegment().getSecondNode());

        this.lane = pl.getLane();
        this.laneProgress = pl.getLaneProgress();
        this.distanceToGuideLine = pl.getDistanceToGuideLine();
    }

    public PathableLocationDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public PathableLocationDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The order written here is the wire layout: position, yaw, pitch, first node, second
        // node, lane as int, progress as float, guide-line distance as double. decode reads in
        // exactly this order, so any change must be made in both methods.
        this.position.encode(dataOut);
        dataOut.writeFloat(this.yaw);
        dataOut.writeFloat(this.pitch);

        this.roadSegmentFirstNode.encode(dataOut);
        this.roadSegmentSecondNode.encode(dataOut);

        dataOut.writeInt(this.lane);
        dataOut.writeFloat(this.laneProgress);
        dataOut.writeDouble(this.distanceToGuideLine);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // Builds fresh nested objects instead of updating the existing ones, so anything still
        // holding the old position or node objects does not see the new values.
        this.position = new Vector3dDataObject(dataIn);
        this.yaw = dataIn.readFloat();
        this.pitch = dataIn.readFloat();

        this.roadSegmentFirstNode = new Vector3iDataObject(dataIn);
        this.roadSegmentSecondNode = new Vector3iDataObject(dataIn);

        this.lane = dataIn.readInt();
        this.laneProgress = dataIn.readFloat();
        this.distanceToGuideLine = dataIn.readDouble();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        // readFromNBT reads back these exact keys, so renaming one here means renaming it there
        // too.
        nbt.put("position", this.position.createNBT());
        nbt.putFloat("yaw", this.yaw);
        nbt.putFloat("pitch", this.pitch);

        nbt.put("roadsegment_first_node", this.roadSegmentFirstNode.createNBT());
        nbt.put("roadsegment_second_node", this.roadSegmentSecondNode.createNBT());

        nbt.putInt("lane", this.lane);
        nbt.putFloat("lane_progress", this.laneProgress);
        nbt.putDouble("guideline_distance", this.distanceToGuideLine);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.position = new Vector3dDataObject(nbt.getCompound("position"));
        this.yaw = nbt.getFloat("yaw");
        this.pitch = nbt.getFloat("pitch");

        this.roadSegmentFirstNode = new Vector3iDataObject(nbt.getCompound("roadsegment_first_node"));
        this.roadSegmentSecondNode = new Vector3iDataObject(nbt.getCompound("roadsegment_second_node"));

        this.lane = nbt.getInt("lane");
        this.laneProgress = nbt.getFloat("lane_progress");
        this.distanceToGuideLine = nbt.getDouble("guideline_distance");
    }

    /**
     * Resolves the stored node pair into a live segment through simulation.getData(). The
     * remaining fields are passed to PathableLocation in this order: segment, lane, progress,
     * distance, x, y, z, yaw, pitch.
     */
    public PathableLocation toPathableLocation(TrafficSimulation simulation) {
        RoadSegment roadSegment = simulation.getData().getRoadSegment(
                this.roadSegmentFirstNode.toVector3i(),
                this.roadSegmentSecondNode.toVector3i()
        );

        // No segment joins these two nodes, for example because the road was removed after saving,
        // so callers must handle a null location.
        if (roadSegment == null)
            return null;

        return new PathableLocation(
                roadSegment,
                this.lane,
                this.laneProgress,
                this.distanceToGuideLine,
                this.position.x,
                this.position.y,
                this.position.z,
                this.yaw,
                this.pitch
        );
    }
}
