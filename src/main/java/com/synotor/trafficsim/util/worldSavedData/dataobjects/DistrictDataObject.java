/*
 * Snapshot of a District: its id, shape, name, folder, colour and list of time intervals. It is
 * stored as a file named after the id inside the districts folder that TSSaveData names. encode
 * and decode send the fields in one fixed order, with the intervals as a count-prefixed list.
 * toDistrict rebuilds the live District. When no area is present but "min position" was read, it
 * first makes a rectangular area from the min and max X and Z.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.districts.DistrictArea;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.awt.geom.Area;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class DistrictDataObject implements TSDataFileObject {

	@JsonValue(name="id")
	public int id;

	@JsonValue(name="area")
	public DistrictAreaDataObject area;

	@JsonValue(name="name")
	public String name;

	@JsonValue(name="folder")
	public String folder;

	@JsonValue(name="color")
	public Color4fDataObject color;

	@JsonValue(name="district intervals")
	public List<DistrictIntervalDataObject> districtIntervals = new ArrayList<>();

	/**
	 * encode and decode never send these two fields. toDistrict reads them only as a fallback when
	 * area is null.
	 */
	@JsonValue(name="min position", readOnly = true)
	public Vector3iDataObject minPos;

	@JsonValue(name="max position", readOnly = true)
	public Vector3iDataObject maxPos;

	public DistrictDataObject()
	{

	}

	public DistrictDataObject(District district)
	{
		this.id = district.getId();

		this.area = new DistrictAreaDataObject(district.getArea());

		this.name = district.getName();

		this.folder = district.getFolder();

		this.color = new Color4fDataObject(district.getColor());

		for(DistrictInterval interval : district.getDistrictIntervals())
		{
			this.districtIntervals.add(new DistrictIntervalDataObject(interval));
		}
	}

	public DistrictDataObject(DataCoder dataIn) throws IOException {
		this.decode(dataIn);
	}

	@Override
	public boolean isSavedInDimension() {
		// The TSSaveData pair supplies the folder name as its first value and, as its second,
		// whether the folder is kept per dimension.
		return TSSaveData.DISTRICTS_FOLDER.getSecond();
	}

	@Override
	public String getIdentifier() {
		// For id 7 this gives "DISTRICT_7", and getFileName gives "7".
		return "DISTRICT_" + this.id;
	}

	@Override
	public String getFolderName() {
		return TSSaveData.DISTRICTS_FOLDER.getFirst();
	}

	@Override
	public String getFileName() {
		return "" + this.id;
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// The order here is id, area, name, folder, colour, interval count, then the intervals.
		// decode must read in exactly this order.
		dataOut.writeInt(this.id);
		this.area.encode(dataOut);
		dataOut.writeUTF(this.name);
		dataOut.writeUTF(this.folder);
		this.color.encode(dataOut);

		dataOut.writeInt(this.districtIntervals.size());
		for(DistrictIntervalDataObject districtInterval : this.districtIntervals)
		{
			districtInterval.encode(dataOut);
		}
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		this.id = dataIn.readInt();
		this.area = new DistrictAreaDataObject(dataIn);
		this.name = dataIn.readUTF();
		this.folder = dataIn.readUTF();
		this.color = new Color4fDataObject(dataIn);

		// Clears the list first, so decoding into a used instance replaces the intervals instead
		// of adding to them.
		this.districtIntervals.clear();

		int numberDistrictIntervals = dataIn.readInt();
		for(int i = 0; i < numberDistrictIntervals; i++)
		{
			this.districtIntervals.add(new DistrictIntervalDataObject(dataIn));
		}
	}

	public District toDistrict()
	{
		// Builds a flat rectangle at y = 0 from the X and Z of both corners, so maxPos must be set
		// as well. For min (0, 0) and max (10, 5) the vertices are (0,0), (0,5), (10,5), (10,0).
		if(this.area == null && this.minPos != null)
		{
			List<Vector3d> vertices = new ArrayList<>();
			Vector3i min = this.minPos.toVector3i();
			Vector3i max = this.maxPos.toVector3i();

			vertices.add(new Vector3d(min.getX(), 0, min.getZ()));
			vertices.add(new Vector3d(min.getX(), 0, max.getZ()));
			vertices.add(new Vector3d(max.getX(), 0, max.getZ()));
			vertices.add(new Vector3d(max.getX(), 0, min.getZ()));

			Area shape = DistrictArea.verticesToArea(vertices);

			DistrictArea districtArea = new DistrictArea(shape);

			// Writes the made area back into this object, so later calls and encode use it.
			this.area = new DistrictAreaDataObject(districtArea);
		}

		// Needs either area or minPos to be set, since area is read here without a null check.
		District district = new District(this.id, this.area.toDistrictArea());

		district.setName(this.name);
		// A null folder leaves whatever folder the new District starts with.
		if(this.folder != null)
		{
			district.setFolder(this.folder);
		}
		district.setColor(this.color.toColor4f());

		for(DistrictIntervalDataObject intervalData : this.districtIntervals)
		{
			district.getDistrictIntervals().add(intervalData.toDistrictInterval());
		}

		return district;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null || !(obj instanceof DistrictDataObject)) return false;

		// Two objects are equal when their ids match, whatever their other fields hold.
		return this.id == ((DistrictDataObject) obj).id;
	}

}
