package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.block.CopyableBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.item.ItemCopyTool;
import com.synotor.trafficsim.item.ItemRoadSegment;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Packet sent by a player who successfully placed a previewed block.
 * <p>
 * This packet can also apply a previewable's data to an existing block (if the previewed block is a
 * {@link CopyableBlock}).
 */
public class PacketPlacePreview implements IPacket {

  /**
   * The block's registry name to place.
   */
  public String blockRegistryName;
  /**
   * The position at which the block should be placed.
   */
  public BlockPos blockPos;
  /**
   * The rotation the block should be placed with, if it is a directional block.
   */
  public int blockRotation;
  /**
   * A block's offset if the block is a sign or node.
   */
  public Transform offset;
  /**
   * Whether the shift key was pressed.
   */
  public boolean isShiftPressed;
  /**
   * Only set when the player tries to auto-connect a node.
   */
  @Nullable
  public BlockPos autoConnectNodePos;
  /**
   * Whether the block placement was done using the "replace" ability of the copy tool.
   */
  public boolean isCopyToolReplace;

  public PacketPlacePreview() {
  }

  /**
   * Creates a new instance.
   *
   * @param blockRegistryName The block's registry name to place;
   * @param blockPos          The position at which the block should be placed;
   * @param blockRotation     The rotation the block should be placed with, if it is a directional block;
   * @param offset            A block's offset if the block is a sign or node;
   * @param isShiftPressed    Whether the shift key was pressed;
   * @param autoConnectNodePos Only set when the player tries to auto-connect a node;
   * @param isCopyToolReplace Whether the block placement was done using the "replace" ability of the copy tool.
   */
  public PacketPlacePreview(String blockRegistryName, BlockPos blockPos, int blockRotation, Transform offset,
                            boolean isShiftPressed, @Nullable BlockPos autoConnectNodePos, boolean isCopyToolReplace) {
    this.blockRegistryName = blockRegistryName;
    this.blockPos = blockPos;
    this.blockRotation = blockRotation;
    this.offset = offset;
    this.isShiftPressed = isShiftPressed;
    this.autoConnectNodePos = autoConnectNodePos;
    this.isCopyToolReplace = isCopyToolReplace;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.writeUTF(blockRegistryName);
    buffer.writeBlockPos(blockPos);
    buffer.writeInt(blockRotation);
    offset.encode(buffer);
    buffer.writeBoolean(isShiftPressed);
    buffer.writeBoolean(autoConnectNodePos != null);
    if (autoConnectNodePos != null) {
      buffer.writeBlockPos(autoConnectNodePos);
    }
    buffer.writeBoolean(isCopyToolReplace);
  }

