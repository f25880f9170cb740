/*
 * Enumerates the kinds of road-network node and builds the matching Node subclass for each. A
 * block is mapped to a type by instanceof checks. createNode either takes every setting directly,
 * or gathers them from the tile entity and block state at a position and then passes them to the
 * direct form. The direct form creates the subclass through a switch and applies the shared
 * settings. It then adds type-specific ones: spawn controller and active flag for spawner types,
 * tasks for HOME, parking controller for PARKING and connections for DESTINATION.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.DestinationBlock;
import com.synotor.trafficsim.block.HomeNodeBlock;
import com.synotor.trafficsim.block.MergingNodeBlock;
import com.synotor.trafficsim.block.ParkingNodeBlock;
import com.synotor.trafficsim.block.SpawnerNodeBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.simulation.pathing.nodes.ConnectionType;
import com.synotor.trafficsim.simulation.pathing.nodes.Destination;
import com.synotor.trafficsim.simulation.pathing.nodes.HomeNode;
import com.synotor.trafficsim.simulation.pathing.nodes.MergingNode;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.ParkingNode;
import com.synotor.trafficsim.simulation.pathing.nodes.SpawnerNode;
import com.synotor.trafficsim.simulation.pathing.nodes.SpawningNode;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.ParkingController;
import com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll.SpawnController;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.vehicles.properties.Properties;
import com.synotor.trafficsim.tileentity.DestinationTileEntity;
import com.synotor.trafficsim.tileentity.HomeNodeTileEntity;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.tileentity.ParkingNodeTileEntity;
import com.synotor.trafficsim.tileentity.SpawningNodeTileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * spawners are nodes that can spawn and despawn vehicles on command
 * @see SpawningNode
 */
public enum NodeType {
	/**
	 * when a vehicle reaches this node it will not reverse
	 */
	NODE(false),
	/**
	 * we assume the vehicle reached it's destination when this is reached <br>path is cleared
	 */
	DESTINATION(false),
	/**
	 * same as NODE except this allows vehicles to merge onto this node <br> has a chance to merge cars into vehicle path
	 */
	MERGING(false),
	/**
	 * HOME and SPAWNER are the types flagged as spawners, and createNode casts their nodes to
	 * SpawningNode.
	 */
	HOME(true),
	SPAWNER(true),
	PARKING(false);
	
	/**
	 * Fixed per constant; true only for HOME and SPAWNER.
	 */
	public final boolean isSpawner;
	
	private NodeType(boolean isSpawner) {
		this.isSpawner = isSpawner; 
	}
	
	public int getDefaultSpeedLimitKMH() {
		// Spawner types default to 50 km/h and every other type to 0.
		return isSpawner ? 50 : 0 ;
	}
	
	public static NodeType getFromBlock(WrapperBlock block) {
		// Checks run in a fixed order, so if a block class extends TrafficNodeBlock as well as one
		// of the earlier classes, the earlier match wins.
		if(block instanceof SpawnerNodeBlock) {
			return SPAWNER;
		}
		if(block instanceof HomeNodeBlock) {
			return HOME;
		}
		else if(block instanceof ParkingNodeBlock) {
			return PARKING;
		}
		else if(block instanceof DestinationBlock) {
			return DESTINATION;
		}
		else if(block instanceof MergingNodeBlock) {
			return MERGING;
		}
		else if(block instanceof TrafficNodeBlock) {
			return NODE;
		}
		// Blocks of no listed class give null, so callers need a null check before calling
		// createNode.
		return null;
	}
	public static NodeType getFromBlockState(WrapperBlockState blockState) {
		return getFromBlock(blockState.getBlock());
	}

	private Node nodeFromType(Vector3i pos, int facing, Vector3d offset) {
		switch (this) {
		case NODE:
			return new Node(pos.getX(), pos.getY(), pos.getZ(), facing, offset.x, offset.y, offset.z);
		case DESTINATION:
			return new Destination(pos.getX(), pos.getY(), pos.getZ(), facing, offset.x, offset.y, offset.z);
		case MERGING:
			return new MergingNode(pos.getX(), pos.getY(), pos.getZ(), facing, offset.x, offset.y, offset.z);
		case HOME:
			return new HomeNode(pos.getX(), pos.getY(), pos.getZ(), facing, offset.x, offset.y, offset.z);
		case SPAWNER:
			return new SpawnerNode(pos.getX(), pos.getY(), pos.getZ(), facing, offset.x, offset.y, offset.z);
		case PARKING:
			return new ParkingNode(pos.getX(), pos.getY(), pos.getZ(), facing, offset.x, offset.y, offset.z);
		// Reached only by a constant without a case, which makes createNode return null.
		default:
			return null;
		}
	}
	
