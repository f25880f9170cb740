/*
 * Provides the node-graph editor for a Program. Blocks sit on a map that can be panned and zoomed,
 * and lines join their ports, with a fixed start port near the top centre. Mouse input passes
 * through a fixed order of checks: a pending block placement, right-click removal of connections,
 * widgets, ports, a block's own UI elements, block dragging and context menus, and finally panning
 * or the paste menu on empty space. Every hit test and every draw converts between map and screen
 * coordinates through centerX, centerY and zoom. The two static clipboards and the sound toggle
 * are shared by every instance. initialize must run before any input or render method, because it
 * creates the widgets those methods use.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.ProgramExecutableList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.executables.ExeFolder;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditProgramScreen extends WrapperScreen {
    /**
     * Shared by every editor instance and set by the block context menu's "Copy". It holds a
     * reference to the live block, so any edits made to that block before pasting show up in the
     * pasted copy.
     */
    private static ProgramBlock clipboardBlock = null;
    /**
     * Filled by copyAll with a separate Program that copies the current one. pasteAll reads it,
     * possibly in a different editor.
     */
    private static Program clipboardProgram = null;

    protected WrapperTextField titleTextField;
    protected WrapperButton optionsButton, saveAndExitButton;
    private WrapperButton addExecutableButton, prevFolderButton;
    private WrapperTextField searchbar;
    private ProgramExecutableList programExecutableList;
    private ExeFolder currentFolder = null;
    /**
     * Toggled by the add-executable button. It decides whether the executable list and search bar
     * are rendered, and the previous-folder button is shown only when this is true and a folder is
     * open.
     */
    public boolean showProgramExecutableFolderList = false;

    private WrapperButton toggleSoundsButton;

    /**
     * Static, so the choice carries over to later editor instances. Connection, placement and
     * removal sounds check it before playing.
     */
    private static boolean playSounds = true;

    private final WrapperScreen parent;

    /**
     * Screen position of the latest press. mouseReleased treats a release within 2 pixels of it as
     * a click.
     */
    protected Vector3d lastMouseClickLocation = new Vector3d(0.0, 0.0, 0.0);
    /**
     * Set only when a press fell through every handler or editing is off. mouseDragged pans the
     * view only while this is true, so a drag that began on a widget or block does not move the
     * map.
     */
    private boolean lastMouseClickWasEmpty;

    /**
     * centerX, centerY and zoom together define the visible map rectangle, which reaches
     * width/2/zoom and height/2/zoom from the centre in each direction.
     */
    protected double centerX = 0.0;
    protected double centerY = 0.0;
    protected float zoom = 1.0f;

    private Program program;

    /**
     * Holds x, y, width and height in map coordinates, in the same layout as the arrays returned
     * by getRenderPorts. It is recomputed in initialize.
     */
    float[] startPortBounds = new float[4];

    private final int menuHeight = 26;

    /**
     * Lazily built list of UI elements for each block, filled by updateProgramBlockUI. Key, char
     * and click handling all read this cache instead of asking the provider again.
     */
    private Map<ProgramBlock, List<ExeUIProvider.UIElement>> uiElementsCache = new HashMap<>();

    /**
     * A block that follows the cursor but is not yet part of the program. A left click adds it,
     * and any click discards it.
     */
    private ProgramBlock programBlockToPlace;
    private ProgramBlock programBlockToMove;
    /**
     * Float accumulators for the dragged block's position. Sub-unit drag deltas add up here before
     * being truncated to the block's int coordinates; without them, slow drags while zoomed in
     * would never move the block.
     */
    private float programBlockToMoveX;
    private float programBlockToMoveY;

    /**
     * Two-click connection state. The first press on a port stores it with firstPortClick true,
     * and that press's own release only clears the flag. A later click-release on a different port
     * connects the two, and a click-release anywhere else cancels.
     */
    private Port clickedPort;
    private boolean firstPortClick = false;

    private WrapperTextArea documentationBox;
    private Documentation currentDocumentation;
    /**
     * Set to 4 whenever documentation is shown. tick counts it down while the mouse is outside the
     * box and hides the box at zero.
     */
    private int documentationKeepAliveTicks;

    /**
     * Cursor position cached by render, because tick and renderPort have no mouse arguments.
     */
    private double mouseX, mouseY;

    /**
     * Only when this is set does Save & Exit send the program to the server.
     */
    private boolean changesMade = false;

    private boolean allowEditing = true;
    private boolean sendProgramToServer = true;

    public EditProgramScreen(WrapperScreen parent, Program program) {
        super("Edit Program");
        this.parent = parent;
        this.program = program;
    }

    @Override
    public void initialize() {
        // The documentation area starts far off-screen at 100x100; setDocumentationToRender gives
        // it real bounds when it is first shown.
        documentationBox = addTextArea(-1000, -1000, 100, 100, new WrapperTextArea());

        // Centres the start port on map x = 0 and places its top 3 units below the menu bar at
        // zoom 1 and centre 0. For a screen height of 240, y = -120 + 26 + 3 = -91, and
        // getRenderY(-91) = 240 * 29 / 240 = 29 pixels, just under the 26-pixel bar and its
        // 3-pixel border.
        startPortBounds = new float[]{
                0 - getPortWidth(Port.START_PORT.getTitle()) / 2,
                -getHeight() / 2 + menuHeight + 3,
                getPortWidth(Port.START_PORT.getTitle()),
                getPortHeight()
        };

        // Buttons are laid out right to left from the screen edge: Save & Exit ends 5 pixels in,
        // each further button sits 75 pixels left of the previous one, and the 20-pixel sound
        // toggle sits 25 pixels left of the options button.
        saveAndExitButton = addButton(getWidth() - 70 - 5, 3, 70, 20, "Save & Exit", new WrapperButton(), () -> exit(true));
        optionsButton = addButton(saveAndExitButton.getX() - 75, 3, 70, 20,
                "More options", new WrapperButton(), this::openOptions);

        toggleSoundsButton = addButton(optionsButton.getX() - 25, 3, 20, 20, "", new WrapperButton() {
            @Override
            public void render(int mouseX, int mouseY, float partialTicks) {
                if(!toggleSoundsButton.isVisible())
                    return;

                // Picks the icon cell in the icon texture: column 80, and row 0 or 20 depending on
                // whether sounds are on. Dividing by 256 turns pixel offsets into UV fractions.
                int iconU = 80, iconV = playSounds ? 0 : 20;

                int xIn = toggleSoundsButton.getX(), yIn = toggleSoundsButton.getY();

                // Custom render draws only the 20x20 textured icon, so the button shows no text or
                // default frame.
                RenderSystem.QUADS.begin(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
                RenderSystem.QUADS.draw(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE,
                        RenderProperties.of()
                                .texture(ExeUIProvider.ICONS_TEXTURE),
                        new Vertex(xIn, yIn, 0).uv(iconU / 256f, iconV / 256f),
                        new Vertex(xIn, yIn + 20, 0).uv(iconU / 256f, (iconV + 20) / 256f),
                        new Vertex(xIn + 20, yIn + 20, 0).uv((iconU + 20) / 256f, (iconV + 20) / 256f),
                        new Vertex(xIn + 20, yIn, 0).uv((iconU + 20) / 256f, iconV / 256f)
                );
                RenderSystem.QUADS.end(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
            }
        }, () -> playSounds = !playSounds);

        addExecutableButton = addButton(5, 3, 20, 20, "", new WrapperButton() {
            @Override
            public void render(int mouseX, int mouseY, float partialTicks) {
                if(!addExecutableButton.isVisible())
                    return;

                // The icon switches rows between list-open and list-closed states. Clicking the
                // button flips the flag and calls updateWidgetStatus, so the list and search bar
                // follow.
                int iconV = showProgramExecutableFolderList ? 20 : 0;

                int xIn = addExecutableButton.getX(), yIn = addExecutableButton.getY();

                RenderSystem.QUADS.begin(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
                RenderSystem.QUADS.draw(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE,
                        RenderProperties.of()
                                .texture(ExeUIProvider.ICONS_TEXTURE),
                        new Vertex(xIn, yIn, 0).uv(0 / 256f, iconV / 256f),
                        new Vertex(xIn, yIn + 20, 0).uv(0 / 256f, (iconV + 20) / 256f),
                        new Vertex(xIn + 20, yIn + 20, 0).uv(20 / 256f, (iconV + 20) / 256f),
                        new Vertex(xIn + 20, yIn, 0).uv(20 / 256f, iconV / 256f)
                );
                RenderSystem.QUADS.end(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
            }
        }, () -> {
            showProgramExecutableFolderList = !showProgramExecutableFolderList;
            updateWidgetStatus();
        });

        int listWidth = 100;
        // The executable list takes two thirds of the screen height and is 100 pixels wide. The
        // previous-folder button and search bar below are positioned from its bounds, so they move
        // with it.
        int listHeight = (int) (getHeight() / 1.5f);
        programExecutableList = addList(
                66, 66 + listHeight, 10, 10 + listWidth, 12,
                new ProgramExecutableList(this)
        );
        // Sits 12 pixels above the list's top edge, the height of the button itself. It is tinted
        // dark green while hovered.
        prevFolderButton = addButton(13, programExecutableList.getY0() - 12, 12, 12, "",
                new WrapperButton() {
                    @Override
                    public void render(int mouseX, int mouseY, float partialTicks) {
                        if(!prevFolderButton.isVisible())
                            return;

                        float iconU = 40f;

                        float xIn = prevFolderButton.getX(), yIn = prevFolderButton.getY();

                        RenderSystem.QUADS.begin(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
                        RenderSystem.QUADS.draw(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE,
                                RenderProperties.of()
                                        .color(WrapperScreen.isMouseOver(prevFolderButton, mouseX, mouseY) ?
                                                TSColors.DARK_GREEN : new Color4f(1f, 1f, 1f, 1f))
                                        .texture(ExeUIProvider.ICONS_TEXTURE),
                                new Vertex(xIn, yIn, 0).uv(iconU / 256f, 0 / 256f),
                                new Vertex(xIn, yIn + 12, 0).uv(iconU / 256f, 20 / 256f),
                                new Vertex(xIn + 12, yIn + 12, 0).uv((iconU + 20) / 256f, 20 / 256f),
                                new Vertex(xIn + 12, yIn, 0).uv((iconU + 20) / 256f, 0 / 256f)
                        );
                        RenderSystem.QUADS.end(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
                    }
                }, this::openParentFolder
        );
        // Placed 19 pixels above the previous-folder button and inset 1 pixel on each side of the
        // list's width.
        searchbar = addTextField(
        programExecutableList.getX0()+1, prevFolderButton.getY()-19,
        programExecutableList.getWidth()-2, 15, "",
                new WrapperTextField().setPlaceHolder("Search...")
        );
        // Each edit refreshes the list, which reads the filter back through getSearchText.
        searchbar.setResponder(text -> programExecutableList.refreshList());

        // The title field fills the gap between the add button and the sound toggle, with 5 pixels
        // of margin on each side.
        int titleTextFieldWidth = toggleSoundsButton.getX() - addExecutableButton.getX2() - 10;
        titleTextField = addTextField(addExecutableButton.getX2()+5, 4, titleTextFieldWidth, 10, "",
                new WrapperTextField().setFitTextWhenUnfocused(true));
        titleTextField.setMaxTextLength(200);
        titleTextField.setResponder(text -> {
            // Text is applied only when it differs from the current path and passes the title
            // validator. Invalid text stays in the field without touching the program, and
            // updateWidgetStatus below then disables Save & Exit.
            if(!text.equals(program.getEntirePath()) && SimpleFolderItem.validateEntirePath(text, Program.TITLE_VALIDATOR)) {
                changesMade = true;
                program.setEntirePath(text);
                // Keeps the client's cached global-data entry for this program in step with the
                // new title and folder, when such an entry exists.
                ProgramEssentialData essentialData = (ProgramEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(program.getGlobalDataID(), GlobalDataType.PROGRAM);
                if(essentialData != null) {
                    essentialData.title = program.getTitle();
                    essentialData.folder = program.getFolder();
                }
            }

            updateWidgetStatus();
        });
        // Because the responder skips text equal to the current path, filling in the existing path
        // here never marks the program as changed.
        titleTextField.setValue(program.getEntirePath());

        // Calling with no arguments builds or refreshes the UI elements of every block.
        updateProgramBlockUI();

        updateWidgetStatus();
    }

    /**
     * Called after most state changes to bring every widget's visibility and state back in line.
     * The search bar and list follow the list flag, and Save & Exit is active only while the title
     * text validates.
     */
    protected void updateWidgetStatus() {
        prevFolderButton.setVisible(showProgramExecutableFolderList && currentFolder != null);
        searchbar.setVisible(showProgramExecutableFolderList);

        saveAndExitButton.setActive(SimpleFolderItem.validateEntirePath(titleTextField.getValue(), Program.TITLE_VALIDATOR));

        programExecutableList.refreshList();

        // Read-only mode hides the add and sound buttons and locks the title field. Input handlers
        // check allowEditing separately.
        addExecutableButton.setVisible(allowEditing);
        toggleSoundsButton.setVisible(allowEditing);
        titleTextField.setEditable(allowEditing);
    }

    private void openOptions() {
        MultiOptionScreen optionScreen = new MultiOptionScreen(this);
        // changesMade is set before the documentation editor opens, because that screen edits the
        // program's documentation object directly, and any changes reach the server only through
        // this screen's save.
        optionScreen.addOption("Edit documentation", false, () -> {
            changesMade = true;
            ClientHelper.setScreen(new EditDocumentationScreen(this, program.getDocumentation()));
        });
        optionScreen.addOption("Copy all", true, this::copyAll);
        // Paste and clear are offered only when editing is allowed. Copy is always available, even
        // in read-only mode.
        if(allowEditing) {
            optionScreen.addOption(TextBuilder.of(TextColor.YELLOW).text("Paste clipboard").toMCString(), false, this::pasteAll);
            optionScreen.addOption(TextBuilder.of(TextColor.RED).text("Clear program").toMCString(), false, this::clearAll);
        }
        ClientHelper.setScreen(optionScreen);
    }

    @Override
    public void tick() {
        titleTextField.tick();

        // The documentation box is hidden at once while a block is being placed. Otherwise it
        // stays up while the mouse is over it and disappears after the keep-alive ticks run out.
        if(currentDocumentation != null) {
            if(!canShowDocumentation()) {
                setDocumentationToRender(null);
            } else if(!isMouseOver(documentationBox, mouseX, mouseY)) {
                documentationKeepAliveTicks--;
                if(documentationKeepAliveTicks <= 0) {
                    setDocumentationToRender(null);
                }
            }
        }
    }

    /**
     * Wipes the program only after the confirmation screen is accepted. Cancelling leaves the
     * program and changesMade untouched.
     */
    private void clearAll() {
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            changesMade = true;

            program.clear();
            updateWidgetStatus();

            ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0f);
        }, TextBuilder.of(TextColor.RED).text("Are you sure you want to remove all program blocks?"))
                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove all")));
    }
    private void copyAll() {
        // The clipboard is a new Program with the same scope and an empty title that copies this
        // program's contents. Later edits here therefore do not change what gets pasted.
        clipboardProgram = new Program(program.getScope(), "");
        clipboardProgram.copyFrom(program);

        updateWidgetStatus();
        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.0f);
    }
    private void pasteAll() {
        ClientHelper.setScreen(new ConfirmationScreen(this,
                () -> {
                    // With nothing copied, accepting the confirmation does nothing.
                    if(clipboardProgram == null)
                        return;

                    boolean canPaste = true;
                    // Paste is all-or-nothing: if any clipboard block's executable type has a
                    // scope this program's scope does not include, nothing is pasted and an
                    // explanation is shown.
                    for(ProgramBlock pb : clipboardProgram.getProgramBlocks()) {
                        if(!program.getScope().includes(pb.getExecutable().getType().getScope())) {
                            canPaste = false;
                            break;
                        }
                    }

                    if(!canPaste) {
                        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {}, "You cannot paste the clipboard because it includes executables", "that are of unreachable scope.")
                                .setConfirmTitle("I understand")
                                .setHideCancelButton());
                        return;
                    }

                    // Counts every clipboard block against the block limit at once. For example,
                    // 490 existing blocks plus 20 pasted exceeds 500, so nothing is pasted.
                    if(checkBlockLimitBeReached(clipboardProgram.getProgramBlocks().size()))
                        return;

                    changesMade = true;

                    // Blocks are added through copy() without a new id, unlike single-block paste,
                    // and connections are copied as-is afterwards, so they refer to the same port
                    // ids as in the clipboard.
                    for(ProgramBlock pb : clipboardProgram.getProgramBlocks()) {
                        program.addProgramBlock(pb.copy());
                    }
                    for(PortConnection pc : clipboardProgram.getPortConnections()) {
                        program.addPortConnection(pc.copy());
                    }

                    // The pasted blocks have no cache entries yet, so the full refresh builds
                    // their UI elements.
                    updateProgramBlockUI();
                    updateWidgetStatus();
                }, TextBuilder.of(TextColor.YELLOW).text("Do you want to paste all elements from the copied program?"))
                .setConfirmTitle(TextBuilder.of(TextColor.YELLOW).text("Paste"))
        );
    }

    public void openParentFolder() {
        // At the root folder (null) this does nothing. Otherwise it opens the parent, which may be
        // the root.
        if(currentFolder != null)
            openFolder(currentFolder.getParent());
    }
    public void openFolder(ExeFolder folder) {
        // Clearing the search first means the newly opened folder lists all of its contents.
        searchbar.setValue("");
        currentFolder = folder;
        updateWidgetStatus();
    }

    /**
     * changesMade is set as soon as placement starts, even if the pending block is later
     * discarded. The block gets its UI built now so it can render under the cursor before it joins
     * the program.
     */
    public void placeProgramBlock(ProgramExeType type) {
        changesMade = true;
        ProgramBlock block = new ProgramBlock(ProgramExe.fromType(type, nextProgramExecutableId()));
        updateProgramBlockUI(block);
        programBlockToPlace = block;
    }
    /**
     * Port connections are removed only when the block was actually part of the program. Each
     * connection touching any of its ports goes, so no line is left pointing at a missing block.
     */
    public boolean removeProgramBlock(ProgramBlock block) {
        changesMade = true;
        if(program.removeProgramBlock(block)) {
            for(List<Port> portList : block.getExecutable().getPorts().values()) {
                for(Port port : portList) {
                    program.removePortConnectionsWith(port);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the smallest non-negative id not used by any block in the program. For ids {0, 1, 3}
     * it returns 2, and for an empty program 0. The pending block is not in the program, so its id
     * is not counted.
     */
    private int nextProgramExecutableId() {
        Set<Integer> allBlockIds = new HashSet<>();
        for(ProgramBlock block : program.getProgramBlocks()) {
            allBlockIds.add(block.getExecutable().getId());
        }

        int id = 0;
        while(allBlockIds.contains(id)) {
            id++;
        }
        return id;
    }

    /**
     * Works as a toggle: when the program refuses to add the connection, the same pair is removed
     * instead if present. The sound tells the user which of the two happened.
     */
    public void updatePortConnection(Port a, Port b) {
        changesMade = true;

        PortConnection pc = new PortConnection(a.getId(), b.getId());
        if(program.addPortConnection(pc)) {
            if(playSounds)
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.0f);
        } else if(program.removePortConnection(pc)) {
            if(playSounds)
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0f);
        }
    }
    /**
     * Hit-tests every connection's on-screen segment against the cursor. Several overlapping lines
     * can all be caught by one click. The return value tells mouseClicked whether the click was
     * consumed.
     */
    public boolean askRemovePortConnectionsAtClick(double mouseX, double mouseY) {
        List<PortConnection> portConnectionsAtClick = new ArrayList<>();
        for(PortConnection pc : program.getPortConnections()) {
            if (isPortConnectionCloseEnoughForRemoval(mouseX, mouseY, getPortConnectionLinkLocation(pc.getPortAId()),
                    getPortConnectionLinkLocation(pc.getPortBId()))) {
                portConnectionsAtClick.add(pc);
            }
        }
        if(!portConnectionsAtClick.isEmpty()) {
            // changesMade is set even if the user later cancels the confirmation.
            changesMade = true;
            // Holding shift removes immediately without a dialog. The dialog text is pluralised
            // from the count: for 1 it asks about "1 port connection" with a "Remove" button, and
            // for 3 about "3 port connections" with "Remove All".
            if(isShiftKeyPressed()) {
                for(PortConnection pc : portConnectionsAtClick) {
                    program.removePortConnection(pc);
                }
                if(playSounds)
                    ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0f);
            } else {
                ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
                    for(PortConnection pc : portConnectionsAtClick) {
                        program.removePortConnection(pc);
                    }
                    if(playSounds)
                        ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0f);
                },
                        TextBuilder.of(TextColor.RED).text("Do you want to remove "+portConnectionsAtClick.size()+
                                " port connection"+(portConnectionsAtClick.size() != 1 ? "s" : "")+"?"))
                        .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove"+(portConnectionsAtClick.size() != 1 ? " All" : "")))
                );
            }
            return true;
        }
        return false;
    }

    /**
     * Runs at the start of every editing click, so after the click only the element that handles
     * it can end up selected.
     */
    private void deselectAllUIElements() {
        for(ProgramBlock block : program.getProgramBlocks()) {
            List<ExeUIProvider.UIElement> uiElements = uiElementsCache.get(block);
            if(uiElements == null)
                continue;
            for(ExeUIProvider.UIElement e : uiElements) {
                e.setSelected(false);
            }
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode, int mouseX, int mouseY) {
        // Widgets such as the title field get the key first. After that, the first block UI
        // element that accepts the key consumes it, and only that block's UI is refreshed.
        if(super.onKeyPressed(keyCode, mouseX, mouseY))
            return true;

        for(ProgramBlock block : program.getProgramBlocks()) {
            List<ExeUIProvider.UIElement> uiElements = uiElementsCache.get(block);
            if(uiElements == null)
                continue;
            for(ExeUIProvider.UIElement e : uiElements) {
                if(e.onKeyPressed(this, keyCode)) {
                    changesMade = true;
                    updateProgramBlockUI(block);
                    return true;
                }
            }
        }

        return false;
    }
    @Override
    public boolean onCharTyped(char character, int keyCode) {
        // Uses the same order as key presses: widgets first, then the first accepting block UI
        // element, whose block is then refreshed.
        if(super.onCharTyped(character, keyCode))
            return true;

        for(ProgramBlock block : program.getProgramBlocks()) {
            List<ExeUIProvider.UIElement> uiElements = uiElementsCache.get(block);
            if(uiElements == null)
                continue;
            for(ExeUIProvider.UIElement e : uiElements) {
                if(e.onCharTyped(this, character, keyCode)) {
                    changesMade = true;
                    updateProgramBlockUI(block);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The press location is stored before any early return, so mouseReleased can always
        // measure the click distance.
        lastMouseClickLocation = new Vector3d(mouseX, mouseY, 0.0);

        // In read-only mode only widgets get the click. Marking it empty still lets the user pan
        // by dragging.
        if(!allowEditing) {
            lastMouseClickWasEmpty = true;
            return super.mouseClicked(mouseX, mouseY, button);
        }

        lastMouseClickWasEmpty = false;
        deselectAllUIElements();

        // A pending block takes every click. A left click adds it if the limit allows, and any
        // button clears it, so a right click cancels the placement.
        if(programBlockToPlace != null) {
            if(button == 0) {
                changesMade = true;
                if(!checkBlockLimitBeReached(1)) {
                    program.addProgramBlock(programBlockToPlace);
                    updateProgramBlockUI(programBlockToPlace);
                    if(playSounds)
                        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.0f);
                }
            }
            programBlockToPlace = null;
            return true;
        }

        // A right click always drops a half-finished port connection.
        if(button == 1)
            clickedPort = null;

        // Non-left buttons on a connection line remove it, ahead of widgets and blocks, so lines
        // drawn over a block can still be removed.
        if(button != 0 && askRemovePortConnectionsAtClick(mouseX, mouseY))
            return true;

        if(super.mouseClicked(mouseX, mouseY, button))
            return true;

        // A left press on a port starts a connection only when none is in progress. During the
        // second click of a connection, the press falls through and mouseReleased completes the
        // link.
        if(button == 0) {
            Port portAtClick = getPortAt(mouseX, mouseY);
            if(portAtClick != null && clickedPort == null) {
                firstPortClick = true;
                clickedPort = portAtClick;
                return true;
            }
        }

        // getProgramBlockAt may return null, and then the cache lookup also yields null, so the
        // element loop is skipped.
        ProgramBlock blockAtClick = getProgramBlockAt(mouseX, mouseY);
        List<ExeUIProvider.UIElement> uiElements = uiElementsCache.get(blockAtClick);
        if(uiElements != null) {
            for (ExeUIProvider.UIElement e : uiElements) {
                if (e.onMouseClicked(this, mouseX, mouseY, button)) {
                    changesMade = true;
                    updateProgramBlockUI(blockAtClick);
                    return true;
                }
            }
        }

        if(blockAtClick != null) {
            // A left press on the block body starts a drag. The float accumulators start from the
            // block's current integer position.
            if(button == 0) {
                programBlockToMoveX = blockAtClick.getX();
                programBlockToMoveY = blockAtClick.getY();
                programBlockToMove = blockAtClick;
            } else if(button == 1) {
                // Captured so the nested confirmation returns to this editor and not to the option
                // menu.
                WrapperScreen editProgramScreen = this;
                MultiOptionScreen optionScreen = new MultiOptionScreen(this, "");
                // Copy stores the block reference, not a copy. The copy with a fresh id is made
                // when pasting.
                optionScreen.addOption("Copy", true, () -> clipboardBlock = blockAtClick);
                optionScreen.addOption(TextBuilder.of(TextColor.RED).text("Remove").toMCString(), false,
                        () -> ClientHelper.setScreen(new ConfirmationScreen(editProgramScreen, () -> {
                                    if(removeProgramBlock(blockAtClick))
                                        if(playSounds)
                                            ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1.0f);
                                },
                                TextBuilder.of(TextColor.RED).text("Do you want to remove the block of type \"" + blockAtClick.getExecutable().getType().getTitle() + "\"?"))
                                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove"))
                        ));
                ClientHelper.setScreen(optionScreen);
            }
            return true;
        }

        // A right click on empty space offers Paste, coloured green when a block is in the
        // clipboard and red otherwise. Choosing it makes a copy with the next free id the pending
        // block instead of adding it directly.
        if(button == 1) {
            MultiOptionScreen optionScreen = new MultiOptionScreen(this, "");
            optionScreen.addOption(TextBuilder.of(clipboardBlock != null ? TextColor.GREEN : TextColor.RED).text("Paste").toMCString(), true,
                    () -> {
                        if(clipboardBlock == null)
                            return;
                        programBlockToPlace = clipboardBlock.copy(nextProgramExecutableId());
                        updateProgramBlockUI(programBlockToPlace);
                    });
            ClientHelper.setScreen(optionScreen);
            return true;
        }

        // Only clicks that reach this point mark the press as empty, which allows panning in
        // mouseDragged.
        lastMouseClickWasEmpty = true;
        return false;
    }
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if(!allowEditing)
            return super.mouseReleased(mouseX, mouseY, button);

        // Any release ends a block drag, even if a widget then consumes it.
        programBlockToMove = null;

        if(super.mouseReleased(mouseX, mouseY, button))
            return true;

        // A release more than 2 pixels from the press counts as a drag, not a click, so the port
        // logic below is skipped. A drag that starts on a port therefore leaves firstPortClick
        // set.
        if(lastMouseClickLocation.distanceTo(mouseX, mouseY, 0.0) > 2.0)
            return false;

        if(clickedPort != null) {
            // On the second click, a left release on a different port links the two. Releasing
            // anywhere else, on the same port or with another button cancels the pending
            // connection.
            if(!firstPortClick) {
                Port portAtClick = getPortAt(mouseX, mouseY);
                if(portAtClick != null && portAtClick != clickedPort && button == 0) {
                    updatePortConnection(clickedPort, portAtClick);
                    clickedPort = null;
                    return true;
                }
                clickedPort = null;
            } else {
                firstPortClick = false;
            }
        }

        return false;
    }
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging the documentation area's scroll takes priority over everything else.
        if(documentationBox.dragTextArea(mouseY))
            return true;

        // Converts the drag into map units. Because the screen-to-map scale is 1/zoom, a 10-pixel
        // drag at zoom 2 gives a delta of 5 map units.
        double oldX = getMapX(mouseX);
        double oldY = getMapY(mouseY);

        double newX = getMapX(mouseX + dragX);
        double newY = getMapY(mouseY + dragY);

        double deltaX = newX - oldX;
        double deltaY = newY - oldY;

        // Block dragging is checked before widgets, so a block keeps following the cursor even
        // when it passes over a widget.
        if(programBlockToMove != null) {
            changesMade = true;

            programBlockToMoveX += deltaX;
            programBlockToMoveY += deltaY;

            programBlockToMove.setX((int) programBlockToMoveX);
            programBlockToMove.setY((int) programBlockToMoveY);
            return true;
        }

        if(super.mouseDragged(mouseX, mouseY, button, dragX, dragY))
            return true;

        if(!lastMouseClickWasEmpty)
            return false;

        // The centre moves opposite to the drag, so the map content follows the cursor.
        centerX -= deltaX;
        centerY -= deltaY;
        return true;
    }
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if(super.mouseScrolled(mouseX, mouseY, delta))
            return true;

        // The zoom step grows with the square root of the current zoom. At zoom 1 one scroll notch
        // adds 0.2, and at zoom 4 it adds 0.4. The result is clamped to 0.1–5.
        double amount = delta * Math.sqrt(zoom) / 5.0;
        zoom = MathUtil.clamp((float) (zoom + amount), 0.1f, 5.0f);
        return false;
    }
    /**
     * Returns true and shows an explanation when adding the given number of blocks would exceed
     * 500. With 499 blocks, adding 1 is allowed and adding 2 is refused.
     */
    private boolean checkBlockLimitBeReached(int numberBlocksToAdd) {
        int programBlockLimit = 500;
        if(program.getProgramBlocks().size()+numberBlocksToAdd <= programBlockLimit)
            return false;

        ClientHelper.setScreen(new ConfirmationScreen(this,
                () -> {},
                "You cannot add any more executables!", "The limit of "+programBlockLimit+ " has been reached."
        )
                .setConfirmTitle("I understand")
                .setHideCancelButton());
        return true;
    }

    private Port getPortAt(double mouseX, double mouseY) {
        double mapX = getMapX(mouseX);
        double mapY = getMapY(mouseY);

        // The start port is tested first, in map coordinates, since it belongs to no block.
        if(MathUtil.isPointInRectangle(mapX, mapY, startPortBounds[0], startPortBounds[1], startPortBounds[2], startPortBounds[3]))
            return Port.START_PORT;

        // Port rectangles from getRenderPorts are offsets from the block's origin, so the block
        // position is added before testing. The first matching rectangle wins.
        for(ProgramBlock block : getProgramBlocks(true)) {
            Map<String, float[]> portsMap = block.getRenderPorts(port -> (float) getPortWidth(port.getTitle()), getPortHeight());
            for(String pId : portsMap.keySet()) {
                float[] posData = portsMap.get(pId);

                if (MathUtil.isPointInRectangle(mapX, mapY, block.getX() + posData[0], block.getY() + posData[1], posData[2], posData[3])) {
                    return block.getExecutable().getPortById(pId);
                }
            }
        }

        return null;
    }
    /**
     * Linear search by executable id. Returns null when no block has that id.
     */
    private ProgramBlock getProgramBlockById(int id) {
        for(ProgramBlock block : program.getProgramBlocks()) {
            if(block.getExecutable().getId() == id)
                return block;
        }
        return null;
    }
    protected ProgramBlock getProgramBlockAt(double mouseX, double mouseY) {
        double mapX = getMapX(mouseX);
        double mapY = getMapY(mouseY);

        for(ProgramBlock block : getProgramBlocks(true)) {
            // Edges count as inside, and the first block in the reversed list that contains the
            // point is returned.
            if(mapX >= block.getX() && mapX <= block.getX()+block.getWidth() && mapY >= block.getY() && mapY <= block.getY()+block.getHeight()) {
                return block;
            }
        }

        return null;
    }

    /**
     * With no arguments every block in the program is processed. Passing blocks limits the work to
     * those blocks.
     */
    private void updateProgramBlockUI(ProgramBlock... blocksToUpdate) {
        List<ProgramBlock> list = new ArrayList<>();
        for(ProgramBlock block : blocksToUpdate)
            list.add(block);

        if(list.isEmpty())
            list.addAll(program.getProgramBlocks());

        for(ProgramBlock block : list) {
            List<ExeUIProvider.UIElement> uiElements = uiElementsCache.computeIfAbsent(block, k -> new ArrayList<>());
            // Elements are created only the first time a block is seen, while updateUI runs on
            // every call. This lets elements keep state, such as selection, across refreshes. The
            // provider receives its own copy of the list.
            if (uiElements.isEmpty()) {
                block.getExecutable().getUIProvider().createUIElements(block, uiElements);
                block.getExecutable().getUIProvider().setCurrentUIElements(new ArrayList<>(uiElements));
            }
            block.getExecutable().getUIProvider().updateUI(block, uiElements);
        }
    }

    private void renderProgramBlock(ProgramBlock block, double mouseX, double mouseY) {
        float rx = getRenderX(block.getX()), ry = getRenderY(block.getY());

        // Block size and border scale with zoom. The border is drawn as a larger quad behind the
        // background, and it turns dark green while the block is being moved or placed.
        float rw = block.getWidth() * zoom;
        float rh = block.getHeight() * zoom;

        float borderWidth = 2.0f*zoom;

        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR,
                RenderProperties.of(isProgramBlockFocused(block) ? TSColors.DARK_GREEN : TSColors.WHITE),
                new Vertex(rx-borderWidth, ry-borderWidth, 0.0f),
                new Vertex(rx-borderWidth, ry+rh+borderWidth, 0.0f),
                new Vertex(rx+rw+borderWidth, ry+rh+borderWidth, 0.0f),
                new Vertex(rx+rw+borderWidth, ry-borderWidth, 0.0f)
        );
        RenderSystem.QUADS.draw(this, RenderMode.COLOR,
                RenderProperties.of(getProgramBlockBackgroundColor(block)),
                new Vertex(rx, ry, 0.0f),
                new Vertex(rx, ry+rh, 0.0f),
                new Vertex(rx+rw, ry+rh, 0.0f),
                new Vertex(rx+rw, ry, 0.0f)
        );
        RenderSystem.QUADS.end(this, RenderMode.COLOR);
        // Element bounds are recomputed every frame from their block-local offsets, so hit testing
        // in the elements follows panning and zooming. computeIfAbsent guarantees a list even for
        // uncached blocks.
        for(ExeUIProvider.UIElement uie : uiElementsCache.computeIfAbsent(block, k -> new ArrayList<>())) {
            float erx = getRenderX(block.getX()+uie.localX), ery = getRenderY(block.getY()+uie.localY);
            float erw = uie.localWidth * zoom, erh = uie.localHeight * zoom;
            uie.setBounds(erx, ery, erw, erh);
            uie.render(this, mouseX, mouseY);
        }

        renderPortsOf(block);
    }
    private void renderPortsOf(ProgramBlock block) {
        Map<String, float[]> portsMap = block.getRenderPorts(port1 -> (float) getPortWidth(port1.getTitle()),
                getPortHeight());

        for(String portId : portsMap.keySet()) {
            Port port = block.getExecutable().getPortById(portId);
            float[] renderData = portsMap.get(portId);
            // Converts each port's block-relative offset to screen space and scales its size by
            // zoom before drawing.
            float prx = getRenderX(block.getX()+renderData[0]), pry = getRenderY(block.getY()+renderData[1]);
            float prw = renderData[2] * zoom, prh = renderData[3] * zoom;
            renderPort(port.getTitle(), port.getColor(), prx, pry, prw, prh, false);
        }
    }

    private void renderPort(String title, Color4f color, double x, double y, double portWidth, double portHeight, boolean centeredX) {
        int borderWidth = getPortBorderWidth();

        // Hover is tested against the same rectangle the port is drawn in. A hovered port is
        // filled with its own colour brightened, and other ports get the dark fill.
        boolean isMouseOverPort = MathUtil.isPointInRectangle(mouseX, mouseY, x, y, portWidth, portHeight);
        Color4f bgColor = isMouseOverPort ?
                color.add(0.1f) : TSColors.BLACK.add(0.1f);

        // With centeredX the given x is the port's middle. Every call in this class passes false.
        double startX = centeredX ? x-portWidth/2.0 : x, startY = y;

        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR,
                RenderProperties.of(color),
                new Vertex(startX, startY, 0.0),
                new Vertex(startX, startY+portHeight, 0.0),
                new Vertex(startX+portWidth, startY+portHeight, 0.0),
                new Vertex(startX+portWidth, startY, 0.0)
        );
        RenderSystem.QUADS.draw(this, RenderMode.COLOR,
                RenderProperties.of(bgColor),
                new Vertex(startX + borderWidth, startY + borderWidth, 0.0),
                new Vertex(startX + borderWidth, startY + portHeight - borderWidth, 0.0),
                new Vertex(startX + portWidth - borderWidth,
                        startY + portHeight - borderWidth, 0.0),
                new Vertex(startX + portWidth - borderWidth, startY + borderWidth, 0.0)
        );
        RenderSystem.QUADS.end(this, RenderMode.COLOR);

        // The text scale fits the title into the port width minus 2 pixels. Vertical centring uses
        // (portHeight - textHeight * scale) / 2 as the top offset.
        float textScale = TextProperties.scaleFrom(title, (float) portWidth - 2.0f);
        FontSystem.drawString(this, TextBuilder.of(title),
                TextProperties.of()
                        .centered(true)
                        .scale(textScale),
                (float) startX + (float) portWidth / 2f,
                (float) startY + ((float) portHeight - FontSystem.textHeight() * textScale) / 2f
        );
    }
    /**
     * The border stays 1 pixel at every zoom level, while the port itself scales.
     */
    private int getPortBorderWidth() {
        return 1;
    }
    /**
     * Every port is the same size, whatever its title; the title only affects text scaling in
     * renderPort.
     */
    private int getPortWidth(String title) {
        return 18;
    }
    private int getPortHeight() {
        return 12;
    }

    @Override
    public void renderBackground() {
        // A vertical gradient from black at the top to slightly lighter black at the bottom.
        Color4f topColor = TSColors.BLACK;
        Color4f bottomColor = TSColors.BLACK.add(0.1f);

        RenderUtil.renderGradientQuad(this,
                new Vertex(0, 0, 0),
                topColor,
                new Vertex(0, getHeight(), 0),
                bottomColor,
                new Vertex(getWidth(), getHeight(), 0),
                bottomColor,
                new Vertex(getWidth(), 0, 0),
                topColor
        );
    }
    /**
     * Draws the 26-pixel bar plus a 3-pixel black line under it. The start port's position is
     * derived from this same total.
     */
    public void renderMenuBackground() {
        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR
                , RenderProperties.of(TSColors.BLACK.add(0.1f))
                , new Vertex(0.0f, 0.0f, 0.0f)
                , new Vertex(0.0f, menuHeight, 0.0f)
                , new Vertex(getWidth(), menuHeight, 0.0f)
                , new Vertex(getWidth(), 0.0f, 0.0f)
        );
        int borderHeight = 3;
        RenderSystem.QUADS.draw(this, RenderMode.COLOR
                , RenderProperties.of(new Color4f(0, 0, 0, 1))
                , new Vertex(0.0f, menuHeight, 0.0f)
                , new Vertex(0.0f, menuHeight+borderHeight, 0.0f)
                , new Vertex(getWidth(), menuHeight+borderHeight, 0.0f)
                , new Vertex(getWidth(), menuHeight, 0.0f)
        );
        RenderSystem.QUADS.end(this, RenderMode.COLOR);
    }

    private float[] getPortConnectionLinkLocation(String portId) {
        // Returns a port's centre in screen coordinates. The start port is resolved from its own
        // bounds, and a port id found in no block yields {0, 0}.
        if(portId.equals(Port.START_PORT.getId()))
            return new float[]{
                    getRenderX(startPortBounds[0]+startPortBounds[2]/2f),
                    getRenderY(startPortBounds[1]+startPortBounds[3]/2f)};

        Tuple2d<ProgramBlock, float[]> bounds = getPortBounds(portId);
        if(bounds == null)
            return new float[2];
        float renderX = getRenderX(bounds.getFirst().getX()+bounds.getSecond()[0]+bounds.getSecond()[2]/2f);
        float renderY = getRenderY(bounds.getFirst().getY()+bounds.getSecond()[1]+bounds.getSecond()[3]/2f);
        return new float[] { renderX, renderY };
    }
    /**
     * Uses the distance from the cursor to the line segment, not the infinite line, in screen
     * pixels. Within 2 pixels counts as a hit. Rendering and removal share this test, so a red
     * line is exactly one a click would remove.
     */
    private boolean isPortConnectionCloseEnoughForRemoval(double mouseX, double mouseY, float[] portABounds, float[] portBBounds) {
        return Line2D.ptSegDist(
                portABounds[0], portABounds[1], portBBounds[0], portBBounds[1], mouseX, mouseY) <= 2.0;
    }
    /**
     * The line takes the colour of the port it starts from. It turns red only for finished
     * connections under the cursor, never for the line being dragged.
     */
    private void renderPortConnection(String startPortId, float[] portABounds, float[] portBBounds, int mouseX, int mouseY, boolean complete) {
        Port port = getPortById(startPortId);
        if(port == null)
            return;

        Color4f color = complete && isPortConnectionCloseEnoughForRemoval(mouseX, mouseY, portABounds, portBBounds) ?
                            new Color4f(1, 0, 0, 1) : port.getColor();
        RenderSystem.LINES.begin(this, RenderMode.COLOR);
        RenderSystem.LINES.draw(this, RenderMode.COLOR,
                new Vector3d(portABounds[0], portABounds[1], 0.0),
                new Vector3d(portBBounds[0], portBBounds[1], 0.0),
                RenderProperties.of(color)
        );
        RenderSystem.LINES.end(this, RenderMode.COLOR);
    }
    /**
     * Returns the first block whose render ports contain the id, together with that port's
     * block-relative rectangle, or null when none does.
     */
    private Tuple2d<ProgramBlock, float[]> getPortBounds(String portId) {
        for(ProgramBlock programBlock : program.getProgramBlocks()) {
            Map<String, float[]> boundsData = programBlock.getRenderPorts(p -> (float) getPortWidth(p.getTitle()), getPortHeight());
            if(boundsData.containsKey(portId))
                return new Tuple2d<>(programBlock, boundsData.get(portId));
        }
        return null;
    }
    /**
     * The start port is matched by id first. Otherwise the first block whose executable knows the
     * id supplies the port.
     */
    private Port getPortById(String portId) {
        if(portId.equals(Port.START_PORT.getId()))
            return Port.START_PORT;
        for(ProgramBlock programBlock : program.getProgramBlocks()) {
            Port port = programBlock.getExecutable().getPortById(portId);
            if(port != null)
                return port;
        }
        return null;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Cached for tick and renderPort, which need the cursor without receiving it.
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        // ALL draws everything. DEBUG draws only the blocks, ports and connections, without the
        // background, menu, zoom label or title.
        ProgramDebuggerScreen.RenderType renderType = debugRenderType();
        boolean renderAll = renderType == ProgramDebuggerScreen.RenderType.ALL,
                renderDebug = renderAll || renderType == ProgramDebuggerScreen.RenderType.DEBUG;

        if(renderAll)
            renderBackground();

        if(renderDebug) {
            // Only blocks near the visible area are drawn, but connections are drawn for every
            // pair, so lines to off-screen blocks still appear.
            for (ProgramBlock block : getProgramBlocksOnScreen(false)) {
                renderProgramBlock(block, mouseX, mouseY);
            }

            renderPort(Port.START_PORT.getTitle(), Port.START_PORT.getColor(),
                    getRenderX(startPortBounds[0]), getRenderY(startPortBounds[1]),
                    startPortBounds[2] * zoom, startPortBounds[3] * zoom, false);

            for (PortConnection pc : program.getPortConnections()) {
                renderPortConnection(pc.getPortAId(),
                        getPortConnectionLinkLocation(pc.getPortAId()),
                        getPortConnectionLinkLocation(pc.getPortBId()),
                        mouseX, mouseY, true);
            }
        }

        // The menu, widgets and list are raised one depth step above the graph. The offset is
        // undone further down, so the dangling connection line is drawn at base depth and the
        // documentation box gets its own step up.
        RenderSystem.translate(this, 0.0f, 0.0f, 1.0f);
        if(renderAll) {
            renderMenuBackground();

            FontSystem.drawString(this, TextBuilder.of("Zoom: " + MathUtil.round(zoom, 1)),
                    TextProperties.of()
                            .maxWidth(100.0f),
                    2.0f, getHeight() - 10);

            // Render program title and scope
            titleTextField.render(this, mouseX, mouseY, partialTicks);
            FontSystem.drawString(this, TextBuilder.of("(Scope: " + program.getScope().toString().toLowerCase() + ")"),
                    TextProperties.of()
                            .centered(true),
                    titleTextField.getX() + titleTextField.getWidth() / 2, titleTextField.getY2() + 2);
        }
        if (showProgramExecutableFolderList) {
            programExecutableList.render(mouseX, mouseY, partialTicks);
            if (currentFolder != null) {
                FontSystem.drawString(this, TextBuilder.of(currentFolder.getFolderPath()),
                        TextProperties.of()
                                .maxWidth(searchbar.getX2() - (prevFolderButton.getX2() + 10)),
                        prevFolderButton.getX2() + 5, prevFolderButton.getY() + 2);
            }
            searchbar.render(this, mouseX, mouseY, partialTicks);
        }
        super.render(mouseX, mouseY, partialTicks);
        if(programBlockToPlace != null) {
            RenderSystem.translate(this, 0.0f, 0.0f, 1.0f);

            // The pending block is re-centred on the cursor every frame. It is drawn with the
            // mouse at (-100, -100), so none of its elements render a hover state.
            programBlockToPlace.setX((int) getMapX(mouseX) - programBlockToPlace.getWidth()/2);
            programBlockToPlace.setY((int) getMapY(mouseY) - programBlockToPlace.getHeight()/2);

            renderProgramBlock(programBlockToPlace, -100, -100);
            RenderSystem.translate(this, 0.0f, 0.0f, -1.0f);
        }

        RenderSystem.translate(this, 0.0f, 0.0f, -1.0f);
        // A half-finished connection is drawn from the chosen port's centre to the cursor.
        if(clickedPort != null) {
            renderPortConnection(clickedPort.getId(),
                    getPortConnectionLinkLocation(clickedPort.getId()),
                    new float[]{mouseX, mouseY},
                    mouseX, mouseY, false);
        }

        if(currentDocumentation != null) {
            RenderSystem.translate(this, 0.0f, 0.0f, 1.0f);
            documentationBox.render(this, mouseX, mouseY, partialTicks);
            RenderSystem.translate(this, 0.0f, 0.0f, -1.0f);
        }
    }

    /**
     * Maps a map coordinate to screen pixels across the visible range. With width 320, zoom 2 and
     * centre 0, the range is -80 to 80, and x = 40 maps to 320 * 120 / 160 = 240. getMapX is the
     * exact inverse, so 240 maps back to 40.
     */
    private float getRenderX(double x) {
        double x0 = getX0();
        double x1 = getX1();
        return getWidth() * ((float) (x-x0) / (float) (x1-x0));
    }
    private float getRenderY(double y) {
        double y0 = getY0();
        double y1 = getY1();
        return getHeight() * ((float) (y-y0) / (float) (y1-y0));
    }
    public double getMapX(double screenX) {
        double x0 = getX0();
        double x1 = getX1();
        return x0 + (x1-x0) * (screenX / (double) getWidth());
    }
    public double getMapY(double screenY) {
        double y0 = getY0();
        double y1 = getY1();
        return y0 + (y1-y0) * (screenY / (double) getHeight());
    }
    /**
     * getX0 to getY1 give the visible map rectangle: the centre plus or minus half the screen size
     * divided by zoom.
     */
    private double getX0() {
        return centerX - getWidth() / 2.0 / zoom;
    }
    private double getY0() {
        return centerY - getHeight() / 2.0 / zoom;
    }
    private double getX1() {
        return centerX + getWidth() / 2.0 / zoom;
    }
    private double getY1() {
        return centerY + getHeight() / 2.0 / zoom;
    }
    public ExeFolder getCurrentFolder() {
        return currentFolder;
    }
    public Program getProgram() {
        return program;
    }

    /**
     * Reverses the list returned by the program in place before handing it back.
     */
    private List<ProgramBlock> getProgramBlocks(boolean reverse) {
        List<ProgramBlock> programBlocks = program.getProgramBlocks();
        if(reverse)
            Collections.reverse(programBlocks);
        return programBlocks;
    }
    private List<ProgramBlock> getProgramBlocksOnScreen(boolean reverse) {
        List<ProgramBlock> programBlocksOnScreen = new ArrayList<>();
        double x0 = getX0();
        double x1 = getX1();
        double y0 = getY0();
        double y1 = getY1();
        // Keeps blocks within a 20-unit margin, in map units, of the visible rectangle, so their
        // borders and ports near the edge are not cut off.
        int buffer = 20;
        for(ProgramBlock block : program.getProgramBlocks()) {
            if(block.getX()+block.getWidth()+buffer < x0 || block.getX()-buffer > x1 ||
                block.getY()+block.getHeight()+buffer < y0 || block.getY()-buffer > y1)
                continue;
            programBlocksOnScreen.add(block);
        }
        if(reverse)
            Collections.reverse(programBlocksOnScreen);
        return programBlocksOnScreen;
    }

    private void exit(boolean save) {
        // Sends the whole program only for Save & Exit with real changes, editing allowed and
        // sending enabled. Closing otherwise sends nothing, but edits already applied to the
        // program object are not undone.
        if(save && changesMade && allowEditing && sendProgramToServer)
            TSNetwork.sendToServer(new PacketGlobalData.Send(program, -1));

        // Returns to the screen that opened this editor when there is one; otherwise the screen
        // simply closes.
        if(parent != null)
            ClientHelper.setScreen(parent);
        else
            super.onClose();
    }

    @Override
    public void onClose() {
        exit(false);
    }
    public String getSearchText() {
        // Safe to call before initialize, when no search bar exists yet, in which case the filter
        // is empty.
        if(searchbar == null)
            return "";
        return searchbar.getValue();
    }
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    public static boolean isPlaySounds() {
        return playSounds;
    }
    /**
     * Chainable. updateWidgetStatus reads this flag, so it is best set before initialize runs.
     */
    public EditProgramScreen setAllowEditing(boolean allowEditing) {
        this.allowEditing = allowEditing;
        return this;
    }
    /**
     * Chainable. When false, Save & Exit never sends the program, even after changes.
     */
    public EditProgramScreen setSendProgramToServer(boolean sendProgramToServer) {
        this.sendProgramToServer = sendProgramToServer;
        return this;
    }

    public void setDocumentationToRender(Documentation documentation) {
        // Null hides the box and clears the current documentation, which also stops the keep-alive
        // countdown in tick.
        if(documentation == null) {
            currentDocumentation = null;
            documentationBox.setVisible(false);
            return;
        }

        documentationBox.setVisible(true);
        // The box sits 5 pixels right of the executable list, 150 pixels wide and matching the
        // list's top and height. Every call resets the keep-alive to 4 ticks.
        documentationBox.setBounds(programExecutableList.getX1()+5, programExecutableList.getY0(), 150, programExecutableList.getHeight());
        RenderUtil.applyDocumentationToTextArea(documentationBox, documentation);

        currentDocumentation = documentation;
        documentationKeepAliveTicks = 4;
    }

    /**
     * Protected hook for the block fill colour; here it is always black.
     */
    protected Color4f getProgramBlockBackgroundColor(ProgramBlock programBlock) {
        return TSColors.BLACK;
    }
    /**
     * A block counts as focused while it is being dragged or is the pending placement, and
     * renderProgramBlock then draws its border green.
     */
    protected boolean isProgramBlockFocused(ProgramBlock programBlock) {
        return programBlock == programBlockToMove || programBlock == programBlockToPlace;
    }
    /**
     * Protected hook choosing what render draws; this class always draws everything.
     */
    protected ProgramDebuggerScreen.RenderType debugRenderType() {
        return ProgramDebuggerScreen.RenderType.ALL;
    }
    /**
     * Documentation is suppressed only while a block is pending placement, and tick hides any open
     * box as soon as this turns false.
     */
    public boolean canShowDocumentation() {
        return programBlockToPlace == null;
    }
    public WrapperScreen getParent() {
        return parent;
    }
}
