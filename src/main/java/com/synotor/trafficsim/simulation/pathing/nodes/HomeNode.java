/*
 * Spawning node that owns at most one vehicle and sends it on repeated journeys that start and end
 * here. Each tick, gated by the spawn controller, it destroys a parked vehicle whose type no
 * longer matches the first blueprint, spawns a new vehicle, or gives the parked one a fresh
 * journey. When any stationary task must reach a node, journeys follow those tasks in order, with
 * routes built once and cached. Otherwise journeys go to a random parking space or destination and
 * back.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.ItemBlueprint;
import com.synotor.trafficsim.simulation.data.RoadNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.Journey;
import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.simulation.pathing.Route;
import com.synotor.trafficsim.simulation.pathing.tasks.StationaryTask;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.worldSavedData.VehicleStorageObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeNode extends SpawningNode {

    /**
     * Tasks in visit order; generateRoutes chains routes through the ones that must path to a
     * node.
     */
    private List<VehicleTask> tasks = new ArrayList<>();
    private ArrayList<Route> routes = new ArrayList<>();

    /**
     * The single vehicle of this home; set to null when it is destroyed or when no journey can be
     * generated for it.
     */
    private Vehicle vehicle;

    public HomeNode(int blockX, int blockY, int blockZ, int rotation, double offsetX, double offsetY, double offsetZ) {
        super(blockX, blockY, blockZ, rotation, offsetX, offsetY, offsetZ);
    }

    @Override
    public void tick(TrafficSimulation simulation) {
        boolean isVehicleAtHome = isVehicleAtHome();
        // getVehicleType returns null when no blueprint is stored, so unless the vehicle's own
        // type is null, that also destroys it. A new vehicle is then spawned on a later tick.
        if (isVehicleAtHome && vehicle.getType() != getVehicleType(simulation.getWorld())) {
            destroyVehicle(vehicle);
        } else if (isActive() && spawnController.canSpawn(simulation)) {
            // The delay is set before the attempt, so a failed spawn still waits out the delay.
            spawnController.setDelay(simulation);
            if (!isVehicleAlive()) {
                createVehicleAndSpawn(simulation);
            } else if (isVehicleAtHome) {
                vehicle.setJourney(generateJourney(simulation));
            }
        }
        // Every 20 ticks the controller is updated, but only while the vehicle is parked or
        // absent.
        if (simulation.getTicksRunning() % 20 == 0 && (isVehicleAtHome || !isVehicleAlive())) {
            spawnController.update(simulation);
        }
    }

    public boolean isVehicleAtHome() {
        return isVehicleAlive() && (vehicle.getJourney() == null || vehicle.getJourney().isCompleted());
    }

    private void createVehicleAndSpawn(TrafficSimulation simulation) {
        // A leftover removed vehicle is destroyed first so that it leaves spawnedVehicles.
        if (vehicle != null) {
            destroyVehicle(vehicle);
        }
        WrapperItemStack vehicleToSpawn = getVehicleToSpawn(simulation.getWorld());
        if (vehicleToSpawn == null) return;
        VehicleType vehicleType = ItemBlueprint.vehicleTypeFrom(vehicleToSpawn);
        if (vehicleType == null) return;
        // Assigned to the field before the journey is generated, because route finding reads
        // this.vehicle and generateRoutes gives up while it is null.
        this.vehicle = new Vehicle(simulation, vehicleType, ((ItemBlueprint) vehicleToSpawn.getItem()).trailersFrom(vehicleToSpawn), this);
        Journey journey = generateJourney(simulation);
        // Without a journey the vehicle is dropped before spawnVehicle, so it never enters the
        // simulation.
        if (journey == null) {
            vehicle = null;
            return;
        }
        Route firstRoute = journey.getRoutes().get(0);
        vehicle.setPositionAndOldPosition(firstRoute.getSpawnPoint());
        vehicle.setJourney(journey);
        spawnVehicle(vehicle);
    }

    public WrapperItemStack getVehicleToSpawn(WrapperWorld world) {
        ArrayList<WrapperItemStack> vehiclesToSpawn = getVehiclesToSpawn(world);
        if (vehiclesToSpawn.size() == 0) return null;
        return vehiclesToSpawn.get(0);
    }

    public VehicleType getVehicleType(WrapperWorld world) {
        WrapperItemStack vehicleToSpawn = getVehicleToSpawn(world);
        return vehicleToSpawn != null ? ItemBlueprint.vehicleTypeFrom(vehicleToSpawn) : null;
    }

    @Override
    public void destroyVehicle(Vehicle vehicle) {
        super.destroyVehicle(vehicle);
        this.vehicle = null;
    }

    @Override
    public void loadVehicles(TrafficSimulation simulation, ArrayList<VehicleStorageObject> vehicleStorageObjects) {
        if (vehicleStorageObjects.size() == 0) return;
        this.vehicle = Vehicle.of(simulation, vehicleStorageObjects.get(0), this);
        if (this.vehicle == null) {
            System.out.println("Error! Could not load vehicle at home node: " + toString());
            return;
        }
        spawnVehicle(vehicle);
    }

    public Journey generateJourney(TrafficSimulation simulation) {
        // Cached routes are reused across journeys and are only built while the cache is empty.
        if (routes.size() == 0) {
            generateRoutes(simulation.getRoadNetwork());
        }
        if (routes.size() > 0) {
            return new Journey(routes, tasks);
        }

        // Fallback round trip when there are no task routes: a random parking space or
        // destination, then back to this node's block position.
        Route routeWithThisStart = simulation.getRoadNetwork().findRandomParkingSpaceOrDestinationRouteWithStart(vehicle, this);
        if (routeWithThisStart == null) return null;
        Route routeBackHome = simulation.getRoadNetwork().findRouteWithStartAndEnd(vehicle, routeWithThisStart.getEnd().getBlockPos(), getBlockPos());
        if (routeBackHome == null) return null;
        return new Journey(new ArrayList<>(Arrays.asList(routeWithThisStart, routeBackHome)), tasks);
    }

    /**
     * Clears the cache first, so any failure leaves it empty and generateJourney falls back to the
     * random round trip. Example: tasks A (stationary, paths to P1), B (another kind) and C
     * (stationary, paths to P2) give routes home to P1, P1 to P2 and P2 to home. The cache is
     * replaced only after every leg is found.
     */
    public boolean generateRoutes(RoadNetwork roadNetwork) {
        routes.clear();
        if (!mustPathToSpecificNodes() || vehicle == null) return false;
        ArrayList<Route> newRoutes = new ArrayList<>();

        Vector3i prevPos = getBlockPos();
        for (int i = 0; i < tasks.size(); i++) {
            VehicleTask task = tasks.get(i);
            if (task instanceof StationaryTask && ((StationaryTask) task).mustPathToNode()) {
                StationaryTask stationaryTask = (StationaryTask) task;
                Route route = roadNetwork.findRouteWithStartAndEnd(vehicle, prevPos, stationaryTask.getNodePosition());
                if (route == null) return false;
                newRoutes.add(route);
                prevPos = stationaryTask.getNodePosition();
            }
        }
        Route routeBackToHome = roadNetwork.findRouteWithStartAndEnd(vehicle, prevPos, getBlockPos());
        if (routeBackToHome == null) return false;
        newRoutes.add(routeBackToHome);
        routes = newRoutes;
        return true;
    }

    private boolean mustPathToSpecificNodes() {
        for (VehicleTask task : tasks) {
            if (task instanceof StationaryTask && ((StationaryTask) task).mustPathToNode()) return true;
        }
        return false;
    }

    private boolean isVehicleAlive() {
        return vehicle != null && !vehicle.isRemoved();
    }

    public List<VehicleTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<VehicleTask> tasks) {
        this.tasks = tasks;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    @Override
    public NodeType getType() {
        return NodeType.HOME;
    }

    public boolean isRoutesEmpty() {
        return routes.isEmpty();
    }

}