  @Override
  public void decode(PacketBuffer buffer) {
    blockRegistryName = buffer.readUTF();
    blockPos = buffer.readBlockPos();
    blockRotation = buffer.readInt();
    offset = Transform.decode(buffer);
    isShiftPressed = buffer.readBoolean();
    if (buffer.readBoolean()) {
      autoConnectNodePos = buffer.readBlockPos();
    }
    isCopyToolReplace = buffer.readBoolean();
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (!toServer) {
      return;
    }

    TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
    Tuple2d<Previewable, TSDataObject> previewableInHand = Previewable.getHeldPreviewable(sender);
    if (previewableInHand == null) {
      return;
    }
    TSDataObject copyData = previewableInHand.getSecond();
    WrapperBlock blockSupposedToPlace = WrapperBlock.byRegistryName(blockRegistryName);
    if (blockSupposedToPlace == null) {
      return;
    }

    WrapperBlock blockToPlace = WrapperBlock.byRegistryName(previewableInHand.getFirst().getPreviewBlockRegistryName());
    if (blockToPlace == null || blockToPlace.getClass() != blockSupposedToPlace.getClass()) {
      return;
    }

    if (isCopyToolReplace) {
      // The client replaces only a block of the copied kind (PlacementHelper.isCopyToolReplace).
      if (!simulation.getWorld().getBlockState(blockPos).getBlock().getRegistryName().equals(blockToPlace.getRegistryName())) {
        return;
      }
      tryApplyCopyData(copyData, sender, blockToPlace, simulation.getWorld().getBlockState(blockPos));
      return;
    }

    if (!simulation.getWorld().getBlockState(blockPos).isReplaceable()) {
      return;
    }

    WrapperItemStack heldItemStack = sender.getMainHandItem();
    WrapperItem heldItem = heldItemStack.getItem();

    if (!sender.isInCreativeMode()) {
      if (heldItem instanceof ItemCopyTool) {
        WrapperInventory playerInv = sender.getInventory();

        boolean canPlaceBlock = false;
        for (int i = 0; i < playerInv.getContainerSize(); i++) {
          WrapperItemStack is = playerInv.getItem(i);

          if (is.getItem().isBlockItem()) {
            WrapperBlock block = is.getItem().getBlock();

            if (block.getRegistryName().equals(blockRegistryName)) {
              canPlaceBlock = true;
              playerInv.removeItemType(is.getItem(), 1);
              break;
            }
          }
        }

        if (!canPlaceBlock) {
          sender.sendMessage(TextBuilder.of(TextColor.RED).text("You don't have the required block in your inventory!").toMCString());
          return;
        }
      } else {
        WrapperItemStack newStack = new WrapperItemStack(heldItem);
        newStack.setCount(heldItemStack.getCount() - 1);
        if (heldItemStack.getTag() != null) {
          newStack.setTag(heldItemStack.getTag());
        }
        sender.setMainHandItem(newStack);
      }
    }

    WrapperBlockState blockState = blockToPlace.getDefaultBlockState();
    if (blockToPlace.getDefaultRotation() != null) {
      blockState.setRotation(blockRotation);
    } else if (blockToPlace.getDefaultDirection() != null) {
      blockState.setDirection(WrapperDirection.fromYRot(sender.getYRot()));
    }
    simulation.getWorld().setBlock(blockPos, blockState, -1);

    WrapperTileEntity tileEntity = simulation.getWorld().getBlockEntity(blockPos);

    if (blockToPlace instanceof TrafficNodeBlock) {
      Node newNode = simulation.computeNodeIfAbsent(blockPos, () -> new Node(blockPos.getX(), blockPos.getY(), blockPos.getZ(), offset));
      if (autoConnectNodePos != null) {
        ItemRoadSegment.tryCreateRoadSegment(sender, simulation, autoConnectNodePos, blockPos, null);
      } else if (isShiftPressed) {
        trySplitRoadSegment(sender, simulation, simulation.getWorld().getBlockState(blockPos));
      }

      simulation.addToUpdateQueue(newNode);
    } else if (tileEntity instanceof SignTileEntity signTileEntity && copyData == null) {
      signTileEntity.setOffset(new SMTransform(offset));
      signTileEntity.setSign(ItemSign.getCanvasFromItemStack(heldItemStack));
    }

    if (tileEntity != null || copyData != null) {
      WrapperBlockState newBlockState = simulation.getWorld().getBlockState(blockPos);
      tryApplyCopyData(copyData, sender, blockToPlace, newBlockState);

      if (tileEntity != null) {
        tileEntity.setChanged();
      }

      simulation.getWorld().sendBlockUpdated(blockPos, newBlockState, newBlockState, 2);
    }
  }

  /**
   * Tries to apply the given copy data onto the newly placed block.
   *
   * @param copyData        The data to apply;
   * @param player          The player that placed the block;
   * @param blockToPlace    The placed block;
   * @param blockState      The block's blockstate in the simulation world.
   */
  private void tryApplyCopyData(TSDataObject copyData, WrapperPlayer player, WrapperBlock blockToPlace,
                                WrapperBlockState blockState) {
    if (copyData != null && blockToPlace instanceof CopyableBlock) {
      ((CopyableBlock)blockToPlace).applyCopyData(
          copyData,
          TrafficSimulation.get(player.getWorld()),
          blockState,
          blockPos,
          offset -> ItemCopyTool.mergeOffsets(this.offset, offset, isShiftPressed, isCopyToolReplace)
      );
      player.playSoundWorld(MCSound.PLAYER_LEVEL_UP, 0.2f, 1.0f);
    }
  }

  /**
   * Tries to split the road segment the node was placed on.
   *
   * @param player     The placing player;
   * @param simulation The traffic simulation;
   * @param blockState The new node's block state.
   */
  private void trySplitRoadSegment(WrapperPlayer player, TrafficSimulation simulation, WrapperBlockState blockState) {
    List<PathableLocation> locationList = simulation.getPathableLocationsAt(
        blockPos.getX() + 0.5, blockPos.getY(), blockPos.getZ() + 0.5, 1.0
    );
    if (locationList.size() != 1) {
      return;
    }

    RoadSegment intersectingRoadsegment = locationList.get(0).getRoadSegment();

    Node newNode = simulation.computeNodeIfAbsent(blockPos, () -> new Node(blockPos.getX(), blockPos.getY(), blockPos.getZ(),
        new Transform(0.0f, 0.0f, 0.0f, 0.0f, TrafficNodeBlock.blockRotationToYaw(blockState.getRotation()), 0.0f)));

    simulation.removeRoadSegment(intersectingRoadsegment);

    RoadSegment r1 = RoadSegment.createDynamically(intersectingRoadsegment.getFirstNode(), newNode, intersectingRoadsegment.getProperties());
    RoadSegment r2 = RoadSegment.createDynamically(newNode, intersectingRoadsegment.getSecondNode(), intersectingRoadsegment.getProperties());
    simulation.createRoadSegment(r1);
    simulation.createRoadSegment(r2);

    player.sendMessage("The road segment was split.");
  }
}
