/*
 * Wraps the list of all vehicles that are written to the per-dimension vehicles file. An instance
 * is built from live vehicles by converting each one to a VehicleDataObject, and toVehicles turns
 * it back into vehicles, dropping any that fail to load.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VehiclesDataObject implements TSDataFileObject {

    public static final String FILE_NAME = "vehicles";

    @JsonValue(name = "vehicles")
    public List<VehicleDataObject> vehicles = new ArrayList<>();

    public VehiclesDataObject() {}

    /**
     * Keeps the order of the given list.
     */
    public VehiclesDataObject(List<Vehicle> vehicles) {
        for (Vehicle vehicle : vehicles) {
            this.vehicles.add(new VehicleDataObject(vehicle));
        }
    }

    @Override
    public String getIdentifier() {
        return "all_vehicles";
    }

    @Override
    public String getFolderName() {
        return "";
    }

    @Override
    public String getFileName() {
        return FILE_NAME;
    }

    @Override
    public boolean isSavedInDimension() {
        return true;
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {

    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {

    }

    /**
     * Any entry whose toVehicle returns null is reported on standard output and skipped, so three
     * saved vehicles with one failing give a two-element list in saved order.
     */
    public List<Vehicle> toVehicles(TrafficSimulation simulation) {
        List<Vehicle> vehicleList = new ArrayList<>();
        for (VehicleDataObject dO : vehicles) {
            Vehicle vehicle = dO.toVehicle(simulation);
            if (vehicle == null) {
                System.out.println("ERROR! - Failed to load vehicle.");
                continue;
            }
            vehicleList.add(vehicle);
        }
        return vehicleList;
    }

}
