/*
 * Lets the player edit the road builder settings held in a RoadBuilderInfo: whether blocks are
 * replaced, which lanes are affected, a Y offset, and a list of pattern blocks. Selecting a block
 * in the list shows a quantity field and a use button for it. Every widget writes straight into
 * the shared info object. updateWidgetStatus then refreshes labels, enabled states and visibility
 * after each change and after setSelectedPatternBlockIndex. The "Add Block" button opens an
 * inventory picker that calls back into addPatternBlock. Closing the screen sends the whole info
 * and an undo flag to the server, and the undo button sets that flag before it closes the screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.client.screen.inventory.PlayerInventoryItemPickerScreen;
import com.synotor.trafficsim.client.screen.lists.BlockPatternList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketRoadBuilder;
import com.synotor.trafficsim.simulation.roads.BlockPattern;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class RoadBuilderScreen extends WrapperScreen {

    /**
     * Edited in place by every widget, and sent unchanged in onClose, so it holds whatever the
     * player left in the fields.
     */
    private RoadBuilderInfo roadBuilderInfo;
    
    private BlockPatternList patternBlockList;
    private WrapperButton addPatternBlockButton;
    private WrapperButton removePatternBlockButton;
    /**
     * Both selection widgets are created at 0,0, and updateWidgetStatus parks them at x -100
     * whenever no block is selected.
     */
    public WrapperTextField patternBlockQuantityTextField;
    public ScaledTextButton blockUseButton;
    private ScaledTextButton replacesBlocksButton;
    private WrapperTextField affectedLanesTextField;
    private WrapperTextField yOffsetTextField;
    private ScaledTextButton undoLastActionButton;

    /**
     * Set only by the undo button just before it closes the screen, so the packet sent from
     * onClose carries true only for that path.
     */
    private boolean undoLastActionButtonPressed = false;

    /**
     * Index into the pattern's block list, where -1 means nothing is selected. The quantity
     * responder, the use button and removal all return early at -1, and the remove button is
     * disabled at -1.
     */
    private int selectedPatternBlockIndex = -1;

    public RoadBuilderScreen(RoadBuilderInfo roadBuilderInfo) {
        super("Road Builder Screen");
        this.roadBuilderInfo = roadBuilderInfo;
    }

    @Override
    public void initialize() {
        // Clears the selection on every initialize, so the widgets built below start in the
        // no-selection state.
        this.selectedPatternBlockIndex = -1;

        final int padding = 10;
        final int buttonWidth = 80;
        final int buttonYGap = 5;

        // Right-hand column starts at the screen width minus the button width and the padding. For
        // example, a width of 400 gives curX 310, and each widget then moves curY down by its
        // height plus the 5-pixel gap.
        int curX = this.getWidth() - buttonWidth - padding;
        int curY = 50;

        this.replacesBlocksButton = this.addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
            this.roadBuilderInfo.setReplacesBlocks(!this.roadBuilderInfo.isReplacesBlocks());
            this.updateWidgetStatus();
        });
        curY += this.replacesBlocksButton.getHeight() + buttonYGap;

        this.affectedLanesTextField = this.addTextField(curX, curY + 10, buttonWidth, 20, "", new WrapperTextField().setTitle("Affected lanes").setPlaceHolder("example: 0,1"));
        // Keeps only digits and commas, so "1a,2" becomes "1,2". If anything was stripped, the
        // responder rewrites the field and returns without storing, and lanes are stored only from
        // text that was already clean.
        this.affectedLanesTextField.setResponder((text) -> {
            String result = "";
            for(char c : text.toCharArray()) {
                if(Character.isDigit(c) || c == ',') result += c;
            }
            if(!result.equals(text)) {
                this.affectedLanesTextField.setValue(result);
                return;
            }
            this.roadBuilderInfo.setAffectedLanes(this.affectedLanesFromString(this.affectedLanesTextField.getValue()));
        });
        this.affectedLanesTextField.setValue(this.affectedLanesToString(this.roadBuilderInfo.getAffectedLanes()));
        curY = this.affectedLanesTextField.getY2() + buttonYGap;

        this.yOffsetTextField = this.addTextField(curX, curY + 10, buttonWidth, 20, "", new WrapperTextField().setTitle("Y Offset"));
        this.yOffsetTextField.setResponder((text) -> {
            // Text that is not an integer, such as "" or "-", is ignored and the previous offset
            // is kept. Values are clamped, so "250" stores 100 while the field still shows 250.
            if(!MathUtil.isInteger(text)) return;
            this.roadBuilderInfo.setYOffset(MathUtil.clamp(Integer.parseInt(text), -100, 100));
        });
        this.yOffsetTextField.setValue("" + this.roadBuilderInfo.getYOffset());
        curY = this.yOffsetTextField.getY2() + buttonYGap;

        this.patternBlockQuantityTextField = this.addTextField(0, 0, 40, 10, "", new WrapperTextField());
        this.patternBlockQuantityTextField.setResponder((text) -> {
            // Without a selection there is no block to write a quantity to.
            if(this.selectedPatternBlockIndex == -1) return;

            String result = "";
            for(char c : text.toCharArray()) {
                if(Character.isDigit(c)) result += c;
            }
            if(!result.equals(text)) {
                this.patternBlockQuantityTextField.setValue(result);
                return;
            }
            // Only digits remain at this point. The quantity is written to the selected block when
            // MathUtil.isInteger accepts the text, so an empty field stores nothing.
            if(MathUtil.isInteger(text)) {
                this.roadBuilderInfo.getPattern().setBlockQuantity(this.roadBuilderInfo.getPattern().getBlockList().get(this.selectedPatternBlockIndex), Integer.parseInt(text));
            }
        });

        this.blockUseButton = this.addButton(0, 0, 40, 10, "", new ScaledTextButton(""), () -> {
            if(this.selectedPatternBlockIndex == -1) return;
            BlockPattern.Block block = this.roadBuilderInfo.getPattern().getBlockList().get(this.selectedPatternBlockIndex);
            // Shift advances the block use four steps through next() instead of one.
            int max = this.isShiftKeyPressed() ? 4 : 1;

            BlockPattern.BlockUse nextUse = block.getBlockUse();
            for(int i = 0; i < max; i++) {
                nextUse = nextUse.next();
            }

            this.roadBuilderInfo.getPattern().setBlockUse(block, nextUse);
            this.updateWidgetStatus();
        });

        this.patternBlockList = this.addList(padding, this.getHeight() - 20 - padding * 2, padding, this.affectedLanesTextField.getX() - padding, 35, new BlockPatternList(this));
        this.patternBlockList.refreshList();

        this.removePatternBlockButton = this.addButton(this.patternBlockList.getX1() - buttonWidth, this.patternBlockList.getY1() + padding, buttonWidth, 20, "Remove Block", new WrapperButton(), () -> {
            this.removeSelectedPatternBlock();
        });

        this.addPatternBlockButton = this.addButton(this.removePatternBlockButton.getX() - buttonWidth - 5, this.removePatternBlockButton.getY(), buttonWidth, 20, "Add Block", new WrapperButton(), () -> {
            // The picker's filter reuses getBlockNameFromItem, so only stacks that addPatternBlock
            // would accept can be chosen. The chosen stack then goes through the same check again.
            ClientHelper.setScreen(new PlayerInventoryItemPickerScreen(this, (itemStack) -> {
                this.addPatternBlock(itemStack);
            }, (itemStack) -> {
                return this.getBlockNameFromItem(itemStack) != null;
            }));
        });

        this.undoLastActionButton = this.addButton(this.patternBlockList.getX0(), this.removePatternBlockButton.getY(), buttonWidth, 20, "", new ScaledTextButton(""), () -> {
            this.undoLastActionButtonPressed = true;
            this.onClose();
        });

        this.updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        this.removePatternBlockButton.setActive(this.selectedPatternBlockIndex != -1);
        this.replacesBlocksButton.setScaledText("Replacing Blocks: " + this.roadBuilderInfo.isReplacesBlocks());
        // Undo is enabled only while the info reports a last task id. The label appends the
        // remaining count, for example "Undo (3 left)", and drops it at zero.
        this.undoLastActionButton.setActive(this.roadBuilderInfo.getLastTaskId() != null);
        this.undoLastActionButton.setScaledText("Undo" + (this.roadBuilderInfo.getTaskIdsSize() != 0 ? " (" + this.roadBuilderInfo.getTaskIdsSize() + " left)" : ""));
        
        this.blockUseButton.setVisible(this.selectedPatternBlockIndex != -1);
        if(this.selectedPatternBlockIndex != -1) {
            BlockPattern.Block block = this.roadBuilderInfo.getPattern().getBlockList().get(this.selectedPatternBlockIndex);
            this.patternBlockQuantityTextField.setValue("" + block.getBlockQuantity());
            this.blockUseButton.setScaledText("" + block.getBlockUse().getName());
        } else {
            // With no selection, the use button is hidden and both widgets are moved off-screen.
            // tick and render also skip the quantity field in this state.
            this.patternBlockQuantityTextField.setX(-100);
            this.blockUseButton.setX(-100);
        }
    }

    @Override
    public void tick() {
        if(this.selectedPatternBlockIndex != -1) this.patternBlockQuantityTextField.tick();
        this.affectedLanesTextField.tick();
        this.yOffsetTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.renderBackground();

        // The text fields and the list are drawn here by hand before super.render draws the rest
        // of the screen.
        this.affectedLanesTextField.render(this, mouseX, mouseY, partialTicks);
        this.yOffsetTextField.render(this, mouseX, mouseY, partialTicks);
        this.patternBlockList.render(mouseX, mouseY, partialTicks);
        if(this.selectedPatternBlockIndex != -1) this.patternBlockQuantityTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Nullable
    private String getBlockNameFromItem(WrapperItemStack itemStack) {
        if(itemStack.isEmpty()) return null;
        if(!itemStack.getItem().isBlockItem()) return null;
        String registryName = itemStack.getItem().getBlock().getRegistryName();
        try {
            if(registryName.split(":")[0].equals("trafficsim")) return null;
            return registryName;
        } catch(Exception ignored) {
            return null;
        }
    }

    private void addPatternBlock(WrapperItemStack itemStack) {
        String blockName = this.getBlockNameFromItem(itemStack);
        if(blockName == null) return;

        // Appends a new pattern entry for the block name, then refreshes the list so the row
        // appears.
        this.roadBuilderInfo.getPattern().addBlock(new BlockPattern.Block(blockName));
        this.patternBlockList.refreshList();
        this.updateWidgetStatus();
    }

    private void removeSelectedPatternBlock() {
        if(this.selectedPatternBlockIndex == -1) return;
        this.roadBuilderInfo.getPattern().removeBlockAt(this.selectedPatternBlockIndex);
        this.patternBlockList.refreshList();
        // The selection must be cleared after removal, because the old index would now point at a
        // shifted entry or past the end of the list.
        this.setSelectedPatternBlockIndex(-1);
    }

    public void setSelectedPatternBlockIndex(int selectedPatternBlockIndex) {
        this.selectedPatternBlockIndex = selectedPatternBlockIndex;
        this.updateWidgetStatus();
    }

    public int getSelectedPatternBlockIndex() { return this.selectedPatternBlockIndex; }

    /**
     * Joins the lanes in the set's iteration order with commas between them, for example {0,1}
     * becomes "0,1". An empty set gives "".
     */
    private String affectedLanesToString(Set<Integer> affectedLanes) {
        String result = "";
        List<Integer> list = new ArrayList<Integer>(affectedLanes);
        for(int i = 0; i < list.size(); i++) {
            result += list.get(i);
            if(i + 1 < list.size()) result += ",";
        }
        return result;
    }

    /**
     * Parses the lanes in order, and the first part that fails, such as the empty part in "1,,2",
     * ends parsing while keeping the earlier lanes, so "1,,2" gives {1}. "" gives an empty set. A
     * trailing comma is dropped by split, so "0,1," gives {0,1}. Duplicates collapse into one.
     */
    private Set<Integer> affectedLanesFromString(String s) {
        Set<Integer> affectedLanes = new HashSet<Integer>();
        try {
            for(String lane : s.split(",")) {
                affectedLanes.add(Integer.parseInt(lane));
            }
        } catch(Exception ignored) {
        }
        return affectedLanes;
    }

    @Override
    public void onClose() {
        // Sent on every close, even with no changes, together with the flag that tells the server
        // whether to undo.
        TSNetwork.sendToServer(new PacketRoadBuilder(this.roadBuilderInfo, this.undoLastActionButtonPressed));
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public RoadBuilderInfo getRoadBuilderInfo() {
        return this.roadBuilderInfo;
    }
}
