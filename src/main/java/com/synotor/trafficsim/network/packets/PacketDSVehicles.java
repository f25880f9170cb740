/*
 * Carries a request for the vehicles nearest a position, and the reply listing them, using this
 * class in both directions. The server sorts every vehicle of the simulation by distance from the
 * requesting position. It converts up to the requested number into DSVehicle snapshots and sends
 * them back with the request parameters. The client updates vehicles it already knows in place,
 * moving their previous location to the old slot so movement can be interpolated, and adds unknown
 * ones to the shared client data.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.simulationmap.DSVehicle;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

public class PacketDSVehicles implements IPacket {

	public BlockPos requestingPosition;
	public int numberVehiclesRequested;
	public List<DSVehicle> vehicles = new ArrayList<DSVehicle>();

	public PacketDSVehicles() {}

	public PacketDSVehicles(BlockPos requestingPosition, int numberVehiclesRequested) {
		this.requestingPosition = requestingPosition;
		this.numberVehiclesRequested = numberVehiclesRequested;
	}
	
	public PacketDSVehicles(List<DSVehicle> vehicles, BlockPos requestingPosition, int numberVehiclesRequested) {
		this(requestingPosition, numberVehiclesRequested);
		this.vehicles = vehicles;
	}

	@Override
	public void encode(PacketBuffer buffer) {
		// The order must mirror decode: requested count, position, list size, then each vehicle's
		// own encoding.
		buffer.writeInt(numberVehiclesRequested);
		buffer.writeBlockPos(requestingPosition);
		buffer.writeInt(vehicles.size());
		for (DSVehicle vehicle : this.vehicles) {
			vehicle.encode(buffer);
		}
	}

	@Override
	public void decode(PacketBuffer buffer) {
		numberVehiclesRequested = buffer.readInt();
		requestingPosition = buffer.readBlockPos();
		vehicles = new ArrayList<DSVehicle>();
		
		int vehiclesSize = buffer.readInt();
		for (int i=0; i<vehiclesSize; i++) {
			vehicles.add(DSVehicle.decode(buffer));
		}
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if (toServer) {
			if (sender == null || sender.getWorld() == null) return;
			TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
			List<Vehicle> vehiclesSorted = new ArrayList<Vehicle>(simulation.getVehicles());
			
			Collections.sort(vehiclesSorted, new Comparator<Vehicle>() {
				@Override
				public int compare(Vehicle o1, Vehicle o2) {
					// The target point takes X and Z from the requesting position but Y from the
					// compared vehicle's own getY(), so each vehicle is measured against a point
					// at its own height.
					return Double.valueOf(o1.position().distanceTo(requestingPosition.getX(), o1.getY(), requestingPosition.getZ())).compareTo(o2.position().distanceTo(requestingPosition.getX(), o2.getY(), requestingPosition.getZ()));
				}
			});
			
			List<DSVehicle> dsVehicles = new ArrayList<DSVehicle>();
			
			ServerPlayerData.get(sender);
			// Stops at the requested count or the number of vehicles, whichever is smaller; with
			// 50 vehicles and a request for 20, the 20 nearest are sent.
			for (int i=0; i<vehiclesSorted.size() && i<numberVehiclesRequested; i++) {
				Vehicle vehicle = vehiclesSorted.get(i);
				DSVehicle dsVehicle = new DSVehicle(vehicle);
				dsVehicles.add(dsVehicle);
			}

			TSNetwork.sendTo(new PacketDSVehicles(dsVehicles, requestingPosition, numberVehiclesRequested), sender);
		} else {
			for (DSVehicle vehicle : vehicles) {
				DSVehicle oldVehicle = ClientData.DATA_MANAGER.sharedSimulationData.vehicles.get(vehicle.getId());
				if (oldVehicle != null) {
					// Resetting both counters and keeping the current location as the old one
					// restarts interpolation from where the vehicle is now toward the received
					// location.
					oldVehicle.lerpTicks = 0;
					oldVehicle.ticksSinceLastUpdate = 0;
					oldVehicle.setOldLocation(oldVehicle.getLocation());
					oldVehicle.setLocation(vehicle.getLocation());
					
					// Trailers are paired by index and only up to the shorter of the two lists, so
					// extra trailers on either side are not updated.
					for (int i=0; i<oldVehicle.getTrailers().size() && i<vehicle.getTrailers().size(); i++) {
						DSVehicle oldTrailer = oldVehicle.getTrailers().get(i);
						DSVehicle newTrailer = vehicle.getTrailers().get(i);
						
						oldTrailer.lerpTicks = 0;
						oldTrailer.ticksSinceLastUpdate = 0;
						oldTrailer.setOldLocation(oldTrailer.getLocation());
						oldTrailer.setLocation(newTrailer.getLocation());
					}
				} else {
					// A new vehicle with no vehicle type is not stored. Vehicles missing from this
					// reply stay in the client map.
					if (vehicle.getVehicleType() != null) ClientData.DATA_MANAGER.sharedSimulationData.vehicles.put(vehicle.getId(), vehicle);
				}
			}
		}
	}
}
