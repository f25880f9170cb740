/*
 * Inspector item that, on a server-side use, starts inspecting the clicked block and opens the
 * inspector screen on the client. When the block entity at the position implements Inspectable,
 * startInspecting begins a BASE inspection through the player's ServerPlayerData InspectionHandler
 * and plays a quiet level-up sound. A PacketShowScreen then tells the client to show the inspector
 * screen. Any other block, or no block entity at all, gets a red "cannot inspect" message. Both
 * sides return CONSUME.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketShowScreen;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.inspection.Inspectable;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.simulation.inspection.InspectionType;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import java.util.ArrayList;
import java.util.List;

@RendersNodes
public class ItemInspector extends WrapperItem {

    public ItemInspector() {
        super(null);
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context) {
        // Only the server inspects, since the inspection state lives in ServerPlayerData.
        if (!context.world.isClientSide) {
            inspectBlock(context.player, context.position);
        }
        return WrapperActionResult.CONSUME;
    }

    public void inspectBlock(WrapperPlayer player, BlockPos pos) {
        TrafficSimulation.get(player.getWorld());
        WrapperTileEntity tileEntity = player.getWorld().getBlockEntity(pos);
        // A missing block entity fails the instanceof check, so empty positions also get the red
        // message.
        if (tileEntity instanceof Inspectable) {
            // The inspection is started before the screen packet is sent, so the handler already
            // holds the target when the client is told to open the screen.
            startInspecting(player, (Inspectable) tileEntity);
            TSNetwork.sendTo(new PacketShowScreen(PacketShowScreen.SCREEN_INSPECTOR), player);
        } else {
            player.sendMessage(TextBuilder.of(TextColor.RED).text("You cannot inspect this block!").toMCString());
        }
    }

    // -- util -- //

    public static void startInspecting(WrapperPlayer player, Inspectable obj) {
        // This helper is static and takes any Inspectable, so callers can start an inspection
        // without an ItemInspector instance.
        InspectionHandler inspectionHandler = ServerPlayerData.get(player).getInspectionHandler();
        inspectionHandler.startInspecting(obj, InspectionType.BASE, player);
        player.playSoundWorld(MCSound.PLAYER_LEVEL_UP, 0.1f, 1);
    }

    @Override
    public List<String> getHoverText(WrapperItemStack itemStack) {
        ArrayList<String> list = new ArrayList<>();
        list.add("How to use:");
        list.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Right-Click vehicle or block to inspect it.").toMCString());
        list.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Shift + Right-Click to open inspection screen.").toMCString());
        list.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text("Right-Click air to stop inspecting.").toMCString());
        return list;
    }
}
