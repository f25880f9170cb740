/*
 * A block entity that shows one or more canvases and can run a program that drives them. Nothing
 * happens in a tick while the block is powered; on the client a tick only advances each canvas's
 * animation, while on the server it keeps an interpreter in step with the display's program id and
 * then collects which canvases changed. Changed canvas ids gather in displaysToUpdate, which can
 * also be replaced through setDisplaysShouldUpdateToClient, and are sent to nearby players in one
 * packet, after which the set is cleared. Display data lives in a lazily created WrapperDisplay
 * saved as a "data" compound.
 */
package com.synotor.trafficsim.tileentity.display;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateDisplayProvider;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayProvider;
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
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DisplayDataObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DisplayTileEntity extends WrapperTileEntity implements Inspectable, DisplayProvider, ProgramProvider {

    private WrapperDisplay wrapperDisplay;
    /**
     * At most one interpreter; null while no program runs.
     */
    private ProgramInterpreter programInterpreter;
    /**
     * Ids of canvases whose changes still have to reach clients; emptied after each send.
     */
    private Set<String> displaysToUpdate = new HashSet<>();

    public DisplayTileEntity() {
        super(null);
    }

    @Override
    public void tick() {
        // A powered block pauses everything, including client animation and the program.
        if (getBlockState().isPowered()) {
            return;
        }

        WrapperDisplay display = getOrCreateDisplay();
        if (getWorld().isClientSide) {
            for (TSCanvas canvas : display.getCanvasMap().values()) {
                canvas.getAnimationPlayer().tick();
            }
            return;
        }

        // The program id is resolved again every tick: if it no longer resolves, the running
        // interpreter is cancelled, and if it resolves while none runs, a new one starts; a
        // running interpreter keeps its program even if the id changes to another valid one.
        Program programToRun = GlobalSimulationData
                .getEntry(null, GlobalDataType.PROGRAM, display.getProgramId());
        if (programInterpreter != null) {
            if (programToRun != null) {
                programInterpreter.tick();
            } else {
                stopRunningProgram();
            }
        } else if (programToRun != null && getWorld() != null) {
            // The context carries this block as display provider so the program can reach its
            // canvases.
            this.programInterpreter = new ProgramInterpreter(programToRun,
                    new ContextProvider(TrafficSimulation.get(getWorld())).setDisplayProvider(this));
            programInterpreter.run();
        }

        // Only string-code changes set this, which also marks the block for saving; animation-only
        // changes are sent but not saved.
        boolean updateTileEntity = false;
        ContextProvider context = getContextProvider();

        for (String displayId : display.getCanvasMap().keySet()) {
            TSCanvas canvas = display.getCanvasMap().get(displayId);
            // Animation updates only mark the canvas for sending.
            if (canvas.retrieveAnimUpdateStatus()) {
                displaysToUpdate.add(displayId);
            }

            // Canvases whose string-code update returns false add nothing further here.
            if (!canvas.updateStringCodes(context)) {
                continue;
            }

            updateTileEntity = true;
            displaysToUpdate.add(displayId);
        }

        if (updateTileEntity || !displaysToUpdate.isEmpty()) {
            sendDisplayUpdate();
            if (updateTileEntity) {
                this.setChanged();
            }
        }
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        writeToSaveNBT(nbt);
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        loadFromSaveNBT(nbt);
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbt) {
        super.writeToSaveNBT(nbt);
        nbt.put("data", new DisplayDataObject(getOrCreateDisplay()).createNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        super.loadFromSaveNBT(nbt);
        DisplayDataObject displayDataObject = new DisplayDataObject();
        displayDataObject.readFromNBT(nbt.getCompound("data"));
        // The decoded wrapper is placed at this block's position.
        setWrapperDisplay(displayDataObject.toWrapperDisplay(getPosition()));
    }

    /**
     * Returns a fresh context on each call, without the display provider that tick sets.
     */
    public ContextProvider getContextProvider() {
        return new ContextProvider(TrafficSimulation.get(getWorld()));
    }

    @Override
    public Map<String, TSCanvas> getCanvasMap() {
        return getOrCreateDisplay().getCanvasMap();
    }

    @Override
    public void setCanvasMap(Map<String, TSCanvas> canvasMap) {
        getOrCreateDisplay().setCanvasMap(canvasMap);
    }

    /**
     * After this, tick starts a new interpreter on its next pass if the program id still resolves.
     */
    public void stopRunningProgram() {
        if (programInterpreter != null) {
            programInterpreter.terminate(ProgramExitCode.CANCELLATION);
            this.programInterpreter = null;
        }
    }

    private void sendDisplayUpdate() {
        BlockPos pos = getPosition();
        // Sends the whole canvas map along with the ids to update, using a 200-block range in x
        // and z around the block, then empties the set.
        TSNetwork.sendToAllAround2d(
                new PacketUpdateDisplayProvider(getOrCreateDisplay().getCanvasMap(), pos, displaysToUpdate),
                getWorld(), pos.getX(), pos.getZ(), 200D);
        displaysToUpdate.clear();
    }

    /**
     * Re-syncs the wrapper's position on every call, so it matches the block even after a load.
     */
    public WrapperDisplay getOrCreateDisplay() {
        if (this.wrapperDisplay == null) {
            this.wrapperDisplay = new WrapperDisplay(getPosition());
        }
        this.wrapperDisplay.setPosition(getPosition());
        return wrapperDisplay;
    }

    public void setWrapperDisplay(WrapperDisplay wrapperDisplay) {
        this.wrapperDisplay = wrapperDisplay;
    }

    @Override
    public boolean shouldStopInspecting(InspectionHandler inspectionHandler) {
        // 2500 is 50 squared, so inspection stops once the player is more than 50 blocks away.
        return getPosition().distSqr(inspectionHandler.getPlayer().blockPosition()) > 2500D;
    }

    @Override
    public Inspection createInspection(InspectionHandler inspectionHandler) {
        Inspection inspection = new Inspection(new InspectionSubject(getPosition()));

        if (this.programInterpreter != null) {
            inspection.putEntry(new InspectionEntry(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS,
                    "Program:" + programInterpreter.getRuntimeId()));
        }

        return inspection;
    }

    @Override
    public ProgramInterpreter getProgramInterpreter(int runtimeId) {
        // Only the single running interpreter can match; otherwise null.
        if (programInterpreter != null && programInterpreter.getRuntimeId() == runtimeId) {
            return programInterpreter;
        }
        return null;
    }

    @Override
    public void setDisplaysShouldUpdateToClient(Set<String> affectedDisplays) {
        // Replaces the pending set with the given one rather than merging into it.
        this.displaysToUpdate = affectedDisplays;
    }

    @Override
    public String getName() {
        return "display";
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
