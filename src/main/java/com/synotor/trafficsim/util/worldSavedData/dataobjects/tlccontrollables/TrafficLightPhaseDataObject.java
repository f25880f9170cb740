/*
 * Captures a traffic light phase, made of its id, title and one state per controllable id. It can
 * be written to JSON or a binary stream and rebuilt into a TrafficLightPhase by
 * toTrafficLightPhase.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class TrafficLightPhaseDataObject implements TSDataObject {

    @JsonValue(name = "id")
    public String id;

    @JsonValue(name = "title")
    public String title;

    @JsonValue(name = "states")
    public List<TLCControllableStatePairDataObject> controllableStates = new ArrayList<>();

    public TrafficLightPhaseDataObject() {}

    public TrafficLightPhaseDataObject(TrafficLightPhase phase) {

        this.id = phase.getId();
        this.title = phase.getTitle();

        // Each controllable id the phase reports becomes one pair, keeping the id next to its
        // state so the phase can be reassembled by id.
        for(final String conId : phase.getControllableIds()) {
            controllableStates.add(new TLCControllableStatePairDataObject(phase.getState(conId), conId));
        }

    }

    public TrafficLightPhaseDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {

        dataOut.writeUTF(id);
        dataOut.writeUTF(title);

        // The count lets decode know how many pairs follow; the order of id, title, count and
        // pairs must match decode.
        dataOut.writeInt(controllableStates.size());
        for(TLCControllableStatePairDataObject dO : controllableStates) {
            dO.encode(dataOut);
        }

    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.id = dataIn.readUTF();
        this.title = dataIn.readUTF();

        int stateSize = dataIn.readInt();

        for(int i = 0; i < stateSize; i++) {
            // Pairs are appended, so an object decoded through the DataCoder constructor starts
            // with an empty list and ends holding exactly the decoded entries.
            controllableStates.add(new TLCControllableStatePairDataObject(dataIn));
        }

    }

    public TrafficLightPhase toTrafficLightPhase() {
        TrafficLightPhase phase = new TrafficLightPhase();

        phase.setId(id);
        phase.setTitle(title);

        for(TLCControllableStatePairDataObject dO : controllableStates) {
            // Each pair is keyed by the id its createControllableId returns, and its stored state
            // is converted back into a live state object.
            phase.putState(dO.createControllableId(), dO.controllableState.toTLCControllableState());
        }

        return phase;
    }
}
