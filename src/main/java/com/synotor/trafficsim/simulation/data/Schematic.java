/*
 * Captures the copyable blocks inside a box of the world as a list of entries, carries them over
 * the wire and places them again. from scans the box on the server and checks its volume, block
 * count, emptiness and distance. It then records each block's registry name, position, rotation
 * and optional copy data. encode and decode write and read that list in one fixed order. paste
 * checks the target, places and fills every block, then in a second pass rebuilds yield links,
 * road segments and controller links, which need the other placed blocks to exist first.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.CopyableBlock;
import com.synotor.trafficsim.client.preview.CachedTSDataObject;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.util.Lang;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldNodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerSchematicDataObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A schematic is an object that holds all the {@link CopyableBlock}s and extra data from a copy action to paste in the world.
 * The schematic contains multiple entries, one per copied block.
 * <p></p>
 * A schematic will not store air blocks, and can only operate on CopyableBlocks.
 */
public class Schematic {

	/**
	 * Largest box volume that from accepts, compared against the volume between the normalized min
	 * and max corners.
	 */
	public static final int BLOCK_VOLUME_LIMIT = 100000;
	/**
	 * Most entries a schematic may hold; from, decode and paste each enforce it.
	 */
	public static final int COPYABLE_BLOCK_LIMIT = 100;
	/**
	 * Largest distance from the copied box's center to placePos that from allows.
	 */
	public static final int MAX_COPY_DISTANCE = 10000;

	public enum FailReason {
		NONE, EMPTY_SCHEMATIC, AREA_TOO_LARGE, TOO_MANY_COPYABLE_BLOCKS, CLIENT_ACCESS, CANT_PLACE_ALL_BLOCKS, TOO_FAR_TO_COPY;

		/**
		 * Maps each reason to a localized message, passing the matching limit where the message
		 * shows one; NONE returns an empty string.
		 */
		public String getMessage() {
			if(this == EMPTY_SCHEMATIC) {
				return Lang.msg("schematic.emptyschematic");
			}
			if(this == AREA_TOO_LARGE) {
				return Lang.msg("schematic.areatoolarge", Schematic.BLOCK_VOLUME_LIMIT);
			}
			if(this == TOO_MANY_COPYABLE_BLOCKS) {
				return Lang.msg("schematic.toomanycopyableblocks");
			}
			if(this == CLIENT_ACCESS) {
				return Lang.msg("schematic.clientaccess");
			}
			if(this == CANT_PLACE_ALL_BLOCKS) {
				return Lang.msg("schematic.cantplaceallblocks");
			}
			if(this == TOO_FAR_TO_COPY) {
				return Lang.msg("schematic.toofartocopy", Schematic.MAX_COPY_DISTANCE);
			}
			return "";
		}
	}

