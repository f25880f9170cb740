package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.item.ItemRoadBuilder;
import com.synotor.trafficsim.simulation.roads.BlockPlacer;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;

import javax.annotation.Nullable;

/**
 * Packet that stores road builder info on the held road builder, optionally undoing the last task.
 */
public class PacketRoadBuilder implements IPacket {

  /**
   * The road builder info to be handled.
   */
  public RoadBuilderInfo roadBuilderInfo;
  /**
   * Whether to undo the very last road builder task.
   */
  public boolean undoLastTask = false;

  public PacketRoadBuilder() {

  }

  /**
   * @param roadBuilderInfo The info to transfer
   * @param undoLastTask    Whether to undo the very last road builder task
   */
  public PacketRoadBuilder(RoadBuilderInfo roadBuilderInfo, boolean undoLastTask) {
    this.roadBuilderInfo = roadBuilderInfo;
    this.undoLastTask = undoLastTask;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    this.roadBuilderInfo.encode(buffer);
    buffer.writeBoolean(this.undoLastTask);
  }

  @Override
  public void decode(PacketBuffer buffer) {
    this.roadBuilderInfo = RoadBuilderInfo.decode(buffer);
    this.undoLastTask = buffer.readBoolean();
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (!toServer) {
      return;
    }

    WrapperItemStack itemInHand = sender.getMainHandItem();
    if (itemInHand == null || !(itemInHand.getItem() instanceof ItemRoadBuilder)) {
      return;
    }

    if (this.undoLastTask && this.roadBuilderInfo.getLastTaskId() != null) {
      boolean success = BlockPlacer.get(sender.getWorld()).undoTask(this.roadBuilderInfo.retrieveLastTaskId());
      if (success) {
        sender.sendMessage(TextBuilder.of(TextColor.GREEN).text("Successfully undid the last action!").toMCString());
      } else {
        sender.sendMessage(TextBuilder.of(TextColor.RED).text("The last task is no longer available!").toMCString());
      }
    }

    this.roadBuilderInfo.purgeExpiredTasksServerSide();

    itemInHand.getOrCreateTag().put("road_builder_info", this.roadBuilderInfo.createNBT());
  }
}
