/*
 * Captures what is needed to restore one simulated vehicle, either from a live Vehicle or from a
 * compound tag. That covers its id, flags, tag, type, trailers, part configurations, position,
 * journey, road-segment index, speed, gear, texture, program interpreter and inventory. The
 * Vehicle constructor turns each nested object into its own data object, createNBT writes them
 * under fixed keys, and readFromNBT reads the same keys back. Restoring takes two steps: toVehicle
 * hands this object to Vehicle.fromDataObject, and applyProgramInterpreter must then be called
 * with the built Vehicle, because the interpreter is created with the context that vehicle
 * supplies.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.PathableLocationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSTextureDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehiclePartConfigurationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramInterpreterDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreUnknownValues
public class VehicleDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "vehicle_id")
    public long vehicleId;

    @JsonValue(name = "dynamic_driving")
    public boolean dynamicDriving;

    @JsonValue(name = "persistent")
    public boolean persistent;

    @JsonValue(name = "tag")
    public String tag;

    @JsonValue(name = "type_pack")
    public String pack;

    @JsonValue(name = "type_identifier")
    public String identifier;

    @JsonValue(name = "trailers")
    public List<TrailerDataObject> trailers = new ArrayList<>();

    /**
     * One inner list per map from getPartConfigurationMapList, in the same order; each entry
     * carries its map key inside the VehiclePartConfigurationDataObject, since a list has no keys
     * of its own.
     */
    @JsonValue(name = "part_configs")
    public List<List<VehiclePartConfigurationDataObject>> partConfigurationMap = new ArrayList<>();

    @JsonValue(name = "position")
    public PathableLocationDataObject position;

    /**
     * Null when the vehicle had no journey; createNBT then writes no journey key and readFromNBT
     * leaves it null.
     */
    @JsonValue(name = "journey")
    public JourneyDataObject journey;

    @JsonValue(name = "current_road_segment_index")
    public int currentRoadSegmentIndex;

    @JsonValue(name = "speed")
    public double speed;

    @JsonValue(name = "gear")
    public byte gear;

    @JsonValue(name = "texture")
    public TSTextureDataObject texture;

    /**
     * Null when the vehicle had no program interpreter, in which case applyProgramInterpreter does
     * nothing.
     */
    @JsonValue(name = "program_interpreter")
    public ProgramInterpreterDataObject programInterpreter;

    /**
     * Holds only non-empty slots, in slot order and without their slot numbers.
     */
    @JsonValue(name = "inventory_items")
    public List<WrapperItemStack> inventoryItems = new ArrayList<>();

    public VehicleDataObject() {}

    public VehicleDataObject(Vehicle vehicle) {
        this.vehicleId = vehicle.getId();
        this.dynamicDriving = vehicle.isDynamicDriving();
        this.persistent = vehicle.isPersistent();
        this.tag = vehicle.getTag();
        this.pack = vehicle.getVehicleType().getPack();
        this.identifier = vehicle.getVehicleType().getIdentifier();
        // Trailers keep the order that getTrailers returns.
        for (Trailer trailer : vehicle.getTrailers()) {
            this.trailers.add(new TrailerDataObject(trailer));
        }
        for(Map<String, VehiclePartConfiguration> map : vehicle.getPartConfigurationMapList()) {
            List<VehiclePartConfigurationDataObject> list = new ArrayList<>();
            for(String key : map.keySet()) {
                list.add(new VehiclePartConfigurationDataObject(key, map.get(key)));
            }
            this.partConfigurationMap.add(list);
        }
        this.position = new PathableLocationDataObject(vehicle.getCurrentPathableLocation());
        if (vehicle.getJourney() != null) {
            this.journey = new JourneyDataObject(vehicle.getJourney());
        }
        this.currentRoadSegmentIndex = vehicle.getCurrentRoadSegmentIndex();
        this.speed = vehicle.getSpeed();
        this.gear = vehicle.getGear();
        this.texture = new TSTextureDataObject(vehicle.getTexture());
        if (vehicle.getProgramInterpreter() != null) {
            this.programInterpreter = new ProgramInterpreterDataObject(vehicle.getProgramInterpreter());
        }
        // Walks every slot, and getItemIfNotEmpty yields null for an empty one, which is skipped;
        // for example a 9-slot inventory with items only in slots 2 and 5 gives a two-element
        // list.
        for( int i = 0; i < vehicle.getInventory().getContainerSize(); ++i) {
            WrapperItemStack itemStack = vehicle.getInventory().getItemIfNotEmpty(i);
            if (itemStack != null) {
                inventoryItems.add(itemStack);
            }
        }
    }

    public VehicleDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public VehicleDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {

    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {

    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putLong("vehicle_id", vehicleId);
        nbt.putBoolean("dynamic_driving", dynamicDriving);
        nbt.putBoolean("persistent", persistent);
        nbt.putString("tag", tag);
        nbt.putString("pack", pack);
        nbt.putString("identifier", identifier);
        // Trailers become a list tag of compounds, one per trailer in list order.
        WrapperListNBT trailersNBT = new WrapperListNBT();
        for (TrailerDataObject dO : trailers) {
            trailersNBT.add(dO.createNBT());
        }
        nbt.put("trailers", trailersNBT);
        // The nested part configurations become a list of list tags, stored under
        // part_configuration_map rather than the JSON name part_configs.
        WrapperListNBT partConfigListNBT = new WrapperListNBT();
        for (List<VehiclePartConfigurationDataObject> list : partConfigurationMap) {
            WrapperListNBT configsNBT = new WrapperListNBT();
            for (VehiclePartConfigurationDataObject dO : list) {
                configsNBT.add(dO.createNBT());
            }
            partConfigListNBT.add(configsNBT);
        }
        nbt.put("part_configuration_map", partConfigListNBT);
        nbt.put("position", position.createNBT());
        // The journey key exists only when a journey does, which readFromNBT checks with contains.
        if (journey != null) {
            nbt.put("journey", journey.createNBT());
        }
        nbt.putInt("current_road_segment_index", currentRoadSegmentIndex);
        nbt.putDouble("speed", speed);
        nbt.putByte("gear", gear);
        nbt.put("texture", texture.createNBT());
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.vehicleId = nbt.getLong("vehicle_id");
        this.dynamicDriving = nbt.getBoolean("dynamic_driving");
        this.persistent = nbt.getBoolean("persistent");
        this.tag = nbt.getString("tag");
        this.pack = nbt.getString("pack");
        this.identifier = nbt.getString("identifier");
        // Entries are added to the existing trailers and part configuration lists, so the lists
        // match the saved data exactly only when this runs on a fresh object, as it does from the
        // compound constructor.
        WrapperListNBT trailersNBT = nbt.getList("trailers");
        for (int i = 0; i < trailersNBT.size(); ++i) {
            this.trailers.add(new TrailerDataObject(trailersNBT.getCompound(i)));
        }
        WrapperListNBT partConfigListNBT = nbt.getList("part_configuration_map");
        for(int i = 0; i < partConfigListNBT.size(); ++i) {
            List<VehiclePartConfigurationDataObject> list = new ArrayList<>();
            // Each outer element is read as a list tag, matching the nesting createNBT writes, and
            // its configuration compounds are taken in saved order.
            WrapperListNBT configsNBT = partConfigListNBT.getList(i);
            for (int j = 0; j < configsNBT.size(); ++j) {
                list.add(new VehiclePartConfigurationDataObject(configsNBT.getCompound(j)));
            }
            this.partConfigurationMap.add(list);
        }
        this.position = new PathableLocationDataObject(nbt.getCompound("position"));
        // Without the key, journey keeps its current value, which is null on a fresh object.
        if (nbt.contains("journey")) {
            this.journey = new JourneyDataObject(nbt.getCompound("journey"));
        }
        this.currentRoadSegmentIndex = nbt.getInt("current_road_segment_index");
        this.speed = nbt.getDouble("speed");
        this.gear = nbt.getByte("gear");
        this.texture = new TSTextureDataObject(nbt.getCompound("texture"));
    }

    /**
     * Building is delegated to Vehicle.fromDataObject with the simulation and this whole object;
     * VehiclesDataObject.toVehicles treats a null result as a failed load.
     */
    public Vehicle toVehicle(TrafficSimulation simulation) {
        return Vehicle.fromDataObject(simulation, this);
    }

    /**
     * Must run once the Vehicle exists, since the interpreter is built with
     * vehicle.createContext(). The program is looked up by programId in the global PROGRAM data,
     * and if that lookup gives null the method returns without touching the vehicle.
     */
    public void applyProgramInterpreter(Vehicle vehicle) {
        if (this.programInterpreter != null) {
            Program program = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, this.programInterpreter.programId);
            if (program == null) {
                return;
            }
            ProgramInterpreter programInterpreter = this.programInterpreter.toProgramInterpreter(program, vehicle.createContext());
            vehicle.setProgramInterpreter(programInterpreter);
        }
    }
}
