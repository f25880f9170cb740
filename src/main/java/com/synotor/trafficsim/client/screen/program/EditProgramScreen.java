/*
 * Runs the editor for a program graph: blocks sit on a map that can be panned and zoomed, each
 * block carries ports, and port connections are drawn as lines between ports. Input handlers
 * convert screen positions to map positions with getMapX and getMapY. Each event goes first to
 * widgets or block UI elements and only then to editing actions such as moving, placing,
 * selecting, connecting and deleting. Edits set changesMade and, where wanted, push a full program
 * copy into ScreenEditHistory, whose restore callback rebuilds the live program from that copy.
 * Saving sends the whole program to the server.
 */
package com.synotor.trafficsim.client.screen.program;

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
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditDocumentationScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.client.screen.base.ScreenEditHistory;
import com.synotor.trafficsim.client.screen.base.widget.TSButton;
import com.synotor.trafficsim.client.screen.lists.ProgramExecutableList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.simulation.program.PresentationType;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.executables.ExeFolder;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Edits the Program passed in directly. The map is a world space with its center at centerX and
 * centerY, scaled by zoom. Block and port positions are stored in map units and converted to
 * screen pixels only for drawing and hit tests.
 */
public class EditProgramScreen extends WrapperScreen {

    /**
     * Undo and redo history whose states are complete Program copies; it is built in the
     * constructor and gets its buttons in initialize.
     */
    private final ScreenEditHistory<Program> history;

    protected WrapperTextField titleTextField;
    protected WrapperButton optionsButton;
    protected WrapperButton saveAndExitButton;
    private TSButton addExecutableButton;
    private WrapperButton prevFolderButton;
    private WrapperTextField searchbar;
    private ProgramExecutableList programExecutableList;
    /**
     * Folder shown by the executable list; null means the top level, where the back button is
     * hidden.
     */
    private ExeFolder currentFolder = null;
    public boolean showProgramExecutableFolderList = false;
    private TSButton toggleSoundsButton;
    private TSButton saveButton;
    /**
     * Static, so the sound setting is shared by every editor instance and kept after this screen
     * closes.
     */
    private static boolean playSounds = true;

    private final WrapperScreen parent;
    /**
     * Screen position of the latest mouse press; mouseReleased compares against it to tell a click
     * from a drag.
     */
    protected Vector3d lastMouseClickLocation = new Vector3d(0,0,0);
    /**
     * True when the latest press hit nothing editable. It allows panning in mouseDragged and
     * clearing the selection in mouseReleased.
     */
    private boolean lastMouseClickWasEmpty;

    /**
     * Map point shown at the middle of the screen; the visible map rectangle is this center plus
     * or minus half the screen size divided by zoom.
     */
    protected double centerX = 0, centerY = 0;
    protected float zoom = 1f;

    private Program program;
    /**
     * Start port rectangle in map units as x, y, width, height; getPortAt,
     * getPortConnectionLinkLocation and render all read it.
     */
    float[] startPortBounds = new float[4];
    private final int menuHeight = 26;
    /**
     * Blocks that follow the cursor as a ghost and are not yet in the program; they are added on a
     * left-button release.
     */
    private Cluster clusterToPlace;
    /**
     * Blocks already in the program that follow the cursor while the left button is held; the move
     * ends on the next release.
     */
    private Cluster clusterToMove;
    /**
     * First port of a connection being drawn; the next left click on another port toggles the link
     * between them.
     */
    private Port clickedPort;
    private WrapperTextArea documentationBox;
    private Documentation currentDocumentation;
    /**
     * Ticks left before the documentation box hides while the mouse is outside it.
     */
    private int documentationKeepAliveTicks;
    private double mouseX, mouseY;
    /**
     * Unsaved program edits; canSave requires this flag, and saveProgramToDisk clears it.
     */
    private boolean changesMade = false;
    /**
     * Records that favorites were toggled, so exit writes the client saved data file.
     */
    private boolean changesMadeToFavorites = false;

    private boolean allowEditing = true;
    /**
     * When false, canSave is always false, so neither the save button nor save-and-exit sends
     * anything.
     */
    private boolean sendProgramToServer = true;

    private Selection selection = null;
    /**
     * Static copy buffer for keyboard copy and paste of clusters, shared by every editor instance.
     */
    private static Cluster clipboard = null;

    /**
     * Static whole-program copy used by the copy-all and paste options; it is separate from the
     * cluster clipboard.
     */
    private static Program clipboardProgram = null;

    public EditProgramScreen(WrapperScreen parent, Program program) {
        super("Edit Program");

        this.parent = parent;
        this.program = program;

        // Snapshots are produced by copyProgram. Restoring one clears the selection, rebuilds
        // this.program from the snapshot through addFromOtherProgram, and, when sounds are on,
        // plays a click-off for undo and a click-on for redo. Undo and redo are both refused while
        // clusterToMove is set, so a restore cannot replace blocks that are still being dragged.
        this.history = new ScreenEditHistory<Program>(
                this,
                10,
                () -> copyProgram(this.program),
                (newState, isUndo) -> {
                    setSelection(null);
                    addFromOtherProgram(newState);

                    if (playSounds)
                        ClientHelper.getPlayer().playSound(isUndo ? MCSound.STONE_BUTTON_CLICK_OFF : MCSound.STONE_BUTTON_CLICK_ON, ClientData.getUISoundVolume(), 1);
                })
                .setCanUndoPredicate(m -> canChangeHistory())
                .setCanRedoPredicate(m -> canChangeHistory());
    }

