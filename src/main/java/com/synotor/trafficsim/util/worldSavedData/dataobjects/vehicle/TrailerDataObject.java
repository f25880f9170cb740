/*
 * Holds a trailer's saved state (the pack and identifier of its type, its texture, position, yaw
 * and pitch) as plain fields. These fields can be filled from a live Trailer, from a compound tag,
 * or through the JsonValue names. createNBT and readFromNBT mirror each other with the keys pack,
 * identifier, texture, position, yaw and pitch. toTrailer turns the fields back into a Trailer by
 * looking its type up again through PackLoader.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSTextureDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class TrailerDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "type_pack")
    public String pack;

    @JsonValue(name = "type_identifier")
    public String identifier;

    @JsonValue(name = "texture")
    public TSTextureDataObject texture;

    /**
     * Leaves every field at its default, for callers that fill the fields afterwards.
     */
    public TrailerDataObject() {}

    @JsonValue(name = "position")
    public Vector3dDataObject position;

    @JsonValue(name = "yaw")
    public float yaw;

    @JsonValue(name = "pitch")
    public float pitch;

    /**
     * Copies from the trailer's current Location, keeping yaw and pitch as their own fields so
     * that toTrailer can rebuild a Location from position, yaw and pitch.
     */
    public TrailerDataObject(Trailer trailer) {
        this.pack = trailer.getTrailerType().pack;
        this.identifier = trailer.getTrailerType().identifier;
        this.texture = new TSTextureDataObject(trailer.getTexture());
        this.position = new Vector3dDataObject(trailer.getLocation());
        this.yaw = trailer.getLocation().getYaw();
        this.pitch = trailer.getLocation().getPitch();
    }

    public TrailerDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public TrailerDataObject(WrapperCompountNBT nbt) {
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
        nbt.putString("pack", pack);
        nbt.putString("identifier", identifier);
        nbt.put("texture", texture.createNBT());
        nbt.put("position", position.createNBT());
        nbt.putFloat("yaw", yaw);
        nbt.putFloat("pitch", pitch);
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.pack = nbt.getString("pack");
        this.identifier = nbt.getString("identifier");
        // Texture and position are read from the nested compounds that their own createNBT calls
        // produced in createNBT.
        this.texture = new TSTextureDataObject(nbt.getCompound("texture"));
        this.position = new Vector3dDataObject(nbt.getCompound("position"));
        yaw = nbt.getFloat("yaw");
        pitch = nbt.getFloat("pitch");
    }

    /**
     * Returns null when PackLoader.getPack gives null for the saved pack name or the pack has no
     * vehicle type for identifier, so callers must check the result before using it.
     */
    public Trailer toTrailer() {
        VehicleType vehicleType = null;
        Pack pack = PackLoader.getPack(this.pack);
        if (pack != null) {
            vehicleType = pack.getVehicleType(identifier);
        }
        if (vehicleType == null) return null;
        Trailer trailer = new Trailer(vehicleType);
        trailer.setTexture(texture.toTSTexture());
        // The saved pose is set as both the current and the old location, so the restored trailer
        // starts with the two equal.
        trailer.setLocationAndOldLocation(new Location(position.toVector3d(), yaw, pitch));
        return trailer;
    }
}
