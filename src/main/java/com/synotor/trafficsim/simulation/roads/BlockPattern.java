/*
 * Picks block names by weight and by position, grouped by a height use: BLOCK, or a number of
 * sixteenth layers. updateBlockSpans lays out the weights of each use as consecutive integer spans
 * and records their sum in allQuantitiesMap. getBlockAt seeds a Random from the coordinates and
 * returns the block whose span contains the drawn number, so the same position always yields the
 * same block. Each successful change and both loaders recompute the spans. The network and NBT
 * forms are an ordered list of name, weight and use id.
 */
package com.synotor.trafficsim.simulation.roads;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

public class BlockPattern {

	/**
	 * BLOCK has height 0, and each PIXEL_n has n sixteenths. encode and NBT store the ids, which
	 * do not follow declaration order: PIXEL_8 has id 1, and PIXEL_1 to PIXEL_7 are shifted up by
	 * one.
	 */
	public enum BlockUse {
		BLOCK(0, 0),
		PIXEL_1(2, 1 / 16d),
		PIXEL_2(3, 2 / 16d),
		PIXEL_3(4, 3 / 16d),
		PIXEL_4(5, 4 / 16d),
		PIXEL_5(6, 5 / 16d),
		PIXEL_6(7, 6 / 16d),
		PIXEL_7(8, 7 / 16d),
		PIXEL_8(1, 8 / 16d),
		PIXEL_9(9, 9 / 16d),
		PIXEL_10(10, 10 / 16d),
		PIXEL_11(11, 11 / 16d),
		PIXEL_12(12, 12 / 16d),
		PIXEL_13(13, 13 / 16d),
		PIXEL_14(14, 14 / 16d),
		PIXEL_15(15, 15 / 16d);


		private final int id;
		private final double height;

		BlockUse(int id, double height) {
			this.id = id;
			this.height = height;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return toString().toLowerCase();
		}

		/**
		 * An unknown id falls back to BLOCK rather than failing.
		 */
		public static BlockUse getById(int id) {
			for (BlockUse use : values()) {
				if (use.getId() == id)
					return use;
			}

			return BLOCK;
		}

		/**
		 * The cycle follows declaration order, so the step after PIXEL_15 wraps to BLOCK.
		 */
		public BlockUse next() {
			for (int i = 0; i < values().length; i++) {
				if (values()[i] == this)
					return i + 1 < values().length ? values()[i + 1] : values()[0];
			}

			return BLOCK;
		}

		/**
		 * The scan runs from the last constant down and depends on heights ascending in
		 * declaration order; it returns the tallest use not above the input. For example, 0.3 is
		 * 4.8 sixteenths and gives PIXEL_4, while anything under 1/16 reaches BLOCK.
		 */
		public static BlockUse getFromHeight(double height) {
			if (height <= 0 || height >= 1)
				return BLOCK;

			for (int i = values().length - 1; i >= 0; i--) {
				if(values()[i].height <= height)
					return values()[i];
			}

			return BLOCK;
		}

		/**
		 * Both bounds are inclusive, so a range starting at 0 also includes BLOCK.
		 */
		public static Set<BlockUse> getAllWithinHeightRange(double minHeight, double maxHeight) {
			Set<BlockUse> blockUses = new HashSet<>();

			for (BlockUse use : values()) {
				if (use.height >= minHeight && use.height <= maxHeight)
					blockUses.add(use);
			}

			return blockUses;
		}

		public int compareByHeight(BlockUse other) {
			return Double.compare(height, other.height);
		}

		public double getHeight() {
			return height;
		}
	}

	public static class Block {

		private int blockQuantity = 1;
		/**
		 * Inclusive range of this block within the running weight total of its use, set by
		 * updateBlockSpans.
		 */
		private int spanStart, spanEnd;
		private final String blockName;
		private BlockUse blockUse = BlockUse.BLOCK;

		public Block(String blockName) {
			this.blockName = blockName;
		}

		public Block(String blockName, int blockQuantityRatio) {
			this.blockName = blockName;
			this.blockQuantity = blockQuantityRatio;
		}

		public int getBlockQuantity() {
			return blockQuantity;
		}

		public String getBlockName() {
			return blockName;
		}

		public BlockUse getBlockUse() {
			return blockUse;
		}
	}

	private Map<BlockUse, Integer> allQuantitiesMap = new HashMap<>();
	private List<Block> blockList = new ArrayList<>();

	public BlockPattern() {
	}

	/**
	 * Writes the count, then the name, weight and use id of each block; decode must read them in
	 * exactly this order.
	 */
	public void encode(PacketBuffer buffer) {
		buffer.writeInt(blockList.size());
		for (Block block : blockList) {
			buffer.writeUTF(block.blockName);
			buffer.writeInt(block.blockQuantity);
			buffer.writeInt(block.blockUse.id);
		}
	}

	public static BlockPattern decode(PacketBuffer buffer) {
		BlockPattern pattern = new BlockPattern();

		int blockListSize = buffer.readInt();
		for (int i = 0; i < blockListSize; i++) {
			String blockName = buffer.readUTF();
			int quantity = buffer.readInt();
			BlockUse blockUse = BlockUse.getById(buffer.readInt());

			Block block = new Block(blockName, quantity);
			block.blockUse = blockUse;
			pattern.blockList.add(block);
		}

		pattern.updateBlockSpans();
		return pattern;
	}

	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();

