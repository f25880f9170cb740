/*
 * Shows a sample vehicle from a named spawning group at the block. On the server, a tick with
 * refreshExhibit set picks a random vehicle from the group and places it on a throwaway road
 * segment at the block centre. It then sends a block update, whose update NBT carries the saved
 * settings plus the vehicle. The client rebuilds the vehicle against a throwaway
 * TrafficSimulation, discards its old display entity, and on its next tick creates a parked
 * VehicleEntity for rendering. After the group is changed, setRefreshExhibit must be called so the
 * server picks again.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.RoadSegmentProperties;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ModelExhibitDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle.VehicleDataObject;

public class ModelExhibitTileEntity extends WrapperTileEntity {
    /**
     * Key under which the spawn group is looked up in GlobalSimulationData.
     */
    private String spawningGroup = "";
    private SMTransform offset = new SMTransform();
    /**
     * On the server this is the chosen vehicle; on the client it is the vehicle decoded from the
     * last update. Null means nothing is shown.
     */
    private Vehicle currentVehicle = null;
    /**
     * Starts true so the first server tick picks a vehicle; refreshExhibit clears it.
     */
    private boolean refreshExhibit = true;

    //Client
    private VehicleEntity displayedVehicleEntity;

    public ModelExhibitTileEntity() {
        super(null);
    }

    @Override
    public void tick() {
        WrapperWorld world = getWorld();
        if (world.isClientSide) {
            // On the client the display entity is built lazily once a vehicle has arrived and no
            // entity exists; loadFromUpdateNBT resets the entity so a newly received vehicle is
            // picked up here.
            if (displayedVehicleEntity == null && currentVehicle != null) {
                displayedVehicleEntity = createDisplayEntity(currentVehicle, getWorld(), getPosition());
            }
            return;
        }

        if (refreshExhibit) {
            refreshExhibit();
        }
    }

    private void refreshExhibit() {
        // Cleared first, so a missing or empty group is not checked again every tick until
        // setRefreshExhibit is called.
        refreshExhibit = false;

        SpawningGroup group = (SpawningGroup) GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, spawningGroup);
        if (group == null || group.getSize() == 0) {
            currentVehicle = null;
            // An update is still sent so the update NBT, now without current_vehicle, clears the
            // vehicle on clients.
            getWorld().sendBlockUpdated(getPosition(), getBlockState(), getBlockState(), 2);
            return;
        }

        // The result can be null when the spawn data creates no vehicle; the update is sent either
        // way.
        currentVehicle = exhibitVehicleFromGroup(getWorld(), getPosition(), group);
        getWorld().sendBlockUpdated(getPosition(), getBlockState(), getBlockState(), 2);
    }

    public static Vehicle exhibitVehicleFromGroup(WrapperWorld world, BlockPos pos, SpawningGroup group) {
        Vehicle vehicle = group.getRandomVehicleSpawnData().tryCreateVehicle(TrafficSimulation.get(world));
        if (vehicle == null) {
            return null;
        }

        // The location is the block centre, e.g. block (10, 64, -3) gives (10.5, 64, -2.5), on a
        // segment between two nodes at the origin.
        PathableLocation dummyLoc = new PathableLocation(createDummyRoadSegment(), 0, 0F, 0D,
                pos.getX() + .5D, pos.getY(), pos.getZ() + .5D);
        vehicle.setLocationAndOldLocationAndPathableLocation(dummyLoc, (byte) 0);

        return vehicle;
    }

    private static RoadSegment createDummyRoadSegment() {
        // Each call builds a new segment. It is used both for server placement and to give the
        // client's throwaway simulation a segment for the decoded vehicle.
        return RoadSegment.create(new Node(0, 0, 0, new Transform()), new Node(0, 0, 0, new Transform()), new RoadSegmentProperties());
    }

    public static VehicleEntity createDisplayEntity(Vehicle vehicle, WrapperWorld world, BlockPos pos) {
        // The vehicle and its entity are both set to the block centre as current and old position;
        // the entity is parked and ticked once before it is returned.
        vehicle.setPositionAndOldPosition(new GLocation((byte) 1, pos.getX() + .5D , pos.getY(), pos.getZ() + .5D, 0, 0));
        VehicleEntity displayedVehicleEntity = vehicle.getVehicleType().createEntity(world, vehicle);
        displayedVehicleEntity.setPosAndOldPos(pos.getX() + .5D , pos.getY(), pos.getZ() + .5D);
        displayedVehicleEntity.setParking(true, true);
        displayedVehicleEntity.tick();
        return displayedVehicleEntity;
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // The update data is the save data plus the current vehicle; the vehicle is not part of
        // the save NBT.
        writeToSaveNBT(nbt);
        if (currentVehicle != null) {
            nbt.put("current_vehicle", new VehicleDataObject(currentVehicle).createNBT());
        }
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        loadFromSaveNBT(nbt);

        // Each update discards the display entity so the next client tick builds one for the
        // vehicle just received.
        displayedVehicleEntity = null;
        if (nbt.contains("current_vehicle")) {
            VehicleDataObject dO = new VehicleDataObject();
            dO.readFromNBT(nbt.getCompound("current_vehicle"));

            // The vehicle is decoded against a new TrafficSimulation created with true and holding
            // one dummy segment, not against the world's simulation.
            TrafficSimulation dummyTS = new TrafficSimulation(getWorld(), true);
            dummyTS.addRoadSegment(createDummyRoadSegment());
            currentVehicle = dO.toVehicle(dummyTS);
        } else {
            currentVehicle = null;
        }
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbt) {
        super.writeToSaveNBT(nbt);
        // ModelExhibitDataObject reads its fields from this tile entity, and loadFromSaveNBT
        // writes them back through applyToTileEntity.
        nbt.put("data", new ModelExhibitDataObject(this).createNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        super.loadFromSaveNBT(nbt);

        ModelExhibitDataObject modelExhibitDataObject = new ModelExhibitDataObject();
        modelExhibitDataObject.readFromNBT(nbt.getCompound("data"));
        modelExhibitDataObject.applyToTileEntity(this);
    }

    @Override
    public String getName() {
        return "model_exhibit";
    }

    public String getSpawningGroup() {
        return spawningGroup;
    }

    public void setSpawningGroup(String spawningGroup) {
        this.spawningGroup = spawningGroup;
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }

    public void setRefreshExhibit() {
        this.refreshExhibit = true;
    }

    public VehicleEntity getDisplayedVehicleEntity() {
        return displayedVehicleEntity;
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();
        // With no display entity the box reaches 10 blocks in each direction. Otherwise it starts
        // at 1 and adds the larger of length and width for each vehicle or trailer that has a
        // type, e.g. a 5 by 2 vehicle with a 7 by 2.5 trailer gives 1 + 5 + 7 = 13.
        float size = 10;
        if (displayedVehicleEntity != null) {
            size = 1;
            for (Movable movable : displayedVehicleEntity.getWithTrailers()) {
                // Movables without a vehicle type add nothing to the size.
                if (movable.getVehicleType() == null) {
                    continue;
                }
                size += Math.max(movable.getVehicleType().length, movable.getVehicleType().width);
            }
        }
        return new AxisAlignedBB(pos.getX() - size, pos.getY() - size, pos.getZ() - size,
                pos.getX() + size, pos.getY() + size, pos.getZ() + size);
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
