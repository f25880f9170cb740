/*
 * Drives a list of linked block positions (traffic lights, detectors, crossing gates, controllers
 * and speakers) from a program run by a ProgramInterpreter, and keeps the latest state for each
 * controllable id. tick builds the interpreter on demand through restartProgram. restartProgram
 * picks the custom or the global program, clears the cached states and position lookups, pushes
 * block updates, and then runs the program with a context that points back to this controller.
 * Phases come from the traffic light cycle named by cycleId. startPhase copies each phase state
 * into the current-state map, applies it to every position found for that id, and syncs the block
 * to the players tracking it.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.ControllerBlock;
import com.synotor.trafficsim.block.CrossingGateBlock;
import com.synotor.trafficsim.block.SpeakerBlock;
import com.synotor.trafficsim.block.TrafficLightBlock;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketSilentTileEntityUpdate;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableStatePairDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrafficLightController extends BlockPos {
    private int power;
    private String cycleId = "";
    /**
     * Keyed by controllable id; startPhase writes copies of phase states here, and the lit check
     * in sendBlockUpdateIfNecessary reads them back.
     */
    private Map<String, TLCControllableState> currentControllableStates = new HashMap<>();
    /*
        Null represents the beginning of a cycle
     */
    private String currentPhaseId = null;
    private boolean useCustomProgram = true;
    private Program customProgram = null;
    private String programId = "";
    private ProgramInterpreter programInterpreter;

    /**
     * addControllable skips positions that are already present, but setControllables stores
     * whatever list it is given.
     */
    private List<BlockPos> controllables = new ArrayList<>();
    /**
     * Filled lazily by findControllablePos and cleared only in restartProgram; a non-empty entry
     * is returned unchanged until the next restart, even if positions are linked later.
     */
    private Map<String, Set<BlockPos>> controllableIdToPositionsMap = new HashMap<>();

    private WrapperWorld world;

    public TrafficLightController(WrapperWorld world, Vector3i position) {
        super(position.getX(), position.getY(), position.getZ());
        this.world = world;
    }

    /**
     * restartProgram leaves the interpreter null when getProgramToRun finds nothing, so the
     * attempt repeats on every tick until a valid program is set.
     */
    public void tick(){
        if(programInterpreter == null)
            restartProgram();
        if(programInterpreter != null)
            programInterpreter.tick();
    }

    /**
     * Returns false without reapplying anything when phaseId equals the current phase; phaseId
     * must be non-null because equals is called on it.
     */
    public boolean startPhase(String phaseId){
        if(phaseId.equals(currentPhaseId))
            return false;
        currentPhaseId = phaseId;
        TrafficLightCycle cycle = GlobalSimulationData.getEntry(null, GlobalDataType.TRAFFIC_LIGHT_CYCLE, cycleId);
        if(cycle == null)
            return false;
        TrafficLightPhase phase = cycle.getPhase(phaseId);
        if(phase == null)
            return false;
        for(String conId : phase.getControllableIds()){
            TLCControllableState state = phase.getState(conId);
            // A copy is stored so that later edits to the phase's own state object do not change
            // the running state.
            TLCControllableState oldState = currentControllableStates.put(conId, state.copy());
            // chunkLoad is true here so that crossing gates, controllers and speakers are found by
            // reading their blocks, in addition to the traffic lights and detectors held by the
            // simulation.
            for(BlockPos pos : findControllablePos(conId, true)){
                // The map was updated before this call, so the lit check in
                // sendBlockUpdateIfNecessary sees the new state.
                trySetNewState(pos, state);
                sendBlockUpdateIfNecessary(pos);
            }
        }
        return true;
    }

    private void trySetNewState(BlockPos pos, TLCControllableState state){
        // With false, only traffic lights and detectors known to the simulation receive the state;
        // block-backed controllables are skipped.
        TLCControllable controllable = findControllableAt(pos, false);// If this method is
                                // now set to call anywhere other than startPhase, set false to true.
        if(controllable == null)
            return;
        controllable.setState(state);
    }

    /**
     * Does nothing when no player tracks the position. For a traffic light on a TrafficLightBlock,
     * the block's lit flag is compared with what the light should emit for its stored state. On a
     * change, the block is set with flag 4 and its tile entity is sent silently. In every other
     * case, a plain block update with flag 2 is sent.
     */
    public void sendBlockUpdateIfNecessary(BlockPos pos){
        List<WrapperPlayer> playersTrackingPos = world.getBlockPosTrackingPlayersOnServer(pos);
        if(playersTrackingPos.isEmpty())
            return;
        WrapperBlockState blockState = world.getBlockState(pos);
        TLCControllable controllable = findControllableAt(pos, true);
        if(controllable == null)
            return;
        if (controllable instanceof TrafficLight && blockState.getBlock() instanceof TrafficLightBlock) {
            TLCControllableState state = getCurrentState(controllable.getControllableId());
            // When no state is stored for the id yet, for example right after restartProgram
            // clears the map, this check fails and a plain update is sent.
            if(state instanceof TrafficLightState) {
                boolean shouldEmitLight = ((TrafficLight) controllable).shouldEmitLight((TrafficLightState) state);
                if (blockState.isLit() != shouldEmitLight) {
                    world.setBlock(pos, blockState.setLit(shouldEmitLight), 4);
                    setBlockUpdated(playersTrackingPos, pos, blockState, true);
                    return;
                }
            }
        }
        setBlockUpdated(playersTrackingPos, pos, blockState, false);
    }

    /**
     * When silent and a tile entity exists, the update NBT is written once and sent in a packet to
     * each tracking player. When silent but no tile entity exists, this falls back to a normal
     * world block update.
     */
    private void setBlockUpdated(List<WrapperPlayer> players, BlockPos pos, WrapperBlockState newState, boolean silent){
        if(silent) {
            WrapperTileEntity tileEntity = world.getBlockEntity(pos);
            if(tileEntity != null){
                WrapperCompountNBT nbt = new WrapperCompountNBT();
                tileEntity.writeToUpdateNBT(nbt);
                for(WrapperPlayer player : players)
                    TSNetwork.sendTo(new PacketSilentTileEntityUpdate(pos, nbt), player);
                return;
            }
        }
        world.sendBlockUpdated(pos, newState, newState, 2);
    }

    public void sendBlockUpdateIfNecessaryToAll(){
        for(BlockPos pos : controllables)
            sendBlockUpdateIfNecessary(pos);
    }

    public void restartProgram(){
        // The phase and position cache are reset even when no program is found; the states and the
        // interpreter are cleared only when one is found.
        currentPhaseId = null;
        controllableIdToPositionsMap.clear();
        Program programToRun = getProgramToRun();
        if(programToRun == null)
            return;
        // States are cleared before the updates are sent, so every tracked block is resynced as
        // having no stored state before the new program runs.
        currentControllableStates.clear();
        programInterpreter = null;
        sendBlockUpdateIfNecessaryToAll();
        programInterpreter = new ProgramInterpreter(programToRun, createContext());
        programInterpreter.run();
    }

    /**
     * The custom program is used only when useCustomProgram is set and one exists, and the global
     * lookup is used only when useCustomProgram is off and programId is non-empty. For example,
     * useCustomProgram true with no custom program returns null even if programId is set. Any
     * program whose scope TRAFFIC_LIGHT_CONTROLLER does not include is rejected.
     */
    public Program getProgramToRun() {
        Program programToRun = null;
        if(useCustomProgram && customProgram != null)
            programToRun = customProgram;
        else if(!useCustomProgram && !programId.isEmpty())
            programToRun = GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, programId);
        if(programToRun != null && ProgramScope.TRAFFIC_LIGHT_CONTROLLER.includes(programToRun.getScope()))
            return programToRun;
        return null;
    }

    public ProgramInterpreter getProgramInterpreter(){ return programInterpreter; }
    public void setProgramInterpreter(ProgramInterpreter programInterpreter){ this.programInterpreter = programInterpreter; }

    public ContextProvider createContext(){
        // The context is bound to this world's simulation and to this controller.
        return new ContextProvider(TrafficSimulation.get(world)).setTrafficLightController(this);
    }

    public TLCControllableState getCurrentState(String controllableId) {
        return currentControllableStates.get(controllableId);
    }

    /**
     * Returns null when nothing controllable is at pos or when no state is stored for its id.
     */
    public TLCControllableState findCurrentStateAt(BlockPos pos){
        TLCControllable controllable = findControllableAt(pos, true);
        if(controllable == null)
            return null;
        return currentControllableStates.get(controllable.getControllableId());
    }

    /**
     * When the id is absent, backupState itself is stored without a copy, so later changes to that
     * object change the current state.
     */
    public TLCControllableState getOrCreateCurrentState(String controllableId, TLCControllableState backupState){
        return currentControllableStates.computeIfAbsent(controllableId, k -> backupState);
    }

    /*
        DO NOT CALL THIS METHOD FOR LONG PERIODS OF TIME.
        instead, call {@link getOrCreateCurrentState} and set the value.
     */
    public List<TLCControllable> findControllableInstance(){
        // Empty on the client side or without a world; otherwise every linked position is resolved
        // with chunkLoad, so the cost grows with the number of controllables.
        List<TLCControllable> result = new ArrayList<>();
        if(world == null || world.isClientSide)
            return result;
        for(BlockPos pos : controllables){
            TLCControllable controllable = findControllableAt(pos, true);
            if(controllable != null)
                result.add(controllable);
        }
        return result;
    }

    /**
     * Checks in this order: traffic lights in the simulation, then the detector map, and only when
     * chunkLoad is true the block at pos. The casts assume each gate, controller or speaker block
     * holds its matching tile entity type.
     */
    public TLCControllable findControllableAt(BlockPos pos, boolean chunkLoad) {
        TrafficSimulation simulation = TrafficSimulation.get(world);
        TrafficLight tl = simulation.getTrafficLight(pos);
        if(tl != null)
            return tl;
        Detector detector = simulation.getData().getDetectors().get(pos);
        if(detector != null)
            return detector;
        if(!chunkLoad) // Don't need the rest
            return null;
        WrapperBlockState state = world.getBlockState(pos);
        if(state.getBlock() instanceof CrossingGateBlock){
            CrossingGateTileEntity tileEntity = (CrossingGateTileEntity) world.getBlockEntity(pos);
            return tileEntity.getOrCreateCrossingGate();
        }
        else if(state.getBlock() instanceof ControllerBlock){
            ControllerTileEntity tileEntity = (ControllerTileEntity) world.getBlockEntity(pos);
            return tileEntity.getOrCreateController();
        }
        else if(state.getBlock() instanceof SpeakerBlock){
            SpeakerTileEntity tileEntity = (SpeakerTileEntity) world.getBlockEntity(pos);
            return tileEntity.getOrCreateSpeaker();
        }
        return null;
    }

    public Set<BlockPos> findControllablePos(String conId, boolean chunkLoad){
        // computeIfAbsent guarantees the entry exists for the later get calls. A cached non-empty
        // set is returned as the live set, and an empty result is rescanned on every call.
        if(!controllableIdToPositionsMap.computeIfAbsent(conId, k -> new HashSet<>()).isEmpty())
            return controllableIdToPositionsMap.get(conId);
        for(BlockPos pos : controllables){
            TLCControllable c = findControllableAt(pos, chunkLoad);
            if(c == null || !c.getControllableId().equals(conId))
                continue;
            controllableIdToPositionsMap.get(conId).add(pos);
        }
        return controllableIdToPositionsMap.get(conId);
    }

    /**
     * Compares with equals, so a distinct BlockPos object with the same coordinates matches.
     */
    public boolean hasControllable(BlockPos pos){
        for(BlockPos c : controllables)
            if(c.equals(pos))
                return true;
        return false;
    }

    public int getPower() { return power; }

    public void setPower(int power) { this.power = power; }

    /**
     * Stores the given map by reference, without a copy.
     */
    public void setCurrentControllableStates(Map<String, TLCControllableState> currentControllableStates) {
        this.currentControllableStates = currentControllableStates;
    }

    public List<TLCControllableStatePairDataObject> currentControllableStatesAsDataObjects(){
        List<TLCControllableStatePairDataObject> result = new ArrayList<>();
        // Entries whose state is null are left out.
        for(String conId : currentControllableStates.keySet()){
            TLCControllableState state = currentControllableStates.get(conId);
            if(state == null)
                continue;
            result.add(new TLCControllableStatePairDataObject(state, conId));
        }
        return result;
    }

    /**
     * Returns -1 when the position is not linked; the index it returns is the one
     * removeControllable expects.
     */
    public int indexOf(BlockPos controllable) {
        for(int i = 0; i < controllables.size(); i++)
            if(controllables.get(i).equals(controllable))
                return i;
        return -1;
    }

    public void addControllable(BlockPos controllable){
        if(controllables.contains(controllable))
            return;
        controllables.add(controllable);
    }

    /**
     * Leaves controllableIdToPositionsMap untouched, so a removed position can still be returned
     * for its id until restartProgram.
     */
    public void removeControllable(int index){
        controllables.remove(index);
    }

    /**
     * Returns a copy, so changes to the result do not affect the controller's list.
     */
    public List<BlockPos> getControllables() { return new ArrayList<>(controllables); }

    public void setControllables(List<BlockPos> controllables) {
        this.controllables = controllables;
    }

    public Program getCustomProgram() {
        return customProgram;
    }

    public void setCustomProgram(Program customProgram) {
        this.customProgram = customProgram;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public boolean isUseCustomProgram() {
        return useCustomProgram;
    }

    public void setUseCustomProgram(boolean useCustomProgram) {
        this.useCustomProgram = useCustomProgram;
    }

    public void setWorld(WrapperWorld world) {
        this.world = world;
    }

    public String getCycleId() {
        return cycleId;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }
}
