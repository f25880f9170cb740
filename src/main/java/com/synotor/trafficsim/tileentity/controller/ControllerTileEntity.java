/*
 * A block entity for a controller with pressable switches: pressing one on the server advances
 * that switch's state, restarts the program the new state names and signals a block update. Each
 * switch has at most one running program interpreter, kept in a map by switch id, and tick
 * advances each one until it terminates. The controller's own data lives in a WrapperController,
 * created lazily and saved and loaded as a "data" compound. Current switch states come from a
 * connected traffic light controller when one is found, otherwise from the wrapper itself.
 * Inspection and runtime-id lookups expose the running interpreters.
 */
package com.synotor.trafficsim.tileentity.controller;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.inspection.Inspectable;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.simulation.inspection.InspectionSubject;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperControllerDataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ControllerTileEntity extends WrapperTileEntity implements Inspectable, ProgramProvider {

    /**
     * Created lazily by getOrCreateController and replaced wholesale on load or through
     * setController.
     */
    private WrapperController controller;
    /**
     * The result of the last lookup, passed back into the next search and then overwritten with
     * its result.
     */
    private TrafficLightController connectedController;
    /**
     * Keyed by switch id; restartProgram cancels any existing entry before adding one, so a switch
     * never has two.
     */
    private Map<String, ProgramInterpreter> programInterpreters = new HashMap<>();

    public ControllerTileEntity() {
        super(null);
    }

    @Override
    public void tick() {
        // Tick all program interpreters and drop the terminated ones
        for (String switchId : new HashSet<>(programInterpreters.keySet())) {
            ProgramInterpreter interpreter = programInterpreters.get(switchId);
            interpreter.tick();
            if (interpreter.isTerminated()) {
                programInterpreters.remove(switchId);
            }
        }
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // Pushes the currently effective state, which may be the connected controller's, into the
        // wrapper before serializing, so the update data carries it.
        getOrCreateController().setState(getOrCreateState());
        writeToSaveNBT(nbt);
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        loadFromSaveNBT(nbt);
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbt) {
        super.writeToSaveNBT(nbt);
        nbt.put("data", new WrapperControllerDataObject(getOrCreateController()).createNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        super.loadFromSaveNBT(nbt);
        // Replaces the whole wrapper with the one decoded from the compound that writeToSaveNBT
        // stores.
        WrapperControllerDataObject controllerDataObject = new WrapperControllerDataObject(nbt.getCompound("data"));
        controller = controllerDataObject.toTLCControllable();
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();
        // Without a controller type the box reaches 1 block each way; a type whose farthest switch
        // reaches 1.5 gives a 3x3x3 box centered on the block.
        double greatestExtend = getOrCreateController().getControllerType() != null
                ? getOrCreateController().getControllerType().greatestSwitchExtend() : 1.0D;
        return new AxisAlignedBB(pos.getX() - greatestExtend,
                pos.getY() - greatestExtend, pos.getZ() - greatestExtend,
                pos.getX() + greatestExtend, pos.getY() + greatestExtend,
                pos.getZ() + greatestExtend);
    }

    /**
     * Refreshes connectedController, then prefers that controller's current state for this
     * controllable if it is a ControllerState; otherwise it falls back to the wrapper's state,
     * created with an empty map on first need.
     */
    public ControllerState getOrCreateState() {
        this.connectedController = TrafficSimulation.get(getWorld())
                .findTrafficLightControllerConnectedTo(connectedController, getPosition());
        if (connectedController != null) {
            TLCControllableState state = connectedController
                    .getCurrentState(getOrCreateController().getControllableId());
            if (state instanceof ControllerState) {
                return (ControllerState) state;
            }
        }

        if (getOrCreateController().getState() == null) {
            this.getOrCreateController().setState(new ControllerState(new HashMap<>()));
        }

        return getOrCreateController().getState();
    }

    /**
     * Re-syncs the wrapper's position on every call, so it matches the block even after a load.
     */
    public WrapperController getOrCreateController() {
        if (controller == null) {
            this.controller = new WrapperController(getPosition(), null);
        }
        this.controller.setPosition(getPosition());
        return controller;
    }

    /**
     * Advances the switch first so that restartProgram reads the new state's program; clients
     * return early, so only the server changes state and starts programs.
     */
    public void onSwitchPressed(String switchId) {
        BlockPos pos = getPosition();
        WrapperWorld world = getWorld();
        if (world.isClientSide) {
            return;
        }

        setNextSwitchStateAndUpdate(switchId);
        restartProgram(switchId);

        world.sendBlockUpdated(pos, world.getBlockState(pos), world.getBlockState(pos), 2);
    }

    private void restartProgram(String switchId) {
        if (getWorld().isClientSide) {
            return;
        }

        // Cancels whatever was still running for this switch before a new program may start.
        ProgramInterpreter programInterpreter = programInterpreters.get(switchId);
        if (programInterpreter != null) {
            programInterpreter.terminate(ProgramExitCode.CANCELLATION);
            programInterpreters.remove(switchId);
        }

        // Resolves the state object for the switch's current state id; a missing state or an empty
        // program id leaves the switch with no program.
        ControllerSwitchState switchState = getOrCreateController().getSwitchState(
                switchId, getOrCreateState().getSwitchStates().get(switchId));
        if (switchState == null || switchState.getProgramId().isEmpty()) {
            return;
        }

        // Programs are looked up by id in the global data; an unknown id also ends here without
        // starting anything.
        Program programToRun = GlobalSimulationData
                .getEntry(null, GlobalDataType.PROGRAM, switchState.getProgramId());
        if (programToRun == null) {
            return;
        }

        programInterpreter = new ProgramInterpreter(programToRun,
                new ContextProvider(TrafficSimulation.get(getWorld())));
        // Started here and then advanced by tick until it reports termination.
        programInterpreter.run();
        programInterpreters.put(switchId, programInterpreter);
    }

    private void setNextSwitchStateAndUpdate(String switchId) {
        this.connectedController = TrafficSimulation.get(getWorld())
                .findTrafficLightControllerConnectedTo(connectedController, getPosition());
        // Gives the connected controller, if any, a current-state entry for this controllable,
        // passing the state getOrCreateState returns.
        if (connectedController != null) {
            connectedController.getOrCreateCurrentState(getOrCreateController()
                    .getControllableId(), getOrCreateState());
        }

        // The wrapper decides the next state from the current id; a null result removes the
        // switch's entry instead of storing an id.
        ControllerSwitchState nextState = getOrCreateController()
                .getNextSwitchState(switchId, this.getOrCreateState().getSwitchStates().get(switchId));
        if (nextState != null) {
            this.getOrCreateState().getSwitchStates().put(switchId, nextState.getId());
        } else {
            this.getOrCreateState().getSwitchStates().remove(switchId);
        }
        // Marks the block entity as changed so the new switch state is saved.
        this.setChanged();
    }

    public void setController(WrapperController controller) {
        this.controller = controller;
    }

    @Override
    public boolean shouldStopInspecting(InspectionHandler inspectionHandler) {
        // 2500 is 50 squared, so inspection stops once the player is more than 50 blocks away.
        return getPosition().distSqr(inspectionHandler.getPlayer().blockPosition()) > 2500D;
    }

    @Override
    public Inspection createInspection(InspectionHandler inspectionHandler) {
        Inspection inspection = new Inspection(new InspectionSubject(getPosition()));

        if (getOrCreateController().getControllerType() != null) {
            // Only switches defined by the controller type are listed, and only those with a
            // running interpreter get an entry.
            for (Display switc : getOrCreateController().getControllerType().getSwitches()) {
                if (!programInterpreters.containsKey(switc.getIdentifier())) {
                    continue;
                }

                inspection.putEntry(new InspectionEntry(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS,
                        "Program:" + programInterpreters.get(switc.getIdentifier()).getRuntimeId()));
            }
        }

        return inspection;
    }

    @Override
    public ProgramInterpreter getProgramInterpreter(int runtimeId) {
        // Linear search over the running interpreters; returns null when none has the given
        // runtime id.
        for (ProgramInterpreter pi : programInterpreters.values()) {
            if (pi.getRuntimeId() == runtimeId) {
                return pi;
            }
        }

        return null;
    }

    @Override
    public String getName() {
        return "controller";
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
