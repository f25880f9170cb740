/*
 * Spawning node that keeps creating vehicles, each with a one-way journey, up to a configured
 * per-spawner limit. When the spawn controller allows and the node's block is clear, it picks a
 * blueprint and routes to a random parking space or destination. If that is a parking space, it
 * adds a leg on to a random destination. A vehicle whose journey ends is removed and leaves the
 * spawned set, which frees room for another.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.item.ItemBlueprint;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.Journey;
import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.simulation.pathing.Route;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.VehicleStorageObject;

import java.util.ArrayList;
import java.util.List;

public class SpawnerNode extends SpawningNode {

    public SpawnerNode(int blockX, int blockY, int blockZ, int rotation, double offsetX, double offsetY, double offsetZ) {
        super(blockX, blockY, blockZ, rotation, offsetX, offsetY, offsetZ);
    }

    @Override
    public void tick(TrafficSimulation simulation) {
        // Counts spawnedVehicles, which shrinks through onJourneyEnded.
        boolean canSpawnVehicle = isActive() && spawnController.canSpawn(simulation)
                && spawnedVehicles.size() < CommonConfigValues.maxVehicleAmountPerSpawner;
        if (canSpawnVehicle) {
            // The delay is set before trying, so an attempt that finds a blocked node or no route
            // still waits out the delay.
            spawnController.setDelay(simulation);
            tryCreateVehicleAndSpawn(simulation);
        }
        if (simulation.getTicksRunning() % 20 == 0) {
            spawnController.update(simulation);
        }
    }

    @Override
    public void onJourneyEnded(Vehicle vehicle) {
        removeVehicle(vehicle);
    }

    private void tryCreateVehicleAndSpawn(TrafficSimulation simulation) {
        // Nothing spawns while any vehicle's hitbox overlaps the node's block, so a new vehicle is
        // not placed inside one that is already there.
        if (isAnyVehicleOnNode(simulation)) return;
        ArrayList<WrapperItemStack> vehiclesToSpawn = getVehiclesToSpawn(simulation.getWorld());
        if (vehiclesToSpawn.size() == 0) return;
        // The index comes from MathUtil.randomInt given size - 1 and 0; with one blueprint both
        // bounds are 0.
        WrapperItemStack toSpawn = vehiclesToSpawn.get(MathUtil.randomInt(vehiclesToSpawn.size() - 1, 0));
        VehicleType vehicleType = ItemBlueprint.vehicleTypeFrom(toSpawn);
        if (vehicleType == null) return;
        Vehicle vehicle = new Vehicle(simulation, vehicleType, ((ItemBlueprint) toSpawn.getItem()).trailersFrom(toSpawn), this);
        List<Route> routes = new ArrayList<>();
        Route route = simulation.getRoadNetwork().findRandomParkingSpaceOrDestinationRouteWithStart(vehicle, this);
        // Every failure returns before spawnVehicle, so the built vehicle is discarded without
        // entering the simulation.
        if (route == null) return;
        routes.add(route);
        // A parking stop gets a second leg from the parking node to a random destination; if none
        // is found, the whole spawn is abandoned.
        if (route.getEnd().getType() == NodeType.PARKING) {
            Route routeToFinalDestionation = simulation.getRoadNetwork().findRandomDestinationRouteWithStart(vehicle, route.getEnd());
            if (routeToFinalDestionation == null) return;
            routes.add(routeToFinalDestionation);
        }
        Journey journey = new Journey(routes);
        vehicle.setPositionAndOldPosition(route.getSpawnPoint());
        vehicle.setJourney(journey);
        spawnVehicle(vehicle);
    }

    @Override
    public void loadVehicles(TrafficSimulation simulation, ArrayList<VehicleStorageObject> vehicleStorageObjects) {
        // A vehicle that fails to load is skipped, and the ones stored after it are still restored.
        for (VehicleStorageObject vehicleStorageObject : vehicleStorageObjects) {
            Vehicle vehicle = Vehicle.of(simulation, vehicleStorageObject, this);
            if (vehicle == null) {
                System.out.println("Error! Could not load a vehicle at spawner node: " + toString());
                continue;
            }
            spawnVehicle(vehicle);
        }
    }

    @Override
    public NodeType getType() {
        return NodeType.SPAWNER;
    }
}