		WrapperListNBT blockListNBT = new WrapperListNBT();
		for (Block block : blockList) {
			WrapperCompountNBT blockNBT = new WrapperCompountNBT();
			blockNBT.putString("block_name", block.blockName);
			blockNBT.putInt("quantity", block.blockQuantity);
			blockNBT.putInt("use", block.blockUse.id);

			blockListNBT.add(blockNBT);
		}

		nbt.put("block_list", blockListNBT);
		return nbt;
	}

	public static BlockPattern fromNBT(WrapperCompountNBT nbt) {
		BlockPattern pattern = new BlockPattern();

		WrapperListNBT blockListNBT = nbt.getList("block_list");
		for (int i = 0; i < blockListNBT.size(); i++) {
			WrapperCompountNBT blockNBT = blockListNBT.getCompound(i);
			String blockName = blockNBT.getString("block_name");
			int quantity = blockNBT.getInt("quantity");
			BlockUse use = BlockUse.getById(blockNBT.getInt("use"));

			Block block = new Block(blockName, quantity);
			block.blockUse = use;
			pattern.blockList.add(block);
		}

		pattern.updateBlockSpans();
		return pattern;
	}

	/**
	 * For each use, blocks get consecutive spans in list order. For example, weights 3 and 2 give
	 * spans 0 to 2 and 3 to 4, for a total of 5. A use with no blocks gets a total of 0.
	 */
	private void updateBlockSpans() {
		for (BlockUse blockUse : BlockUse.values()) {
			int allQuantities = 0;
			for (Block block : blockList) {
				if (block.blockUse != blockUse)
					continue;

				block.spanStart = allQuantities;
				allQuantities += block.blockQuantity;
				block.spanEnd = allQuantities - 1;
			}

			allQuantitiesMap.put(blockUse, allQuantities);
		}
	}

	public Block getBlock(String blockName) {
		for (Block b : blockList) {
			if (b.blockName.equals(blockName))
				return b;
		}

		return null;
	}

	private Block getBlockInSpan(int value, BlockUse blockUse) {
		for (Block block : blockList) {
			if (block.blockUse == blockUse && block.spanStart <= value && value <= block.spanEnd)
				return block;
		}

		return null;
	}

	@Nullable
	public Block getBlockAt(int x, int y, int z, BlockUse blockUse) {
		// A total of 0, including a use not yet recorded, means no block has that use; returning
		// early also avoids nextInt, which rejects a zero bound.
		int allQuantities = allQuantitiesMap.computeIfAbsent(blockUse, k -> 0);
		if (allQuantities == 0)
			return null;

		// Seeding from the coordinates makes the pick repeatable; with the total of 5 above, a
		// draw of 3 falls in the second span.
		int value = new Random(getRandomSeed(x, y, z)).nextInt(allQuantities);
		Block block = getBlockInSpan(value, blockUse);

		return block;
	}

	private long getRandomSeed(int x, int y, int z) {
		// Each coordinate is mixed separately, and y and z are rotated by 21 and 42 bits so their
		// bits land in different places before the final mix.
		long mix = xorShift64(x) + Long.rotateLeft(xorShift64(y), 21) + Long.rotateLeft(xorShift64(z), 42);
		return xorShift64(mix);
	}

	private long xorShift64(long a) {
		a ^= (a << 21);
		a ^= (a >>> 35);
		a ^= (a << 4);
		return a;
	}

	/**
	 * The argument supplies only a name; the stored block with that name is the one changed, and
	 * false means no block has that name.
	 */
	public boolean setBlockQuantity(Block block, int quantity) {
		int ratio = MathUtil.clamp(quantity, 1, 1000);
		Block blockInList = getBlock(block.blockName);

		if (blockInList == null)
			return false;

		blockInList.blockQuantity = ratio;
		updateBlockSpans();
		return true;
	}

	public boolean setBlockUse(Block block, BlockUse blockUse) {
		Block blockInList = getBlock(block.blockName);

		if (blockInList == null)
			return false;

		blockInList.blockUse = blockUse;
		updateBlockSpans();
		return true;
	}

	public void removeBlockAt(int index) {
		blockList.remove(index);
		updateBlockSpans();
	}

	/**
	 * A name already present is refused, so names stay unique when blocks are added this way.
	 */
	public boolean addBlock(Block block) {
		if (getBlock(block.blockName) != null)
			return false;

		blockList.add(block);
		updateBlockSpans();
		return true;
	}

	/**
	 * Copies the list but not the blocks, so reordering the copy has no effect, while its Block
	 * objects are the stored ones.
	 */
	public List<Block> getBlockList() {
		return new ArrayList<>(blockList);
	}

	@Override
	public boolean equals(Object obj) {
		// Order matters: the same blocks in a different order are not equal.
		if (obj == null || obj instanceof BlockPattern == false)
			return false;

		if (obj == this)
			return true;

		BlockPattern other = (BlockPattern) obj;

		if (blockList.size() != other.blockList.size())
			return false;


		for (int i = 0; i < blockList.size(); i++) {
			Block thisBlock = blockList.get(i);
			Block otherBlock = other.blockList.get(i);

			if (!thisBlock.blockName.equals(otherBlock.blockName) || thisBlock.blockQuantity != otherBlock.blockQuantity || thisBlock.blockUse != otherBlock.blockUse)
				return false;
		}

		return true;
	}
}
