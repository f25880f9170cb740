/*
 * Pairs one controllable's saved state with the key that identifies the controllable, both for
 * JSON through the annotations and for a DataCoder stream. Older JSON that carries only a position
 * can still be used, because createControllableId derives a key from the position when
 * controllableId is absent. encode always writes that derived key, so decode always sets
 * controllableId.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class TLCControllableStatePairDataObject implements TSDataObject {

    /**
     * Legacy field read from JSON; createControllableId uses it only when controllableId is null.
     */
    @JsonValue(name = "position")
    public Vector3iDataObject controllablePosLegacy;

    @JsonValue(name = "controllable_id")
    public String controllableId;

    @JsonValue(name = "state")
    public TLCControllableStateDataObject controllableState;

    public TLCControllableStatePairDataObject() { }

    public TLCControllableStatePairDataObject(TLCControllableState state, String controllableId) {
        this.controllableId = controllableId;
        this.controllableState = new TLCControllableStateDataObject(state);
    }

    public TLCControllableStatePairDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The stream carries only the id string and the state, so the legacy position is never
        // written.
        dataOut.writeUTF(createControllableId());
        this.controllableState.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.controllableId = dataIn.readUTF();
        this.controllableState = new TLCControllableStateDataObject(dataIn);
    }

    /**
     * For example, a legacy position of (10, 64, -3) with no controllableId gives the key
     * "10,64,-3".
     */
    public String createControllableId() {
        if(this.controllableId != null) {
            return this.controllableId;
        } else {
            Vector3i v = this.controllablePosLegacy.toVector3i();
            return v.getX() + "," + v.getY() + "," + v.getZ();
        }
    }
}