	public Node createNode(Vector3i pos, int facing, int speedLimitKMH, Vector3d offset,
            ArrayList<YieldNode> nodesToYieldTo, ArrayList<BlockPos> trafficLightsToYieldTo,
            List<Properties.Property> bannedProperties, SpawnController spawnController, boolean active,
            ParkingController parkingController, List<VehicleTask> tasks, HashMap<ConnectionType, ArrayList<BlockPos>> connections) {
		Node node = nodeFromType(pos, facing, offset);
		// Guards against the null from nodeFromType's default branch.
		if(node != null) {
			node.setSpeedLimitKMH(speedLimitKMH);
			node.setNodesToYieldTo(nodesToYieldTo);
			node.setTrafficLightsToYieldTo(trafficLightsToYieldTo);
			node.setProperties(bannedProperties);
			// The casts below depend on node.getType() reporting the same type that picked the
			// subclass in nodeFromType; a mismatch would throw ClassCastException.
			if(node.getType().isSpawner) {
				SpawningNode spawningNode = (SpawningNode) node;
				spawningNode.setSpawnController(spawnController);
				spawningNode.setActive(active);
			}
			if(node.getType() == HOME) {
				HomeNode homeNode = (HomeNode) node;
				homeNode.setTasks(tasks);
			}
			if(node.getType() == PARKING) {
				ParkingNode parkingNode = (ParkingNode) node;
				parkingNode.setParkingController(parkingController);
			}
			if(node.getType() == DESTINATION) {
				Destination destination = (Destination) node;
				destination.setConnections(connections);
			}
		}
		return node;
	}
	
	/**
	 * creates a node of this type, reading its settings from the tile entity at pos<br>
	 * settings the tile entity does not provide keep their defaults (speed limit 30)
	 */
	public Node createNode(WrapperWorld world, Vector3i pos, WrapperBlockState blockState) {
		int facing = blockState.getRotation();
		int speedLimitKMH = 30;
		Vector3d offset = new Vector3d(0, 0, 0);
		ArrayList<YieldNode> nodesToYieldTo = new ArrayList<>();
		ArrayList<BlockPos> trafficLightsToYieldTo = new ArrayList<>();
		List<Properties.Property> bannedProperties = new ArrayList<>();
		SpawnController spawnController = null;
		ParkingController parkingController = null;
		boolean isActive = true;
		List<VehicleTask> tasks = new ArrayList<VehicleTask>();
		HashMap<ConnectionType, ArrayList<BlockPos>> connections = new HashMap<>();

		
		// With no tile entity at pos, instanceof is false for null, so every default above is
		// kept; e.g. an empty position yields speed 30, zero offset, no yields and an active node.
		WrapperTileEntity tE = world.getBlockEntity(new BlockPos(pos));
		
		// The checks are separate ifs, so a tile entity that is several of these types contributes
		// every matching part; e.g. a spawning one that is also a NodeTileEntity supplies both
		// spawn and yield settings.
		if(tE instanceof SpawningNodeTileEntity) {
			SpawningNodeTileEntity spawningNodeTileEntity = (SpawningNodeTileEntity) tE;
			spawnController = spawningNodeTileEntity.getSpawnController();
			// A powered block makes the spawner inactive; power is read only for spawning tile
			// entities.
			isActive = !blockState.isPowered();
		}
		if(tE instanceof NodeTileEntity) {
			NodeTileEntity nodeTileEntity = (NodeTileEntity) tE;
			// The yield lists are copied into new ArrayLists here, while banned properties, tasks
			// and connections are passed on as the getters return them.
			nodesToYieldTo = new ArrayList<YieldNode>(nodeTileEntity.getNodesToYieldTo());
			trafficLightsToYieldTo = new ArrayList<BlockPos>(nodeTileEntity.getTrafficLightsToYieldTo());
			speedLimitKMH = nodeTileEntity.getSpeedLimitKMH();
			offset = nodeTileEntity.getOffset();
			bannedProperties = nodeTileEntity.getBannedProperties();
		}
		if(tE instanceof HomeNodeTileEntity) {
			HomeNodeTileEntity homeNodeTileEntity = (HomeNodeTileEntity) tE;
			tasks = homeNodeTileEntity.getTasks();
		}
		if(tE instanceof ParkingNodeTileEntity) {
			ParkingNodeTileEntity parkingNodeTileEntity = (ParkingNodeTileEntity) tE;
			parkingController = parkingNodeTileEntity.getParkingController();
		}
		if(tE instanceof DestinationTileEntity) {
			DestinationTileEntity destinationTileEntity = (DestinationTileEntity) tE;
			connections = destinationTileEntity.getConnections();
		}
		
		return createNode(pos, facing, speedLimitKMH, offset, nodesToYieldTo, trafficLightsToYieldTo, bannedProperties, spawnController, isActive, parkingController, tasks, connections);
	}
}
