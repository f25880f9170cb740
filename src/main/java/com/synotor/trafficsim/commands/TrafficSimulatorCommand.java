/*
 * Implements the trafficsim command. It pauses or continues parts of the simulation, removes,
 * counts or nudges vehicles, and reloads the simulation or the pack content. The constructor
 * registers the accepted argument shapes, and execute picks a handler by argument count and first
 * word; each handler returns a CommandResult. The world-bound handlers reach the simulation
 * through TrafficSimulation.get(world). Content reload runs in a fixed order: packs, client
 * packets, tile entity updates, vehicle types, then global pack data.
 */
package com.synotor.trafficsim.commands;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.commands.Command;
import com.synotor.cmf.commands.CommandArgument;
import com.synotor.cmf.commands.CommandResult;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketReloadContent;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

public class TrafficSimulatorCommand extends Command {

	/**
	 * Each call registers one argument path, so pause and continue accept exactly these four
	 * targets; radius and amount take free text that execute later parses with Double.valueOf.
	 */
	public TrafficSimulatorCommand() {
		registerArgument(new CommandArgument("pause"), new CommandArgument("simulation"));
		registerArgument(new CommandArgument("pause"), new CommandArgument("spawners"));
		registerArgument(new CommandArgument("pause"), new CommandArgument("vehicles"));
		registerArgument(new CommandArgument("pause"), new CommandArgument("vehiclePathPlanners"));
		
		registerArgument(new CommandArgument("continue"), new CommandArgument("simulation"));
		registerArgument(new CommandArgument("continue"), new CommandArgument("spawners"));
		registerArgument(new CommandArgument("continue"), new CommandArgument("vehicles"));
		registerArgument(new CommandArgument("continue"), new CommandArgument("vehiclePathPlanners"));
		
		registerArgument(new CommandArgument("removeAllVehicles"));
		registerArgument(new CommandArgument("removeAllVehicles"), new CommandArgument("radius").setStringArgument());
		
		registerArgument(new CommandArgument("nudgeClosestVehicle"), new CommandArgument("amount").setStringArgument());
		
		registerArgument(new CommandArgument("countVehicles"));
		registerArgument(new CommandArgument("countRegisteredEntities"));
		
		registerArgument(new CommandArgument("reload"));
		registerArgument(new CommandArgument("reloadcontent"));
	}
	
	/**
	 * Matching uses the exact argument count, so extra words fall through to a failed result; the
	 * two count commands ignore case, and all other words must match exactly.
	 */
	@Override
	public CommandResult execute(@Nullable WrapperEntity entity, @Nullable WrapperWorld world, String[] arguments) {
		if (arguments.length == 1) {
			if (arguments[0].equals("reload")) {
				return reloadTrafficSimulation();
			}
			
			if (arguments[0].equals("reloadcontent")) {
				return reloadContent(entity);
			}
		}
		
		// Every handler below needs a world, while the two reload commands above walk all server
		// worlds themselves and so run even without one.
		if (world == null) return new CommandResult("Error! World is null.", false);
		
		if (arguments.length == 1) {
			if (arguments[0].equals("removeAllVehicles")) {
				return removeAllVehicles(world, null, 0);
			}
			
			if (arguments[0].equalsIgnoreCase("countVehicles")) {
				return countVehicles(entity);
			}
			
			if (arguments[0].equalsIgnoreCase("countRegisteredEntities")) {
				return countRegisteredEntities(entity);
			}
		} else if (arguments.length == 2) {
			if (arguments[0].equals("pause")) return playPause(world, arguments[1], true);
			if (arguments[0].equals("continue")) return playPause(world, arguments[1], false);
			
			if (arguments[0].equals("removeAllVehicles")) {
				try {
					// For example "50" gives a radius of 50.0, and non-numeric text throws and
					// becomes the invalid radius message.
					double radius = Double.valueOf(arguments[1]);
					return removeAllVehicles(world, entity.position(), radius);
				} catch (Exception e) {
					return new CommandResult(arguments[1] + " is not a valid radius!", false);
				}
			}
			
			if (arguments[0].equals("nudgeClosestVehicle")) {
				try {
					double nudgeAmount = Double.valueOf(arguments[1]);
					// Without an entity the position is null, which nudgeClosestVehicleBy reports
					// as no vehicles found.
					return nudgeClosestVehicleBy(world, entity != null ? entity.position() : null, nudgeAmount);
				} catch (NumberFormatException nfe) {
					return new CommandResult(arguments[1] + " is not a valid number!", false);
				}
			}
		}
		
		return new CommandResult(false);
	}
	
