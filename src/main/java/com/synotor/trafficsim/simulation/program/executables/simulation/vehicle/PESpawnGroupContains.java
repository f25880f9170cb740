/*
 * Condition block that goes to its true or false port depending on whether any chosen spawning
 * group contains the vehicle's type. The group set is edited through a picker screen that toggles
 * ids, and it is displayed using group titles where the client knows them. The ids are saved under
 * "spawn_groups" and the vehicle reference under "vehicle". At run time each id is resolved
 * through GlobalSimulationData, ids with no entry are skipped, and the first group containing the
 * type settles the answer. Negation from the base condition flips that answer before the port is
 * chosen.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.EUIElementHelper;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.ComparingType;
import com.synotor.trafficsim.simulation.program.executables.base.PEBiCondition;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PESpawnGroupContains extends PEBiCondition {

    private String vehicleInstance = "";
    /**
     * Stores group ids rather than group objects, so writeList and readList can map them as plain
     * strings. The picker's toggle keeps duplicates out of this list.
     */
    private List<String> spawnGroups = new ArrayList<>();

    public PESpawnGroupContains(int id) {
        super(id, ComparingType.TRUE_FALSE);

        setupStackedButtonListButtonTextFieldMessageUI(
                (elementIndex, elementProvider) -> {
                    if (elementIndex == 0)
                        elementProvider.add(new ExeUIProvider.Message("Spawn Group Contains", true));

                    if (elementIndex == 1)
                        elementProvider.add(EUIElementHelper.vehicleInstanceTextField(t -> vehicleInstance = t));

                    if (elementIndex == 2) {
                        elementProvider.add(createCompareButton(0, 0));
                        // The picker calls the first callback for each group chosen, and the
                        // callback toggles that group's id: picking a listed group removes it, and
                        // picking it again adds it back. The last lambda tells the picker which
                        // groups are currently selected.
                        elementProvider.add(new ExeUIProvider.Button()
                                .setPressable(() -> ClientData.SCREEN_MANAGER.openSpawningGroupPickerScreen(ClientHelper.getScreen(), g -> {
                                    // Toggle the picked group
                                    if (spawnGroups.contains(g.id))
                                        spawnGroups.remove(g.id);
                                    else
                                        spawnGroups.add(g.id);

                                }, null, g -> spawnGroups.contains(g.id)))
                        );
                    }
                },
                elementIndex -> 0,
                (elementIndex, listIndex) -> {
                    if (elementIndex == 1)
                        return vehicleInstance;

                    if (elementIndex == 2)
                        return getComparingButtonText();

                    // Row 3 only displays text. It shows "/" when no group is chosen; otherwise it
                    // lists each id as the title of the client's entry, or as the raw id when the
                    // client has no entry for it.
                    if (elementIndex == 3)
                        return spawnGroups.isEmpty() ? "/" : StringUtil.listToString(spawnGroups, spawnGroupId -> ClientData.DATA_MANAGER.getGlobalDataEntry(spawnGroupId, GlobalDataType.SPAWN_GROUP) != null ? ((FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(spawnGroupId, GlobalDataType.SPAWN_GROUP)).title : spawnGroupId);

                    return null;
                }
        );
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        Vehicle vehicle = getVehicleInstance(vehicleInstance, interpreter.getContext());
        if (vehicle == null)
            return ExeResult.of(ExeMessage.exception("No vehicle instance was found."), failOutputPort, blockStackElement.getData());

        // Starting at false means an empty list, or a list of only unknown ids, ends on the false
        // port. With negation it ends on the true port instead: for example, a negated block with
        // no groups goes to trueOutputPort.
        boolean isConditionMet = false;

        for (String spawnGroupId : spawnGroups) {
            SpawningGroup group = (SpawningGroup) GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, spawnGroupId);
            if (group == null)
                continue;

            // The loop stops at the first group that contains the type. The order of ids changes
            // only how many lookups happen, not the outcome.
            if (group.containsVehicleType(vehicle.getType())) {
                isConditionMet = true;
                break;
            }
        }

        // Negation is applied after the search, so the port is chosen from the flipped value.
        if (isNegated())
            isConditionMet = !isConditionMet;

        if (isConditionMet)
            return ExeResult.of(ExeMessage.finalResult("One of the given spawn groups contains the given vehicle type."), trueOutputPort, blockStackElement.getData());

        return ExeResult.of(ExeMessage.finalResult("None of the given spawn groups contain the given vehicle type."), falseOutputPort, blockStackElement.getData());
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);

        if (data.containsKey("vehicle"))
            vehicleInstance = data.get("vehicle");

        if (data.containsKey("spawn_groups"))
            spawnGroups = readList("spawn_groups", data, s -> s);
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);

        data.put("vehicle", vehicleInstance);

        writeList("spawn_groups", spawnGroups, data, groupId -> groupId);
    }

    @Override
    public int getHeight() {
        return super.getHeight();
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.SPAWN_GROUP_CONTAINS;
    }
}