    @Override
    public void initialize() {
        // Created off screen; setDocumentationToRender later gives it real bounds beside the
        // executable list and turns its visibility on and off.
        this.documentationBox = addTextArea(-1000,-1000,100,100, new WrapperTextArea());

        float portWidth = getPortWidth(Port.START_PORT);
        int portHeight = getPortHeight();
        // Centers the start port on map x 0 and puts its top just under the menu bar and its
        // 3-pixel border. At zoom 1 with centerY 0, map y -height/2 maps to screen y 0, so the
        // port's top shows at screen y 29 (26 + 3).
        this.startPortBounds = new float[]{
                0 - (portWidth / 2f),
                -getHeight() / 2 + menuHeight + 3,
                portWidth,
                portHeight
        };

        // Top-bar buttons are laid out right to left, and each takes its X from the one created
        // before it. The order must therefore stay save-and-exit, more, save, undo/redo pair,
        // sound toggle.
        this.saveAndExitButton = addButton(getWidth() - 70 - 5, 3, 70, 20, Lang.saveAndExit(), new WrapperButton(), () -> exit(true));
        this.optionsButton = addButton(saveAndExitButton.getX() - 35, 3, 30, 20, Lang.guiGeneral("more"), new WrapperButton(), () -> {
            openOptions();
        });

        // The icon is a 20-pixel cell at u 160 of a 256-pixel texture; the updater picks the row
        // at v 0 when canSave is true and the row at v 20 when it is false.
        this.saveButton = (TSButton) addButton(optionsButton.getX() - 25, 3, 20, 20, "", new TSButton()
                .setRenderOverlays(false)
                .setBackgroundTexture(ExeUIProvider.ICONS_TEXTURE)
                .setDynamicUVUpdater((mouseX, mouseY) -> { saveButton.setBackgroundUV(160f/256f,canSave() ? 00f/256f : 20f/256f,180f/256f,canSave() ? 20f/256f : 40f/256f); }),
                () -> {
                    // Repeats the canSave check so that nothing is sent when there are no edits or
                    // saving is disabled.
                    if (!canSave()) return;

                    saveProgramToDisk();
                    updateWidgetStatus();
                });

        // Subtracting the pair width places the undo/redo buttons so that their right edge meets
        // the save button's X.
        history.initializeWidgets(saveButton.getX() - history.getUndoRedoButtonPairWidth(), 3);

        // Reads the undo button's X, so it must be created after history.initializeWidgets.
        this.toggleSoundsButton = (TSButton) addButton(history.getUndoButton().getX() - 25, 3, 20, 20, "", new TSButton()
                .setRenderOverlays(false)
                .setBackgroundTexture(ExeUIProvider.ICONS_TEXTURE)
                .setDynamicUVUpdater((mouseX, mouseY) -> { toggleSoundsButton.setBackgroundUV(80f/256f,playSounds ? 00f/256f : 20f/256f,100f/256f,playSounds ? 20f/256f : 40f/256f); }),
                () -> {
                    playSounds = !playSounds;
                });

        // Toggles the executable list; the icon row flips with showProgramExecutableFolderList,
        // and updateWidgetStatus shows or hides the search bar and back button.
        this.addExecutableButton = (TSButton) addButton(5,3,20,20,"", new TSButton()
                .setRenderOverlays(false)
                .setBackgroundTexture(ExeUIProvider.ICONS_TEXTURE)
                .setDynamicUVUpdater((mouseX, mouseY) -> {
                    addExecutableButton.setBackgroundUV(0f/256f,!showProgramExecutableFolderList ? 00f/256f : 20f/256f,20f/256f,!showProgramExecutableFolderList ? 20f/256f : 40f/256f);
                }), () -> {
            showProgramExecutableFolderList = !showProgramExecutableFolderList;
            updateWidgetStatus();
        });

        // The list is a fixed 100 pixels wide and two thirds of the screen height tall; a
        // 300-pixel-high screen gives a 200-pixel list.
        int listWidth = 100;
        int listHeight = (int) (getHeight() / 1.5f);

        this.programExecutableList = (ProgramExecutableList) addList(menuHeight + 40, menuHeight + 40 + listHeight, 10, 10 + listWidth, 12, new ProgramExecutableList(this));

        // The back button draws its own 12-pixel icon from the 20-pixel cell at u 40, tinted dark
        // green while hovered and white otherwise. Its render exits early while the button is
        // hidden.
        this.prevFolderButton = addButton(13, programExecutableList.getY0() - 12, 12, 12, "", new WrapperButton() {
            @Override
            public void render(int mouseX, int mouseY, float partialTicks) {
                if (!prevFolderButton.isVisible()) return;

                float iconU = 40;
                float xIn = prevFolderButton.getX();
                float yIn = prevFolderButton.getY();

                RenderSystem.QUADS.begin(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
                RenderSystem.QUADS.draw(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE,  RenderProperties.of()
                        .color(WrapperScreen.isMouseOver(prevFolderButton, mouseX, mouseY) ? TSColors.DARK_GREEN : new Color4f(1,1,1,1))
                        .texture(ExeUIProvider.ICONS_TEXTURE),
                        new Vertex(xIn, yIn, 0).uv(iconU / 256f, 0),
                        new Vertex(xIn, yIn + 12, 0).uv(iconU / 256f, 20f / 256f),
                        new Vertex(xIn + 12, yIn + 12, 0).uv((iconU + 20) / 256f, 20f / 256f),
                        new Vertex(xIn + 12, yIn, 0).uv((iconU + 20) / 256f, 0)
                );
                RenderSystem.QUADS.end(EditProgramScreen.this, RenderMode.DEPTH_TEXTURE);
            }
        }, () -> {
            openParentFolder();
        });
        // The search bar sits just above the back button, one pixel inside the list on each side;
        // every edit refreshes the list through the responder.
        this.searchbar = addTextField(programExecutableList.getX0() + 1, prevFolderButton.getY() - 19, programExecutableList.getWidth() - 2, 15, "", new WrapperTextField().setPlaceHolder("Search..."));
        this.searchbar.setResponder((text) -> programExecutableList.refreshList());

        // The title fills the gap between the add button and the sound toggle, less a 5-pixel
        // margin on each side. With the add button ending at 25 and the toggle at 300, the field
        // starts at 30 and is 265 wide, so it ends 5 pixels before the toggle.
        int titleTextFieldWidth = (toggleSoundsButton.getX() - addExecutableButton.getX2()) - 10;
        this.titleTextField = addTextField(addExecutableButton.getX2() + 5, 4, titleTextFieldWidth, 10, "", new WrapperTextField()
                .setFitTextWhenUnfocused(true));
        this.titleTextField.setMaxTextLength(200);
        this.titleTextField.setResponder((text) -> {
            // Only a changed path that passes Program.TITLE_VALIDATOR is written into the program.
            // Invalid text stays in the field, and updateWidgetStatus then disables save-and-exit.
            // The rename marks changesMade but saves no history state.
            if (!text.equals(program.getEntirePath()) && SimpleFolderItem.validateEntirePath(text, Program.TITLE_VALIDATOR)) {
                changesMade(false);
                program.setEntirePath(text);

                // Keeps the client's global data entry for this program in step with the new title
                // and folder; when no entry exists, only the program itself changes.
                ProgramEssentialData essentialData = (ProgramEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(program.getGlobalDataID(), GlobalDataType.PROGRAM);
                if (essentialData != null) {
                    essentialData.title = program.getTitle();
                    essentialData.folder = program.getFolder();
                }
            }
            updateWidgetStatus();
        });
        // The value equals the program's path, so the responder's first check fails if it runs,
        // and loading the title marks no change.
        this.titleTextField.setValue(program.getEntirePath());

        // With no arguments, every block in the program gets its UI layout built or refreshed.
        updateProgramBlockUI();

        updateWidgetStatus();
    }

    /**
     * Recomputes visibility and enabled states from showProgramExecutableFolderList,
     * currentFolder, allowEditing and canSave. Anything that changes one of these calls it
     * afterwards.
     */
    protected void updateWidgetStatus() {
        prevFolderButton.setVisible(showProgramExecutableFolderList && currentFolder != null);
        searchbar.setVisible(showProgramExecutableFolderList);

        // Save-and-exit is usable only while the title text is a valid path, so an invalid title
        // can only be left through onClose.
        saveAndExitButton.setActive(SimpleFolderItem.validateEntirePath(titleTextField.getValue(), Program.TITLE_VALIDATOR));

        // Refreshes the executable list each time, because folder, search text and favorites feed
        // into what the list shows.
        programExecutableList.refreshList();

        addExecutableButton.setVisible(allowEditing);
        toggleSoundsButton.setVisible(allowEditing);
        saveButton.setVisible(allowEditing);
        titleTextField.setEditable(allowEditing);

        history.setWidgetsVisible(allowEditing);

        saveButton.setActive(canSave());
        history.updateWidgets();
    }

    /**
     * Builds the options menu. Copy-all is always offered, even in read-only mode; documentation
     * editing, pasting and clearing are added only while editing is allowed.
     */
    private void openOptions() {
        MultiOptionScreen optionScreen = new MultiOptionScreen(this);
        if (allowEditing) {
            // The documentation screen gets the object returned by program.getDocumentation(), so
            // changesMade is set first, without a history state.
            optionScreen.addOption(Lang.gui("program.editdoc"),false, btn -> {
                changesMade(false);
                ClientHelper.setScreen(new EditDocumentationScreen(this, program.getDocumentation()));
            });
        }

        optionScreen.addOption(Lang.guiGeneral("copyall"), true, btn -> copyAll());
        if (allowEditing) {
            optionScreen.addOption(TextBuilder.of(TextColor.YELLOW).text(Lang.guiGeneral("pasteclipboard")).toMCString(), false, btn -> pasteAll());
            optionScreen.addOption(TextBuilder.of(TextColor.RED).text(Lang.gui("program.clearprogram")).toMCString(), false, btn -> clearAll());
        }

        ClientHelper.setScreen(optionScreen);
    }

    /**
     * Documentation hides at once when canShowDocumentation turns false. Otherwise it counts down
     * only while the mouse is outside the box, so it disappears 4 ticks after the pointer leaves,
     * unless setDocumentationToRender resets the count.
     */
    @Override
    public void tick() {
        titleTextField.tick();

        if (currentDocumentation != null) {
            if (!canShowDocumentation()) {
                setDocumentationToRender(null);
            } else if (!isMouseOver(documentationBox, mouseX, mouseY)) {
                documentationKeepAliveTicks--;
                if (documentationKeepAliveTicks <= 0) {
                    setDocumentationToRender(null);
                }
            }
        }

        history.tick();
    }

    /**
     * Clears only after confirmation and then saves a history state, so clearing can be undone.
     */
    private void clearAll() {
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            program.clear();
            changesMade(true);
            updateWidgetStatus();
            ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
        }, TextBuilder.of(TextColor.RED).text("Are you sure you want to remove all program blocks?")
        ).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove all")));
    }

