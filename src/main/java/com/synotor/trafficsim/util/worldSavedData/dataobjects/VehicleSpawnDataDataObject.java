/*
 * Stores a vehicle's spawn data (pack, identifier, quantifier, textures, per-part configurations
 * and an optional trailer) in a form that can be written to a DataCoder stream, an NBT compound
 * or, through the JsonValue names, JSON, and rebuilt into a VehicleSpawnData. The trailer is
 * itself a VehicleSpawnDataDataObject, so each conversion recurses down the trailer chain until a
 * null trailer ends it. Textures and part configurations are handed to their own data objects, and
 * the part map is flattened into a list whose entries keep the map key in partId.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreUnknownValues
public class VehicleSpawnDataDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "pack")
    public String pack;

    @JsonValue(name = "identifier")
    public String identifier;

    @JsonValue(name = "quantifier")
    public int quantifier;

    /**
     * Both lists start empty on a new instance, and decode and readFromNBT fill them by appending.
     */
    @JsonValue(name = "textures")
    public List<TSTextureDataObject> textures = new ArrayList<>();

    @JsonValue(name = "part_configurations")
    public List<VehiclePartConfigurationDataObject> partConfigurations = new ArrayList<>();

    @JsonValue(name = "trailer")
    public VehicleSpawnDataDataObject trailer;


    public VehicleSpawnDataDataObject() {

    }

    public VehicleSpawnDataDataObject(VehicleSpawnData data) {
        this.pack = data.getPack();
        this.identifier = data.getIdentifier();
        this.quantifier = data.getQuantifier();

        for (TSTexture texture : data.getTextures()) {
            textures.add(new TSTextureDataObject(texture));
        }
        // The part map becomes a list in keySet iteration order; each entry keeps its key as
        // partId so toVehicleSpawnData can put it back under the same key.
        Map<String, VehiclePartConfiguration> configurationMap = data.getPartConfigurationMap();
        for (String key : configurationMap.keySet()) {
            partConfigurations.add(new VehiclePartConfigurationDataObject(key, configurationMap.get(key)));
        }

        // The copy recurses, so a vehicle with one trailer yields two nested objects, and the
        // inner one has a null trailer.
        trailer = data.getTrailer() != null ? new VehicleSpawnDataDataObject(data.getTrailer()) : null;
    }

    public VehicleSpawnDataDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    /**
     * Layout, which decode reads in the same order: pack, identifier, quantifier, texture count
     * and textures, part count and parts, then a trailer flag and the trailer. For example, 2
     * textures, 1 part and no trailer write UTF, UTF, int, int 2, two texture records, int 1, one
     * part record, false.
     */
    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(pack);
        dataOut.writeUTF(identifier);
        dataOut.writeInt(quantifier);
        dataOut.writeInt(textures.size());
        for (TSTextureDataObject dO : textures) {
            dO.encode(dataOut);
        }
        dataOut.writeInt(partConfigurations.size());
        for (VehiclePartConfigurationDataObject dO : partConfigurations) {
            dO.encode(dataOut);
        }

        dataOut.writeBoolean(trailer != null);
        if (trailer != null) {
            trailer.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        pack = dataIn.readUTF();
        identifier = dataIn.readUTF();
        quantifier = dataIn.readInt();
        // The count written by encode bounds the loop, and each TSTextureDataObject built from the
        // stream reads its own record before the next one begins.
        int textureSize = dataIn.readInt();
        for (int i = 0; i < textureSize; i++) {
            textures.add(new TSTextureDataObject(dataIn));
        }
        int partConfigurationsSize = dataIn.readInt();
        for (int i = 0; i < partConfigurationsSize; i++) {
            partConfigurations.add(new VehiclePartConfigurationDataObject(dataIn));
        }

        // The trailer is read by this same decode, so the nesting in the stream matches the
        // nesting of the objects.
        if (dataIn.readBoolean()) {
            trailer = new VehicleSpawnDataDataObject(dataIn);
        }
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("pack", pack);
        nbt.putString("identifier", identifier);
        nbt.putInt("quantifier", quantifier);
        // Each list is stored as an NBT list holding one compound per texture or part.
        WrapperListNBT textureListNBT = new WrapperListNBT();
        for (TSTextureDataObject dO : textures) {
            textureListNBT.add(dO.createNBT());
        }
        nbt.put("textures", textureListNBT);

        WrapperListNBT partConfigurationsNBT = new WrapperListNBT();
        for (VehiclePartConfigurationDataObject dO : partConfigurations) {
            partConfigurationsNBT.add(dO.createNBT());
        }
        nbt.put("part_configurations", partConfigurationsNBT);

        // The trailer key is left out when there is no trailer; readFromNBT checks for it with
        // contains.
        if (trailer != null) {
            nbt.put("trailer", trailer.createNBT());
        }
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        pack = nbt.getString("pack");
        identifier = nbt.getString("identifier");
        quantifier = nbt.getInt("quantifier");
        // Textures are built with the no-argument constructor followed by readFromNBT, and parts
        // with their NBT constructor, which also calls readFromNBT.
        WrapperListNBT textureListNBT = nbt.getList("textures");
        for (int i = 0; i < textureListNBT.size(); i++) {
            TSTextureDataObject dO = new TSTextureDataObject();
            dO.readFromNBT(textureListNBT.getCompound(i));
            textures.add(dO);
        }

        WrapperListNBT partConfigurationsNBT = nbt.getList("part_configurations");
        for (int i = 0; i < partConfigurationsNBT.size(); i++) {
            partConfigurations.add(new VehiclePartConfigurationDataObject(partConfigurationsNBT.getCompound(i)));
        }

        // A trailer is read recursively only when its key is present; otherwise the field stays
        // null.
        if (nbt.contains("trailer")) {
            VehicleSpawnDataDataObject trailerDO = new VehicleSpawnDataDataObject();
            trailerDO.readFromNBT(nbt.getCompound("trailer"));
            this.trailer = trailerDO;
        }
    }

    public VehicleSpawnData toVehicleSpawnData() {
        VehicleSpawnData data = new VehicleSpawnData();
        data.setPack(this.pack);
        data.setIdentifier(this.identifier);
        data.setQuantifier(this.quantifier);
        for (TSTextureDataObject dO : textures) {
            data.addTexture(dO.toTSTexture());
        }
        // Parts are filed again under their partId, which reverses the flattening done in the
        // VehicleSpawnData constructor.
        for (VehiclePartConfigurationDataObject dO : partConfigurations) {
            data.putPartConfiguration(dO.partId, dO.toVehiclePartConfiguration());
        }

        if (trailer != null) {
            data.setTrailer(trailer.toVehicleSpawnData());
        }
        return data;
    }
}