	private CommandResult countVehicles(WrapperEntity entity) {
		// Only players qualify, because the count is read from the player's own world rather than
		// from the world argument.
		if (entity == null || !(entity instanceof WrapperPlayer player)) return new CommandResult(false);
		
		return new CommandResult("There are currently " + TrafficSimulation.get(player.getWorld()).getVehicles().size() + " vehicles loaded in this dimension!", true);
	}
	
	private CommandResult countRegisteredEntities(WrapperEntity entity) {
		if (entity == null || !(entity instanceof WrapperPlayer player)) return new CommandResult(false);
		
		return new CommandResult("There are currently " + player.getWorld().getRegisteredEntityCount() + " entities registered in this dimension!", true);
	}
	
	/**
	 * Removes all vehicles in a given world that are within the given distance of a position.
	 * @param world The world instance.
	 * @param position The origin position where the radius should start at, if null, this argument is ignored.
	 * @param maxDistance The radius within which vehicles are destroyed.
	 */
	private CommandResult removeAllVehicles(WrapperWorld world, @Nullable Vector3d position, double maxDistance) {
		TrafficSimulation simulation = TrafficSimulation.get(world);
		
		int numberKilled = 0;
		
		// If no position is given, delete all vehicles
		for (Vehicle vehicle : new HashSet<>(simulation.getVehicles())) {
			// The loop runs over a HashSet copy, so it is unaffected if destroy() changes the
			// simulation's own collection. With a null position every vehicle passes, and a
			// vehicle exactly at maxDistance is still removed.
			if (position != null && position.distanceTo(vehicle.getPosition()) > maxDistance) continue;
			vehicle.destroy();
			numberKilled++;
		}
		
		return numberKilled > 0 ? new CommandResult("Successfully removed " + numberKilled + " vehicles!", true) : new CommandResult("No vehicles found!", false);
	}
	
	private CommandResult nudgeClosestVehicleBy(WrapperWorld world, @Nullable Vector3d position, double amount) {
		TrafficSimulation simulation = TrafficSimulation.get(world);
		
		// The nudge then moves this vehicle forward along its own path, not toward the caller.
		Vehicle vehicleToNudge = position != null ? simulation.getClosestVehicle(position.x, position.y, position.z) : null;
		if (vehicleToNudge == null) return new CommandResult("No vehicles found!", false);
		
		Path path = vehicleToNudge.getPath();
		
		// Extend the path if necessary
		if (path.distanceLeft() < amount) {
			// When the path left is shorter than the nudge, it is extended along the route by the
			// shortfall, starting at the path end or, if the path is empty, at the vehicle's
			// location. For example, 3 blocks left and an amount of 10 extend the path by 7.
			Location pathEnd = !path.isEmpty() ? path.getEnd() : vehicleToNudge.getLocation();
			path = Routing.extendPathAlongRoute(vehicleToNudge.getRoute(), vehicleToNudge.getCurrentRoadSegmentIndex(), path, pathEnd, amount - path.distanceLeft());
		}
		
		if (!path.isEmpty()) {
			// Progress is a fraction of the total length: with 40 travelled, an amount of 10 and a
			// length of 100, the target is 0.5, the midpoint.
			Location location = path.locationAtProgress((float) ((path.distanceTravelled() + amount) / path.length()));
			vehicleToNudge.getPathPlanner().resetLastDecisionBlockResult();
			// Current and old position are both set to the same new location, and the entity
			// position is synced afterwards.
			vehicleToNudge.setPositionAndOldPosition(new GLocation((byte) 1, location));
			vehicleToNudge.updateEntityPosition();
			
			return new CommandResult("Successfully nudged the nearest vehicle by " + amount + " blocks!", true);
		} else {
			return new CommandResult("Couldn't nudge the nearest vehicle!", false);
		}
	}
	
	private CommandResult reloadTrafficSimulation() {
		for (WrapperWorld world : WrapperWorld.getAllServerSideWorlds()) {
			TrafficSimulation.get(world).reload();
		}
		
		return new CommandResult("All worlds successfully reloaded!", true);
	}
	
