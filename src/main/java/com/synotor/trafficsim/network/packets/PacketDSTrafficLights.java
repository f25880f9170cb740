/*
 * Carries a request for the traffic lights near a position, and the reply to it, using this one
 * class in both directions. The client sends a position, a radius and a maximum count. The server
 * picks its traffic lights within that radius, nearest first, up to the count, and returns them in
 * a new packet of this class with the same three parameters echoed. On the client, the received
 * lights are stored in the shared client simulation data, keyed by position.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

public class PacketDSTrafficLights implements IPacket {

	public BlockPos requestingPosition;
	public int numberTrafficLightsRequested, radius;
	/**
	 * Empty in a request; holds the chosen lights in a reply and after decoding.
	 */
	public List<TrafficLight> trafficLights = new ArrayList<TrafficLight>();

	public PacketDSTrafficLights() {}

	public PacketDSTrafficLights(BlockPos requestingPosition, int radius, int numberTrafficLightsRequested) {
		this.requestingPosition = requestingPosition;
		this.radius = radius;
		this.numberTrafficLightsRequested = numberTrafficLightsRequested;
	}
	
	public PacketDSTrafficLights(List<TrafficLight> trafficLights, BlockPos requestingPosition, int radius, int numberTrafficLightsRequested) {
		this(requestingPosition, radius, numberTrafficLightsRequested);
		this.trafficLights = trafficLights;
	}

	@Override
	public void encode(PacketBuffer buffer) {
		// The field order here must match decode: requested count, radius, position, list size,
		// then one data object per light.
		buffer.writeInt(numberTrafficLightsRequested);
		buffer.writeInt(radius);
		buffer.writeBlockPos(requestingPosition);
		buffer.writeInt(trafficLights.size());
		for (TrafficLight trafficLight : this.trafficLights) {
			try {
				new TrafficLightDataObject(trafficLight).encode(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void decode(PacketBuffer buffer) {
		numberTrafficLightsRequested = buffer.readInt();
		radius = buffer.readInt();
		requestingPosition = buffer.readBlockPos();
		// The list is replaced before filling, so decoding starts from an empty list whatever the
		// packet held before.
		trafficLights = new ArrayList<TrafficLight>();
		
		int trafficLightsSize = buffer.readInt();
		for (int i=0; i<trafficLightsSize; i++) {
			try {
				trafficLights.add(new TrafficLightDataObject(buffer).createTrafficLightIfAbsent());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if (toServer) {
			if (sender == null || sender.getWorld() == null) return;

			TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
			List<TrafficLight> trafficLightsSorted = new ArrayList<TrafficLight>();
			
			for (TrafficLight trafficLight : simulation.getData().getTrafficLights().values()) {
				// Squared distances are compared, so no square root is needed. With radius 16 the
				// limit is 256, so a light at squared distance 300 is skipped and one at exactly
				// 256 is kept.
				if (trafficLight.getPosition().distSqr(requestingPosition) > radius * radius) continue;
				trafficLightsSorted.add(trafficLight);
			}
			
			Collections.sort(trafficLightsSorted, new Comparator<TrafficLight>() {
				@Override
				public int compare(TrafficLight o1, TrafficLight o2) {
					return Double.valueOf(o1.getPosition().distSqr(requestingPosition)).compareTo(o2.getPosition().distSqr(requestingPosition));
				}
			});
			
			List<TrafficLight> trafficLightsToSend = new ArrayList<TrafficLight>();
			
			// Takes the first numberTrafficLightsRequested lights, or all of them if fewer lie in
			// range; a count of zero or less sends an empty list.
			for (int i=0; i<trafficLightsSorted.size() && i<numberTrafficLightsRequested; i++) {
				trafficLightsToSend.add(trafficLightsSorted.get(i));
			}

			TSNetwork.sendTo(new PacketDSTrafficLights(trafficLightsToSend, requestingPosition, radius, numberTrafficLightsRequested), sender);
		} else {
			for (TrafficLight trafficLight : trafficLights) {
				// Entries are keyed by position, so a light at a position the client already knows
				// replaces the old entry. Lights absent from the reply are left untouched.
				ClientData.DATA_MANAGER.sharedSimulationData.trafficLights.put(trafficLight.getPosition(), trafficLight);
			}
		}
	}
}
