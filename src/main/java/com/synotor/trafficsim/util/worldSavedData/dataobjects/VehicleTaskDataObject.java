/*
 * Captures a vehicle's route task as a flat record of a numeric type id, wait ticks, named lists
 * of block positions and an item-name regex, so each kind of VehicleTask is saved through this one
 * class. The VehicleTask constructor fills only the fields that the task's subtypes expose, and
 * toVehicleTask creates a new task from the type id and sets only the fields that the new
 * instance's subtypes accept. The stream form (encode/decode) and the NBT form
 * (createNBT/readFromNBT) carry the same fields, and a field a task does not use keeps its default
 * of zero, an empty map or an empty string.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.BlockPosVehicleTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleItemTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTaskWait;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleTaskDataObject implements TSDataObject, NBTDataObject {

    public int typeId;

    public int waitTicks;

    /**
     * Maps a block-list name to its positions; it stays empty for tasks that are not a
     * BlockPosVehicleTask.
     */
    public Map<String, List<Vector3iDataObject>> blockPositionsMap = new HashMap<>();

    /**
     * Starts as an empty string and stays so for tasks that are not a VehicleItemTask.
     */
    public String itemNameRequirementRegex = "";

    public VehicleTaskDataObject() {

    }

    public VehicleTaskDataObject(VehicleTask vehicleTask) {
        typeId = vehicleTask.getType().id;
        // The three checks are separate ifs, so a task that is several of these kinds has every
        // matching field captured.
        if (vehicleTask instanceof VehicleTaskWait taskWait) {
            waitTicks = taskWait.getWaitTicks();
        }
        if (vehicleTask instanceof VehicleItemTask vit) {
            itemNameRequirementRegex = vit.getItemNameRequirementRegex();
        }
        if (vehicleTask instanceof BlockPosVehicleTask bpt) {
            // Names come from getBlockListNames and lists from the mutable map; a name with no
            // list is skipped, so it is absent from blockPositionsMap and toVehicleTask leaves
            // that name as the new instance has it.
            for (String key : bpt.getBlockListNames()) {
                List<BlockPos> list = bpt.getBlockPositionMapMutable().get(key);
                if (list == null) {
                    continue;
                }
                List<Vector3iDataObject> dataObjects = new ArrayList<>();
                for (BlockPos cp : list) {
                    dataObjects.add(new Vector3iDataObject(cp));
                }
                blockPositionsMap.put(key, dataObjects);
            }
        }
    }

    public VehicleTaskDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public VehicleTaskDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Stream layout, mirrored by decode: type, wait ticks, entry count, then for each entry
        // its name, position count and positions, and last the regex. For example, one list "a"
        // holding two positions writes int, int, 1, "a", 2, two position records, then the regex.
        dataOut.writeInt(typeId);
        dataOut.writeInt(waitTicks);
        dataOut.writeInt(blockPositionsMap.size());
        // Entries go out in HashMap iteration order; decode rebuilds a map keyed by name, so the
        // order does not matter.
        for (String key : blockPositionsMap.keySet()) {
            dataOut.writeUTF(key);
            List<Vector3iDataObject> blockPositions = blockPositionsMap.get(key);
            dataOut.writeInt(blockPositions.size());
            for (Vector3iDataObject dO : blockPositions) {
                dO.encode(dataOut);
            }
        }
        dataOut.writeUTF(itemNameRequirementRegex);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        typeId = dataIn.readInt();
        waitTicks = dataIn.readInt();
        int blockPositionsMapSize = dataIn.readInt();
        for (int i = 0; i < blockPositionsMapSize; i++) {
            String key = dataIn.readUTF();
            int blockPositionsSize = dataIn.readInt();
            List<Vector3iDataObject> blockPositions = new ArrayList<>();
            for (int j = 0; j < blockPositionsSize; j++) {
                blockPositions.add(new Vector3iDataObject(dataIn));
            }
            blockPositionsMap.put(key, blockPositions);
        }
        itemNameRequirementRegex = dataIn.readUTF();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putInt("type", typeId);
        nbt.putInt("wait_ticks", waitTicks);

        // The map becomes an NBT list of entry compounds, each holding its name under list_name
        // and its positions under list; readFromNBT reverses this.
        WrapperListNBT blockPositionsMapNBT = new WrapperListNBT();
        for (String key : blockPositionsMap.keySet()) {
            WrapperCompountNBT entryNBT = new WrapperCompountNBT();
            entryNBT.putString("list_name", key);
            WrapperListNBT blockPosListNBT = new WrapperListNBT();
            for (Vector3iDataObject dO : blockPositionsMap.get(key)) {
                blockPosListNBT.add(dO.createNBT());
            }
            entryNBT.put("list", blockPosListNBT);
            blockPositionsMapNBT.add(entryNBT);
        }
        nbt.put("block_positions", blockPositionsMapNBT);
        nbt.putString("item_name_requirement_regex", itemNameRequirementRegex);
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        typeId = nbt.getInt("type");
        waitTicks = nbt.getInt("wait_ticks");
        WrapperListNBT blockPositionsMapNBT = nbt.getList("block_positions");
        for (int i = 0; i < blockPositionsMapNBT.size(); i++) {
            WrapperCompountNBT entryNBT = blockPositionsMapNBT.getCompound(i);
            String key = entryNBT.getString("list_name");
            List<Vector3iDataObject> blockPositions = new ArrayList<>();
            WrapperListNBT blockPosListNBT = entryNBT.getList("list");
            for (int j = 0; j < blockPosListNBT.size(); j++) {
                blockPositions.add(new Vector3iDataObject(blockPosListNBT.getCompound(j)));
            }
            blockPositionsMap.put(key, blockPositions);
        }
        itemNameRequirementRegex = nbt.getString("item_name_requirement_regex");
    }

    public VehicleTask toVehicleTask() {
        // The type id picks the task kind and createInstance supplies a new task; the instanceof
        // checks below then copy in only the fields that kind uses.
        VehicleTask vehicleTask = VehicleTask.Type.byId(typeId).createInstance();

        if (vehicleTask instanceof VehicleTaskWait taskWait) {
            taskWait.setWaitTicks(waitTicks);
        }
        if (vehicleTask instanceof VehicleItemTask itemTask) {
            itemTask.setItemNameRequirementRegex(itemNameRequirementRegex);
        }
        if (vehicleTask instanceof BlockPosVehicleTask bpvt) {
            for (String key : blockPositionsMap.keySet()) {
                List<BlockPos> blockPositions = new ArrayList<>();
                for (Vector3iDataObject dO : blockPositionsMap.get(key)) {
                    blockPositions.add(new BlockPos(dO.toVector3i()));
                }
                // put replaces any list the new instance already had under this name; names not in
                // blockPositionsMap are left untouched.
                bpvt.getBlockPositionMapMutable().put(key, blockPositions);
            }
        }
        return vehicleTask;
    }
}