	private CommandResult reloadContent(@Nullable WrapperEntity entity) {
		// Progress messages go only to a player caller; other callers get the final text through
		// the CommandResult.
		WrapperPlayer player = entity != null && entity instanceof WrapperPlayer ? (WrapperPlayer) entity : null;
		
		if (player != null) player.sendMessage("Reloading content...");
		// Packs are reloaded first, because the vehicle type lookups below read them through
		// PackLoader.getPack.
		PackLoader.loadPacks(false);
		for (WrapperPlayer pl : WrapperWorld.getAllOnlinePlayers()) TSNetwork.sendTo(new PacketReloadContent(), pl);
		
		if (player != null) player.sendMessage("Reloading tile entities...");
		for (WrapperPlayer pl : WrapperWorld.getAllOnlinePlayers()) {
			// Custom tile entities within 300 of each online player get a block update with
			// identical old and new state.
			for (WrapperTileEntity tileEntity : pl.getWorld().getNearbyCustomTileEntities(pl.getX(), pl.getY(), pl.getZ(), 300)) {
				pl.getWorld().sendBlockUpdated(tileEntity.getPosition(), tileEntity.getBlockState(), tileEntity.getBlockState(), 2);
			}
		}
		
		if (player != null) player.sendMessage("Reloading vehicles...");
		for (WrapperWorld world : WrapperWorld.getAllServerSideWorlds()) {
			TrafficSimulation simulation = TrafficSimulation.get(world);
			// The label lets one missing type skip the whole vehicle, so a vehicle is either
			// updated with all its types or left unchanged; a vehicle whose pack is gone is
			// skipped too.
			outer:
			for (Vehicle vehicle : simulation.getVehicles()) {
				Pack pack = PackLoader.getPack(vehicle.getVehicleType().pack);
				if (pack == null) continue;
				
				List<VehicleType> newTypes = new ArrayList<>();
				// Index -1 stands for the vehicle itself and 0 upward for its trailers, so
				// newTypes holds the main type first, then the trailer types in order. All of them
				// are looked up in the main vehicle's pack.
				for (int i = -1; i < vehicle.getTrailers().size(); i++) {
					VehicleType type;
					if (i == -1) {
						type = pack.getVehicleType(vehicle.getVehicleType().identifier);
					} else {
						type = pack.getVehicleType(vehicle.getTrailers().get(i).getVehicleType().identifier);
					}
					
					if (type == null) continue outer;
					newTypes.add(type);
				}
				
				vehicle.setVehicleTypesAndUpdate(newTypes);
			}
		}
		
		// Global pack data is applied last, after packs and vehicles are reloaded.
		TSSaveData.applyGlobalPackData();
		
		// A player gets the green text directly plus a success result with no message; other
		// callers get the text inside the result.
		if (player != null) {
			player.sendMessage(TextBuilder.of(TextColor.GREEN).text("Done reloading content!").toMCString());
			return new CommandResult(true);
		} else {
			return new CommandResult("Done reloading content!", true);
		}
	}
	
	/**
	 * pause true holds the chosen part and false lets it continue again; only the flag named by s
	 * changes.
	 */
	private CommandResult playPause(WrapperWorld world, String s, boolean pause) {
		String message = "";
		TrafficSimulation simulation = TrafficSimulation.get(world);
		
		// A target other than these four changes no flag and leaves the message empty, yet the
		// result still reports success.
		if (s.equals("simulation")) {
			simulation.setPaused(pause);
			message = pause ? "The simulation is now on hold." : "The simulation now continues.";
		} else if (s.equals("spawners")) {
			simulation.setSpawnersPaused(pause);
			message = pause ? "All Vehicle Spawners are now on hold." : "Spawners now continue spawning vehicles.";
		} else if (s.equals("vehicles")) {
			simulation.setVehiclesStopped(pause);
			message = pause ? "No vehicles can accelerate now." : "Vehicles can accelerate again.";
		} else if (s.equals("vehiclePathPlanners")) {
			simulation.setVehiclePathPlannerStopped(pause);
			message = pause ? "Path planner results are no longer applied to vehicles." : "Vehicles can apply their path planner again.";
		}
		
		return new CommandResult(message, true);
	}
	
	@Override
	public String getCommand() {
		// The word that invokes the command; the argument paths registered in the constructor
		// follow it.
		return "trafficsim";
	}

}