	/**
	 * Returns a schematic paired with NONE, or null paired with the first check that fails, in the
	 * order: client side, volume, too many blocks, empty, distance.
	 */
	public static Tuple2d<Schematic, FailReason> from(TrafficSimulation simulation, Vector3d placePos, BlockPos pos1, BlockPos pos2) {
		WrapperWorld world = simulation.getWorld();
		if(world.isClientSide) {
			return new Tuple2d<>(null, FailReason.CLIENT_ACCESS);
		}

		BlockPos[] minMax = MathUtil.createMinMax(pos1, pos2);
		BlockPos min = minMax[0], max = minMax[1];

		if(MathUtil.volume(min, max) > BLOCK_VOLUME_LIMIT) {
			return new Tuple2d<>(null, FailReason.AREA_TOO_LARGE);
		}
		AxisAlignedBB bounds = CollisionHandler.aabbFromBlockPositions(min, max);
		Vector3d center = bounds.getCenter();
		// The search radius around the center can reach past the box, so the filter keeps only
		// tile entities whose position lies inside bounds and whose block is a CopyableBlock.
		Set<WrapperTileEntity> copyableTileEntities = world.getNearbyCustomTileEntities(center.x, center.y, center.z, bounds.getLongestEdge(), (te) -> {
			BlockPos pos = te.getPosition();
			return bounds.contains(pos.getX(), pos.getY(), pos.getZ()) && te.getBlockState().getBlock() instanceof CopyableBlock;
		});

		// The count is checked before emptiness, so an oversized selection reports
		// TOO_MANY_COPYABLE_BLOCKS.
		if(copyableTileEntities.size() > COPYABLE_BLOCK_LIMIT) {
			return new Tuple2d<>(null, FailReason.TOO_MANY_COPYABLE_BLOCKS);
		}

		if(copyableTileEntities.isEmpty()) {
			return new Tuple2d<>(null, FailReason.EMPTY_SCHEMATIC);
		}

		Schematic schematic = new Schematic(placePos);

		if(center.distanceTo(placePos) > MAX_COPY_DISTANCE) {
			return new Tuple2d<>(null, FailReason.TOO_FAR_TO_COPY);
		}

		for(WrapperTileEntity tileEntity : copyableTileEntities) {
			WrapperBlockState blockState = tileEntity.getBlockState();
			BlockPos blockPos = tileEntity.getPosition();

			CopyableBlock copyableBlock = (CopyableBlock) blockState.getBlock();

			TSDataObject copyData = copyableBlock.createCopyData(simulation, blockState, blockPos);

			// Uses the free rotation value when the block has a default rotation, else the
			// facing's ordinal when it has a default direction, else 0; a directional block facing
			// the fourth direction stores 3.
			int blockRotation = blockState.getBlock().getDefaultRotation() != null ? blockState.getRotation() : blockState.getBlock().getDefaultDirection() != null ? blockState.getDirection().ordinal() : 0;

			// Copy data, when the block produced any, is wrapped in a cache whose loader returns
			// null.
			schematic.entries.add(new Entry(blockState.getBlock().getRegistryName(), blockPos, blockRotation, copyData != null ? new CachedTSDataObject<>(copyData, (dO) -> null) : null));

		}

		return new Tuple2d<>(schematic, FailReason.NONE);
	}

	/**
	 * One copied block; blockRotation holds either a rotation value or a direction ordinal,
	 * depending on the block.
	 */
	public static class Entry {
		public String blockRegistryName;
		public int blockRotation;
		public BlockPos blockPos;
		public CachedTSDataObject copyData;

		Entry(String blockRegistryName, BlockPos blockPos, int blockRotation, CachedTSDataObject copyData) {
			this.blockRegistryName = blockRegistryName;
			this.blockPos = blockPos;
			this.blockRotation = blockRotation;
			this.copyData = copyData;
		}

		/**
		 * Reads the given value as a direction ordinal, with NORTH for anything out of range; both
		 * -1 and a value equal to the number of directions give NORTH.
		 */
		public WrapperDirection blockDirection(int blockRotation) {
			if(blockRotation >= 0 && blockRotation < WrapperDirection.values().length) {
				return WrapperDirection.values()[blockRotation];
			} else {
				return WrapperDirection.NORTH;
			}
		}
	}

	private int blockVolume = -1;
	private final Vector3d placePos;
	private final List<Entry> entries = new ArrayList<>();

	private Schematic(Vector3d placePos) {
		this.placePos = placePos;
	}


	/**
	 * Wire format: place position, entry count, then per entry the name, position, rotation byte,
	 * a has-data flag and, if present, the data as bytes (the block's decodeCopyData reads them
	 * back). decode must read the same fields in the same order.
	 */
	public void encode(DataCoder dataOut) throws IOException {
		new Vector3dDataObject(this.placePos).encode(dataOut);
		dataOut.writeInt(entries.size());

		for(Entry e : entries) {
			dataOut.writeUTF(e.blockRegistryName);
			dataOut.writeBlockPos(e.blockPos);
			// Rotation is cast to a single byte before writing.
			dataOut.writeByte((byte) e.blockRotation);
			dataOut.writeBoolean(e.copyData != null);
			if(e.copyData != null) {
				// The data object is flattened to bytes so decode can hand them back to the
				// matching block's decodeCopyData.
				dataOut.writeByteArray(TSDataObject.toByteArray(e.copyData.getDataObject()));
			}
		}
	}

