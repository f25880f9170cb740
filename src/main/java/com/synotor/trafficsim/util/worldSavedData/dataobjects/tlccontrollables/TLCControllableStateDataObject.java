/*
 * Holds the saved form of one controllable's state as a tagged record, where id picks which of the
 * other fields carry meaning: bulb sequences and an optional overwrite response for a traffic
 * light, an open flag for a crossing gate, switch-id-to-state strings for a controller, and a
 * playing flag for a speaker. The constructor copies a live state in, and toTLCControllableState
 * builds a live state back out. In between, the data travels either through encode/decode on a
 * DataCoder stream or through createNBT/readFromNBT as a compound tag. All of these paths branch
 * on id the same way, so a new controllable kind needs a branch in each of them.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.CrossingGateState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.SpeakerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DisplayPowerSequenceDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLCControllableStateDataObject implements TSDataObject, NBTDataObject {

    /**
     * Determines which controllable this is from.
     * 0: Traffic light
     * 1: Crossing gate
     * 2: Speaker
     * 3: Controller
     */
    public int id;

    /**
     * Used only when id is the traffic-light id. Bulb order is kept, so index i here becomes index
     * i of the array built in toTLCControllableState.
     */
    public List<DisplayPowerSequenceDataObject> bulbStates = new ArrayList<>();
    /**
     * Used only for traffic lights, and may be null. A null value is stored as a false presence
     * flag in the stream, or as a missing key in NBT, and is read back as null.
     */
    public BulbResponse overwriteResponse;
    /**
     * Used only when id is the crossing-gate id.
     */
    public boolean open;
    /**
     * Used only for controllers; it maps a switch id to a state string. The NBT form stores each
     * entry as its own compound holding switch_id and state.
     */
    public Map<String, String> switchStates = new HashMap<>();
    /**
     * Used only when id is the speaker id.
     */
    public boolean playing;

    public TLCControllableStateDataObject() {}

    /**
     * Casts state to the subclass that matches its id and copies only that subclass's fields. An
     * id with no branch leaves only id set, so such an object encodes just its id and
     * toTLCControllableState returns null for it.
     */
    public TLCControllableStateDataObject(TLCControllableState state) {
        this.id = state.getId();
        if(state.getId() == TLCControllableState.ID_TRAFFIC_LIGHT) {
            // traffic light
            TrafficLightState trafficLightState = (TrafficLightState) state;
            // Copies bulbs by index through the size and get accessors, which keeps their order.
            for(int i = 0; i < trafficLightState.getBulbStatesSize(); i++)
                this.bulbStates.add(new DisplayPowerSequenceDataObject(trafficLightState.getBulbState(i)));
            this.overwriteResponse = trafficLightState.getOverwriteResponse();
        } else if(state.getId() == TLCControllableState.ID_CROSSING_GATE) {
            // crossing gate
            CrossingGateState crossingGateState = (CrossingGateState) state;
            this.open = crossingGateState.isOpen();
        } else if(state.getId() == TLCControllableState.ID_CONTROLLER) {
            // controller
            ControllerState controllerState = (ControllerState) state;
            this.switchStates = controllerState.getSwitchStates();
        } else if(state.getId() == TLCControllableState.ID_SPEAKER) {
            // speaker
            SpeakerState speakerState = (SpeakerState) state;
            this.playing = speakerState.isPlaying();
        }
    }

    /**
     * Fills a new object from a stream written by encode.
     */
    public TLCControllableStateDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public TLCControllableStateDataObject(WrapperCompountNBT nbt) { readFromNBT(nbt); }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The id goes first because decode reads it first to decide which fields follow.
        dataOut.writeInt(id);
        if(this.id == TLCControllableState.ID_TRAFFIC_LIGHT) {
            // A presence flag comes before the response id, so a null overwrite response costs
            // only one boolean; decode reads the int only when the flag is true.
            dataOut.writeBoolean(this.overwriteResponse != null);
            if(this.overwriteResponse != null)
                dataOut.writeInt(this.overwriteResponse.getId());
            // Writes a count prefix so decode knows how many bulb objects to read before the
            // stream moves on.
            dataOut.writeInt(this.bulbStates.size());
            for(DisplayPowerSequenceDataObject dO : bulbStates) {
                dO.encode(dataOut);
            }
        } else if(this.id == TLCControllableState.ID_CROSSING_GATE) {
            dataOut.writeBoolean(this.open);
        } else if(this.id == TLCControllableState.ID_CONTROLLER) {
            // Writes the entry count, then the key and value for each entry in map iteration
            // order. decode rebuilds the map by putting each pair, so the iteration order changes
            // only the bytes, not the resulting map.
            dataOut.writeInt(this.switchStates.size());
            for(String key : this.switchStates.keySet()) {
                dataOut.writeUTF(key);
                dataOut.writeUTF(this.switchStates.get(key));
            }
        } else if(this.id == TLCControllableState.ID_SPEAKER) {
            dataOut.writeBoolean(this.playing);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // Fields must be read in exactly the order encode wrote them. The stream has no field
        // names, so one mismatch shifts every later read.
        id = dataIn.readInt();
        if(id == TLCControllableState.ID_TRAFFIC_LIGHT) {
            if(dataIn.readBoolean())
                this.overwriteResponse = BulbResponse.byId(dataIn.readInt());
            // For example, a count of 3 yields three DisplayPowerSequenceDataObjects, each reading
            // its own bytes from the stream in turn.
            int bulbStatesSize = dataIn.readInt();
            for(int i = 0; i < bulbStatesSize; i++)
                this.bulbStates.add(new DisplayPowerSequenceDataObject(dataIn));
        } else if(id == TLCControllableState.ID_CROSSING_GATE) {
            this.open = dataIn.readBoolean();
        } else if(id == TLCControllableState.ID_CONTROLLER) {
            int switchStatesSize = dataIn.readInt();
            for(int i = 0; i < switchStatesSize; i++) {
                String key = dataIn.readUTF();
                String value = dataIn.readUTF();
                this.switchStates.put(key, value);
            }
        } else if(id == TLCControllableState.ID_SPEAKER) {
            this.playing = dataIn.readBoolean();
        }
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        // Unlike the stream form, NBT marks a present overwrite response by the presence of the
        // overwrite_response key rather than by a flag.
        nbt.putInt("id", this.id);
        if(this.id == TLCControllableState.ID_TRAFFIC_LIGHT) {
            WrapperListNBT bulbStatesNBT = new WrapperListNBT();
            for(DisplayPowerSequenceDataObject dO : this.bulbStates)
                bulbStatesNBT.add(dO.createNBT());
            nbt.put("bulb_states", bulbStatesNBT);
            if(this.overwriteResponse != null)
                nbt.putInt("overwrite_response", this.overwriteResponse.getId());
        } else if(this.id == TLCControllableState.ID_CROSSING_GATE) {
            nbt.putBoolean("open", this.open);
        } else if(this.id == TLCControllableState.ID_CONTROLLER) {
            // Each map entry becomes a small compound with switch_id and state keys, because the
            // list holds compounds.
            WrapperListNBT switchStatesNBT = new WrapperListNBT();
            for(String key : this.switchStates.keySet()) {
                WrapperCompountNBT pairNBT = new WrapperCompountNBT();
                pairNBT.putString("switch_id", key);
                pairNBT.putString("state", this.switchStates.get(key));
                switchStatesNBT.add(pairNBT);
            }
            nbt.put("switch_states", switchStatesNBT);
        } else if(this.id == TLCControllableState.ID_SPEAKER) {
            nbt.putBoolean("playing", this.playing);
        }
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.id = nbt.getInt("id");
        if(this.id == TLCControllableState.ID_TRAFFIC_LIGHT) {
            WrapperListNBT bulbStatesNBT = nbt.getList("bulb_states");
            for(int i = 0; i < bulbStatesNBT.size(); i++)
                this.bulbStates.add(new DisplayPowerSequenceDataObject(bulbStatesNBT.getCompound(i)));
            // The key is checked first because createNBT leaves it out for a null response;
            // without the check, the missing key would still be passed to BulbResponse.byId.
            if(nbt.contains("overwrite_response"))
                this.overwriteResponse = BulbResponse.byId(nbt.getInt("overwrite_response"));
        } else if(this.id == TLCControllableState.ID_CROSSING_GATE) {
            this.open = nbt.getBoolean("open");
        } else if(this.id == TLCControllableState.ID_CONTROLLER) {
            WrapperListNBT switchStatesNBT = nbt.getList("switch_states");
            for(int i = 0; i < switchStatesNBT.size(); i++) {
                WrapperCompountNBT pairNBT = switchStatesNBT.getCompound(i);
                String switchId = pairNBT.getString("switch_id");
                String state = pairNBT.getString("state");
                this.switchStates.put(switchId, state);
            }
        } else if(this.id == TLCControllableState.ID_SPEAKER) {
            this.playing = nbt.getBoolean("playing");
        }
    }

    /**
     * Rebuilds the live state for id. Bulb objects are converted in order into an array for
     * TrafficLightState. Any id without a branch returns null, so callers must handle a null
     * result.
     */
    public TLCControllableState toTLCControllableState() {
        if(this.id == TLCControllableState.ID_TRAFFIC_LIGHT) {
            // traffic light
            DisplayPowerSequence[] array = new DisplayPowerSequence[this.bulbStates.size()];
            for(int i = 0; i < this.bulbStates.size(); i++) {
                array[i] = this.bulbStates.get(i).toDisplayPowerSequence();
            }
            return new TrafficLightState(array, this.overwriteResponse);
        } else if(this.id == TLCControllableState.ID_CROSSING_GATE) {
            // crossing gate
            return new CrossingGateState(this.open);
        } else if(this.id == TLCControllableState.ID_CONTROLLER) {
            // controller
            return new ControllerState(this.switchStates);
        } else if(this.id == TLCControllableState.ID_SPEAKER) {
            // speaker
            return new SpeakerState(this.playing);
        } else {
            return null;
        }
    }
}
