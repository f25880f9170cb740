/*
 * Keeps a client-side copy of a simulated vehicle and its trailers, built from a Movable or read
 * from a packet, and smooths its position between updates for the simulation map. encode and
 * decode must match field for field: pack name, type identifier, integer X and Z, and yaw come
 * first, then the top-level vehicle alone adds its id, a trailer count and the trailer records.
 * Each tick advances lerpTicks toward TICKS_BETWEEN_VEHICLE_PACKETS, recomputes the interpolated
 * location and passes the same tick count to the trailers. Once interpolation has finished and
 * ticksSinceLastUpdate passes twice the interval, the vehicle drops out of the shared client
 * vehicle map.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class DSVehicle {

    /**
     * Interpolation spans exactly this many ticks, and a vehicle with no update for more than
     * twice this (40 ticks) is removed.
     */
    public static final int TICKS_BETWEEN_VEHICLE_PACKETS = 20;

    private VehicleType vehicleType;
    private Location location;
    private Location oldLocation;
    /**
     * Holds the two most recent results of calculateLerpLocation: the current one and the one from
     * the tick before.
     */
    private Location lerLocation;
    private Location oldLerpLocation;
    private long id;
    private boolean removed;

    private VehicleEntity renderVehicleEntity;

    /**
     * Both counters are public and are reset elsewhere; tick never lets lerpTicks go past
     * TICKS_BETWEEN_VEHICLE_PACKETS.
     */
    public int lerpTicks;
    public int ticksSinceLastUpdate;

    private List<DSVehicle> trailers;

    /**
     * Used by decode, which fills vehicleType, location and id from the buffer afterwards.
     */
    private DSVehicle() {
        trailers = new ArrayList<>();
        ticksSinceLastUpdate = 0;
    }

    public DSVehicle(Movable vehicle) {
        this();
        this.vehicleType = vehicle.getVehicleType();
        this.location = vehicle.getLocation();
        // Only a Vehicle carries an id and trailers; a Trailer keeps id 0 and an empty trailer
        // list, which matches the trailer-free records that encode writes for trailers.
        if (vehicle instanceof Vehicle) {
            this.id = ((Vehicle) vehicle).getId();
            for (Trailer t : ((Vehicle) vehicle).getTrailers()) {
                trailers.add(new DSVehicle(t));
            }
        }
    }

    private void remove() {
        removed = true;
        ClientData.DATA_MANAGER.sharedSimulationData.vehicles.remove(id);
    }

    public void tick() {
        ticksSinceLastUpdate++;
        // After interpolation reaches its target the position stays put, and only then is
        // staleness checked: removal needs lerpTicks at 20 and more than 40 ticks since the last
        // update.
        if (lerpTicks >= TICKS_BETWEEN_VEHICLE_PACKETS) {
            if (ticksSinceLastUpdate > TICKS_BETWEEN_VEHICLE_PACKETS * 2) {
                remove();
            }
            return;
        }
        lerpTicks++;
        calculateLerpLocation();

        // Trailers reuse the parent's lerpTicks so they move in step; their own staleness counters
        // are not advanced here.
        for (DSVehicle dsv : trailers) {
            dsv.lerpTicks = lerpTicks;
            dsv.calculateLerpLocation();
        }
    }

    private void calculateLerpLocation() {
        // For example, lerpTicks 5 gives factor 0.25, so an old X of 100 and a new X of 120
        // interpolate to 105.
        float factor = ((float) lerpTicks) / ((float) TICKS_BETWEEN_VEHICLE_PACKETS);
        Vector3d toAdd = getLocation().subtract(getOldLocation()).multiply(factor);
        Vector3d loc = getOldLocation().add(toAdd);
        // Yaw is interpolated by the angle difference scaled by factor and offset by 90 degrees;
        // the offset is applied only to the interpolated location, never to location.
        float yaw = 90.0f + getOldLocation().getYaw() + MathUtil.angleDifferenceDegrees(getOldLocation().getYaw(), getLocation().getYaw()) * factor;
        this.oldLerpLocation = this.lerLocation;
        this.lerLocation = new Location(loc.getX(), loc.y, loc.getZ(), yaw);
    }

    public void encode(PacketBuffer buffer) {
        encode(buffer, false);
    }

    private void encode(PacketBuffer buffer, boolean isTrailer) {
        buffer.writeUTF(vehicleType.pack);
        buffer.writeUTF(vehicleType.identifier);

        // Only whole-number X and Z are sent and no height, so decode sets Y to 0.
        buffer.writeInt(location.getXInt());
        buffer.writeInt(location.getZInt());
        buffer.writeFloat(location.getYaw());

        if (isTrailer) return;

        buffer.writeLong(id);
        buffer.writeInt(trailers.size());
        for (DSVehicle vehicle : trailers) {
            vehicle.encode(buffer, true);
        }
    }

    public static DSVehicle decode(PacketBuffer buffer) {
        return decode(buffer, false);
    }

    private static DSVehicle decode(PacketBuffer buffer, boolean isTrailer) {
        DSVehicle vehicle = new DSVehicle();

        // The type identifier is read even when the pack is unknown so the buffer stays aligned;
        // vehicleType then stays null, which getRenderVehicleEntity allows for.
        Pack pack = PackLoader.getPack(buffer.readUTF());
        String typeId = buffer.readUTF();
        if (pack != null) {
            vehicle.vehicleType = pack.getVehicleType(typeId);
        }

        // Java evaluates arguments left to right, so X, Z and yaw are read in the order encode
        // wrote them.
        vehicle.location = new Location(buffer.readInt(), 0.0, buffer.readInt(), buffer.readFloat());

        if (isTrailer) return vehicle;

        vehicle.id = buffer.readLong();
        int trailersSize = buffer.readInt();
        for (int i = 0; i < trailersSize; i++) {
            vehicle.trailers.add(decode(buffer, true));
        }

        return vehicle;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getOldLocation() {
        // Without an old location, interpolation runs from the current location to itself and the
        // vehicle stands still.
        return oldLocation != null ? oldLocation : getLocation();
    }

    public void setOldLocation(Location oldLocation) {
        this.oldLocation = oldLocation;
    }

    public List<DSVehicle> getTrailers() {
        return trailers;
    }

    public long getId() {
        return id;
    }

    public Location getLerpLocation() {
        // Before the first tick, the raw location stands in as the interpolated one.
        return lerLocation != null ? lerLocation : getLocation();
    }

    public Location getOldLerpLocation() {
        return oldLerpLocation != null ? oldLerpLocation : getLerpLocation();
    }

    public boolean isRemoved() {
        return removed;
    }

    public VehicleEntity getRenderVehicleEntity() {
        // Built once and cached; when the type is unknown or creation fails, null is returned and
        // the field stays null, so the next call tries again.
        if (renderVehicleEntity == null) {
            if (getVehicleType() == null) {
                return null;
            }
            renderVehicleEntity = getVehicleType().createEntity(ClientHelper.getWorld(), getVehicleType());
            if (renderVehicleEntity == null) {
                return null;
            }
            renderVehicleEntity.canFade = false;

            List<Trailer> trailers = new ArrayList<>();
            for (DSVehicle t : this.trailers) {
                // Trailers whose type could not be resolved are left out of the rendered chain.
                if (t.getVehicleType() == null) {
                    continue;
                }
                Trailer trailer = new Trailer(t.getVehicleType());
                trailer.setTexture(trailer.getTrailerType()
                        .getRandomTexture());

                trailers.add(trailer);
            }
            renderVehicleEntity.setTrailers(trailers);
        }
        return renderVehicleEntity;
    }

}