	/**
	 * Rebuilds a schematic from the fields encode writes, throwing IOException on a bad count or
	 * on data attached to a block that can't decode it.
	 */
	public static Schematic decode(DataCoder dataIn) throws IOException {
		Vector3d placePos = new Vector3dDataObject(dataIn).toVector3d();
		Schematic schematic = new Schematic(placePos);

		int entriesSize = dataIn.readInt();
		// A negative count or one above the limit is rejected before the loop can run on it.
		if(entriesSize < 0 || entriesSize > COPYABLE_BLOCK_LIMIT) {
			throw new IOException("Invalid schematic entry count: " + entriesSize);
		}
		for(int i = 0; i < entriesSize; i++) {
			String blockRegistryName = dataIn.readUTF();
			BlockPos entryBlockPos = dataIn.readBlockPos();
			int blockRotation = dataIn.readByte();
			CachedTSDataObject dO = null;
			if(dataIn.readBoolean()) {
				// The block is looked up only when data follows, since only a CopyableBlock can
				// decode it; a name that resolves to nothing or to another kind of block fails the
				// whole decode.
				WrapperBlock block = WrapperBlock.byRegistryName(blockRegistryName);
				if(!(block instanceof CopyableBlock)) {
					throw new IOException("Schematic entry is not a copyable block: " + blockRegistryName);
				}
				// The nested bytes get their own stream, so the block's decoder reads only its own
				// data and not the next entry.
				DataStreamCoder copyDataIn = new DataStreamCoder(new DataInputStream(new ByteArrayInputStream(dataIn.readByteArray())), null);
				dO = new CachedTSDataObject<>(((CopyableBlock) block).decodeCopyData(copyDataIn), (d) -> null);
			}

			schematic.entries.add(new Entry(blockRegistryName, entryBlockPos, blockRotation, dO));
		}

		return schematic;
	}

	/**
	 * Places every entry at its stored position and returns NONE, or the first failing check, in
	 * which case nothing is placed.
	 */
	public FailReason paste(TrafficSimulation simulation) {
		WrapperWorld world = simulation.getWorld();
		if(world.isClientSide) {
			return FailReason.CLIENT_ACCESS;
		}
		if(entries.size() > COPYABLE_BLOCK_LIMIT) {
			return FailReason.TOO_MANY_COPYABLE_BLOCKS;
		}
		// A single occupied or duplicated position stops the whole paste.
		if(!getBlocksThatCantBePlaced(world).isEmpty()) {
			return FailReason.CANT_PLACE_ALL_BLOCKS;
		}

		for(Entry entry : entries) {
			WrapperBlock blockToPlace = WrapperBlock.byRegistryName(entry.blockRegistryName);
			// Names with no registered block are skipped, so a paste can report NONE with fewer
			// blocks placed.
			if(blockToPlace == null) {
				continue;
			}
			TSDataObject copyData = entry.copyData != null ? entry.copyData.getDataObject() : null;
			WrapperBlockState blockState = ItemCopyTool.getPlaceBlockState(blockToPlace, entry.blockRotation, entry.blockDirection(entry.blockRotation));
			BlockPos blockPos = entry.blockPos;
			world.setBlock(blockPos, blockState, -1);

			WrapperTileEntity tileEntity = world.getBlockEntity(blockPos);
			if(tileEntity != null || copyData != null) {
				// The state is read again after placing, so applyCopyData and the client update
				// see what the world actually holds.
				WrapperBlockState newBlockState = world.getBlockState(blockPos);
				if(copyData != null && blockToPlace instanceof CopyableBlock) {
					((CopyableBlock) blockToPlace).applyCopyData(copyData, simulation, newBlockState, blockPos, (offsetIn) -> new SMTransform(offsetIn));
				}

				if(tileEntity != null) {
					tileEntity.setChanged();
				}
				world.sendBlockUpdated(blockPos, newBlockState, newBlockState, 2);

			}
		}
		// Links between placed blocks are restored only after every block exists
		for(Entry entry : entries) {
			// Entries without data have no links to restore.
			if(entry.copyData == null) {
				continue;
			}
			TSDataObject copyData = entry.copyData.getDataObject();
			if(copyData instanceof NodeDataObject) {
				NodeDataObject nodeDataObject = (NodeDataObject) copyData;
				// The node is found by the entry's position in the simulation's node map; if none
				// was registered there, the entry's links are dropped.
				Node node = simulation.getData().getAllNodes().get(entry.blockPos);
				if(node == null) {
					continue;
				}
				for(YieldNodeDataObject dO : nodeDataObject.yieldNodes) {
					YieldNode yieldNode = dO.toYieldNode();
					node.addYieldNode(new BlockPos(yieldNode.getPosition()), yieldNode.getYieldData());
				}
				for(Vector3iDataObject dO : nodeDataObject.trafficLightsToYieldTo) {
					node.addYieldTrafficLight(dO.toBlockPos());
				}
				for(RoadSegmentDataObject dO : nodeDataObject.outgoingRoadSegments) {
					// A segment is only recreated when its far node exists now, either placed by
					// this paste or already in the world.
					Node secondNode = simulation.getData().getAllNodes().get(dO.secondNodePos.toBlockPos());
					if(secondNode == null) {
						continue;
					}
					simulation.createRoadSegment(RoadSegment.create(node, secondNode, dO.toRoadSegmentProperties()));
				}
				// The node is saved and queued only after all of its yields and segments are
				// attached.
				simulation.saveAndAddToUpdateQueue(node, new NodeDataObject(node));
			} else if(copyData instanceof TrafficLightControllerSchematicDataObject) {
				TrafficLightControllerSchematicDataObject controllerDataObject = (TrafficLightControllerSchematicDataObject) copyData;
				// Controllers are looked up by position just as nodes are; a missing controller
				// skips the entry.
				TrafficLightController controller = simulation.getData().getTrafficLightControllers().get(entry.blockPos);
				if(controller == null) {
					continue;
				}
				for(Vector3iDataObject dO : controllerDataObject.controllables) {
					controller.addControllable(dO.toBlockPos());
				}
				simulation.saveAndAddToUpdateQueue(controller, new TrafficLightControllerDataObject(controller));
			}
		}
		return FailReason.NONE;
	}


