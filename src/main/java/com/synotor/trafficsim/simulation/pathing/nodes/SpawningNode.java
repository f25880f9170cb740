/*
 * Base for destination nodes that create vehicles: it tracks the vehicles it spawned, holds an
 * on/off flag and a spawn controller, and reads blueprints from the block entity at its position.
 * Subclasses drive spawning from tick and restore saved vehicles through loadVehicles.
 * spawnVehicle, destroyVehicle and removeVehicle keep the simulation and the spawned set in step.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.SpawnController;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.tileentity.SpawningNodeTileEntity;
import com.synotor.trafficsim.util.worldSavedData.VehicleStorageObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SpawningNode extends Destination {

    /**
     * Vehicles currently owned by this node; SpawnerNode checks their count against its limit.
     */
    protected Set<Vehicle> spawnedVehicles = new HashSet<>();
    protected SpawnController spawnController = new SpawnController();
    private boolean active = true;

    public SpawningNode(int blockX, int blockY, int blockZ, int rotation, double offsetX, double offsetY, double offsetZ) {
        super(blockX, blockY, blockZ, rotation, offsetX, offsetY, offsetZ);
    }

    /**
     * Snapshot for saving. The set's iteration order is unspecified, so the stored order is not
     * spawn order, and HomeNode.loadVehicles restores only the first entry.
     */
    public final ArrayList<VehicleStorageObject> spawnedVehiclesAsStorageObjects() {
        ArrayList<VehicleStorageObject> vehicleStorageObjects = new ArrayList<>();
        for (Vehicle vehicle : spawnedVehicles) {
            vehicleStorageObjects.add(new VehicleStorageObject(vehicle));
        }
        return vehicleStorageObjects;
    }

    public abstract void loadVehicles(TrafficSimulation simulation, ArrayList<VehicleStorageObject> vehicleStorageObjects);

    /**
     * Tests a 1x1x1 box at the offset position. Vehicles farther from that point than their total
     * length are skipped before the hitbox test, and a vehicle with null hitboxes never counts.
     */
    public boolean isAnyVehicleOnNode(TrafficSimulation simulation) {
        AxisAlignedBB collisionBox = new AxisAlignedBB(getPosOffset().getX(), getPosOffset().getY(), getPosOffset().getZ(),
                getPosOffset().getX() + 1, getPosOffset().getY() + 1, getPosOffset().getZ() + 1);
        for (Vehicle vehicle : simulation.getAllVehicles()) {
            if (vehicle.position().distanceTo(getPosOffset().getX(), getPosOffset().getY(), getPosOffset().getZ()) > vehicle.getTotalLength())
                continue;
            if (vehicle.getHitboxes() != null && collisionBox.intersects(vehicle.getHitboxes())) return true;
        }
        return false;
    }

    public abstract void tick(TrafficSimulation simulation);

    /**
     * Adds the vehicle to the simulation and to this node's set together, so saving and the
     * spawner limit both see it.
     */
    protected void spawnVehicle(Vehicle vehicle) {
        vehicle.getSimulation().addVehicle(vehicle);
        spawnedVehicles.add(vehicle);
    }

    public void destroyVehicle(Vehicle vehicle) {
        vehicle.destroy();
        spawnedVehicles.remove(vehicle);
    }

    public void removeVehicle(Vehicle vehicle) {
        vehicle.remove();
        spawnedVehicles.remove(vehicle);
    }

    public ArrayList<WrapperItemStack> getVehiclesToSpawn(WrapperWorld world) {
        WrapperTileEntity tileEntity = world.getBlockEntity(getBlockPos());
        // Returns a new empty list when the block holds no spawning node entity, so callers only
        // need to check for size 0.
        if (tileEntity == null || !(tileEntity instanceof SpawningNodeTileEntity)) return new ArrayList<>();
        return ((SpawningNodeTileEntity) tileEntity).getVehiclesToSpawn();
    }

    /**
     * Does nothing by default; SpawnerNode overrides it to remove finished vehicles.
     */
    public void onJourneyEnded(Vehicle vehicle) {

    }

    public SpawnController getSpawnController() {
        return spawnController;
    }

    public void setSpawnController(SpawnController spawnController) {
        this.spawnController = spawnController;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getNumberSpawnedVehicles() {
        return spawnedVehicles.size();
    }

}
