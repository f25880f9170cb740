/*
 * Stores one traffic light controller box for saving: as JSON through the annotated fields, as a
 * DataCoder stream, and as a file placed by its block position. The constructor copies a live
 * TrafficLightController, and toTrafficLightController rebuilds one. applyProgramInterpreter must
 * then be called with that rebuilt controller, because restoring the interpreter needs the
 * controller's program to run and its context. The block position is derived from position on
 * first use and then cached. It alone defines the identifier, file name, folder, equals and
 * hashCode.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramInterpreterDataObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@JsonIgnoreUnknownValues
public class TrafficLightControllerDataObject implements TSDataFileObject {

    // These values must be set
    @JsonValue(name = "position")
    public Vector3iDataObject position;

    /**
     * Positions of the connected controllables. toTrafficLightController and getAllConnections
     * both turn them back into BlockPos values.
     */
    @JsonValue(name = "controllables")
    public List<Vector3iDataObject> controllables = new ArrayList<>();
    /**
     * The last known state of each controllable. When loaded, these become a map keyed by
     * controllable id.
     */
    @JsonValue(name = "current_controllable_states")
    public List<TLCControllableStatePairDataObject> currentControllableStates = new ArrayList<>();

    // The rest can be defaulted when loading
    @JsonValue(name = "cycle_id")
    public String cycleId;
    @JsonValue(name = "power")
    public int power;
    @JsonValue(name = "program_id")
    public String programId;
    @JsonValue(name = "custom_program")
    public ProgramDataObject customProgram;
    @JsonValue(name = "use_custom_program")
    public boolean useCustomProgram;
    /**
     * Restored separately by applyProgramInterpreter, not inside toTrafficLightController.
     */
    @JsonValue(name = "interpreter")
    public ProgramInterpreterDataObject interpreter;


    /**
     * Cache for blockPos(). It has no JSON annotation, so it is not saved, and it is filled lazily
     * from position.
     */
    private BlockPos blockPos;

    public TrafficLightControllerDataObject() { }

    public TrafficLightControllerDataObject(TrafficLightController controller) {
        this.position = new Vector3iDataObject(controller);

        this.cycleId = controller.getCycleId();

        this.power = controller.getPower();

        this.programId = controller.getProgramId();

        if(controller.getCustomProgram() != null)
            this.customProgram = new ProgramDataObject(controller.getCustomProgram());

        this.useCustomProgram = controller.isUseCustomProgram();

        for(BlockPos pos : controller.getControllables()) {
            this.controllables.add(new Vector3iDataObject(pos));
        }

        // Replaces the list created by the field initializer with the list the controller returns.
        this.currentControllableStates = controller.currentControllableStatesAsDataObjects();

        if(controller.getProgramInterpreter() != null)
            this.interpreter = new ProgramInterpreterDataObject(controller.getProgramInterpreter());
    }

    public TrafficLightControllerDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public String getIdentifier() { return "TLCB_" + blockPos().asLong(); }

    @Override
    public String getFolderName() {
        // The path is the control-box folder followed by a subfolder that
        // TSSaveData.getSaveChunkFolderName builds from the X and Z coordinates.
        return TSSaveData.TRAFFIC_LIGHT_CONTROL_BOX_FOLDER.getFirst() + File.separator + TSSaveData.getSaveChunkFolderName(blockPos().getX(), blockPos().getZ());
    }

    @Override
    public String getFileName() {
        return "" + blockPos().asLong();
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // This order must match decode: position, cycle id, power, program id, an optional custom
        // program behind a presence flag, the custom-program switch, then the counted state pairs
        // and the counted controllable positions.
        this.position.encode(dataOut);
        dataOut.writeUTF(this.cycleId);
        dataOut.writeInt(this.power);
        dataOut.writeUTF(this.programId);
        dataOut.writeBoolean(this.customProgram != null);
        if(this.customProgram != null)
            this.customProgram.encode(dataOut);
        dataOut.writeBoolean(this.useCustomProgram);
        dataOut.writeInt(this.currentControllableStates.size());
        for(TLCControllableStatePairDataObject dO : this.currentControllableStates) {
            dO.encode(dataOut);
        }
        dataOut.writeInt(this.controllables.size());
        for(Vector3iDataObject dO : this.controllables) {
            dO.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.position = new Vector3iDataObject(dataIn);
        this.cycleId = dataIn.readUTF();
        this.power = dataIn.readInt();
        this.programId = dataIn.readUTF();
        // Reads the custom program only when encode wrote true for its presence.
        if(dataIn.readBoolean())
            this.customProgram = new ProgramDataObject(dataIn);
        this.useCustomProgram = dataIn.readBoolean();
        int currentStatesSize = dataIn.readInt();
        for(int i = 0; i < currentStatesSize; i++) {
            this.currentControllableStates.add(new TLCControllableStatePairDataObject(dataIn));
        }
        int controllablesSize = dataIn.readInt();
        for(int i = 0; i < controllablesSize; i++) {
            this.controllables.add(new Vector3iDataObject(dataIn));
        }
    }

    @Override
    public boolean isSavedInDimension() { return TSSaveData.TRAFFIC_LIGHT_CONTROL_BOX_FOLDER.getSecond(); }

    /**
     * Computed once from position and then cached. Later changes to position are therefore not
     * reflected here, or in the identifier, file name or equality.
     */
    public BlockPos blockPos() {
        if(blockPos != null)
            return blockPos;
        this.blockPos = new BlockPos(position.toVector3i());
        return blockPos;
    }

    public TrafficLightController toTrafficLightController(@Nullable WrapperWorld world) {
        // world may be null, and it is passed on unchanged to the controller.
        TrafficLightController controller = new TrafficLightController(world, blockPos());

        // Skips null cycle and program ids so that those setters are never called with null.
        if(this.cycleId != null)
            controller.setCycleId(cycleId);
        controller.setPower(this.power);
        if(this.programId != null)
            controller.setProgramId(this.programId);
        // Unlike the ids, the custom program is always set, so a missing one sets it to null.
        controller.setCustomProgram(this.customProgram != null ? this.customProgram.toProgram() : null);
        controller.setUseCustomProgram(this.useCustomProgram);

        for(Vector3iDataObject dO : this.controllables) {
            controller.addControllable(new BlockPos(dO.toVector3i()));
        }

        // Builds the id-to-state map. createControllableId covers entries saved with only a legacy
        // position, and a later pair with the same id replaces an earlier one.
        Map<String, TLCControllableState> currentStateMap = new HashMap<>();
        for(TLCControllableStatePairDataObject dO : this.currentControllableStates) {
            currentStateMap.put(dO.createControllableId(), dO.controllableState.toTLCControllableState());
        }

        controller.setCurrentControllableStates(currentStateMap);

        return controller;
    }

    public void applyProgramInterpreter(TrafficLightController controller) {
        // Does nothing when no interpreter was saved or when the controller has no program to run.
        // The controller must therefore already have its program settings, as
        // toTrafficLightController applies them.
        if(this.interpreter != null && controller.getProgramToRun() != null) {
            ProgramInterpreter programInterpreter = this.interpreter.toProgramInterpreter(controller.getProgramToRun(), controller.createContext());
            controller.setProgramInterpreter(programInterpreter);
        }
    }

    /**
     * Returns a new list built from the stored positions, so adding to or removing from it does
     * not change this object.
     */
    public List<BlockPos> getAllConnections() {
        List<BlockPos> connectedPositions = new ArrayList<>();
        for(Vector3iDataObject dO : this.controllables)
            connectedPositions.add(new BlockPos(dO.toVector3i()));
        return connectedPositions;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)return true;
        if(obj == null || !(obj instanceof TrafficLightControllerDataObject)) {
            return false;
        }
        // Two objects are equal when their cached block positions are equal; every other field is
        // ignored, which matches hashCode.
        return this.blockPos().equals(((TrafficLightControllerDataObject) obj).blockPos());
    }

    @Override
    public int hashCode() {
        return this.blockPos().hashCode();
    }
}
