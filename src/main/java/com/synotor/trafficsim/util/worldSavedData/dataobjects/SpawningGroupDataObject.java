/*
 * Holds a spawning group's title, folder, string id, parent group ids and vehicle entries. It can
 * save them as a file of their own, send them through a DataCoder stream or store them as NBT, and
 * it turns them back into a SpawningGroup. Each vehicle entry is a nested
 * VehicleSpawnDataDataObject that encodes itself inside this object's stream or NBT list. The
 * file's folder and its dimension setting come from TSSaveData.SPAWNING_GROUPS_FOLDER, and the
 * file is named after the id.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@JsonIgnoreUnknownValues
public class SpawningGroupDataObject implements TSDataFileObject, NBTDataObject {
	@JsonValue(name = "title")
	public String title;
	@JsonValue(name = "folder")
	public String folder = "";
	@JsonValue(name = "id")
	public String id;
	@JsonValue(name = "parents")
	public List<String> parents = new ArrayList<String>();
	@JsonValue(name = "vehicles")
	public List<VehicleSpawnDataDataObject> vehicleSpawnData = new ArrayList<VehicleSpawnDataDataObject>();
	
	public SpawningGroupDataObject() {
		
	}
	
	public SpawningGroupDataObject(SpawningGroup spawningGroup) {
		this.title = spawningGroup.getTitle();
		this.folder = spawningGroup.getFolder();
		this.id = spawningGroup.getGlobalDataID();
		// Adds each parent into this object's own list rather than keeping the group's collection.
		for(String parent : spawningGroup.getParentSpawningGroups())
			this.parents.add(parent);
		for(VehicleSpawnData vsd : spawningGroup.getVehicleSpawnData())
			vehicleSpawnData.add(new VehicleSpawnDataDataObject(vsd));
	}
	public SpawningGroupDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}
	
	@Override
	public String getIdentifier() {
		return "SPAWNING_GROUP_" + id;
	}

	@Override
	public String getFolderName() {
		return TSSaveData.SPAWNING_GROUPS_FOLDER.getFirst();
	}

	@Override
	public String getFileName() {
		// String concatenation turns a null id into the text "null" instead of throwing.
		return id + "";
	}

	@Override
	public boolean isSavedInDimension() {
		return TSSaveData.SPAWNING_GROUPS_FOLDER.getSecond();
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeUTF(title);
		dataOut.writeUTF(folder);
		dataOut.writeUTF(id);
		dataOut.writeInt(parents.size());
		for(String parent : parents)
			dataOut.writeUTF(parent);
		dataOut.writeInt(vehicleSpawnData.size());
		for(VehicleSpawnDataDataObject dO : vehicleSpawnData)
			dO.encode(dataOut);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		title = dataIn.readUTF();
		folder = dataIn.readUTF();
		id = dataIn.readUTF();
		int parentsSize = dataIn.readInt();
		for(int i=0;i<parentsSize;i++)
			parents.add(dataIn.readUTF());
		int vehicleSpawnDataSize = dataIn.readInt();
		for(int i=0;i<vehicleSpawnDataSize;i++)
			vehicleSpawnData.add(new VehicleSpawnDataDataObject(dataIn));
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putString("title", title);
		nbt.putString("folder", folder);
		// The string id is stored under "identifier". readFromNBT checks "id" before it checks
		// this key.
		nbt.putString("identifier", id);
		nbt.putStringCollection("parents", "parent", parents);
		WrapperListNBT vehicleSpawnDataListNBT = new WrapperListNBT();
		for(VehicleSpawnDataDataObject dO : vehicleSpawnData)
			vehicleSpawnDataListNBT.add(dO.createNBT());
		nbt.put("vehicles", vehicleSpawnDataListNBT);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		title = nbt.getString("title");
		folder = nbt.getString("folder");
		// older saves store a numeric id
		if(nbt.contains("id"))
			id = nbt.getInt("id") + "";
		else
			id = nbt.getString("identifier");
		// The parents list is replaced by the collection read from NBT, while vehicleSpawnData is
		// cleared and refilled. The result for both is that no earlier entries remain.
		parents = nbt.getStringCollection("parents", "parent");
		vehicleSpawnData.clear();
		WrapperListNBT vehicleSpawnDataListNBT = nbt.getList("vehicles");
		for(int i=0;i<vehicleSpawnDataListNBT.size();i++) {
			VehicleSpawnDataDataObject dO = new VehicleSpawnDataDataObject();
			dO.readFromNBT(vehicleSpawnDataListNBT.getCompound(i));
			vehicleSpawnData.add(dO);
		}
	}
	
	/**
	 * The id argument lets a caller build the group under a different id from the stored one. The
	 * folder is set only when it is non-null, so otherwise SpawningGroup keeps its own value.
	 * Parents go into a HashSet, so duplicates merge and their order is lost.
	 */
	public SpawningGroup toSpawningGroup(String id) {
		SpawningGroup group = new SpawningGroup(id);
		if(folder != null)
			group.setFolder(folder);
		group.setTitle(title);
		group.setParentSpawningGroups(new HashSet<String>(parents));
		for(VehicleSpawnDataDataObject dO : vehicleSpawnData)
			group.addVehicleSpawnData(dO.toVehicleSpawnData());
		return group;
	}
	
	public SpawningGroup toSpawningGroup() {
		return toSpawningGroup(id);
	}
}