	/**
	 * Collects each position that repeats an earlier entry or whose current block isn't
	 * replaceable; for a duplicated position the first entry is checked against the world and the
	 * repeat is added outright.
	 */
	public Set<BlockPos> getBlocksThatCantBePlaced(WrapperWorld world) {
		Set<BlockPos> allBlockPositionsWithinSchematic = new HashSet<>();
		Set<BlockPos> result = new HashSet<>();
		for(Entry entry : entries) {
			if(!allBlockPositionsWithinSchematic.add(entry.blockPos)) {
				result.add(entry.blockPos);
				continue;
			}
			WrapperBlockState blockState = world.getBlockState(entry.blockPos);
			if(!blockState.isReplaceable()) {
				result.add(entry.blockPos);
			}
		}

		return result;
	}

	public int getCopyableBlocksCount() {
		return entries.size();
	}

	/**
	 * Bounds only tell the furthest entry on all sides and describe the box enclosing them.
	 *
	 * @return the area of entries
	 */
	public AxisAlignedBB calculateBounds() {
		// Each entry adds its corner and the corner one block further along every axis, so the box
		// covers whole blocks; a single entry at (2,3,4) yields (2,3,4) to (3,4,5).
		List<Vector3d> allPositions = new ArrayList<>();
		for(Entry entry : entries) {
			allPositions.add(new Vector3d(entry.blockPos));
			allPositions.add(new Vector3d(entry.blockPos).add(1, 1, 1));
		}
		Vector3d[] minMax = MathUtil.createMinMax(allPositions);
		return new AxisAlignedBB(minMax[0], minMax[1]);
	}

	/**
	 * Returns the schematic's own list, so changes made through it change the schematic.
	 */
	public List<Entry> getEntries() {
		return entries;
	}

	public BlockPos getPlaceBlockPos() {
		// Converts the stored placement vector into a block position.
		return new BlockPos(placePos);
	}

	public Vector3d getPlacePos() {
		return placePos;
	}
}
