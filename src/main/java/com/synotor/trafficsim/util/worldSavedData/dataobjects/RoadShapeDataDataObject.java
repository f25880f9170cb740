/*
 * Holds a road shape's two algorithm ids and its per-axis parameter values as plain ints and
 * doubles, so they can be saved as JSON or sent through a DataCoder stream, then rebuilt into a
 * RoadShapeData. The RoadShapeData constructor fills these fields and toRoadShapeData reverses it.
 * encode and decode must keep the same order: XZ id, Y id, XZ map, then Y map.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.RoadShapeData;
import com.synotor.trafficsim.simulation.pathing.lanearea.shape.XZRoadShape;
import com.synotor.trafficsim.simulation.pathing.lanearea.shape.YRoadShape;
import com.synotor.trafficsim.util.java.IdentifiableEnum;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreUnknownValues
public class RoadShapeDataDataObject implements TSDataObject
{
	@JsonValue(name = "algorithm_xz")
	public int algorithmXZ;
	@JsonValue(name = "algorithm_y")
	public int algorithmY;
	
	@JsonValue(name = "xz_params")
	public Map<Integer, Double> xzParamMap = new HashMap<Integer, Double>();
	
	@JsonValue(name = "y_params")
	public Map<Integer, Double> yParamMap = new HashMap<Integer, Double>();
	
	public RoadShapeDataDataObject() {}
	
	public RoadShapeDataDataObject(RoadShapeData roadShapeData)
	{
		// Only the enum ids are kept; toRoadShapeData turns them back into enum values with
		// IdentifiableEnum.byId.
		this.algorithmXZ = roadShapeData.getAlgorithmXZ().getId();
		this.algorithmY = roadShapeData.getAlgorithmY().getId();
		
		// Clear out unnecessary params
		roadShapeData.cleanse();
		
		for(RoadShapeData.Param p : roadShapeData.paramsFor(roadShapeData.getAlgorithmXZ()))
		{
			// The boolean picks the axis, true for XZ and false for Y, and the same flag goes back
			// to put when rebuilding; params with a null value are left out of the map.
			Double val = roadShapeData.rawValueOf(p, true);
			if(val != null) xzParamMap.put(p.getId(), val);
		}
		
		for(RoadShapeData.Param p : roadShapeData.paramsFor(roadShapeData.getAlgorithmY()))
		{
			Double val = roadShapeData.rawValueOf(p, false);
			if(val != null) yParamMap.put(p.getId(), val);
		}
	}
	
	public RoadShapeDataDataObject(DataCoder dataIn) throws IOException
	{
		this.decode(dataIn);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException
	{
		dataOut.writeInt(this.algorithmXZ);
		dataOut.writeInt(this.algorithmY);
		
		encodeMap(dataOut, this.xzParamMap);
		encodeMap(dataOut, this.yParamMap);
	}
	
	/**
	 * Each map is written as its size followed by id/value pairs, so {3: 1.5} gives 1, 3, 1.5; the
	 * pair order follows HashMap iteration, which decodeMap does not rely on.
	 */
	private void encodeMap(DataCoder dataOut, Map<Integer, Double> paramMap) throws IOException
	{
		dataOut.writeInt(paramMap.size());
		for(Integer p : paramMap.keySet())
		{
			dataOut.writeInt(p);
			dataOut.writeDouble(paramMap.get(p));
		}
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException
	{
		this.algorithmXZ = dataIn.readInt();
		this.algorithmY = dataIn.readInt();
		
		this.xzParamMap = decodeMap(dataIn);
		this.yParamMap = decodeMap(dataIn);
	}
	
	/**
	 * Reads one map in the layout of encodeMap and returns a new map, so decode replaces both maps
	 * rather than merging into them.
	 */
	public Map<Integer, Double> decodeMap(DataCoder dataIn) throws IOException
	{
		Map<Integer, Double> paramMap = new HashMap<>();
		
		int xzParamMapSize = dataIn.readInt();
		for(int i = 0; i < xzParamMapSize; i++)
		{
			int p = dataIn.readInt();
			double val = dataIn.readDouble();
			paramMap.put(p, val);
		}
		
		return paramMap;
	}
	
	public RoadShapeData toRoadShapeData()
	{
		RoadShapeData roadShapeData = new RoadShapeData();
		roadShapeData.setAlgorithmXZ(IdentifiableEnum.byId(XZRoadShape.Type.class, this.algorithmXZ));
		roadShapeData.setAlgorithmY(IdentifiableEnum.byId(YRoadShape.Type.class, this.algorithmY));
		
		for(Integer p : this.xzParamMap.keySet())
			roadShapeData.put(IdentifiableEnum.byId(RoadShapeData.Param.class, p), true, this.xzParamMap.get(p));
		
		for(Integer p : this.yParamMap.keySet())
			roadShapeData.put(IdentifiableEnum.byId(RoadShapeData.Param.class, p), false, this.yParamMap.get(p));
		
		return roadShapeData;
	}

}
