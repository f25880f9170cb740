/*
 * Editor item that opens editing for traffic blocks and links them in pairs, gated by the
 * configured permission level. A plain server-side use sends the clicked block's simulation object
 * or block entity to the player in a matching update packet. Shift-clicks and client-side uses go
 * to the parent ItemPosConnector's useOn. onConnectPositions receives a chosen list of positions
 * and toggles one link between its first and last entries: a node's yield traffic light, a
 * detector's check position, or a controllable on a traffic light controller.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.ControllerBlock;
import com.synotor.trafficsim.block.CrossingGateBlock;
import com.synotor.trafficsim.block.DetectorBlock;
import com.synotor.trafficsim.block.DisplayBlock;
import com.synotor.trafficsim.block.ModelExhibitBlock;
import com.synotor.trafficsim.block.SignBlock;
import com.synotor.trafficsim.block.SpeakerBlock;
import com.synotor.trafficsim.block.TrafficLightBlock;
import com.synotor.trafficsim.block.TrafficLightControlBoxBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateController;
import com.synotor.trafficsim.network.packets.PacketUpdateCrossingGate;
import com.synotor.trafficsim.network.packets.PacketUpdateDetector;
import com.synotor.trafficsim.network.packets.PacketUpdateDisplay;
import com.synotor.trafficsim.network.packets.PacketUpdateModelExhibit;
import com.synotor.trafficsim.network.packets.PacketUpdateNode;
import com.synotor.trafficsim.network.packets.PacketUpdateSignBlock;
import com.synotor.trafficsim.network.packets.PacketUpdateSpeaker;
import com.synotor.trafficsim.network.packets.PacketUpdateTrafficLight;
import com.synotor.trafficsim.network.packets.PacketUpdateTrafficLightController;
import com.synotor.trafficsim.permission.PermissionLevel;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.tileentity.DetectorTileEntity;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;

import java.util.ArrayList;
import java.util.List;

@RendersNodes
public class ItemEditor extends ItemPosConnector {

    /**
     * Whether the player meets the configured editor permission level, which every edit through the
     * editor needs.
     */
    public static boolean canEdit(WrapperPlayer player) {
        return PermissionLevel.byId(CommonConfigValues.editorPermissionLevel).applies(player);
    }

    /**
     * Dispatches on the block's class, and the first match wins. It returns true for every
     * recognized block type even when nothing is sent. It returns false when the player lacks
     * permission or the block type is not handled.
     */
    public static boolean onEditBlock(WrapperPlayer player, BlockPos pos, WrapperBlockState blockState) {
        if (!canEdit(player)) {
            return false;
        }
        WrapperWorld world = player.getWorld();
        if (blockState.getBlock() instanceof TrafficNodeBlock) {
            Node node = TrafficSimulation.get(world).getData().getAllNodes().get(pos);
            // Nodes, traffic lights and controllers must already exist in the simulation; with
            // none at pos the player simply gets no packet.
            if (node != null) {
                TSNetwork.sendTo(new PacketUpdateNode(node), player);
            }
            return true;
        } else if (blockState.getBlock() instanceof TrafficLightBlock) {
            TrafficLight trafficLight = TrafficSimulation.get(world).getTrafficLight(pos);
            if (trafficLight != null) {
                TSNetwork.sendTo(new PacketUpdateTrafficLight(trafficLight), player);
            }
            return true;
        } else if (blockState.getBlock() instanceof TrafficLightControlBoxBlock) {
            TrafficLightController trafficLightController = TrafficSimulation.get(world).getData().getTrafficLightControllers().get(pos);
            if (trafficLightController != null) {
                // The controller is sent together with the cycle found in the global data under
                // its cycle id.
                TrafficLightCycle cycle = (TrafficLightCycle) GlobalSimulationData.getEntry(null, GlobalDataType.TRAFFIC_LIGHT_CYCLE, trafficLightController.getCycleId());
                TSNetwork.sendTo(new PacketUpdateTrafficLightController(trafficLightController, cycle), player);
            }
            return true;
        } else if (blockState.getBlock() instanceof DetectorBlock) {
            // Unlike nodes and traffic lights, a detector is created on first edit, so the packet
            // always carries one.
            Detector detector = TrafficSimulation.get(world).createDetectorIfAbsent(pos);
            TSNetwork.sendTo(new PacketUpdateDetector(detector), player);
            return true;
        } else if (blockState.getBlock() instanceof CrossingGateBlock) {
            // This branch and the ones below cast the block entity at pos straight to the block's
            // tile entity type, so they expect that block entity to be present and of that type.
            TSNetwork.sendTo(new PacketUpdateCrossingGate(((CrossingGateTileEntity) world.getBlockEntity(pos)).getOrCreateCrossingGate()), player);
            return true;
        } else if (blockState.getBlock() instanceof SpeakerBlock) {
            TSNetwork.sendTo(new PacketUpdateSpeaker(((SpeakerTileEntity) world.getBlockEntity(pos)).getOrCreateSpeaker()), player);
            return true;
        } else if (blockState.getBlock() instanceof SignBlock) {
            TSNetwork.sendTo(new PacketUpdateSignBlock((SignTileEntity) world.getBlockEntity(pos)), player);
            return true;
        } else if (blockState.getBlock() instanceof DisplayBlock) {
            TSNetwork.sendTo(new PacketUpdateDisplay(((DisplayTileEntity) world.getBlockEntity(pos)).getOrCreateDisplay()), player);
            return true;
        } else if (blockState.getBlock() instanceof ModelExhibitBlock) {
            TSNetwork.sendTo(new PacketUpdateModelExhibit((ModelExhibitTileEntity) world.getBlockEntity(pos)), player);
            return true;
        } else if (blockState.getBlock() instanceof ControllerBlock) {
            TSNetwork.sendTo(new PacketUpdateController(((ControllerTileEntity) world.getBlockEntity(pos)).getOrCreateController()), player);
            return true;
        }
        return false;
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context) {
        // Shift-clicks go to the parent for connecting, and client-side uses go there too, so
        // editing below runs only on the server.
        if (context.player.isShiftKeyDown()) {
            return super.useOn(context);
        } else if (context.world.isClientSide) {
            return super.useOn(context);
        }

        BlockPos pos = context.position;
        WrapperBlockState blockState = context.world.getBlockState(pos);
        return onEditBlock(context.player, pos, blockState) ? WrapperActionResult.SUCCESS : WrapperActionResult.FAIL;
    }

    @Override
    public boolean onConnectPositions(TrafficSimulation simulation, ArrayList<BlockPos> positions, WrapperPlayer player, WrapperItemStack itemStack) {
        BlockPos firstPosition = positions.get(0);
        BlockPos secondPosition = positions.get(positions.size() - 1);
        WrapperWorld world = simulation.getWorld();
        // Two blocks of the same type are never linked, for example two nodes or two detectors.
        if (world.getBlockState(firstPosition).getBlock().is(world.getBlockState(secondPosition).getBlock())) {
            return true; // not allowed
        }
        WrapperBlockState firstBlockState = world.getBlockState(firstPosition);
        WrapperBlockState secondBlockState = world.getBlockState(secondPosition);
        // otherPosition starts as the first position and is switched to the second when the first
        // holds the main block. For example, a node at A and a light at B use the node at A and
        // other B. A light at A and a node at B use the node at B and other A.
        BlockPos otherPosition = firstPosition;
        // A control box at either end takes priority, then a detector, then a node. Pairs with
        // none of these change nothing.
        if (!(firstBlockState.getBlock() instanceof TrafficLightControlBoxBlock) && !(secondBlockState.getBlock() instanceof TrafficLightControlBoxBlock)) {
            // connect detector or node
            if (!(firstBlockState.getBlock() instanceof DetectorBlock) && !(secondBlockState.getBlock() instanceof DetectorBlock)) {
                // connect traffic light && node
                if (!(firstBlockState.getBlock() instanceof TrafficNodeBlock) && !(secondBlockState.getBlock() instanceof TrafficNodeBlock)) { // connection for no supported type
                    return true;
                }
                Node node;
                if (firstBlockState.getBlock() instanceof TrafficNodeBlock) {
                    node = simulation.getData().getAllNodes().get(firstPosition);
                    otherPosition = secondPosition;
                } else {
                    node = simulation.getData().getAllNodes().get(secondPosition);
                }
                WrapperBlockState otherBlockState = world.getBlockState(otherPosition);
                // Nothing changes unless a node exists, the other block is a TrafficLightBlock,
                // and the simulation has a traffic light at that position.
                if (node != null && otherBlockState.getBlock() instanceof TrafficLightBlock) {
                    TrafficLight trafficLight = simulation.getTrafficLight(otherPosition);
                    if (trafficLight != null) {
                        // This is a toggle. When removing finds no link, the light is added
                        // instead. Either way, the node's save data is rewritten and the node is
                        // queued for update.
                        if (!node.removeYieldTrafficLight(otherPosition)) {
                            node.addYieldTrafficLight(otherPosition);
                        }
                        simulation.getSaveData().addData(new NodeDataObject(node));
                        simulation.getSaveData().setDirty();
                        simulation.addToUpdateQueue(node);
                    }
                }
                return true;
            } else { // connect detector && tile entity
                // The first position is the detector when its block entity is a
                // DetectorTileEntity. Otherwise the second position's block entity is used and the
                // first becomes the checked position.
                WrapperTileEntity detectorTileEntity = world.getBlockEntity(firstPosition);
                if (detectorTileEntity != null && detectorTileEntity instanceof DetectorTileEntity) {
                    otherPosition = secondPosition;
                } else {
                    detectorTileEntity = world.getBlockEntity(secondPosition);
                }
                if (detectorTileEntity == null) {
                    return true; // invalid connection
                }
                // The detector is keyed by its block entity's own position and is created if the
                // simulation has none yet.
                Detector detector = simulation.createDetectorIfAbsent(detectorTileEntity.getPosition());
                // Clicking the same pair again removes the position that the first click added.
                if (detector.getCheckPositions().contains(otherPosition)) {
                    detector.getCheckPositions().remove(otherPosition);
                } else {
                    detector.getCheckPositions().add(otherPosition);
                }
                // The detector is marked changed, queued for update, and its save data rewritten,
                // just as the node branch does.
                detector.setChanged();
                simulation.addToUpdateQueue(detector);
                simulation.getSaveData().addData(new DetectorDataObject(detector));
                simulation.getSaveData().setDirty();
                return true;
            }
        } else { // connection traffic light controller && other connectable
            TrafficLightController trafficLightController;
            if (firstBlockState.getBlock() instanceof TrafficLightControlBoxBlock) {
                // A controller is created at the control box on first use, so the link can be made
                // on a fresh box.
                trafficLightController = simulation.createTrafficLightControllerIfAbsent(firstPosition);
                otherPosition = secondPosition;
            } else {
                trafficLightController = simulation.createTrafficLightControllerIfAbsent(secondPosition);
            }
            WrapperBlockState otherBlockState = world.getBlockState(otherPosition);
            WrapperBlock otherBlock = otherBlockState.getBlock();
            // Only these five block kinds can be attached to a controller; any other block leaves
            // the controller unchanged.
            if (otherBlock instanceof TrafficLightBlock || otherBlock instanceof DetectorBlock || otherBlock instanceof SpeakerBlock || otherBlock instanceof CrossingGateBlock || otherBlock instanceof ControllerBlock) {
                // A toggle again: when removal reports no existing link, the position is added as
                // a controllable.
                if (!simulation.removeControllableFromController(otherPosition, trafficLightController)) {
                    simulation.addControllableToController(otherPosition, trafficLightController);
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public List<String> getHoverText(WrapperItemStack itemStack) {
        // The editor's own usage lines come first, then a blank line, then whatever the parent
        // adds.
        List<String> lore = new ArrayList<>();
        lore.add("How to use:");
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Right-Click blocks to edit them.").toMCString());
        lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Shift + Right-Click blocks to connect them.").toMCString());
        lore.add(" ");
        lore.addAll(super.getHoverText(itemStack));
        return lore;
    }

    /**
     * @return always {@code true}
     */
    @Override
    public boolean isValidClick(WrapperItemUseContext context, boolean firstClick) {
        return true;
    }

    @Override
    public double getMaxConnectionDistance() {
        return Double.MAX_VALUE;
    }

}
