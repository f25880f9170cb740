// Stand-in for the API of another mod (com.synotor.ivapi, the IV vehicle mod): not the real thing. A plain re-creation of what the project calls.
package com.synotor.ivapi.handlers;

import com.synotor.cmf.util.AxisAlignedBB;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of one vehicle of the other mod: motion, rotation, engine and indicator state, its
 * hitboxes and the trailers it tows.
 */
public class VehicleInfoCard {

    public double velocity;
    public double acceleration;
    public double deceleration;
    public double maxVelocity;
    public float xRot;
    public float yRot;
    public boolean isEngineRunning;
    public boolean isVehicleParked;
    public boolean isIndicatingLeft;
    public boolean isIndicatingRight;
    public int numberControllingPassengers;

    private final List<AxisAlignedBB> hitboxes = new ArrayList<>();
    private final List<AxisAlignedBB> encompassingHitboxes = new ArrayList<>();
    private final List<VehicleInfoCard> trailers = new ArrayList<>();

    /**
     * A card of a vehicle standing still, with no hitboxes and no trailers.
     */
    public static VehicleInfoCard create() {
        return new VehicleInfoCard();
    }

    /**
     * Counts the whole chain: the trailers towed by this card's trailers too.
     */
    public int countTrailers() {
        return getAllTrailers().size();
    }

    public List<VehicleInfoCard> getAllTrailers() {
        List<VehicleInfoCard> all = new ArrayList<>();
        for (VehicleInfoCard trailer : trailers) {
            all.add(trailer);
            all.addAll(trailer.getAllTrailers());
        }
        return all;
    }

    /**
     * The hitboxes of every part of the vehicle.
     */
    public List<AxisAlignedBB> getAllHitboxes() {
        return hitboxes;
    }

    /**
     * The boxes around the whole vehicle, one per vehicle of the chain.
     */
    public List<AxisAlignedBB> getAllEncompassingHitboxes() {
        return encompassingHitboxes;
    }
}
