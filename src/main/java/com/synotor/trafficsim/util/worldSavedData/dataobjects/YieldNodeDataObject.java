/*
 * Pairs a yield node's position with its yield settings for the stream and JSON forms, and
 * rebuilds a YieldNode from them; this class has no NBT form. encode writes the position before
 * the yield data, and decode reads them back in that order.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class YieldNodeDataObject implements TSDataObject, MutableDataObject {

    @JsonValue(name = "position")
    public Vector3iDataObject position;
    @JsonValue(name = "yield_data")
    public YieldDataDataObject yieldData;

    public YieldNodeDataObject() {
    }

    public YieldNodeDataObject(YieldNode yieldNode) {
        position = new Vector3iDataObject(yieldNode.getPosition());
        yieldData = new YieldDataDataObject(yieldNode.getYieldData());
    }

    public YieldNodeDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    /**
     * Both fields must be set before encoding, because encode calls into each of them; an instance
     * made with the no-argument constructor has them null.
     */
    @Override
    public void encode(DataCoder dataOut) throws IOException {
        position.encode(dataOut);
        yieldData.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        position = new Vector3iDataObject(dataIn);
        yieldData = new YieldDataDataObject(dataIn);
    }

    /**
     * X_Y_Z_INT moves the yield node's position; the yield data stays.
     */
    @Override
    public void mutate(Mutation mutation, Object value) {
        position.mutate(mutation, value);
    }

    /**
     * Builds a new YieldNode on each call from the current position and settings.
     */
    public YieldNode toYieldNode() {
        return new YieldNode(position.toVector3i(), yieldData.toYieldData());
    }
}
