/*
 * Mirrors a vehicle's visible state onto its entity on the client: seat passengers, parking,
 * indicator and reversing lights, part configurations, running animations, and optionally fresh
 * vehicle and trailer types from the packs. The constructor takes these from a Vehicle; encode and
 * decode write and read the fields in one fixed order, so both must change together. handle acts
 * only on client-bound packets: it finds the VehicleEntity by id and merges the state in
 * updateVehicle, which merges part configurations and animations with those the entity already has
 * rather than always replacing them.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.animation.AnimationPlayer;
import com.synotor.trafficsim.entity.Passenger;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehiclePartConfigurationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.animations.AnimationDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PacketUpdateVehicle implements IPacket {

    /**
     * Wire format: passenger count, then for each slot an entity id and a skin string. A null slot
     * is written as -1 and "NULL", and a passenger without a skin sends "NULL" as its skin. Null
     * slots are still written so seat positions line up on the reading side.
     */
    public static void writePassengers(PacketBuffer buffer, List<Passenger> passengers) {
        buffer.writeInt(passengers.size());
        for (Passenger passenger : passengers) {
            buffer.writeInt(passenger != null ? passenger.getEntityId() : -1);
            buffer.writeUTF(passenger != null ? passenger.getPassengerSkin() != null ? passenger.getPassengerSkin().getUnifiedString() : "NULL" : "NULL");
        }
    }

    /**
     * Reverses writePassengers. An id other than -1 gives an entity-based passenger and the skin
     * string is not used; id -1 with a parseable skin gives a skin-only passenger; anything else
     * leaves the slot null. Example: (5, "NULL") gives Passenger(5), (-1, "NULL") gives null.
     * Every slot is added, null or not, so the list size equals the count read.
     */
    public static List<Passenger> readPassengers(PacketBuffer buffer) {
        List<Passenger> passengers = new ArrayList<>();
        int passengerLength = buffer.readInt();
        for (int i = 0; i < passengerLength; i++) {
            Passenger passenger = null;
            int entityId = buffer.readInt();
            String skinTexture = buffer.readUTF();
            if (entityId != -1) {
                passenger = new Passenger(entityId);
            } else if (!skinTexture.equals("NULL")) {
                // A skin string that does not parse to a texture leaves the slot null.
                if (TSTexture.fromUnifiedString(skinTexture) != null) {
                    passenger = new Passenger(TSTexture.fromUnifiedString(skinTexture));
                }
            }
            passengers.add(passenger);
        }
        return passengers;
    }

    public int entityId;

    public List<Passenger> passengers = new ArrayList<>();
    public boolean isParking;
    public boolean isIndicatingLeft;
    public boolean isIndicatingRight;
    public boolean isReversing;

    /**
     * When true, updateVehicle looks up the vehicle and trailer types again from the loaded packs
     * after applying the rest of the state.
     */
    public boolean updateVehicleTypes = false;
    /**
     * Each map is keyed by part id; in updateVehicle the map at index i is paired with the
     * entity's map at the same index.
     */
    public List<Map<String, VehiclePartConfiguration>> partConfigurationMapList = new ArrayList<>();

    public List<Animation> animations = new ArrayList<>();

    /**
     * Part ids whose displays should be refreshed; for each merged key, membership here is passed
     * as the flag to applyUpdate.
     */
    public Set<String> displaysToUpdate = new HashSet<>();

    public PacketUpdateVehicle() {}

    public PacketUpdateVehicle(int vehicleId, Vehicle vehicle, Set<String> displaysToUpdate) {
        // Leaves updateVehicleTypes false.
        this(vehicleId, vehicle, false, displaysToUpdate);
    }

    public PacketUpdateVehicle(int vehicleId, Vehicle vehicle, boolean updateVehicleTypes, Set<String> displaysToUpdate) {
        this.entityId = vehicleId;
        this.passengers = vehicle.getSeatContents();
        this.isParking = vehicle.isParking();
        this.isIndicatingLeft = vehicle.getLightController().isIndicatingLeft();
        this.isIndicatingRight = vehicle.getLightController().isIndicatingRight();
        this.isReversing = vehicle.getLightController().isReversing();
        this.partConfigurationMapList = vehicle.getPartConfigurationMapList();
        this.updateVehicleTypes = updateVehicleTypes;
        // Animations are collected into the packet's own list, and displaysToUpdate is put into a
        // new set.
        for (Animation animation : vehicle.getAnimationPlayer().getAnimations()) {
            animations.add(animation);
        }
        this.displaysToUpdate = new HashSet<>(displaysToUpdate);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeInt(entityId);
        writePassengers(buffer, passengers);
        buffer.writeBoolean(isParking);
        buffer.writeBoolean(isIndicatingLeft);
        buffer.writeBoolean(isIndicatingRight);
        buffer.writeBoolean(isReversing);
        buffer.writeBoolean(updateVehicleTypes);
        buffer.writeInt(partConfigurationMapList.size());
        // Nested counts: the number of maps, then for each map its entry count followed by its
        // entries. Each entry is written with its key inside the data object, and decode gets the
        // key back from partId.
        for (Map<String, VehiclePartConfiguration> map : partConfigurationMapList) {
            buffer.writeInt(map.size());
            for (String key : map.keySet()) {
                VehiclePartConfiguration c = map.get(key);
                try {
                    new VehiclePartConfigurationDataObject(key, c).encode(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        buffer.writeInt(animations.size());
        for (Animation animation : animations) {
            try {
                new AnimationDataObject(animation).encode(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        buffer.writeStringCollection(displaysToUpdate);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        entityId = buffer.readInt();
        passengers = readPassengers(buffer);
        isParking = buffer.readBoolean();
        isIndicatingLeft = buffer.readBoolean();
        isIndicatingRight = buffer.readBoolean();
        isReversing = buffer.readBoolean();
        updateVehicleTypes = buffer.readBoolean();
        int partConfigMapListSize = buffer.readInt();
        // Each map is rebuilt as a new HashMap and appended in wire order, so index i matches the
        // sender's index i.
        for (int h = 0; h < partConfigMapListSize; h++) {
            Map<String, VehiclePartConfiguration> partConfigurationMap = new HashMap<>();
            int partConfigMapSize = buffer.readInt();
            for (int i = 0; i < partConfigMapSize; i++) {
                try {
                    VehiclePartConfigurationDataObject dO = new VehiclePartConfigurationDataObject(buffer);
                    partConfigurationMap.put(dO.partId, dO.toVehiclePartConfiguration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            partConfigurationMapList.add(partConfigurationMap);
        }
        int animationsSize = buffer.readInt();
        for (int i = 0; i < animationsSize; i++) {
            try {
                animations.add(new AnimationDataObject(buffer).toAnimation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        displaysToUpdate = new HashSet<>(buffer.readStringCollection());
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        // Packets sent to the server do nothing.
        if (!toServer) {
            WrapperPlayer player = ClientHelper.getPlayer();
            if (player == null) { return; }
            // The vehicle is looked up in the local player's world by the entity id written by
            // encode.
            WrapperEntity vehicle = player.getWorld().getEntityById(entityId);
            if (vehicle == null || !(vehicle instanceof VehicleEntity)) { return; }
            updateVehicle((VehicleEntity)vehicle);
        }
    }

    private void updateVehicle(VehicleEntity vehicle) {
        vehicle.setVehiclePassengers(passengers);
        vehicle.setParking(isParking, false);
        vehicle.getLightController().setIndicatingLeft(isIndicatingLeft);
        vehicle.getLightController().setIndicatingRight(isIndicatingRight);
        vehicle.getLightController().setReversing(isReversing);
        // If the number of maps differs, the entity's whole list is replaced; if it matches, the
        // maps are merged one by one, so existing configuration objects stay in place and receive
        // applyUpdate. Example: entity has 2 maps and packet has 3, the list is replaced; both
        // have 2, each map is merged.
        if (vehicle.getPartConfigurationMapList().size() != partConfigurationMapList.size()) {
            vehicle.setPartConfigurationMapList(partConfigurationMapList);
        } else {
            for (int i = 0; i < partConfigurationMapList.size(); i++) {
                Map<String, VehiclePartConfiguration> oldConfigMap = vehicle.getPartConfigurationMapList().get(i);
                Map<String, VehiclePartConfiguration> newConfigMap = partConfigurationMapList.get(i);
                for (String key : newConfigMap.keySet()) {
                    // Part ids the entity lacks are added as they are; ids only the entity has
                    // stay untouched.
                    if (!oldConfigMap.containsKey(key)) { oldConfigMap.put(key, newConfigMap.get(key)); continue; }
                    oldConfigMap.get(key).applyUpdate(newConfigMap.get(key), displaysToUpdate.contains(key));
                }
            }
        }
        // A packet animation is put only when the entity has no animation or no playing state
        // under that global id, or has finished it, so an animation that is still running is not
        // restarted.
        for (Animation animation : animations) {
            Animation playingAnimation = vehicle.getAnimationPlayer().getAnimation(animation.getGlobalDataID());
            AnimationPlayer.PlayingState playingState = vehicle.getAnimationPlayer().getPlayingState(animation.getGlobalDataID());
            if (playingState == null || playingAnimation == null || playingAnimation.isDonePlaying(playingState.getCurrentTick(), playingState.getTimesRepeated())) {
                vehicle.getAnimationPlayer().putAnimation(animation);
            }
        }
        // Entity animations that are not in the packet's list are removed; contains compares them
        // with Animation's equals.
        for (Animation animation : vehicle.getAnimationPlayer().getAnimations()) {
            if (!animations.contains(animation)) {
                vehicle.getAnimationPlayer().removeAnimation(animation);
            }
        }
        // Types are looked up again by pack and identifier, so the current pack definitions reach
        // the vehicle and each trailer that getTrailers(true) returns.
        if (updateVehicleTypes) {
            VehicleType type0 = PackLoader.getPack(vehicle.getVehicleType().pack).getVehicleType(vehicle.getVehicleType().identifier);
            vehicle.setVehicleType(type0);
            for (Trailer trailer : vehicle.getTrailers(true)) {
                VehicleType type1 = PackLoader.getPack(trailer.getVehicleType().pack).getVehicleType(trailer.getVehicleType().identifier);
                trailer.setTrailerType(type1);
            }
        }
    }
}
