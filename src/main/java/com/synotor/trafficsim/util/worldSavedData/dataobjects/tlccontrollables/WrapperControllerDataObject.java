/*
 * Stores a controller wrapper in two forms: a binary stream through encode and decode, and an NBT
 * compound through createNBT and readFromNBT. toTLCControllable converts it into a
 * WrapperController. Both forms save the controller type only as its pack name and identifier and
 * look the type up again in PackLoader when reading, so controllerType stays null when that pack
 * is not loaded. Offset and state start with defaults, so a compound that lacks them still yields
 * a usable object.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.tileentity.controller.ControllerType;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SMTransformDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WrapperControllerDataObject implements TLCControllableDataObject, NBTDataObject {

    public BlockPos position;
    public String controllableId;
    public ControllerType controllerType;
    /**
     * These defaults remain when readFromNBT finds no offset or state key. The state default is a
     * ControllerState built from an empty map.
     */
    public SMTransformDataObject offset = new SMTransformDataObject();
    public TLCControllableStateDataObject state = new TLCControllableStateDataObject(new ControllerState(new HashMap<>()));
    public List<ControllerSwitchDataObject> switches = new ArrayList<>();

    public WrapperControllerDataObject() {}

    public WrapperControllerDataObject(WrapperController controller) {
        this.position = controller.getPosition();
        this.controllableId = controller.getControllableId();
        this.controllerType = controller.getControllerType();
        offset = new SMTransformDataObject(controller.getOffset());
        state = new TLCControllableStateDataObject(controller.getState());

        // Each switch id, together with its list of possible states, becomes one
        // ControllerSwitchDataObject; toTLCControllable later rebuilds the same id-to-list map
        // from them.
        for(String s : controller.getPossibleSwitchStates().keySet()) switches.add(new ControllerSwitchDataObject(s, controller.getPossibleSwitchStates().get(s)));
    }

    public WrapperControllerDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public WrapperControllerDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeBlockPos(position);
        dataOut.writeUTF(controllableId);

        // The flag tells decode whether a pack name and identifier follow; a controller without a
        // type writes only the false flag.
        dataOut.writeBoolean(controllerType != null);
        if(controllerType != null) {
            dataOut.writeUTF(controllerType.getPack());
            dataOut.writeUTF(controllerType.getIdentifier());
        }

        offset.encode(dataOut);

        state.encode(dataOut);

        dataOut.writeInt(switches.size());
        for(ControllerSwitchDataObject dO : switches) dO.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        position = dataIn.readBlockPos();
        controllableId = dataIn.readUTF();

        if(dataIn.readBoolean()) {
            String packName = dataIn.readUTF();
            String id = dataIn.readUTF();

            // Only the names travel in the stream, so when the pack is missing the type is
            // dropped, and a later encode writes it as absent.
            Pack pack = PackLoader.getPack(packName);
            if(pack != null) {
                controllerType = pack.getController(id);
            }
        }

        offset = new SMTransformDataObject(dataIn);

        state = new TLCControllableStateDataObject(dataIn);

        int switchesSize = dataIn.readInt();
        // Switches are appended, so decoding through the DataCoder constructor ends with exactly
        // the decoded entries.
        for(int i = 0; i < switchesSize; i++) switches.add(new ControllerSwitchDataObject(dataIn));
    }

    @Override
    public WrapperCompountNBT createNBT() {
        final WrapperCompountNBT nbt = new WrapperCompountNBT();

        // Position is stored as one packed long and read back with BlockPos.of. The pack and
        // identifier keys are written only when a type is set.
        nbt.putLong("position", position.asLong());
        nbt.putString("controllable_id", controllableId);

        if(controllerType != null) {
            nbt.putString("pack", controllerType.getPack());
            nbt.putString("identifier", controllerType.getIdentifier());
        }

        nbt.put("offset", offset.createNBT());
        nbt.put("state", state.createNBT());

        WrapperListNBT switchesNBT = new WrapperListNBT();
        for(ControllerSwitchDataObject dO : switches) switchesNBT.add(dO.createNBT());
        nbt.put("switches", switchesNBT);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        position = BlockPos.of(nbt.getLong("position"));

        // controllable_id is optional; when it is absent the field keeps its current value, which
        // is null after the no-argument or NBT constructor.
        if(nbt.contains("controllable_id")) {
            controllableId = nbt.getString("controllable_id");
        }

        // The pack key decides whether a type is looked up, and identifier is read alongside it. A
        // pack that PackLoader cannot find leaves controllerType unchanged.
        if(nbt.contains("pack")) {
            String packName = nbt.getString("pack");
            String id = nbt.getString("identifier");

            Pack pack = PackLoader.getPack(packName);
            if(pack != null) {
                controllerType = pack.getController(id);
            }
        }

        // When the key is absent, offset and state below keep their defaults (identity offset,
        // empty state).
        if(nbt.contains("offset")) {
            offset = new SMTransformDataObject(nbt.getCompound("offset"));
        }

        if(nbt.contains("state")) {
            state = new TLCControllableStateDataObject(nbt.getCompound("state"));
        }

        // Each compound in the switches list becomes one switch entry, appended after any already
        // held.
        WrapperListNBT switchesNBT = nbt.getList("switches");
        for(int i = 0; i < switchesNBT.size(); i++) {
            switches.add(new ControllerSwitchDataObject(switchesNBT.getCompound(i)));
        }

    }

    @Override
    public WrapperController toTLCControllable() {

        Map<String, List<ControllerSwitchState>> possibleSwitches = new HashMap<>();

        for(ControllerSwitchDataObject dO : switches) {
            List<ControllerSwitchState> states = new ArrayList<>();

            for(ControllerSwitchStateDataObject sDO : dO.possibleStates) {
                states.add(sDO.toSwitchState());
            }

            // Switches are keyed by id in a HashMap, so if two entries share a switchId, the later
            // one in the list replaces the earlier one.
            possibleSwitches.put(dO.switchId, states);

        }

        // A null state falls back to an empty ControllerState. A non-null state is cast to
        // ControllerState, so it must have been built from one.
        WrapperController controller = new WrapperController(position, controllableId, controllerType, offset.toTransform(), state != null ? (ControllerState) state.toTLCControllableState() : new ControllerState(new HashMap<>()), possibleSwitches);

        return controller;
    }

}
