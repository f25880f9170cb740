/*
 * Shows a program read-only and lets the user drive a debugger that runs on the server. Control
 * buttons fill in a ProgramDebugger.Control, set awaitingControlResponse and send it in a packet.
 * update() then brings back the new State and Control, clears the wait flag, refreshes the
 * selected-block panel and buttons, and may move focus to the next block. Breakpoints are kept in
 * a static map per program global data ID; shift-clicking a block toggles one, and the whole map
 * is sent to the server. RenderType picks which widgets are visible, and closing the screen sends
 * a packet to the server.
 */
package com.synotor.trafficsim.client.screen.program;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.EnterTextScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInspection;
import com.synotor.trafficsim.simulation.inspection.ProgramDebugger;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.Steppable;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.Color4f;
import com.synotor.trafficsim.util.text.StringUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProgramDebuggerScreen extends EditProgramScreen {

    /**
     * Maps a program's global data ID to the executable IDs that carry breakpoints. It is static,
     * so it outlives each screen instance, and toggleBreakpoint sends the whole map to the server.
     */
    public static Map<String, Set<Integer>> breakpointMap = new HashMap<>();
    private boolean isInitialized = false;
    private WrapperTextArea selectedBlockTextArea;
    private WrapperButton restartProgramButton;
    private WrapperButton stopProgramButton;
    private WrapperButton debugOptionsButton;
    private WrapperButton playPauseButton;
    private WrapperButton nextStepButton;
    private WrapperButton nextTickButton;
    private WrapperButton stepIntoButton;
    private WrapperTextField tickTextField;
    /**
     * The number of ticks one Tick press requests. The text field responder keeps it within 1 to
     * 10000, and the constructor copies it from a debugger screen being replaced.
     */
    private int ticksToJump = 1;
    private WrapperButton toggleRenderButton;
    private WrapperButton toggleAutoFocusButton;
    private RenderType renderType = RenderType.ALL;
    /**
     * Static, so the setting carries over to every later debugger screen without being copied in
     * the constructor.
     */
    private static boolean autoFocus = true;
    private ProgramDebugger.State debuggerState = new ProgramDebugger.State();
    private ProgramDebugger.Control debugControl = new ProgramDebugger.Control();
    /**
     * Starts true so that the control buttons stay disabled until the first update() arrives from
     * the server.
     */
    private boolean awaitingControlResponse = true;

    private ProgramBlock selectedBlock;

    /**
     * Read-only view: editing is turned off and the program is not sent back to the server. If the
     * current screen is already a debugger screen, its render mode and tick count are carried
     * over.
     */
    public ProgramDebuggerScreen(Program program) {
        super(null, program);

        if (ClientHelper.getScreen() instanceof ProgramDebuggerScreen) {
            ProgramDebuggerScreen prevScreen = (ProgramDebuggerScreen) ClientHelper.getScreen();
            this.renderType = prevScreen.renderType;
            this.ticksToJump = prevScreen.ticksToJump;
        }

        setAllowEditing(false);
        setSendProgramToServer(false);
    }

    @Override
    public void initialize() {
        // Kept false while widgets are built, so any updateWidgetStatus call made during
        // super.initialize() returns early instead of touching fields that are still null.
        this.isInitialized = false;
        this.selectedBlockTextArea = addTextArea(3, 31, 110, 150, new WrapperTextArea());
        this.selectedBlockTextArea.setEditable(false);

        // Each widget is placed relative to one created before it, so the creation order here is
        // needed.
        this.playPauseButton = addButton(selectedBlockTextArea.getX(), selectedBlockTextArea.getY2() + 3, 20, 20, "", new WrapperButton(), () -> pressControlButton(playPauseButton));
        this.stepIntoButton = addButton(playPauseButton.getX2() + 3, playPauseButton.getY(), selectedBlockTextArea.getX2() - playPauseButton.getX2() - 3, 20, Lang.gui("program.stepinto"), new WrapperButton(), () -> pressControlButton(stepIntoButton));
        this.nextStepButton = addButton(playPauseButton.getX(), playPauseButton.getY2() + 3, selectedBlockTextArea.getWidth() / 2 - 1, 20, Lang.gui("program.step"), new WrapperButton(), () -> pressControlButton(nextStepButton));
        // The width leaves 28 px to the right, where the 26 px wide tick field is placed.
        this.nextTickButton = addButton(nextStepButton.getX2() + 3, nextStepButton.getY(), stepIntoButton.getX2() - nextStepButton.getX2() - 3 - 28, 20, "Tick", new WrapperButton(), () -> pressControlButton(nextTickButton));
        this.tickTextField = addTextField(nextTickButton.getX2(), nextTickButton.getY() + 1, 26, 18, "", new WrapperTextField());
        this.tickTextField.setValue("" + this.ticksToJump);
        this.tickTextField.setFitTextWhenUnfocused(true);
        this.tickTextField.setMaxTextLength(5);
        this.tickTextField.setResponder(text -> {
            // Empty text gives 1, a non-integer keeps the current value, and the result is then
            // clamped. For example "0" gives 1, "20000" gives 10000 and "abc" leaves it unchanged.
            int textAsNumber = text.isEmpty() ? 1 : MathUtil.isInteger(text) ? Integer.parseInt(text) : this.ticksToJump;
            this.ticksToJump = MathUtil.clamp(textAsNumber, 1, 10000);
        });
        this.toggleRenderButton = addButton(getWidth() - 83, getHeight() - 23, 80, 20, "", new WrapperButton(), () -> {
            // Shift toggles between ALL and DEBUG; a plain click moves to the next mode in
            // declaration order.
            this.renderType = renderType.next(isShiftKeyPressed());
            updateWidgetStatus();
        });
        this.toggleAutoFocusButton = addButton(toggleRenderButton.getX() - 83, toggleRenderButton.getY(), 80, 20, "", new WrapperButton(), () -> {
            autoFocus = !autoFocus;
            updateWidgetStatus();
        });

        // Called at this point because the buttons below are positioned against saveAndExitButton
        // and titleTextField, which the superclass creates.
        super.initialize();

        this.debugOptionsButton = addButton(saveAndExitButton.getX() - 33, saveAndExitButton.getY(), 30, 20, Lang.guiGeneral("more"), new WrapperButton(), () -> openDebugOptions());
        this.restartProgramButton = addButton(titleTextField.getX2() + 3, saveAndExitButton.getY(), debugOptionsButton.getX() - titleTextField.getX2() - 6, 10, Lang.gui("program.restartprogram"), new WrapperButton(), () -> pressRunStateButton(restartProgramButton));
        this.stopProgramButton = addButton(restartProgramButton.getX(), restartProgramButton.getY2(), restartProgramButton.getWidth(), 10, Lang.gui("program.stopprogram"), new WrapperButton(), () -> pressRunStateButton(stopProgramButton));

        this.updateSelectedBlockTextArea();

        // The flag is set only once every widget exists, and updateWidgetStatus is then called so
        // the visibility for the current mode takes effect.
        this.isInitialized = true;
        this.updateWidgetStatus();
    }

    @Override
    public void tick() {
        super.tick();
        this.selectedBlockTextArea.tick();
        this.tickTextField.tick();
    }

    @Override
    protected void updateWidgetStatus() {
        if (!this.isInitialized) return;

        super.updateWidgetStatus();

        // The inherited options button is hidden, and the save button is relabelled as Done
        // because nothing is saved in this read-only view.
        this.optionsButton.setVisible(false);
        this.saveAndExitButton.setMessage(Lang.done());
        this.saveAndExitButton.setVisible(renderType == RenderType.ALL);
        this.toggleRenderButton.setMessage(Lang.gui("program.showparam", this.renderType.title));
        this.toggleAutoFocusButton.setMessage(Lang.gui("program.autofocus", this.autoFocus ? Lang.on() : Lang.off()));
        this.toggleAutoFocusButton.setVisible(renderType == RenderType.ALL || renderType == RenderType.DEBUG);
        this.selectedBlockTextArea.setVisible(renderType == RenderType.ALL || renderType == RenderType.DEBUG);
        this.updateControlButtons();
    }

    private void updateControlButtons() {
        this.playPauseButton.setActive(!this.debuggerState.isTerminated() && !this.awaitingControlResponse);
        // Stepping needs a paused, running program with no reply pending. It also needs the last
        // Control to hold no step, tick or step-into request, so only one such request is in
        // flight at a time.
        boolean canStep = !this.debuggerState.isTerminated() && !this.awaitingControlResponse && this.debugControl.isPaused && !this.debugControl.doNextStep && this.debugControl.numberTicks == 0 && !this.debugControl.doStepInto;
        this.debugOptionsButton.setVisible(renderType == RenderType.ALL);
        this.restartProgramButton.setVisible(renderType == RenderType.ALL);
        this.restartProgramButton.setActive(!this.awaitingControlResponse);
        this.stopProgramButton.setVisible(renderType == RenderType.ALL);
        this.stopProgramButton.setActive(!this.awaitingControlResponse && !this.debuggerState.isTerminated());
        this.nextStepButton.setActive(canStep);
        this.nextTickButton.setActive(canStep);
        // Step into is allowed only when canStepIntoNextBlock also holds, that is, the next block
        // is Steppable and has no remaining delay.
        this.stepIntoButton.setActive(canStepIntoNextBlock() && canStep);
        // Shows the pause symbol while the program runs and the play symbol while it is paused.
        this.playPauseButton.setMessage(!this.debugControl.isPaused ? "⏸" : "⏵");

        this.playPauseButton.setVisible(renderType != RenderType.NONE);
        this.nextStepButton.setVisible(renderType != RenderType.NONE);
        this.nextTickButton.setVisible(renderType != RenderType.NONE);
        this.stepIntoButton.setVisible(renderType != RenderType.NONE);
        this.tickTextField.setVisible(renderType != RenderType.NONE);
    }

    /**
     * Offers a find-by-ID option. Text that is not an integer, or an ID with no matching block, is
     * ignored; otherwise the block is selected and the view is centred on it.
     */
    private void openDebugOptions() {
        MultiOptionScreen optionScreen = new MultiOptionScreen(this);
        optionScreen.addOption(Lang.gui("program.findblockbyid"), false, btn -> {
            ClientHelper.setScreen(new EnterTextScreen(Lang.gui("program.enterblockid"), this, (text, ctx) -> {
                if (!MathUtil.isInteger(text.text)) return;

                ProgramBlock block = getProgramBlockById(Integer.parseInt(text.text));
                if (block == null) return;

                this.selectBlock(block);
                this.centerBlock(block);
            }));
        });
        ClientHelper.setScreen(optionScreen);
    }

    /**
     * The three packet flags are used one at a time: the second requests a restart, the third a
     * stop, and the first is the one closeGui sends. The buttons stay locked until update()
     * arrives.
     */
    private void pressRunStateButton(WrapperButton button) {
        if (this.awaitingControlResponse) return;
        this.awaitingControlResponse = true;

        if (button == restartProgramButton) {
            TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(false, true, false));
        } else if (button == stopProgramButton) {
            TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(false, false, true));
        }

        this.updateControlButtons();
    }

    /**
     * Each press starts from a reset Control and sets exactly one request: toggle pause, one step,
     * ticksToJump ticks, or step into. Presses made while waiting for a reply are ignored.
     */
    private void pressControlButton(WrapperButton button) {
        if (this.awaitingControlResponse) return;

        this.debugControl.reset();
        if (button == playPauseButton) {
            this.debugControl.isPaused = !this.debugControl.isPaused;
        } else if (button == nextStepButton) {
            this.debugControl.doNextStep = true;
        } else if (button == nextTickButton) {
            this.debugControl.numberTicks = this.ticksToJump;
        } else if (button == stepIntoButton) {
            this.debugControl.doStepInto = true;
        }
        // Set before sending, and cleared only by update(), so a second press cannot be sent
        // before the server answers.
        this.awaitingControlResponse = true;
        this.updateControlButtons();
        TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(this.debugControl));
    }

    /**
     * Rebuilds the panel text in sections: header, delay, data stack, cache and last result. Each
     * highlight range is recorded from the text length just before and after a piece is appended,
     * so the ranges line up with the final string. The scroll position is saved first and restored
     * after setValue.
     */
    private void updateSelectedBlockTextArea() {
        this.selectedBlockTextArea.clearColorHighlights();
        float prevScroll = selectedBlockTextArea.getScrollAmount();
        String text = "";
        int prevSize = 0;

        if (this.selectedBlock != null) {
            text += Lang.gui("program.blockparam", this.selectedBlock.getExecutable().getId()) + ":\n";
            // For example, a header 9 characters long gets the range 0 to 9, using the same true
            // flag that every section heading uses.
            selectedBlockTextArea.addColorHighLight(0, text.length(), TSColors.DARK_GREEN, true);

            ProgramDebugger.DebugBlockStackElement element = getDebugElementFrom(this.selectedBlock);
            if (element != null) {
                text += Lang.gui("program.delayparam", element.executionDelay) + " ticks\n";
                text += "\n";

                if (!element.data.isEmpty()) {
                    prevSize = text.length();
                    text += Lang.gui("program.datastack") + ":\n";
                    selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.DARK_GREEN, true);
                    for (int i = 0; i < element.data.size(); i++) {
                        // Only the index and type prefix, such as "0 (Integer):", is highlighted;
                        // the value after it stays uncoloured.
                        String prefix = i + " (" + element.data.get(i).dataTypeName() + "):";
                        prevSize = text.length();
                        text += prefix + " " + element.data.get(i).data + "\n";
                        selectedBlockTextArea.addColorHighLight(prevSize, prevSize + prefix.length(), TSColors.DARK_GREEN, false);
                    }
                }
                // Cache entries are looked up by the selected block's executable ID and shown only
                // when the block also has an element on the block stack.
                if (this.debuggerState.getCache().get(selectedBlock.getExecutable().getId()) != null) {
                    Map<Integer, ProgramDebugger.DebugBlockStackElement.DataStackElement> cacheMap = this.debuggerState.getCache().get(selectedBlock.getExecutable().getId());
                    prevSize = text.length();
                    text += "Cache:\n";
                    selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.DARK_GREEN, true);
                    for (int cacheIndex : cacheMap.keySet()) {
                        String prefix = cacheIndex + " (" + cacheMap.get(cacheIndex).dataTypeName() + "):";
                        prevSize = text.length();
                        text += prefix + " " + cacheMap.get(cacheIndex).data + "\n";
                        selectedBlockTextArea.addColorHighLight(prevSize, prevSize + prefix.length(), TSColors.DARK_GREEN, false);
                    }
                }
            }

            // The last result is shown even when the block has no stack element. An EXCEPTION
            // result is coloured red across its whole wrapped text.
            if (this.debuggerState.getLastResults().containsKey(selectedBlock.getExecutable().getId())) {
                ExeMessage msg = this.debuggerState.getLastResults().get(selectedBlock.getExecutable().getId());
                prevSize = text.length();
                text += "Last result:\n";
                selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.DARK_GREEN, true);
                prevSize = text.length();
                // The message is split on word boundaries using measured font widths, so each line
                // fits the area's maximum line width.
                text += StringUtil.applyLineBrakes(StringUtil.splitStringKeepAllCharsKeepWords(msg.getMessage() + "\n", s -> FontSystem.textWidth(s), selectedBlockTextArea.getMaxLineWidth()));
                if (msg.getType() == ExeMessage.Type.EXCEPTION)
                    selectedBlockTextArea.addColorHighLight(prevSize, text.length(), TSColors.CHRISTMAS_RED, false);
            }
        }
        selectedBlockTextArea.setValue(text);
        selectedBlockTextArea.setScrollAmount(prevScroll);
    }

    /**
     * The state is replaced before the panel is rebuilt so the panel shows the new data. Clearing
     * the wait flag before updateControlButtons unlocks the buttons the server's reply allows.
     */
    public void update(ProgramDebugger.State state, ProgramDebugger.Control debugControl) {
        this.debuggerState = state;
        this.updateSelectedBlockTextArea();
        this.debugControl = debugControl;
        this.awaitingControlResponse = false;
        this.updateControlButtons();
        this.tryAutoFocus();
    }

    private void selectBlock(ProgramBlock block) {
        this.selectedBlock = block;
        this.updateSelectedBlockTextArea();
    }

    /**
     * The next block must be Steppable and have a block-stack element whose execution delay is
     * exactly 0.
     */
    private boolean canStepIntoNextBlock() {
        ProgramBlock nextBlock = this.getNextProgramBlock();
        if (nextBlock == null || !(nextBlock.getExecutable() instanceof Steppable)) return false;
        ProgramDebugger.DebugBlockStackElement element = getDebugElementFrom(nextBlock);
        return element != null && element.executionDelay == 0;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (super.mouseReleased(mouseX, mouseY, button)) return true;

        // A release more than 2 units from where the press started counts as a drag and does not
        // select a block.
        if (lastMouseClickLocation.distanceTo(mouseX, mouseY, 0) > 2) return false;

        ProgramBlock block = getProgramBlockAt(mouseX, mouseY);
        if (block != null) {
            if (isShiftKeyPressed()) {
                toggleBreakpoint(block);
            } else {
                selectBlock(block);
            }
        }
        return false;
    }

    /**
     * Set.add returns false when the ID is already present, so a second toggle removes it. Each
     * case plays its own sound, and the full map is then sent to the server.
     */
    private void toggleBreakpoint(ProgramBlock block) {
        Set<Integer> breakpoints = breakpointMap.computeIfAbsent(getProgram().getGlobalDataID(), k -> new HashSet<>());
        if (!breakpoints.add(block.getExecutable().getId())) {
            breakpoints.remove(block.getExecutable().getId());
            ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, 1, 1);
        }
        else {
            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, 1, 1);
        }
        TSNetwork.sendToServer(new PacketInspection.SyncBreakpoints(breakpointMap));
    }

    @Override
    protected void renderProgramBlock(ProgramBlock block, double mouseX, double mouseY) {
        super.renderProgramBlock(block, mouseX, mouseY);
        // A breakpoint is drawn as a dark red square 7 units times zoom wide, in the block's
        // top-right corner.
        Set<Integer> breakpoints = breakpointMap.get(getProgram().getGlobalDataID());
        if (breakpoints != null && breakpoints.contains(block.getExecutable().getId())) {
            float renderX = getRenderX(block.getX());
            float renderY = getRenderY(block.getY());
            float renderWidth = block.getWidth() * zoom;
            float indicatorSize = 7 * zoom;
            RenderUtil.renderQuad2(this, renderX + renderWidth - indicatorSize, renderY, indicatorSize, indicatorSize, RenderMode.COLOR, RenderProperties.of(TSColors.DARK_RED));
            return;
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);
        // Raised by 100 on the z axis so the panel and tick field draw above the program graph;
        // the shift is undone afterwards.
        RenderSystem.translate(this, 0, 0, 100);
        this.selectedBlockTextArea.render(this, mouseX, mouseY, partialTicks);
        this.tickTextField.render(this, mouseX, mouseY, partialTicks);
        RenderSystem.translate(this, 0, 0, -100);
    }

    /**
     * The first ID on the dynamic stack takes priority. Otherwise the result is the first block
     * that owns the input port of the top block-stack element. If both stacks are empty, it
     * returns null.
     */
    private ProgramBlock getNextProgramBlock() {
        if (!this.debuggerState.getDynamicStack().isEmpty()) {
            return getProgramBlockById(this.debuggerState.getDynamicStack().get(0));
        }
        else if (!this.debuggerState.getBlockStack().isEmpty()) {
            ProgramDebugger.DebugBlockStackElement element = this.debuggerState.getBlockStack().get(0);
            for (ProgramBlock block : this.getProgram().getProgramBlocks()) {
                if (block.getExecutable().getPortById(element.inputPortId) == null) continue;
                return block;
            }
        }
        return null;
    }

    /**
     * Selection follows the next block even while the program runs, and becomes null when there is
     * none. The view is centred only when the program is paused.
     */
    private void tryAutoFocus() {
        if (!this.autoFocus) return;
        ProgramBlock nextBlock = this.getNextProgramBlock();
        if (this.selectedBlock != nextBlock) {
            this.selectBlock(nextBlock);
        }
        if (!this.debugControl.isPaused) return;

        if (nextBlock == null) return;
        centerBlock(nextBlock);
    }

    /**
     * Moves the view centre to the middle of the block, in map coordinates.
     */
    private void centerBlock(ProgramBlock block) {
        this.centerX = block.getX() + block.getWidth() / 2;
        this.centerY = block.getY() + block.getHeight() / 2;
    }

    @Override
    protected Color4f getProgramBlockBackgroundColor(ProgramBlock programBlock) {
        ProgramDebugger.DebugBlockStackElement element = getDebugElementFrom(programBlock);
        if (element != null) {
            // The next block is yellow while it still has a delay and red when it is ready. Other
            // blocks on the block stack are blue.
            if (getNextProgramBlock() == programBlock) return element.executionDelay > 0 ? TSColors.DARK_YELLOW : TSColors.CHRISTMAS_RED;
            return TSColors.OCEAN_BLUE;
        }
        return super.getProgramBlockBackgroundColor(programBlock);
    }

    @Override
    protected boolean isProgramBlockFocused(ProgramBlock programBlock) {
        return programBlock == this.selectedBlock;
    }

    /**
     * Returns the first block-stack element whose input port belongs to this block, or null if
     * there is none.
     */
    private ProgramDebugger.DebugBlockStackElement getDebugElementFrom(ProgramBlock programBlock) {
        for (ProgramDebugger.DebugBlockStackElement element : this.debuggerState.getBlockStack()) {
            if (programBlock.getExecutable().getPortById(element.inputPortId) == null) continue;
            return element;
        }
        return null;
    }

    @Override
    public void closeGui() {
        // Tells the server the debugger is closing, using the first flag, before the screen
        // closes.
        TSNetwork.sendToServer(new PacketInspection.UpdateProgramDebugger(true, false, false));
        super.closeGui();
    }

    @Override
    public RenderType debugRenderType() {
        return this.renderType;
    }

    public enum RenderType {
        ALL("All"),
        DEBUG("Debug"),
        DEBUG_BUTTONS("Buttons"),
        NONE("None")

        ;
        final String title;
        RenderType(String title) {
            this.title = title;
        }

        /**
         * Without shift, the modes advance in declaration order and wrap from NONE back to ALL.
         * With shift, ALL goes to DEBUG and any other mode goes to ALL, so the order of the
         * constants matters.
         */
        private RenderType next(boolean isShiftPressed) {
            if (isShiftPressed) {
                if (this == ALL) return DEBUG;
                return ALL;
            }
            for (int i = 0; i < values().length - 1; i++) {
                if (values()[i] == this) return values()[i + 1];
            }
            return values()[0];
        }
    }
}
