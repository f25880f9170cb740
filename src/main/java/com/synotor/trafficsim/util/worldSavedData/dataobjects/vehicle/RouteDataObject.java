/*
 * Stores a Route as its start and end locations plus a compact text form of the road segments
 * between them, and rebuilds the Route against a TrafficSimulation. Each node is written as
 * "x,y,z". A "/" leads to the next node of a connected run, and a "*" starts a new run whenever a
 * segment does not begin where the previous one ended. Decoding looks up the segment for each pair
 * of neighbouring nodes in the simulation's road data.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.PathableLocationDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RouteDataObject implements TSDataObject, NBTDataObject {

	/**
	 * Example: segments (0,0,0)->(1,0,0), (1,0,0)->(2,0,0) and (5,0,0)->(6,0,0) give
	 * "0,0,0/1,0,0/2,0,0*5,0,0/6,0,0". The second segment adds only its end node, and the third
	 * starts a new run with "*".
	 */
	public static String roadSegmentChainToString(List<RoadSegment> roadSegments) {
		if (roadSegments.isEmpty())
			return "";
		String result = "";
		String prevSecondNode = "";
		for (int i = 0; i < roadSegments.size(); i++) {
			RoadSegment roadSegment = roadSegments.get(i);
			String firstNode = posToString(roadSegment.getFirstNode());
			if (!prevSecondNode.equals(firstNode)) {
				result += "*" + firstNode;
			}
			String secondNode = posToString(roadSegment.getSecondNode());
			result += "/" + secondNode;
			prevSecondNode = secondNode;
		}
		// The first segment always adds a leading "*", because no node string equals the empty
		// starting value. This line removes that "*".
		return result.substring(1);
	}

	/**
	 * This reverses roadSegmentChainToString. For "0,0,0/1,0,0/2,0,0" it makes two lookups,
	 * (0,0,0)->(1,0,0) and (1,0,0)->(2,0,0). A missing segment throws IllegalArgumentException,
	 * and a non-numeric coordinate throws NumberFormatException, which is a subclass of it.
	 */
	public static List<RoadSegment> stringToRoadSegmentChain(String input, TrafficSimulation simulation)
			throws IllegalArgumentException {
		List<RoadSegment> result = new ArrayList<>();
		if (input.isEmpty())
			return result;
		// "*" is a regex metacharacter, so it has to be escaped for String.split.
		String[] roadSegmentPartsSplit = input.split("\\*");

		for (String part : roadSegmentPartsSplit) {
			String[] posSplit = part.split("/");
			Vector3i lastPos = posFromString(posSplit[0]);
			for (int i = 1; i < posSplit.length; i++) {
				Vector3i curPos = posFromString(posSplit[i]);
				RoadSegment roadSegment = simulation.getData().getRoadSegment(lastPos, curPos);
				if (roadSegment == null) {
					throw new IllegalArgumentException("Could not find road segment in route string!");
				}
				result.add(roadSegment);
				lastPos = curPos;
			}
		}
		return result;
	}

	private static String posToString(Vector3i v) {
		return v.getX() + "," + v.getY() + "," + v.getZ();
	}

	private static Vector3i posFromString(String s) {
		String[] split = s.split(",");
		return new Vector3i(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
	}

	@JsonValue(name = "start")
	public PathableLocationDataObject start;

	@JsonValue(name = "end")
	public PathableLocationDataObject end;

	/**
	 * The JSON key is "roadsegments" and the NBT key is "road_segments". These are separate
	 * formats, so changing one name does not change the other.
	 */
	@JsonValue(name = "roadsegments")
	public String roadSegmentsString;

	public RouteDataObject() {

	}

	public RouteDataObject(Route route) {
		this.start = new PathableLocationDataObject(route.getStart());
		this.end = new PathableLocationDataObject(route.getEnd());
		this.roadSegmentsString = roadSegmentChainToString(route.getRoadSegments());
	}

	public RouteDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	public RouteDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// Start, end and then the string is the stream order that decode reads back.
		start.encode(dataOut);
		end.encode(dataOut);
		dataOut.writeUTF(roadSegmentsString);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		start = new PathableLocationDataObject(dataIn);
		end = new PathableLocationDataObject(dataIn);
		roadSegmentsString = dataIn.readUTF();
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.put("start", start.createNBT());
		nbt.put("end", end.createNBT());
		nbt.putString("road_segments", roadSegmentsString);

		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		start = new PathableLocationDataObject(nbt.getCompound("start"));
		end = new PathableLocationDataObject(nbt.getCompound("end"));
		roadSegmentsString = nbt.getString("road_segments");
	}

	/**
	 * Returns null when either location does not resolve or when the segment string cannot be
	 * rebuilt. The exception is printed rather than passed on, so callers only ever see null.
	 */
	public Route toRoute(TrafficSimulation simulation) {
		PathableLocation start = this.start.toPathableLocation(simulation);
		PathableLocation end = this.end.toPathableLocation(simulation);

		if (start != null && end != null) {
			try {
				return new Route(start, end, stringToRoadSegmentChain(roadSegmentsString, simulation));
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
