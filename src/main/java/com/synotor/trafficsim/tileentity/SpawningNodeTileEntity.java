/*
 * Keeps a spawning node's vehicle blueprints and spawn timing, and moves them through the
 * container screen, saving and loading. Blueprints sit in a 54-slot inventory, and each subclass
 * exposes only the first getSlots() slots of it. The SpawnController holds the timed intervals.
 * writeCopyNBT saves both, and loadFromNBT rebuilds both, turning older min/max interval keys into
 * a controller when none was saved.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.client.gui.GuiHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.trafficsim.client.gui.SpawningNodeContainer;
import com.synotor.trafficsim.item.ItemBlueprint;
import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.SpawnController;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.TimedInterval;

import java.util.ArrayList;

public abstract class SpawningNodeTileEntity extends DestinationTileEntity {

    /**
     * loadFromNBT and setVehiclesToSpawn swap in a new 54-slot inventory instead of editing this
     * one, so references taken earlier from getInventory() go stale.
     */
    private WrapperInventory inventory = new WrapperInventory(54);
    private SpawnController spawnController = new SpawnController();
    private boolean canSpawnVehicles = true;

    public SpawningNodeTileEntity() {
        this.speedLimitKMH = NodeType.SPAWNER.getDefaultSpeedLimitKMH();
    }

    public abstract int getSlots();

    public final void openContainer(WrapperPlayer player) {
        int numberSlots = getSlots();
        GuiHelper.openContainerGui(new SpawningNodeContainer() {
            @Override
            public String getTitle() {
                // The slot count is captured when the screen opens, so the title reads "Vehicles"
                // for two or more slots and "Vehicle" for one or fewer.
                return numberSlots > 1 ? "Vehicles" : "Vehicle";
            }
        }, player, player.getInventory(), inventory, numberSlots);
    }

    @Override
    protected void writeCopyNBT(WrapperCompountNBT nbt) {
        super.writeCopyNBT(nbt);
        nbt.put("spawnController", spawnController.createNBT());
        WrapperListNBT vehicleListNBT = new WrapperListNBT();
        // Walks all 54 slots and keeps only blueprint stacks, so empty slots and other items are
        // dropped; blueprints in slots 2 and 7 become list entries 0 and 1.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).getItem() instanceof ItemBlueprint) {
                WrapperCompountNBT vehicleNBT = new WrapperCompountNBT();
                inventory.getItem(i).save(vehicleNBT);
                vehicleListNBT.add(vehicleNBT);
            }
        }
        if (!vehicleListNBT.isEmpty()) {
            nbt.put("vehiclesToSpawn", vehicleListNBT);
        }
    }

    @Override
    public void writeToNBT(WrapperCompountNBT nbt) {
        super.writeToNBT(nbt);
        writeCopyNBT(nbt);
    }

    @Override
    public void loadFromNBT(WrapperCompountNBT nbt) {
        super.loadFromNBT(nbt);
        // Compounds without a spawnController key carry the older min/max tick keys instead. Each
        // key defaults to 200 when absent, and together they become one TimedInterval added to the
        // controller already held in the field.
        if (!nbt.contains("spawnController")) {
            int minSpawningIntervalTicks = 200;
            int maxSpawningIntervalTicks = 200;
            if (nbt.contains("minSpawningIntervalTicks")) {
                minSpawningIntervalTicks = nbt.getInt("minSpawningIntervalTicks");
            }
            if (nbt.contains("maxSpawningIntervalTicks")) {
                maxSpawningIntervalTicks = nbt.getInt("maxSpawningIntervalTicks");
            }
            TimedInterval spawnInterval = spawnController.addSpawnInterval();
            spawnInterval.setMinTimeTicks(minSpawningIntervalTicks);
            spawnInterval.setMaxTimeTicks(maxSpawningIntervalTicks);
        }
        else {
            this.spawnController = SpawnController.readFromNBT(nbt.getCompound("spawnController"));
        }

        WrapperListNBT vehicleListNBT = nbt.getList("vehiclesToSpawn");
        // A fresh inventory replaces the old one, so loading overwrites the stored vehicles
        // instead of merging with them; stacks are added in list order.
        WrapperInventory inventory = new WrapperInventory(54);
        for (int i = 0; i < vehicleListNBT.size(); i++) {
            WrapperCompountNBT vehicleNBT = vehicleListNBT.getCompound(i);
            WrapperItemStack vehicleStack = WrapperItemStack.of(vehicleNBT);
            inventory.addItem(vehicleStack);
        }
        this.inventory = inventory;
    }

    public ArrayList<WrapperItemStack> getVehiclesToSpawn() {
        ArrayList<WrapperItemStack> vehiclesToSpawn = new ArrayList<>();
        // Only the first getSlots() slots are read here, whereas writeCopyNBT scans all 54.
        for (int i = 0; i < getSlots(); i++) {
            WrapperItemStack itemStack = inventory.getItem(i);
            if (itemStack.getItem() instanceof ItemBlueprint) {
                vehiclesToSpawn.add(itemStack);
            }
        }
        return vehiclesToSpawn;
    }

    public void setVehiclesToSpawn(ArrayList<WrapperItemStack> vehiclesToSpawn) {
        WrapperInventory inventory = new WrapperInventory(54);
        // Entry i goes into slot i, so list order becomes slot order and the list must fit in the
        // 54 slots.
        for (int i = 0; i < vehiclesToSpawn.size(); i++) {
            inventory.setItem(i, vehiclesToSpawn.get(i));
        }
        this.inventory = inventory;
        setChanged();
    }

    public WrapperInventory getInventory() {
        return this.inventory;
    }

    public SpawnController getSpawnController() {
        return spawnController;
    }

    public void setSpawnController(SpawnController spawnController) {
        this.spawnController = spawnController;
    }

    public boolean isCanSpawnVehicles() {
        return canSpawnVehicles;
    }

    public void setCanSpawnVehicles(boolean canSpawnVehicles) {
        this.canSpawnVehicles = canSpawnVehicles;
    }
}