    /**
     * Stores a full copy in the static field, so later edits to this program do not alter the
     * copy, and it can be pasted into another program's editor.
     */
    private void copyAll() {
        clipboardProgram = copyProgram(program);

        updateWidgetStatus();
        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
    }

    private void pasteAll() {
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            if (clipboardProgram == null) return;

            // Each pasted block's executable scope must overlap this program's scope; one failing
            // block blocks the whole paste and shows an information-only notice.
            boolean canPaste = true;
            for (ProgramBlock pb : clipboardProgram.getProgramBlocks()) {
                if (!program.getScope().includesAny(pb.getExecutable().getType().getScope())) {
                    canPaste = false;
                    break;
                }
            }

            if (!canPaste) {
                ClientHelper.setScreen(new ConfirmationScreen(
                        this, () -> {},
                        "You cannot paste the clipboard because it includes executables",
                        "that are of unreachable scope.")
                        .setConfirmTitle("I understand")
                        .setHideCancelButton());
                return;
            }

            // The paste clears the current blocks, so only the clipboard size counts against the
            // limit.
            if (checkBlockLimitBeReached(clipboardProgram.getProgramBlocks().size() - program.getProgramBlocks().size())) return;

            // Replaces rather than merges; the current blocks and connections are cleared inside
            // addFromOtherProgram.
            addFromOtherProgram(clipboardProgram);
            changesMade(true);
        }, TextBuilder.of(TextColor.YELLOW).text("Do you want to replace the current program with all elements from the copied program?")
        ).setConfirmTitle(TextBuilder.of(TextColor.YELLOW).text("Paste")));
    }

    /**
     * The parameter shadows the field, so this.program is the edited program and program is the
     * source. Every block and connection is copied one by one, so the source stays independent.
     * History restore and paste-all both use this method.
     */
    private void addFromOtherProgram(Program program) {
        this.program.clear();

        for (ProgramBlock pb : program.getProgramBlocks()) {
            this.program.addProgramBlock(pb.copy());
        }
        for (PortConnection pc : program.getPortConnections()) {
            this.program.addPortConnection(pc.copy());
        }

        updateProgramBlockUI();
        updateWidgetStatus();
    }

    /**
     * Writes the static clipboard, so a cluster copied in one editor can be pasted in any other.
     */
    void setClipboard(Cluster clipboard) {
        EditProgramScreen.clipboard = clipboard;
    }

    private void tryPasteClipboard() {
        if (clipboard == null) return;

        // Copies the clipboard on every paste, so the same clipboard can be pasted many times as
        // independent clusters. The copy becomes the ghost that follows the cursor until mouse
        // release.
        clusterToPlace = clipboard.copy(this, program);
        clusterToPlace.updateUI(this);

        setSelection(null);
    }

    /**
     * Runs on each release. A history state is saved only if the cluster actually moved, so a
     * plain click on a block adds no undo step.
     */
    private void placeClusterToMove() {
        if (clusterToMove != null) {
            boolean hasMoved = clusterToMove.isHasMoved();
            clusterToMove = null;
            if (hasMoved) {
                changesMade(true);
            }
        }
    }

    private boolean canChangeHistory() {
        return clusterToMove == null;
    }

    /**
     * Sets the unsaved flag, optionally saves a history state, and refreshes the save button.
     * Callers pass false for small edits that are either not undoable steps or handed to the
     * history's auto-save ticks.
     */
    void changesMade(boolean saveToHistory) {
        changesMade = true;

        if (saveToHistory) {
            history.saveState();
        }

        saveButton.setActive(canSave());
    }

    /**
     * Makes a detached copy with the same scope and an empty title, then copies all contents with
     * copyFrom; it serves both history snapshots and the copy-all clipboard.
     */
    private Program copyProgram(Program program) {
        Program copy = new Program(program.getScope(), "");
        copy.copyFrom(program);

        return copy;
    }

    /**
     * Does nothing at the top level, where currentFolder is null.
     */
    public void openParentFolder() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
        }
    }

    /**
     * Clears the search text first, so the new folder is not filtered by an old query.
     */
    public void openFolder(ExeFolder folder) {
        searchbar.setValue("");
        this.currentFolder = folder;
        updateWidgetStatus();
    }

    /**
     * The new block is not added to the program here. It only becomes a one-block cluster to
     * place, and it enters the program on a left release that stays under the block limit.
     */
    public void placeProgramBlock(ProgramExeType type) {
        ProgramBlock block = new ProgramBlock(ProgramExe.fromType(type, nextProgramExecutableId(program.getProgramBlocks())));
        block.setX((int) getMapX(mouseX));
        block.setY((int) getMapY(mouseY));

        updateProgramBlockUI(block);

        // Centering the cluster on the block's middle makes the block start with its top-left
        // corner at the cursor, matching the setX and setY just above.
        clusterToPlace = new Cluster().add(block).setCenter(getMapX(mouseX) + (block.getWidth() / 2), getMapY(mouseY) + (block.getHeight() / 2));
    }

    /**
     * Connections are removed only when the block itself was in the program. If it was not,
     * nothing changes and false is returned.
     */
    public boolean removeProgramBlock(ProgramBlock block) {
        if (program.removeProgramBlock(block)) {
            for (List<Port> portList : block.getExecutable().getPorts().values()) {
                for (Port port : portList) {
                    program.removePortConnectionsWith(port);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Returns the smallest non-negative id no block uses. With ids {0, 1, 3} it returns 2, so ids
     * freed by deleted blocks are reused.
     */
    int nextProgramExecutableId(List<ProgramBlock> allBlocks) {
        Set<Integer> allBlockIds = new HashSet<>();
        for (ProgramBlock block : allBlocks) {
            allBlockIds.add(block.getExecutable().getId());
        }

        int id = 0;
        while (allBlockIds.contains(id)) {
            id++;
        }
        return id;
    }

    /**
     * Toggles a link. If adding fails because the link already exists, it is removed instead, with
     * a level-up sound for an add and an anvil sound for a removal. A history state is saved
     * either way.
     */
    public void updatePortConnection(Port a, Port b) {
        PortConnection pc = new PortConnection(a.getId(), b.getId());
        if (program.addPortConnection(pc)) {
            if (playSounds)
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
        } else if (program.removePortConnection(pc)) {
            if (playSounds)
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
        }

        changesMade(true);
    }

    /**
     * Hit testing happens in screen pixels: a connection counts when the click is within 2 pixels
     * of its line segment, and several overlapping lines can match at once.
     */
    public boolean askRemovePortConnectionsAtClick(double mouseX, double mouseY) {
        List<PortConnection> portConnectionsAtClick = new ArrayList<>();

        for (PortConnection pc : program.getPortConnections()) {
            if (isPortConnectionCloseEnoughForRemoval(
                    mouseX, mouseY,
                    getPortConnectionLinkRenderLocation(pc.getPortAId()),
                    getPortConnectionLinkRenderLocation(pc.getPortBId()))) {
                portConnectionsAtClick.add(pc);
            }
        }

        if (!portConnectionsAtClick.isEmpty()) {
            // Shift removes the matched links at once. Without shift a confirmation asks first,
            // naming the count and using the plural when it is not 1.
            if (isShiftKeyPressed()) {
                for (PortConnection pc : portConnectionsAtClick) {
                    program.removePortConnection(pc);
                }
                changesMade(true);
                if (playSounds)
                    ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
            } else {
                ClientHelper.setScreen(new ConfirmationScreen(
                        this, () -> {
                    for (PortConnection pc : portConnectionsAtClick) {
                        program.removePortConnection(pc);
                    }
                    changesMade(true);
                    if (playSounds)
                        ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
                }, TextBuilder.of(TextColor.RED).text("Do you want to remove " + portConnectionsAtClick.size() + " port connection" + (portConnectionsAtClick.size() != 1 ? "s" : "") + "?")
                ).setConfirmTitle(
                        TextBuilder.of(TextColor.RED).text("Remove" + (portConnectionsAtClick.size() != 1 ? " All" : ""))
                ));
            }

            // Returns true as soon as any link matched, even while the confirmation is still open,
            // so the click is consumed.
            return true;
        }

        return false;
    }

    private void deselectAllUIElements() {
        for (ProgramBlock block : program.getProgramBlocks()) {
            for (ExeUIProvider.UIElement e : block.getExecutable().getUIProvider().getCurrentUIElements()) {
                e.setSelected(false);
            }
        }
    }

    /**
     * Block UI elements get the key first, so typing into an element is not taken by shortcuts.
     * Widgets come next, then copy, paste, undo/redo and delete.
     */
    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (checkBlockUIInteraction(e -> e.onKeyPressed(this, keyCode, scanCode, modifiers))) {
            return true;
        }

        if (super.onKeyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }

        // Copy with no finished selection and no block under the cursor falls through and returns
        // false. Paste always consumes the key, even with an empty clipboard.
        if (isCopy(keyCode)) {
            if (onSelectionOrAtMouse(cluster -> setClipboard(cluster.copy(this, program)))) return true;

        } else if (isPaste(keyCode)) {
            tryPasteClipboard();
            return true;
        } else if (history.onKeyPressed(keyCode, scanCode)) {
            return true;
        } else if (isDelete(keyCode, scanCode)) {
            if (onSelectionOrAtMouse(cluster -> cluster.removeWithPrompt(this, program))) return true;
        }

        return false;
    }

    /**
     * A finished selection takes precedence over the block under the cursor; a selection still
     * being drawn is ignored, and the hovered block is used instead.
     */
    private boolean onSelectionOrAtMouse(Consumer<Cluster> consumer) {
        if (selection != null && !selection.isDrawing()) {
            consumer.accept(selection.getCluster());
            return true;
        } else {
            ProgramBlock blockAtMouse = getProgramBlockAt(mouseX, mouseY);
            if (blockAtMouse != null) {
                consumer.accept(new Cluster().add(blockAtMouse));
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike onKeyPressed, widgets get typed characters before block UI elements.
     */
    @Override
    public boolean onCharTyped(char character, int keyCode) {
        if (super.onCharTyped(character, keyCode)) {
            return true;
        }

        if (checkBlockUIInteraction(e -> e.onCharTyped(this, character, keyCode))) {
            return true;
        }

        return false;
    }

    /**
     * Handles a press in priority order: read-only mode, an active selection, a cluster being
     * placed, a pending connection, connection removal, widgets, the documentation box, a block
     * under the cursor, right-click menu, then shift selection. Any press not handled by these
     * counts as empty, which allows panning.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        lastMouseClickLocation = new Vector3d(mouseX,mouseY,0);

        // In read-only mode every press counts as empty, so the map can still be panned, but
        // nothing can be edited.
        if (!allowEditing) {
            this.lastMouseClickWasEmpty = true;
            return super.mouseClicked(mouseX, mouseY, button);
        }
        this.lastMouseClickWasEmpty = false;

        // Clears the selected state of every block UI element before routing, so at most the
        // element clicked now can select itself again.
        deselectAllUIElements();

        // While a selection exists, every press is consumed, and presses made while it is still
        // being drawn do nothing.
        if (selection != null) {
            if (!selection.isDrawing()) {
                ProgramBlock programBlockAtClick = getProgramBlockAt(mouseX, mouseY);

                boolean isProgramBlockInCluster = programBlockAtClick != null && selection.getCluster().programBlocks.contains(programBlockAtClick);

                // A non-left press on the selection area or on one of its blocks opens the
                // cluster's interaction. A left press on a member block starts moving the whole
                // selection. Any other press is marked empty, so its release clears the selection.
                if (button != 0 && (selection.isMouseOver(this, mouseX, mouseY) || isProgramBlockInCluster)) {
                    selection.getCluster().interact(this, program);
                } else if (button == 0 && isProgramBlockInCluster) {
                    clusterToMove = selection.getCluster().setCenter(getMapX(mouseX), getMapY(mouseY));
                } else {
                    lastMouseClickWasEmpty = true;
                }
            }

            return true;
        }

        // While placing, the press is consumed but nothing is placed yet; placement happens in
        // mouseReleased.
        if (clusterToPlace != null) {
            lastMouseClickWasEmpty = true;
            return true;
        }

        // A non-left press cancels a pending connection instead of doing anything else.
        if (button != 0 && clickedPort != null) {
            clickedPort = null;
            return true;
        }

        if (button != 0 && askRemovePortConnectionsAtClick(mouseX, mouseY)) {
            return true;
        }

        if(super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // Presses on the visible documentation box are left unhandled and do not count as empty,
        // so they neither pan the map nor start a selection.
        if (documentationBox.isVisible() && isMouseOver(documentationBox, mouseX, mouseY)) {
            return false;
        }

        // A press on a block goes first to its UI elements. Otherwise shift cycles the
        // presentation type, the left button starts moving the block, and the right button opens
        // its interaction.
        ProgramBlock blockAtClick = getProgramBlockAt(mouseX, mouseY);
        if (blockAtClick != null) {
            for (ExeUIProvider.UIElement e : blockAtClick.getExecutable().getUIProvider().getCurrentUIElements()) {
                if (acceptInteractionResult(e.onMouseClicked(this, mouseX, mouseY, button), blockAtClick)) {
                    return true;
                }
            }

            // Presentation changes are not saved as a history state right away; the history's
            // auto-save ticks are set to 20 instead.
            if (isShiftKeyPressed()) {
                blockAtClick.setPresentationTypeAndUpdate(blockAtClick.getPresentationType().next(blockAtClick));
                changesMade(false);
                history.setAutoSaveTicks(20);
                if (playSounds)
                    ClientHelper.getPlayer().playSound(MCSound.STONE_BUTTON_CLICK_OFF, ClientData.getUISoundVolume(), 1);
            } else if (button == 0) {
                clusterToMove = new Cluster().add(blockAtClick).setCenter(getMapX(mouseX), getMapY(mouseY));
            } else if (button == 1) {
                new Cluster().add(blockAtClick).interact(this, program);
            }

            return true;
        }

        // Right-clicking empty map opens a one-entry paste menu, shown green when the clipboard
        // holds a cluster and red when it is empty.
        if (button == 1) {
            MultiOptionScreen optionScreen = new MultiOptionScreen(this, "");
            optionScreen.addOption(TextBuilder.of(clipboard != null ? TextColor.GREEN : TextColor.RED).text("Paste").toMCString(), true, btn -> tryPasteClipboard());
            ClientHelper.setScreen(optionScreen);

            return true;
        }

        // Shift plus a press on empty map anchors a rubber-band selection at the map position;
        // render then updates its other corner each frame.
        if (isShiftKeyPressed()) {
            setSelection(new Selection(getMapX(mouseX), getMapY(mouseY)));
        }

        this.lastMouseClickWasEmpty = true;
        return false;
    }

    /**
     * An element's result may mark changes, which defers the history save to the 20 auto-save
     * ticks, and may report success, which refreshes only that block's UI and stops further
     * routing.
     */
    private boolean acceptInteractionResult(ExeUIProvider.UIInteractionResult result, ProgramBlock block) {
        if (result.isChangesMade()) {
            changesMade(false);
            history.setAutoSaveTicks(20);
        }

        if (result.isSuccess()) {
            updateProgramBlockUI(block);
            return true;
        }

        return false;
    }

    /**
     * Offers an event to each UI element of each block in program order and stops at the first
     * element whose result is a success.
     */
    private boolean checkBlockUIInteraction(Function<ExeUIProvider.UIElement, ExeUIProvider.UIInteractionResult> func) {
        for (ProgramBlock block : program.getProgramBlocks()) {
            for (ExeUIProvider.UIElement e : block.getExecutable().getUIProvider().getCurrentUIElements()) {
                if (acceptInteractionResult(func.apply(e), block)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Release order: finish or drop a drawn selection, end any move, let widgets respond, ignore
     * drags, ignore releases over the open list, then clear a selection, place a cluster, or work
     * with ports.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!allowEditing) return super.mouseReleased(mouseX, mouseY, button);

        if (selection != null && selection.isDrawing()) {
            // A drawn selection is kept only for a left release with width and height both above
            // 5; otherwise it is discarded.
            if (button == 0 && selection.width > 5 && selection.height > 5) {
                selection.finish(this, program);
                return true;
            } else setSelection(null);
        }

        // Ends any move on every release before the click tests below, so a drag always lets go of
        // the moved cluster.
        placeClusterToMove();

        if (super.mouseReleased(mouseX, mouseY, button)) return true;

        // More than 2 pixels between press and release counts as a drag and triggers no click
        // action. A press at (100, 100) released at (103, 100) is 3 pixels away and does nothing
        // more.
        if (lastMouseClickLocation.distanceTo(mouseX,mouseY,0) > 2) return false;

        if (isMouseOverExecutableList(mouseX, mouseY)) return false;

        if (selection != null && lastMouseClickWasEmpty) {
            setSelection(null);
            return true;
        }

        // Only a left release places the cluster, and only if its blocks fit under the limit. The
        // ghost is dropped either way.
        if (clusterToPlace != null) {
            if (button == 0 && !checkBlockLimitBeReached(clusterToPlace.programBlocks.size())) {
                clusterToPlace.place(this, program);
            }
            clusterToPlace = null;
            return true;
        }

        // Port clicks work in steps: a left click on a port with none pending stores it, and a
        // left click on a different port toggles the link. Shift keeps the first port for chaining
        // more links, and a non-left release cancels.
        Port portAtClick = getPortAt(mouseX, mouseY);

        if (portAtClick != null) {
            if (button != 0) {
                clickedPort = null;
            } else {
                if (clickedPort != null) {
                    if (!portAtClick.equals(clickedPort)) {
                        updatePortConnection(clickedPort, portAtClick);
                    }

                    if (!isShiftKeyPressed()) {
                        clickedPort = null;
                    }
                } else {
                    clickedPort = portAtClick;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Drag order: the documentation box scrolls first, a selection being drawn swallows the drag,
     * block UI elements come next, then widgets, and finally the map pans.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (documentationBox.dragTextArea(mouseY)) return true;
        if (selection != null && selection.isDrawing()) return true;

        if (checkBlockUIInteraction(e -> e.onMouseDragged(this, mouseX, mouseY, button, dragX, dragY))) {
            return true;
        }

        // The drag is converted to map units, so at zoom 2 a 10-pixel drag gives a delta of 5.
        double oldX = getMapX(mouseX);
        double oldY = getMapY(mouseY);
        double newX = getMapX(mouseX + dragX);
        double newY = getMapY(mouseY + dragY);
        double deltaX = newX - oldX;
        double deltaY = newY - oldY;

        if(super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }

        // Only drags that began on empty space pan, so dragging a block or widget never moves the
        // view.
        if (!lastMouseClickWasEmpty) return false;

        // Subtracting moves the center against the drag, so the map follows the cursor.
        centerX -= deltaX;
        centerY -= deltaY;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (super.mouseScrolled(mouseX, mouseY, delta)) return true;

        if (checkBlockUIInteraction(e -> e.onMouseScrolled(this, mouseX, mouseY, delta))) {
            return true;
        }

        // The step grows with the square root of zoom and is clamped to 0.11 to 5. At zoom 1 a
        // delta of 1 gives 1.2, and at zoom 4 it gives 4.4.
        double amount = delta * Math.sqrt(zoom) / 5;
        zoom = MathUtil.clamp((float) (zoom + amount), 0.11f, 5f);
        // Returns false even after zooming, so the event counts as unhandled.
        return false;
    }

    public boolean isMouseOverExecutableList(double mouseX, double mouseY) {
        return showProgramExecutableFolderList && MathUtil.isPointInRectangle(mouseX, mouseY, programExecutableList.getX0(), programExecutableList.getY0(), programExecutableList.getWidth(), programExecutableList.getHeight());
    }

    /**
     * Allows at most 1000 blocks and shows an information notice when the addition would exceed
     * that. With 900 blocks and a paste-all of 950, the added count is 50 and the total of 950
     * passes.
     */
    private boolean checkBlockLimitBeReached(int numberBlocksToAdd) {
        int programBlockLimit = 1000;
        if (program.getProgramBlocks().size() + numberBlocksToAdd <= programBlockLimit) return false;

        ClientHelper.setScreen(new ConfirmationScreen(
                        this, () -> {},
                        "You cannot add any more executables!",
                        "The limit of " + programBlockLimit + " has been reached.")
                .setConfirmTitle("I understand")
                .setHideCancelButton());
        return true;
    }

    /**
     * Tests the start port first, then each block's port rectangles, offset by the block's origin,
     * all in map units; it returns null when the point hits no port.
     */
    private Port getPortAt(double mouseX, double mouseY) {
        double mapX = getMapX(mouseX);
        double mapY = getMapY(mouseY);

        if (MathUtil.isPointInRectangle(mapX, mapY, startPortBounds[0], startPortBounds[1], startPortBounds[2], startPortBounds[3])) {
            return Port.START_PORT;
        }

        // Blocks are searched in reverse of drawing order, so the block drawn on top is hit first.
        for (ProgramBlock block : getProgramBlocks(true)) {
            Map<String, float[]> portsMap = block.getRenderPorts((port) -> getPortWidth(port), getPortHeight());

            for (String pId : portsMap.keySet()) {
                float[] posData = portsMap.get(pId);

                if (MathUtil.isPointInRectangle(mapX, mapY, block.getX() + posData[0], block.getY() + posData[1], posData[2], posData[3])) {
                    return block.getExecutable().getPortById(pId);
                }
            }
        }

        return null;
    }

    /**
     * Linear search by executable id; returns null when no block has that id.
     */
    protected ProgramBlock getProgramBlockById(int id) {
        for (ProgramBlock block : program.getProgramBlocks()) {
            if (block.getExecutable().getId() == id) {
                return block;
            }
        }
        return null;
    }

    /**
     * Block edges are inclusive, and the topmost block wins where blocks overlap.
     */
    protected ProgramBlock getProgramBlockAt(double mouseX, double mouseY) {
        double mapX = getMapX(mouseX);
        double mapY = getMapY(mouseY);

        for (ProgramBlock block : getProgramBlocks(true)) {
            if (mapX >= block.getX() && mapX <= block.getX() + block.getWidth()) {
                if (mapY >= block.getY() && mapY <= block.getY() + block.getHeight()) {
                    return block;
                }
            }
        }

        return null;
    }

    /**
     * With no arguments every block is updated. A block without current UI elements gets a fresh
     * layout through resetUILayout; the others have their existing elements updated in place.
     */
    void updateProgramBlockUI(ProgramBlock... blocksToUpdate) {
        List<ProgramBlock> list = new ArrayList<>();
        for (ProgramBlock block : blocksToUpdate) {
            list.add(block);
        }

        if (list.isEmpty()) {
            list.addAll(program.getProgramBlocks());
        }

        for (ProgramBlock block : list) {
            if (block.getExecutable().getUIProvider().getCurrentUIElements().isEmpty()) {
                block.resetUILayout();
            } else {
                block.getExecutable().getUIProvider().updateUI(block, block.getExecutable().getUIProvider().getCurrentUIElements());
            }
        }
    }

    /**
     * Draws a border quad 2*zoom larger on each side, dark green when the block is focused and
     * white otherwise, then the body, an optional presentation marker, the UI elements and the
     * ports.
     */
    protected void renderProgramBlock(ProgramBlock block, double mouseX, double mouseY) {
        float renderX = getRenderX(block.getX());
        float renderY = getRenderY(block.getY());
        float renderWidth = block.getWidth() * zoom;
        float renderHeight = block.getHeight() * zoom;

        float borderWidth = 2 * zoom;

        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(isProgramBlockFocused(block) ? TSColors.DARK_GREEN : TSColors.WHITE),
                new Vertex(renderX - borderWidth, renderY - borderWidth, 0),
                new Vertex(renderX - borderWidth, renderY + renderHeight + borderWidth, 0),
                new Vertex(renderX + renderWidth + borderWidth, renderY + renderHeight + borderWidth, 0),
                new Vertex(renderX + renderWidth + borderWidth, renderY - borderWidth, 0)
        );
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(getProgramBlockBackgroundColor(block)),
                new Vertex(renderX, renderY, 0),
                new Vertex(renderX, renderY + renderHeight, 0),
                new Vertex(renderX + renderWidth, renderY + renderHeight, 0),
                new Vertex(renderX + renderWidth, renderY, 0)
        );


        // The fourth vertex repeats the third, so the quad collapses into a triangle in the
        // top-left corner: yellow for MINIMAL and red for any other non-default type.
        if (block.getPresentationType() != PresentationType.DEFAULT) {
            float indicatorSize = 7 * zoom;
            RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(block.getPresentationType() == PresentationType.MINIMAL ? TSColors.BRIGHT_YELLOW : TSColors.CHRISTMAS_RED),
                    new Vertex(renderX - borderWidth, renderY - borderWidth, 0),
                    new Vertex(renderX - borderWidth, renderY - borderWidth + indicatorSize, 0),
                    new Vertex(renderX - borderWidth + indicatorSize, renderY - borderWidth, 0),
                    new Vertex(renderX - borderWidth + indicatorSize, renderY - borderWidth, 0)
            );
        }

        RenderSystem.QUADS.end(this, RenderMode.COLOR);

        // Element bounds are set in screen pixels each frame before drawing, so the bounds the
        // elements hold match where they were last drawn.
        for (ExeUIProvider.UIElement uie : block.getExecutable().getUIProvider().getCurrentUIElements()) {
            float erx = getRenderX(block.getX() + uie.getLocalX());
            float ery = getRenderY(block.getY() + uie.getLocalY());
            float erw = uie.getLocalWidth() * zoom;
            float erh = uie.getLocalHeight() * zoom;

            uie.setBounds(erx, ery, erw, erh);
            uie.render(this, mouseX, mouseY);
        }

        renderPortsOf(block);
    }

    /**
     * Port rectangles come from the block relative to its origin in map units and are converted to
     * screen pixels here.
     */
    private void renderPortsOf(ProgramBlock block) {
        Map<String, float[]> portsMap = block.getRenderPorts((port) -> getPortWidth(port), getPortHeight());

        for (String portId : portsMap.keySet()) {
            Port port = block.getExecutable().getPortById(portId);
            float[] renderData = portsMap.get(portId);

            float prx = getRenderX(block.getX() + renderData[0]);
            float pry = getRenderY(block.getY() + renderData[1]);
            float prw = renderData[2] * zoom;
            float prh = renderData[3] * zoom;

            renderPort(port.getTitle(), port.getColor(), prx, pry, prw, prh, false);
        }

    }

    /**
     * Draws a colored outer rectangle and a 1-pixel inset fill, then the title scaled to fit the
     * width less 2 and centered vertically. centeredX shifts the rectangle left by half its width.
     */
    private void renderPort(String title, Color4f color, double x, double y, double portWidth, double portHeight, boolean centeredX) {
        int borderWidth = getPortBorderWidth();

        boolean isMouseOverPort = MathUtil.isPointInRectangle(mouseX, mouseY, x, y, portWidth, portHeight);
        // The hover test uses the mouseX and mouseY fields, which render sets at the start of each
        // frame, so the test matches the current cursor. A hovered port's fill is its own color
        // brightened; otherwise the fill is near-black.
        Color4f bgColor = isMouseOverPort ? color.add(0.1f) : TSColors.BLACK.add(0.1f);

        double startX = centeredX ? x - portWidth / 2 : x;
        double startY = y;

        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(color),
                new Vertex(startX, startY, 0),
                new Vertex(startX, startY + portHeight, 0),
                new Vertex(startX + portWidth, startY + portHeight, 0),
                new Vertex(startX + portWidth, startY, 0)
        );
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(bgColor),
                new Vertex(startX + borderWidth, startY + borderWidth, 0),
                new Vertex(startX + borderWidth, startY + portHeight - borderWidth, 0),
                new Vertex(startX + portWidth - borderWidth, startY + portHeight - borderWidth, 0),
                new Vertex(startX + portWidth - borderWidth, startY + borderWidth, 0)
        );
        RenderSystem.QUADS.end(this, RenderMode.COLOR);

        float textScale = TextProperties.scaleFrom(title, (float) portWidth - 2);
        FontSystem.drawString(this,
                TextBuilder.of(title),
                TextProperties.of().centered(true)
                        .scale(textScale),
                (float) startX + ((float) portWidth / 2),
                (float) startY + (((float) portHeight - FontSystem.textHeight() * textScale) / 2)
        );
    }

    private int getPortBorderWidth() {
        return 1;
    }

    private float getPortWidth(Port port) {
        return port.getWidth();
    }

    private int getPortHeight() {
        return 12;
    }

    /**
     * Vertical gradient from black at the top to slightly lighter black at the bottom, covering
     * the whole screen.
     */
    @Override
    public void renderBackground() {
        Color4f topColor = TSColors.BLACK;
        Color4f bottomColor = TSColors.BLACK.add(0.1f);

        RenderUtil.renderGradientQuad(
                this,
                new Vertex( 0, 0, 0),
                topColor,
                new Vertex( 0, getHeight(), 0),
                bottomColor,
                new Vertex(  getWidth(), getHeight(), 0),
                bottomColor,
                new Vertex(  getWidth(), 0, 0),
                topColor

        );
    }

    /**
     * Draws the menu bar, menuHeight tall, with a 3-pixel black strip under it; this matches the
     * menuHeight + 3 offset used for startPortBounds.
     */
    public void renderMenuBackground() {
        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(TSColors.BLACK.add(0.1f)),
                new Vertex( 0, 0, 0),
                new Vertex( 0, menuHeight, 0),
                new Vertex(  getWidth(), menuHeight, 0),
                new Vertex(  getWidth(), 0, 0)
        );

        int borderHeight = 3;
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(new Color4f(0,0,0,1)),
                new Vertex( 0, menuHeight, 0),
                new Vertex( 0, menuHeight + borderHeight, 0),
                new Vertex(  getWidth(), menuHeight + borderHeight, 0),
                new Vertex(  getWidth(), menuHeight, 0)
        );

        RenderSystem.QUADS.end(this, RenderMode.COLOR);
    }

    float[] getPortConnectionLinkLocation(String portId) {
        return getPortConnectionLinkLocation(portId, program.getProgramBlocks());
    }

    /**
     * Returns the center of a port's rectangle in map units. The start port is resolved from
     * startPortBounds; other ports are resolved by searching the given block list.
     */
    private float[] getPortConnectionLinkLocation(String portId, List<ProgramBlock> programBlocks) {
        if (portId.equals(Port.START_PORT.getId())) {
            return new float[]{
                    startPortBounds[0] + startPortBounds[2] / 2,
                    startPortBounds[1] + startPortBounds[3] / 2
            };
        }

        Tuple2d<ProgramBlock, float[]> bounds = getPortBounds(portId, programBlocks);

        // An unknown port id yields map point (0, 0) rather than null.
        if (bounds == null) return new float[2];
        float x = bounds.getFirst().getX() + (bounds.getSecond()[0]) + (bounds.getSecond()[2] / 2);
        float y = bounds.getFirst().getY() + (bounds.getSecond()[1]) + (bounds.getSecond()[3] / 2);

        return new float[]{x,y};
    }

    private float[] getPortConnectionLinkRenderLocation(String portId) {
        return getPortConnectionLinkRenderLocation(portId, program.getProgramBlocks());
    }

    /**
     * Same as the map-unit location, but converted to screen pixels for drawing and click tests.
     */
    private float[] getPortConnectionLinkRenderLocation(String portId, List<ProgramBlock> programBlocks) {
        float[] a = getPortConnectionLinkLocation(portId, programBlocks);
        return new float[] {
                getRenderX(a[0]),
                getRenderY(a[1])
        };
    }

    /**
     * Uses Line2D.ptSegDist, the distance from the point to the segment rather than to the
     * infinite line, so clicks beyond either end do not count.
     */
    private boolean isPortConnectionCloseEnoughForRemoval(double mouseX, double mouseY, float[] portABounds, float[] portBBounds) {
        return Line2D.ptSegDist(portABounds[0], portABounds[1], portBBounds[0], portBBounds[1], mouseX, mouseY) <= 2;
    }

    /**
     * The line takes the color of the port with startPortId, and nothing is drawn when that port
     * is not found in the given blocks.
     */
    private void renderPortConnection(String startPortId, float[] portABounds, float[] portBBounds, int mouseX, int mouseY, @Nullable PortConnection portConnection, List<ProgramBlock> programBlocks) {
        Tuple2d<Port, ProgramBlock> tuple = Port.getPortById(startPortId, programBlocks);
        if (tuple == null) return;
        Port startPort = tuple.getFirst();

        Color4f color = startPort.getColor();

        // Only real connections get highlighted: red when the cursor is within 2 pixels, emerald
        // when a selection intersects the connection. The connection being drawn passes null and
        // keeps its port color.
        if (portConnection != null) {
            if (isPortConnectionCloseEnoughForRemoval(mouseX, mouseY, portABounds, portBBounds)) {
                color = new Color4f(1,0,0,1);
            } else if (selection != null && selection.isPortConnectionIntersecting(this, portConnection)) {
                color = TSColors.EMERALD_GREEN;
            }
        }

        RenderSystem.LINES.begin(this, RenderMode.COLOR);

        RenderSystem.LINES.draw(this, RenderMode.COLOR,
                new Vector3d(portABounds[0], portABounds[1], 0),
                new Vector3d(portBBounds[0], portBBounds[1], 0),
                RenderProperties.of(color)
        );

        RenderSystem.LINES.end(this, RenderMode.COLOR);
    }

    /**
     * Returns the first block whose render ports contain the id, paired with that port's
     * rectangle, or null when no block has it.
     */
    private Tuple2d<ProgramBlock, float[]> getPortBounds(String portId, List<ProgramBlock> programBlocks) {
        for (ProgramBlock programBlock : programBlocks) {
            Map<String, float[]> boundsData = programBlock.getRenderPorts((p) -> getPortWidth(p), getPortHeight());
            if (boundsData.containsKey(portId)) {
                return new Tuple2d<>(programBlock, boundsData.get(portId));
            }
        }

        return null;
    }

    /**
     * Draws the selection as a 20 percent transparent emerald rectangle, converted from its map
     * bounds.
     */
    private void renderSelection(int mouseX, int mouseY) {
        if (selection == null) return;

        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.EMERALD_GREEN.withAlpha(0.2f)),
                new Vertex(getRenderX(selection.minX), getRenderY(selection.minY), 0),
                new Vertex(getRenderX(selection.minX), getRenderY(selection.maxY), 0),
                new Vertex(getRenderX(selection.maxX), getRenderY(selection.maxY), 0),
                new Vertex(getRenderX(selection.maxX), getRenderY(selection.minY), 0)
        );
        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
    }

    private void renderCluster(Cluster cluster, int mouseX, int mouseY) {
        for (ProgramBlock pb : cluster.programBlocks) {
            // The cursor is passed as (-100, -100), so ghost blocks never show hover effects from
            // the real cursor.
            renderProgramBlock(pb, -100, -100);
        }
        for (PortConnection pc : cluster.portConnections) {
            renderPortConnection(pc.getPortAId(),
                    getPortConnectionLinkRenderLocation(pc.getPortAId(), cluster.programBlocks),
                    getPortConnectionLinkRenderLocation(pc.getPortBId(), cluster.programBlocks),
                    mouseX, mouseY, pc, cluster.programBlocks
            );
        }
    }

    /**
     * Each frame records the cursor, moves the selection and any placed or moved cluster to it,
     * then draws the map, the chrome, the widgets, the ghost cluster, a pending connection line
     * and the documentation box.
     */
    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        if (selection != null) {
            selection.update(getMapX(mouseX), getMapY(mouseY));
        }
        if (clusterToPlace != null) {
            clusterToPlace.updatePos(getMapX(mouseX), getMapY(mouseY));
        }
        if (clusterToMove != null) {
            clusterToMove.updatePos(getMapX(mouseX), getMapY(mouseY));
        }

        // This class always returns ALL, so every layer draws; the DEBUG and DEBUG_BUTTONS types
        // draw the map layer without the background and menu chrome.
        ProgramDebuggerScreen.RenderType renderType = debugRenderType();
        boolean renderAll = renderType == ProgramDebuggerScreen.RenderType.ALL;
        boolean renderDebug = renderAll || renderType == ProgramDebuggerScreen.RenderType.DEBUG || renderType == ProgramDebuggerScreen.RenderType.DEBUG_BUTTONS;

        if (renderAll) renderBackground();

        if (renderDebug) {
            for (ProgramBlock block : getProgramBlocksOnScreen(false)) {
                renderProgramBlock(block, mouseX, mouseY);
            }

            renderPort(
                    Port.START_PORT.getTitle(),
                    Port.START_PORT.getColor(),
                    getRenderX(startPortBounds[0]),
                    getRenderY(startPortBounds[1]),
                    startPortBounds[2] * zoom,
                    startPortBounds[3] * zoom,
                    false
            );

            for (PortConnection pc : program.getPortConnections()) {
                renderPortConnection(pc.getPortAId(),
                        getPortConnectionLinkRenderLocation(pc.getPortAId()),
                        getPortConnectionLinkRenderLocation(pc.getPortBId()),
                        mouseX, mouseY, pc, program.getProgramBlocks()
                );
            }

            renderSelection(mouseX, mouseY);
        }

        // Raises the depth for the menu and widgets so they cover the map; the translate after
        // super.render undoes it.
        RenderSystem.translate(this, 0, 0, 1);

        if (renderAll) {
            renderMenuBackground();

            FontSystem.drawString(this, TextBuilder.of(Lang.guiGeneral("zoomparam", MathUtil.round(zoom, 1))),
                    TextProperties.of().maxWidth(100), 2, getHeight() - 10);

            titleTextField.render(this, mouseX, mouseY, partialTicks);
            FontSystem.drawString(this,
                    TextBuilder.of("(" + Lang.gui("program.scopeparam", program.getScope().toString().toLowerCase()) + ")"),
                    TextProperties.of().centered(true),
                    titleTextField.getX() + (titleTextField.getWidth() / 2),
                    titleTextField.getY2() + 2
            );
        }

        if (showProgramExecutableFolderList) {
            programExecutableList.render(mouseX, mouseY, partialTicks);

            if (currentFolder != null) {
                FontSystem.drawString(this, TextBuilder.of(currentFolder.getFolderPath()),
                        TextProperties.of().maxWidth(searchbar.getX2() - (prevFolderButton.getX2() + 10)),
                        prevFolderButton.getX2() + 5,
                        prevFolderButton.getY() + 2
                );
            }

            searchbar.render(this, mouseX, mouseY, partialTicks);
        }

        super.render(mouseX, mouseY, partialTicks);

        // The ghost cluster draws one step further up, so it shows above the widgets.
        if (clusterToPlace != null) {
            RenderSystem.translate(this, 0, 0, 1);
            renderCluster(clusterToPlace, mouseX, mouseY);
            RenderSystem.translate(this, 0, 0, -1);
        }

        RenderSystem.translate(this, 0, 0, -1);

        // The line being drawn runs from the stored port's center to the cursor.
        if (clickedPort != null) {
            renderPortConnection(clickedPort.getId(),
                    getPortConnectionLinkRenderLocation(clickedPort.getId()),
                    new float[]{mouseX, mouseY},
                    mouseX, mouseY, null, program.getProgramBlocks()
            );
        }

        // The documentation box draws one depth step up, so it covers the map and the connection
        // lines.
        if (currentDocumentation != null) {
            RenderSystem.translate(this, 0, 0, 1);
            documentationBox.render(this, mouseX, mouseY, partialTicks);
            RenderSystem.translate(this, 0, 0, -1);
        }
    }

    /**
     * Linear map from the visible map range to pixels. With width 400, zoom 2 and centerX 0, the
     * range is -100 to 100, and map x 50 becomes pixel 400 * 150 / 200 = 300.
     */
    protected float getRenderX(double x) {
        double x0 = getX0();
        double x1 = getX1();

        return getWidth() * ((float) (x - x0) / (float) (x1 - x0));
    }

    protected float getRenderY(double y) {
        double y0 = getY0();
        double y1 = getY1();

        return getHeight() * ((float) (y - y0) / (float) (y1 - y0));
    }

    /**
     * Inverse of getRenderX: with the same numbers, pixel 300 becomes -100 + 200 * 300 / 400 = 50.
     */
    public double getMapX(double screenX) {
        double x0 = getX0();
        double x1 = getX1();

        return x0 + ((x1 - x0) * (screenX / getWidth()));
    }

    public double getMapY(double screenY) {
        double y0 = getY0();
        double y1 = getY1();

        return y0 + ((y1 - y0) * (screenY / getHeight()));
    }

    /**
     * The visible half-width is half the screen width divided by zoom, so zooming in narrows the
     * range around the center.
     */
    private double getX0() {
        return centerX - (getWidth() / 2.0 / zoom);
    }

    private double getY0() {
        return centerY - (getHeight() / 2.0 / zoom);
    }

    private double getX1() {
        return centerX + (getWidth() / 2.0 / zoom);
    }

    private double getY1() {
        return centerY + (getHeight() / 2.0 / zoom);
    }

    public ExeFolder getCurrentFolder() {
        return currentFolder;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * The List.remove result decides the toggle: true means the id was a favorite and is now
     * removed; otherwise it is added. The saved data is written only in exit.
     */
    public void toggleFavorite(ProgramExeType exeType) {
        changesMadeToFavorites = true;

        // Boxed so that the id is removed as an element rather than as an index
        if (ClientData.CLIENT_SAVED_DATA.favoriteProgramBlocks.remove(Integer.valueOf(exeType.getId()))) {
            if (playSounds)
                ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
        } else {
            ClientData.CLIENT_SAVED_DATA.favoriteProgramBlocks.add(Integer.valueOf(exeType.getId()));
            if (playSounds)
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
        }

        programExecutableList.refreshList();
    }

    /**
     * Reverses the block list when asked, so the hit tests above check the block drawn last first.
     */
    private List<ProgramBlock> getProgramBlocks(boolean reverse) {
        List<ProgramBlock> programBlocks = program.getProgramBlocks();

        if (reverse) {
            Collections.reverse(programBlocks);
        }

        return programBlocks;
    }

    /**
     * Culls blocks for drawing: a block is kept unless it lies fully outside the visible map range
     * by more than 20 map units on either axis.
     */
    private List<ProgramBlock> getProgramBlocksOnScreen(boolean reverse) {
        List<ProgramBlock> programBlocksOnScreen = new ArrayList<>();

        double x0 = getX0();
        double x1 = getX1();
        double y0 = getY0();
        double y1 = getY1();

        int buffer = 20;

        for (ProgramBlock block : program.getProgramBlocks()) {
            if (block.getX() + block.getWidth() + buffer < x0 || block.getX() - buffer > x1) continue;
            if (block.getY() + block.getHeight() + buffer < y0 || block.getY() - buffer > y1) continue;

            programBlocksOnScreen.add(block);
        }

        if (reverse) {
            Collections.reverse(programBlocksOnScreen);
        }

        return programBlocksOnScreen;
    }

    /**
     * Sends the program only when saving is requested and canSave allows it. Favorites are written
     * whenever they changed, even when not saving, and control returns to the parent or falls back
     * to the base close.
     */
    private void exit(boolean save) {
        if (save && canSave()) {
            saveProgramToDisk();
        }

        if (changesMadeToFavorites) {
            ClientData.CLIENT_SAVED_DATA.saveFile();
        }

        if (parent != null) {
            ClientHelper.setScreen(parent);
        } else {
            super.onClose();
        }
    }

    /**
     * Saving needs unsaved edits, editing allowed, and sending to the server enabled; a read-only
     * or local-only editor can never save.
     */
    private boolean canSave() {
        return changesMade && allowEditing && sendProgramToServer;
    }

    /**
     * Sends the whole program to the server in a global-data packet and clears changesMade, so the
     * save button turns inactive until the next edit.
     */
    private void saveProgramToDisk() {
        TSNetwork.sendToServer(new PacketGlobalData.Send(program, -1));

        changesMade = false;
    }

    /**
     * Closing by this path sends no program edits; only favorites changes are written.
     */
    @Override
    public void onClose() {
        exit(false);
    }

    /**
     * Returns an empty string before initialize has created the search bar.
     */
    public String getSearchText() {
        if (searchbar == null) return "";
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
     * Builder-style setter. Widget visibility follows it only after the next updateWidgetStatus,
     * such as the one in initialize; mouse handlers read it on each event.
     */
    public EditProgramScreen setAllowEditing(boolean allowEditing) {
        this.allowEditing = allowEditing;
        return this;
    }

    public EditProgramScreen setSendProgramToServer(boolean sendProgramToServer) {
        this.sendProgramToServer = sendProgramToServer;
        return this;
    }

    /**
     * Null hides the box. Otherwise the box is placed 5 pixels right of the executable list, 150
     * wide and as tall as the list, filled from the documentation, and given 4 keep-alive ticks.
     */
    public void setDocumentationToRender(Documentation documentation) {
        if (documentation == null) {
            this.currentDocumentation = null;
            documentationBox.setVisible(false);
            return;
        }

        documentationBox.setVisible(true);
        documentationBox.setBounds(programExecutableList.getX1() + 5, programExecutableList.getY0(), 150, programExecutableList.getHeight());
        RenderUtil.applyDocumentationToTextArea(documentationBox, documentation);
        this.currentDocumentation = documentation;
        this.documentationKeepAliveTicks = 4;
    }

    protected Color4f getProgramBlockBackgroundColor(ProgramBlock programBlock) {
        return TSColors.BLACK;
    }

    /**
     * A block counts as focused when a selection being drawn intersects it, a finished selection
     * contains it, or it belongs to the cluster being moved or placed.
     */
    protected boolean isProgramBlockFocused(ProgramBlock programBlock) {
        if (selection != null &&
            (selection.isDrawing() ? selection.isProgramBlockIntersecting(programBlock) : selection.getCluster().programBlocks.contains(programBlock))) {
            return true;
        }

        return (clusterToMove != null && clusterToMove.programBlocks.contains(programBlock)) ||
                (clusterToPlace != null && clusterToPlace.programBlocks.contains(programBlock));
    }

    public ProgramDebuggerScreen.RenderType debugRenderType() {
        return ProgramDebuggerScreen.RenderType.ALL;
    }

    /**
     * Documentation is suppressed while a cluster is being placed, and tick hides any open box in
     * that state.
     */
    public boolean canShowDocumentation() {
        return this.clusterToPlace == null;
    }

    Selection getSelection() {
        return selection;
    }

    /**
     * Refreshes the history widgets after every change of selection, including clearing it.
     */
    void setSelection(Selection selection) {
        this.selection = selection;
        history.updateWidgets();
    }

    public WrapperScreen getParent() {
        return parent;
    }
}
