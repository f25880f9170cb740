/*
 * A client menu for the copy tool. A toggle flips the tool's schematic flag, and three more
 * buttons, shown only while that flag is set, can copy the current selection, open a transform
 * editor for the schematic offset, or paste the schematic after a confirmation screen.
 * updateWidgetStatus derives each button's visibility and enabled state from that flag and from
 * the placement helper, so it runs at the end of initialize and after every toggle. Closing the
 * screen sends the tool info to the server, and because the copy and paste paths both call
 * onClose, they send it too.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.CopyToolInfo;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketCopyTool;
import com.synotor.trafficsim.util.Lang;

import java.util.function.Consumer;

public class CopyToolScreen extends StackedWidgetScreen {

    /**
     * The tool state that the mode toggle changes in place and that onClose packs into the packet
     * for the server.
     */
    private final CopyToolInfo copyToolInfo;
    private WrapperButton copySelectionButton;
    private WrapperButton schematicOffsetButton;
    private WrapperButton pasteSchematicButton;

    public CopyToolScreen(CopyToolInfo copyToolInfo) {
        super("Copy tool screen");
        this.copyToolInfo = copyToolInfo;
    }

    @Override
    public void initialize() {
        super.initialize();
        widgetHeight = 20;

        // The label shows the current mode, and the toggle calls updateWidgetStatus so the three
        // schematic buttons hide or appear at once without rebuilding the screen.
        addButton(null, () -> Lang.gui("copytool.mode", Lang.bool(copyToolInfo.isSchematic())), () -> {
            copyToolInfo.setSchematic(!copyToolInfo.isSchematic());
            updateWidgetStatus();
        });
        copySelectionButton = addButton(null, () -> Lang.gui("copytool.copysel"), () -> copySelection());
        // The editor starts from the current schematic transform, and every change goes straight
        // to setSchematicTransformAndQueueUpdate, so the offset applies while it is edited rather
        // than on save.
        schematicOffsetButton = addButton(null, () -> Lang.gui("copytool.offsetschem"), () -> ClientHelper.setScreen(new EditTransformScreen(this,
                ClientData.getPlacementHelper().getSchematicPlacementHelper().getSchematicTransform()).addHalfPixelPrecision().
                addHalfBlockPrecision().setChangeListener(offset -> ClientData.getPlacementHelper().getSchematicPlacementHelper().setSchematicTransformAndQueueUpdate(offset))));
        // Leaves a 10-unit gap so the paste button stands apart from the other buttons.
        curWidgetY += 10;
        pasteSchematicButton = addButton(null, () -> Lang.gui("copytool.pasteschem"),
                () -> ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
                            // Runs only after the user confirms; the onClose that follows also
                            // sends the tool packet.
                            ClientData.getPlacementHelper().getSchematicPlacementHelper().pasteSchematic();
                            onClose();
                        }, new TextBuilder[]{TextBuilder.of(TextColor.RED).text(Lang.gui("copytool.pastescheminfo"))}).
                        setConfirmTitle(TextBuilder.of(TextColor.RED).text(Lang.guiGeneral("paste")))));

        updateWidgetStatus();
    }

    @Override
    protected void updateWidgetStatus() {
        super.updateWidgetStatus();
        // Visibility depends only on the mode, while each button is enabled by its own
        // precondition: copying needs a selection, offsetting needs a schematic, and pasting needs
        // canAllBlocksBePlaced.
        copySelectionButton.setVisible(copyToolInfo.isSchematic());
        copySelectionButton.setActive(ClientData.getPlacementHelper().getSchematicPlacementHelper().hasSelection());
        schematicOffsetButton.setVisible(copyToolInfo.isSchematic());
        schematicOffsetButton.setActive(ClientData.getPlacementHelper().getSchematicPlacementHelper().hasSchematic());
        pasteSchematicButton.setVisible(copyToolInfo.isSchematic());
        pasteSchematicButton.setActive(ClientData.getPlacementHelper().getSchematicPlacementHelper().canAllBlocksBePlaced());
    }

    private void copySelection() {
        WrapperPlayer player = ClientHelper.getPlayer();
        // Without a player or a selection the button does nothing and no option screen opens.
        if(player == null) return;
        AxisAlignedBB selectionBB = ClientData.getPlacementHelper().getSchematicPlacementHelper().getSelection();
        if(selectionBB == null) return;
        // Shared by both options: it copies relative to the chosen point, plays the level-up sound
        // at UI volume, closes (which sends the packet) and then clears the held schematic.
        Consumer<Vector3d> onCopy = pos -> {
            ClientData.getPlacementHelper().getSchematicPlacementHelper().copySelection(pos);
            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
            onClose();
            ClientData.getPlacementHelper().getSchematicPlacementHelper().setSchematic(null);
        };
        MultiOptionScreen optionScreen = new MultiOptionScreen(this, Lang.gui("copytool.copyseltitle"));
        // Uses the centre of the player's block column at foot level; for example, block (10, 64,
        // -3) gives (10.5, 64, -2.5).
        optionScreen.addOption(Lang.gui("copytool.copyseloptionpp"), false, () -> onCopy.accept(
                new Vector3d(player.blockPosition()).add(0.5, 0, 0.5)));
        optionScreen.addOption(Lang.gui("copytool.copyseloptionc"), false, () -> onCopy.accept(selectionBB.getCenter()));
        ClientHelper.setScreen(optionScreen);
    }

    @Override
    public void onClose() {
        super.onClose();
        TSNetwork.sendToServer(new PacketCopyTool(copyToolInfo));
    }
}
