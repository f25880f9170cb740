/*
 * Holds the stored form of a road segment: the position and offset transform of each node, plus a
 * properties object. The fields marked readOnly carry an older JSON layout (a combined second
 * node, segment type, algorithms, road type and lane settings). getSecondNodePos and
 * getSecondNodeOffset prefer the legacy second node when it is present, and
 * toRoadSegmentProperties builds properties from the legacy fields when none were loaded. The
 * binary form written by encode and decode holds only the current fields.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class RoadSegmentDataObject implements TSDataObject {
    /**
     * Whenever this is non-null, it takes precedence over secondNodePos and secondNodeOffset in
     * the second-node getters.
     */
    @JsonValue(name = "second node", readOnly = true)
    public DirectionalPositionOffsetableDataObject secondNodeLegacy;

    /**
     * Only two strings change the result: "keep clear all" sets capacity 0 and "keep clear but
     * one" sets capacity 1. Any other value leaves capacity as it is.
     */
    @JsonValue(name = "segment type", readOnly = true)
    public String segmentTypeLegacy;

    /**
     * This and the legacy lane and road-type fields below are read only when properties is null.
     */
    @JsonValue(name = "algorithm xz", readOnly = true)
    public byte algorithmXZ;

    @JsonValue(name = "algorithm y", readOnly = true)
    public byte algorithmY;

    /**
     * Expected as exactly two elements, pack then identifier. Any other length, or null, leaves
     * the road type unset.
     */
    @JsonValue(name = "road type", readOnly = true)
    public String[] roadType;

    @JsonValue(name = "lane width", readOnly = true)
    public int laneWidth;

    @JsonValue(name = "number lanes", readOnly = true)
    public int numberLanes;

    @JsonValue(name = "origin lane", readOnly = true)
    public int originLane;

    @JsonValue(name = "target lane", readOnly = true)
    public int targetLane;

    @JsonValue(name = "second node pos")
    public Vector3iDataObject secondNodePos;

    @JsonValue(name = "second node offset")
    public TransformDataObject secondNodeOffset;

    @JsonValue(name = "properties")
    public RoadSegmentPropertiesDataObject properties;

    /**
     * The first-node fields carry no JSON annotation, so they are filled only by the RoadSegment
     * constructor or by decode.
     */
    public Vector3iDataObject firstNodePos;

    public TransformDataObject firstNodeOffset;

    public RoadSegmentDataObject() {

    }

    public RoadSegmentDataObject(RoadSegment roadSegment) {
        this.firstNodePos = new Vector3iDataObject(roadSegment.getFirstNode());
        this.firstNodeOffset = new TransformDataObject(roadSegment.getFirstNode().getOffset());

        this.secondNodePos = new Vector3iDataObject(roadSegment.getSecondNode());
        this.secondNodeOffset = new TransformDataObject(roadSegment.getSecondNode().getOffset());

        this.properties = new RoadSegmentPropertiesDataObject(roadSegment.getProperties());
    }

    public RoadSegmentDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Writes first position, first offset, second position, second offset, then properties.
        // decode reads them back in the same order, and none of the legacy fields are ever
        // written.
        this.firstNodePos.encode(dataOut);
        this.firstNodeOffset.encode(dataOut);
        this.secondNodePos.encode(dataOut);
        this.secondNodeOffset.encode(dataOut);
        this.properties.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.firstNodePos = new Vector3iDataObject(dataIn);
        this.firstNodeOffset = new TransformDataObject(dataIn);
        this.secondNodePos = new Vector3iDataObject(dataIn);
        this.secondNodeOffset = new TransformDataObject(dataIn);
        this.properties = new RoadSegmentPropertiesDataObject(dataIn);
    }

    /**
     * For legacy data, the offset's x, y and z are narrowed to float, the legacy yaw is passed as
     * the fifth Transform argument, and the fourth and sixth arguments are 0.
     */
    public Transform getSecondNodeOffset() {
        return (this.secondNodeLegacy != null) ? new Transform(
                (float)this.secondNodeLegacy.offset.x,
                (float)this.secondNodeLegacy.offset.y,
                (float)this.secondNodeLegacy.offset.z,
                0,
                this.secondNodeLegacy.getYaw(),
                0
        ) : this.secondNodeOffset.toTransform();
    }

    public Vector3i getSecondNodePos() {
        return (this.secondNodeLegacy != null) ? this.secondNodeLegacy.position.toVector3i() :
                this.secondNodePos.toVector3i();
    }

    /**
     * Unlike the second-node getters, this has no legacy fallback, so firstNodeOffset must be set
     * before it is called.
     */
    public Transform getFirstNodeOffset() {
        return this.firstNodeOffset.toTransform();
    }

    public Vector3i getFirstNodePos() {
        return this.firstNodePos.toVector3i();
    }

    /**
     * When properties were never loaded, this builds them from the legacy fields with capacity -1
     * and dynamic spawning enabled. The result is stored in this.properties, so later calls reuse
     * it instead of rebuilding it. The int laneWidth is widened into the double field here and
     * truncated back to int in RoadSegmentPropertiesDataObject.toRoadSegmentProperties.
     */
    public RoadSegmentProperties toRoadSegmentProperties() {
        if (this.properties == null) {
            this.properties = new RoadSegmentPropertiesDataObject();
            this.properties.capacity = -1;
            this.properties.canSpawnVehiclesDynamically = true;
            this.properties.algorithmXZ = this.algorithmXZ;
            this.properties.algorithmY = this.algorithmY;
            if (this.roadType != null && this.roadType.length == 2) {
                this.properties.roadTypePack = this.roadType[0];
                this.properties.roadTypeId = this.roadType[1];
            }
            this.properties.laneWidth = this.laneWidth;
            this.properties.numberLanes = this.numberLanes;
            this.properties.originLane = this.originLane;
            this.properties.targetLane = this.targetLane;
        }
        RoadSegmentProperties properties = this.properties.toRoadSegmentProperties();
        // The else pairs with the inner if, so it is tested only when segmentTypeLegacy is
        // non-null and not "keep clear all". The capacity set here overrides the value built
        // above, for example -1 becomes 0.
        if (this.segmentTypeLegacy != null)
            if (this.segmentTypeLegacy.equals("keep clear all"))
                properties.setCapacity(0);
            else if (this.segmentTypeLegacy.equals("keep clear but one"))
                properties.setCapacity(1);
        return properties;
    }
}
