/*
 * Spawns a persistent vehicle, drawn from a spawning group, onto a road near configured
 * coordinates, and can attach a program to it. The constructor builds a five-row editor whose
 * button and text field callbacks write straight into the four fields. execute reads those fields
 * when the block runs, and readData/writeData save them under "coords", "vehicle_group",
 * "vehicle_program" and "tag". execute checks its preconditions in a fixed order and sends each
 * failure to the fail output port. The vehicle joins the simulation only at the very end, after
 * every check has passed.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.List;
import java.util.Map;

public class PESpawnVehicle extends PETask {

    /**
     * Kept as a Vector3s and decoded against the interpreter context only at execution, so it may
     * hold text that is not yet a usable position.
     */
    private Vector3s coordinates;
    /**
     * Picking the group that is already selected clears this back to empty, so the picker works as
     * a toggle.
     */
    private String vehicleGroupId;
    /**
     * Empty means no program is attached, and execute then skips the program lookup and the
     * drive-to scan.
     */
    private String vehicleProgramId;
    /**
     * Raw tag text; it is decoded with StringCodes against the interpreter context when the
     * vehicle is spawned.
     */
    private String tag;

    public PESpawnVehicle(int id) {
        super(id);
        this.coordinates = new Vector3s("0", "0", "0");
        this.vehicleGroupId = "";
        this.vehicleProgramId = "";
        this.tag = "";
        // Rows 0 to 4 are the header, the location button, the group picker, the program picker
        // and the tag field; the second lambda gives every row zero list entries, and the third
        // supplies each row's label.
        setupStackedButtonListButtonTextFieldMessageUI(
                (index, elementProvider) -> {
                    if (index == 0) elementProvider.add(new ExeUIProvider.Message("", true));
                    // The location screen starts from the current coordinates and replaces the
                    // field with whatever the user confirms.
                    if (index == 1) elementProvider.add(new ExeUIProvider.Button().setPressable(() -> ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), coordinates, (pos) -> { coordinates = pos; }).setAllowMapPick(true))));
                    if (index == 2) {
                        elementProvider.add(new ExeUIProvider.Button().setPressable(() -> {
                            // The last lambda marks the currently selected group in the picker, so
                            // the user can see which entry a second press would clear.
                            ClientData.SCREEN_MANAGER.openSpawningGroupPickerScreen(ClientHelper.getScreen(), (g) -> { vehicleGroupId = !vehicleGroupId.equals(g.id) ? g.id : ""; }, null, (g) -> g.id.equals(vehicleGroupId));
                        }));
                    }
                    if (index == 3) {
                        elementProvider.add(new ExeUIProvider.Button().setPressable(() -> {
                            // The (p, t) filter returns true, so the picker offers every program;
                            // selection toggles the same way as the group.
                            ClientData.SCREEN_MANAGER.openProgramPickerScreen(ClientHelper.getScreen(), (p) -> { vehicleProgramId = !vehicleProgramId.equals(p.id) ? p.id : ""; }, (p, t) -> { return true; }, (p) -> p.id.equals(vehicleProgramId));
                        }));
                    }
                    if (index == 4) {
                        elementProvider.add(new ExeUIProvider.TextField().setResponder(text -> { tag = text; }).setPlaceHolder("tag").setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER));
                    }
                },
                (index) -> 0,
                (elementIndex, index) -> {
                    if (elementIndex == 0) return "Spawn Vehicle";
                    if (elementIndex == 1) return coordinates != null ? applyValueColor(coordinates.toString()) : "Spawnpoint";
                    // If the client knows the group, the label shows its title followed by the id
                    // in parentheses; otherwise it shows only the id.
                    if (elementIndex == 2) return vehicleGroupId.isEmpty() ? "Vehicle Group" : applyValueColor(ClientData.DATA_MANAGER.getGlobalDataEntry(vehicleGroupId, GlobalDataType.SPAWN_GROUP) != null ? ClientData.DATA_MANAGER.<FolderEssentialData>getGlobalDataEntry(vehicleGroupId, GlobalDataType.SPAWN_GROUP).title + " (" + vehicleGroupId + ")" : "" + vehicleGroupId);
                    if (elementIndex == 3) return vehicleProgramId.isEmpty() ? "Vehicle Program" : applyValueColor(ClientData.DATA_MANAGER.getGlobalDataEntry(vehicleProgramId, GlobalDataType.PROGRAM) != null ? ClientData.DATA_MANAGER.<FolderEssentialData>getGlobalDataEntry(vehicleProgramId, GlobalDataType.PROGRAM).title + " (" + vehicleProgramId + ")" : "" + vehicleProgramId);
                    if (elementIndex == 4) return tag;
                    return "";
                }
        );
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        TrafficSimulation simulation = interpreter.getContext().getSimulation();
        // Checked first, so nothing else is looked up once the server has no vehicle slots left.
        if (simulation.getVehicleSlotsLeft(false) == 0) return ExeResult.of(ExeMessage.exception("The server vehicle limit has been reached."), failOutputPort, blockStackElement.getData());
        if (GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, vehicleGroupId) == null) return ExeResult.of(ExeMessage.exception("The spawn group " + vehicleGroupId + " does not exist."), failOutputPort, blockStackElement.getData());
        // The entry is fetched a second time, now typed as a SpawningGroup, after the line above
        // confirmed it exists.
        SpawningGroup spawningGroup = GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, vehicleGroupId);
        // A group with no spawn data leaves getRandomVehicleSpawnData nothing to pick, so it is
        // rejected here.
        if (spawningGroup.getVehicleSpawnData().isEmpty()) return ExeResult.of(ExeMessage.exception("The spawn group " + vehicleGroupId + " is empty."), failOutputPort, blockStackElement.getData());
        Vector3s coordinatesDecoded = this.coordinates.decode(interpreter.getContext());
        // Only a decoded result that forms a Vector3d is accepted; anything else fails with the
        // decoded text in the message.
        if (!coordinatesDecoded.isVector3d()) return ExeResult.of(ExeMessage.exception("The spawn coordinates " + coordinatesDecoded.toString() + " are invalid."), failOutputPort, blockStackElement.getData());
        Vector3d coords = coordinatesDecoded.toVector3d();
        // Searches within a radius of 0.5 around the point, which is tighter than the 0.75 used
        // when planning drive-to targets.
        List<PathableLocation> spawnPointList = simulation.getPathableLocationsAt(coords.getX(), coords.getY(), coords.getZ(), 0.5d);
        if (spawnPointList.isEmpty()) return ExeResult.of(ExeMessage.exception("There exist no roads at the given spawn location (" + coordinatesDecoded.toString() + ")."), failOutputPort, blockStackElement.getData());
        // Picks a random candidate between bounds size-1 and 0; with a single road location both
        // bounds are 0.
        PathableLocation spawnPoint = spawnPointList.get(MathUtil.randomInt(spawnPointList.size() - 1, 0));
        Vehicle vehicle = spawningGroup.getRandomVehicleSpawnData().tryCreateVehicle(simulation);
        // tryCreateVehicle can return null, and no vehicle has been added to the simulation at
        // this point.
        if (vehicle == null) return ExeResult.of(ExeMessage.exception("No vehicle could be created from the spawn group."), failOutputPort, blockStackElement.getData());
        vehicle.setPersistent(true);
        // Sets the current position, the old position and the pathable location all to the spawn
        // point at once.
        vehicle.setLocationAndOldLocationAndPathableLocation(spawnPoint, (byte) 1);
        vehicle.setTag(StringCodes.decode(tag, interpreter.getContext()));
        boolean doDynamicDriving = true;
        if (!vehicleProgramId.isEmpty()) {
            Program program = GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, vehicleProgramId);
            // A missing program fails the block before addVehicle runs, so no vehicle appears even
            // though one was already created.
            if (program == null) return ExeResult.of(ExeMessage.exception("The program " + vehicleProgramId + " was not found."), failOutputPort, blockStackElement.getData());
            vehicle.runNewProgram(program);
            // A program that drives the vehicle itself replaces dynamic driving
            for (ProgramBlock pb : program.getProgramBlocks()) {
                // One drive-to block anywhere in the program is enough, so the scan stops at the
                // first match.
                if (pb.getExecutable() instanceof PEVehicleDriveTo) {
                    doDynamicDriving = false;
                    break;
                }
            }
        }
        // Dynamic driving starts from the same spawn point the vehicle was placed on.
        if (doDynamicDriving) vehicle.startDynamicDriving(spawnPoint);
        // Added last, so an early return in any check leaves the simulation unchanged.
        simulation.addVehicle(vehicle);
        return ExeResult.of(ExeMessage.finalResult("A vehicle was spawned."), completionOutputPort, blockStackElement.getData());
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // Missing keys keep the current values, which for a fresh block are the constructor
        // defaults.
        if (data.containsKey("coords")) coordinates = readVector3s("coords", data);
        if (data.containsKey("vehicle_group")) vehicleGroupId = data.get("vehicle_group");
        if (data.containsKey("vehicle_program")) vehicleProgramId = data.get("vehicle_program");
        if (data.containsKey("tag")) tag = data.get("tag");
    }

    @Override
    public void writeData(Map<String, String> data) {
        // All four keys are always written, including empty ids and an empty tag.
        writeVector3s("coords", coordinates, data);
        data.put("vehicle_group", vehicleGroupId);
        data.put("vehicle_program", vehicleProgramId);
        data.put("tag", tag);
    }

    @Override
    public int getHeight() {
        return super.getHeight() + 8;
    }

    @Override
    protected boolean hasFailedOutputPort() {
        // Enables the fail port that every early return in execute uses.
        return true;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.SPAWN_VEHICLE;
    }
}
