/*
 * Holds an integer range as two plain int fields that can be stored as JSON through the field
 * annotations or written to a binary stream, and turned back into an IntRange. encode writes start
 * and then end, and decode reads them in that same order, so the two methods must be changed
 * together.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.math.IntRange;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class IntRangeDataObject implements TSDataObject {

    @JsonValue(name = "start")
    public int start;

    @JsonValue(name= "end")
    public int end;

    public IntRangeDataObject() {

    }

    public IntRangeDataObject(IntRange range) {
        this.start = range.getStart();
        this.end = range.getEnd();
    }

    /**
     * Fills both fields straight from the stream by reading start and then end.
     */
    public IntRangeDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeInt(start);
        dataOut.writeInt(end);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.start = dataIn.readInt();
        this.end = dataIn.readInt();
    }

    public IntRange toIntRange() {
        return IntRange.from(start, end);
    }

}
