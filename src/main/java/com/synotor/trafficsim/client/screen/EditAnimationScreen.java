/*
 * Provides an editor screen for one Animation, split into a top-left pane for the selected
 * instruction, a bottom timeline with one row per AnimStack, and a model viewer that is drawn by
 * an externally supplied renderer callback. Widget responders write straight into the selected
 * instruction or the animation and set changesMade, and updateWidgetStatus lays out and refreshes
 * the widgets after each state change. Mouse handlers choose between dragging a transform axis,
 * rotating or panning the viewer, scrubbing the time cursor and moving an instruction, which is
 * committed on release. setRenderer (and optionally set2d and setAnimObjParts) are meant to be
 * called before the screen is shown. onClose sends the animation to the server only when it was
 * changed and is editable.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.animation.AnimInstruction;
import com.synotor.trafficsim.client.animation.AnimInstructionType;
import com.synotor.trafficsim.client.animation.AnimMoveInstruction;
import com.synotor.trafficsim.client.animation.AnimSoundInstruction;
import com.synotor.trafficsim.client.animation.AnimStack;
import com.synotor.trafficsim.client.animation.AnimState;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.animation.AnimationPlayer;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.AnimObjectPartList;
import com.synotor.trafficsim.client.screen.lists.AnimStackList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.TSColors;
import org.lwjgl.glfw.GLFW;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Layout values such as pane widths and the timeline top are computed once and kept across later
 * initialize calls. The visible timeline window runs from timeLineTick0 to timeLineTick1, and
 * selection and drag state live in fields shared by all event handlers.
 */
public class EditAnimationScreen extends WrapperScreen {

    //A tagged point on the animated object, shown in the part list.
    public static class AnimObjPart {

        public final float x, y, z;
        public final String tag;

        public AnimObjPart(float x, float y, float z, String tag) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.tag = tag;
        }
    }

    /**
     * Holds the viewer rectangle in screen pixels plus the camera: rotations in degrees, a zoom
     * factor and pan offsets. The same instance is passed to the renderer and the scale provider
     * every frame.
     */
    public static class AnimObjRenderInfo {
        public float x, y, width, height;
        /**
         * xRotation starts at 0 and yRotation at 90; the Enter key restores exactly these values.
         */
        public float xRotation, yRotation = 90;
        /**
         * Scroll keeps scale within 0.25 to 3, and the offsets accumulate raw right-drag pixels.
         */
        public float scale = 1, xOffset, yOffset;
        public Animation animation;

        /**
         * Only this screen constructs it, lazily in updateWidgetStatus, so the camera survives
         * re-initialization.
         */
        private AnimObjRenderInfo(float x, float y, float width, float height, Animation animation) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.animation = animation;
        }
    }

    //Stores a single copied instruction.
    public static AnimInstruction clipboardInstruction = null;

    private AnimObjectPartList animObjectPartList;
    /**
     * The part list widget receives this list reference in initialize, so replacing it later does
     * not change what the widget shows.
     */
    private List<AnimObjPart> animObjParts = new ArrayList<>();
    /**
     * The part list is hidden by moving it to y -100..0 rather than removing it.
     */
    private boolean showPartList = false;
    private ScaledTextButton togglePartListButton;

    private AnimStackList timeline;
    /**
     * timeLineY0 of -1 marks layout as not yet computed. Each track row is 20 pixels tall, and the
     * initial window shows ticks 0 to 100.
     */
    private int timeLineTrackHeight = 20, timeLineY0 = -1, timeLineTick0 = 0, timeLineTick1 = 100;
    private int editPaneWidthTop, editPaneWidthBottom;

    //Widgets

    //Top Pane
    private WrapperTextField titleTextField, maxRepeatsTextField;
    private WrapperTextField tagTextField, durationTextField;
    private ScaledTextButton animMotionButton;
    /**
     * Each field maps to a fixed type index used by tryApplyTextToTransform and
     * getValueStringFromTransform: 0 start offset, 1 start rotation, 2 end offset, 3 end rotation,
     * 4 pivot point.
     */
    private WrapperTextField startTransformPosTextField, endTransformPosTextField, startTransformRotTextField, endTransformRotTextField,
    rotPointTextField;
    private WrapperButton toggleShowStartTransform, toggleShowEndTransform;

    /**
     * These flags only affect drawing and hit-testing of the start and end axis gizmos, not the
     * animation itself.
     */
    private boolean showStartTransform = true, showEndTransform = true;

    private WrapperTextField soundNameTextField;
    private ScaledTextButton startSoundPropertiesButton, endSoundPropertiesButton;
    private WrapperButton swapStartEndButton;

    //Bottom Pane
    private WrapperButton doneButton;
    private WrapperButton playPauseButton;

    private final WrapperScreen parent;
    private final Animation animation;
    /**
     * Replaced on every frame by the value the renderer returns; it stays null until the first
     * renderAnimObject call.
     */
    private AnimationPlayer animationPlayer;
    private AnimObjRenderInfo renderInfo;
    /**
     * Receives the render info and a partial tick, draws the object and returns the player that
     * holds the animation state.
     */
    private BiFunction<AnimObjRenderInfo, Float, AnimationPlayer> renderer;
    /**
     * Returns {origin x, origin y, pixels per unit} for the viewer; axis gizmo placement and axis
     * drag speed both depend on it.
     */
    private Function<AnimObjRenderInfo, double[]> xyScaleProvider;
    private boolean isAnimationPlaying = false;
    private Vector3d lastMouseClickLocation;
    /**
     * True when no widget consumed the last click, so a drag that started on empty viewer space
     * rotates or pans the camera.
     */
    private boolean isLastMouseClickEmpty = true;
    /**
     * Sum of horizontal drag pixels since the last click, used to work out the tick an instruction
     * is being dragged to.
     */
    private double mouseX, mouseY, totalDragX = 0;
    private AnimInstruction instructionToMove = null;
    /**
     * The target of an in-progress instruction drag; it is only applied in mouseReleased.
     */
    private int[] instructionToMovePos = null; //stackIndex, startTick
    private float timeLineCursorTick = 0;
    private boolean is2d = false;
    private AnimInstruction selectedInstruction = null;
    /**
     * Third element is the axis index: 0 x, 1 y, 2 z. The first element is the start or end
     * Transform, and the second is the on-screen segment as {x0, y0, x1, y1}.
     */
    private Tuple3d<Transform, double[], Integer> clickedAxis = null, hoveredAxis = null;
    private AnimStack selectedAnimStack = null;
    private boolean changesMade = false;
    /**
     * Content that comes from a pack is read-only: all inputs are disabled and nothing is sent on
     * close.
     */
    private final boolean canEdit;

    public EditAnimationScreen(WrapperScreen parent, Animation animation) {
        super("Edit Animation");
        this.parent = parent;
        this.animation = animation;
        this.canEdit = !animation.isPackContent();
    }

    @Override
    public void initialize() {
        // Runs only on the first initialize. For example, a 480x270 screen gives timeLineY0 205, a
        // top pane 160 wide and a bottom pane 96 wide.
        if (timeLineY0 == -1) {
            timeLineY0 = getHeight() - 65;
            editPaneWidthTop = getWidth() / 3;
            editPaneWidthBottom = getWidth() / 5;
        }
        // The timeline spans from timeLineY0 to the bottom edge, horizontally from the bottom
        // pane's right edge to the screen's right edge.
        timeline = addList(timeLineY0, getHeight(), editPaneWidthBottom, getWidth(), timeLineTrackHeight, new AnimStackList(this));
        titleTextField = addTextField(1, 0, editPaneWidthTop, 12, "", new WrapperTextField());
        titleTextField.setMaxTextLength(200);
        titleTextField.setValue(animation.getEntirePath());
        // Only a changed path that passes the title validator is applied. The new title and folder
        // are also mirrored into the client's global data entry, if one exists.
        titleTextField.setResponder((text) -> {
            if (!text.equals(animation.getEntirePath()) && SimpleFolderItem.validateEntirePath(text, Animation.TITLE_VALIDATOR)) {
                changesMade = true;
                animation.setEntirePath(text);
                FolderEssentialData essentialData = ClientData.DATA_MANAGER.getGlobalDataEntry(animation.getGlobalDataID(),
                GlobalDataType.ANIMATION);
                if (essentialData != null) {
                    essentialData.title = animation.getTitle();
                    essentialData.folder = animation.getFolder();
                }
            }
        });
        maxRepeatsTextField = addTextField(1, titleTextField.getY2() + 2, editPaneWidthTop, 12, "",
        new WrapperTextField().setTitle("repeats", 4));
        maxRepeatsTextField.setValue("" + animation.getMaxRepeatTimes());
        maxRepeatsTextField.setMaxTextLength(8);
        // Non-integer text is ignored, so partly typed input leaves the repeat count unchanged.
        maxRepeatsTextField.setResponder((text) -> {
            if (!MathUtil.isInteger(text)) return;
            animation.setMaxRepeatTimes(Integer.parseInt(text));
            changesMade = true;
        });

        // Instruction widgets start with placeholder 10x10 bounds; updateWidgetStatus positions or
        // hides them.
        tagTextField = addTextField(1, 0, 10, 10, "", new WrapperTextField().setTitle("Tag"));
        tagTextField.setResponder((text) -> {
            if (selectedInstruction != null) {
                selectedInstruction.setTag(text);
                changesMade = true;
            }
        });
        durationTextField = addTextField(1, 0, 10, 10, "", new WrapperTextField().setTitle("Duration"));
        // The value is clamped to 1..100000 and then checked against the selected stack. For
        // example, an instruction at tick 0 with the next one at 30: typing 50 overlaps, so the
        // old duration is restored.
        durationTextField.setResponder((text) -> {
            if (selectedInstruction != null && MathUtil.isInteger(text)) {
                int oldDuration = selectedInstruction.getDurationTicks();
                selectedInstruction.setDurationTicks(MathUtil.clamp(Integer.parseInt(text), 1, 100000));
                if (!checkSpaceAtTick(selectedInstruction.getStartTick(), selectedInstruction, selectedAnimStack)) {
                    selectedInstruction.setDurationTicks(oldDuration);
                }
            }
        });
        // Cycles the motion curve with nextRight and refreshes the button label through
        // updateWidgetStatus.
        animMotionButton = addButton(1, 0, 10, 10, "", new ScaledTextButton(""), () -> {
            if (selectedInstruction != null) {
                selectedInstruction.setAnimMotion(selectedInstruction.getAnimMotion().nextRight());
                updateWidgetStatus();
            }
        });

        startTransformPosTextField = addTextField(1, 0, 10, 10, "",
        new WrapperTextField().setTitle("Start Pos").setFitTextWhenUnfocused(true));
        // The second argument of tryApplyTextToTransform is the type index listed at the field
        // declarations.
        startTransformPosTextField.setResponder((text) -> tryApplyTextToTransform(text, 0));
        startTransformRotTextField = addTextField(1, 0, 10, 10, "",
        new WrapperTextField().setTitle("Start Rot").setFitTextWhenUnfocused(true));
        startTransformRotTextField.setResponder((text) -> tryApplyTextToTransform(text, 1));
        endTransformPosTextField = addTextField(1, 0, 10, 10, "",
        new WrapperTextField().setTitle("End Pos").setFitTextWhenUnfocused(true));
        endTransformPosTextField.setResponder((text) -> tryApplyTextToTransform(text, 2));
        endTransformRotTextField = addTextField(1, 0, 10, 10, "",
        new WrapperTextField().setTitle("End Rot").setFitTextWhenUnfocused(true));
        endTransformRotTextField.setResponder((text) -> tryApplyTextToTransform(text, 3));
        rotPointTextField = addTextField(1, 0, 10, 10, "",
        new WrapperTextField().setTitle("Pivot Point").setFitTextWhenUnfocused(true));
        rotPointTextField.setResponder((text) -> tryApplyTextToTransform(text, 4));
        // Toggling calls updateWidgetStatus so the button text flips between Hide and Show.
        toggleShowStartTransform = addButton(0, 0, 10, 10, "", new WrapperButton(), () -> {
            showStartTransform = !showStartTransform;
            updateWidgetStatus();
        });
        toggleShowEndTransform = addButton(0, 0, 10, 10, "", new WrapperButton(), () -> {
            showEndTransform = !showEndTransform;
            updateWidgetStatus();
        });

        soundNameTextField = addTextField(1, 0, 10, 10, "",
        new WrapperTextField().setPlaceHolder("pack:zap.ogg").setTitle("Sound").setFitTextWhenUnfocused(true));
        soundNameTextField.setMaxTextLength(400);
        // Writes the name on every keystroke; the responder does nothing unless a sound
        // instruction is selected.
        soundNameTextField.setResponder(text -> {
            if (!(selectedInstruction instanceof AnimSoundInstruction)) return;
            AnimSoundInstruction soundInstruction = (AnimSoundInstruction) selectedInstruction;
            soundInstruction.setSoundName(text);
            changesMade = true;
        });

        // Opens a sub-screen on the instruction's start SoundProperties with this screen as its
        // parent. The change flag is set up front because the editing happens in the other screen.
        startSoundPropertiesButton = addButton(1, 0, 10, 10, "", new ScaledTextButton("Start Sound Properties"), () -> {
            if (!(selectedInstruction instanceof AnimSoundInstruction)) return;
            ClientHelper.setScreen(new EditSoundPropertiesScreen(this, ((AnimSoundInstruction) selectedInstruction).getStartState()));
            changesMade = true;
        });
        endSoundPropertiesButton = addButton(1, 0, 10, 10, "", new ScaledTextButton("End Sound Properties"), () -> {
            if (!(selectedInstruction instanceof AnimSoundInstruction)) return;
            ClientHelper.setScreen(new EditSoundPropertiesScreen(this, ((AnimSoundInstruction) selectedInstruction).getEndState()));
            changesMade = true;
        });

        swapStartEndButton = addButton(0, 0, 10, 10, "⇵", new WrapperButton(), this::swapStartAndEnd);

        playPauseButton = addButton(0, 0, 10, 10, "", new WrapperButton(), this::togglePlayAnimation);

        // Saving happens inside onClose, so this button both sends the animation and returns to
        // the parent.
        doneButton = addButton(0, getHeight() - 20, editPaneWidthBottom, 20, "Save & Exit", new WrapperButton(), this::onClose);

        // The part list occupies the rightmost 90 pixels; its vertical position is set by
        // updateWidgetStatus.
        animObjectPartList = addList(0, 100, getWidth() - 90, getWidth(), 20, new AnimObjectPartList(this, animObjParts));
        togglePartListButton = addButton(0, 0, 20, 20, "", new ScaledTextButton("Parts"),
        () -> {
            showPartList = !showPartList;
            updateWidgetStatus();
        });
        // Called last so the widget layout matches the current selection and the canEdit state.
        updateWidgetStatus();
    }

    /**
     * Central layout and refresh routine. Hidden widgets are parked at x = -1000 instead of being
     * removed, and it must run after any change to selection, playback or toggles.
     */
    private void updateWidgetStatus() {
        // In read-only mode everything is disabled first, then the done, parts and play buttons
        // are re-enabled so the user can still leave, inspect parts and preview.
        if (!canEdit) {
            setAllTextFieldsEditable(false);
            setAllButtonsActive(false);
            doneButton.setActive(true);
            togglePartListButton.setActive(true);
            playPauseButton.setActive(true);
        }
        // Created once; the viewer sits right of the top pane and ends 23 pixels above the
        // timeline. In 2D mode it faces yRotation 180.
        if (renderInfo == null) {
            renderInfo = new AnimObjRenderInfo(editPaneWidthTop + 5, 0, getWidth() - (editPaneWidthTop + 5), timeLineY0 - 23, animation);
            if (is2d) renderInfo.yRotation = 180;
        }
        timeline.setY0(timeLineY0);
        doneButton.setWidth(editPaneWidthBottom - 2);
        titleTextField.setWidth(editPaneWidthTop - 2);
        maxRepeatsTextField.setWidth(editPaneWidthTop - 2);
        playPauseButton.setBounds(getWidth() - 25, timeLineY0 - 43, 20, 20);
        togglePartListButton.setBounds(playPauseButton.getX() - 25, playPauseButton.getY(), 20, 20);
        playPauseButton.setMessage(isAnimationPlaying ? "⏸" : "⏵");
        // Y values 0..100 show the list and -100..0 push it off screen.
        animObjectPartList.setY0(showPartList ? 0 : -100);
        animObjectPartList.setY1(showPartList ? 100 : 0);
        // Half the top pane minus 2 pixels, so two fields fit side by side, for example 78 pixels
        // each when the pane is 160 wide.
        int width = editPaneWidthTop / 2 - 2;

        if (selectedInstruction != null) {
            // Each widget is placed relative to the Y2 of the widget above it, so the rows stack
            // without fixed coordinates.
            tagTextField.setBounds(1, maxRepeatsTextField.getY2() + 22, width, 10);
            durationTextField.setBounds(tagTextField.getX2(), tagTextField.getY(), width, 10);
            animMotionButton.setBounds(1, durationTextField.getY2() + 2, width, 12);
            tagTextField.setValue(selectedInstruction.getTag());
            durationTextField.setValue("" + selectedInstruction.getDurationTicks());
            animMotionButton.setScaledText("Motion: " + selectedInstruction.getAnimMotion().getTitle());
        } else {
            tagTextField.setX(-1000);
            durationTextField.setX(-1000);
            animMotionButton.setX(-1000);
            // The swap button is hidden here; the move and sound branches below place it again
            // when they apply.
            swapStartEndButton.setX(-1000);
        }

        if (selectedInstruction instanceof AnimMoveInstruction) {
            startTransformPosTextField.setBounds(1, animMotionButton.getY2() + 16, width, 10);
            startTransformRotTextField.setBounds(startTransformPosTextField.getX2(), startTransformPosTextField.getY(), width, 10);
            endTransformPosTextField.setBounds(1, startTransformPosTextField.getY2() + 12, width, 10);
            endTransformRotTextField.setBounds(endTransformPosTextField.getX2(), endTransformPosTextField.getY(), width, 10);
            rotPointTextField.setBounds(1, endTransformPosTextField.getY2() + 12, editPaneWidthTop - 2, 10);
            toggleShowStartTransform.setBounds(1, rotPointTextField.getY2() + 2, width, 10);
            toggleShowEndTransform.setBounds(toggleShowStartTransform.getX2(), rotPointTextField.getY2() + 2, width, 10);
            // Sits between the start and end rows, under the start position field's right edge.
            swapStartEndButton.setBounds(startTransformPosTextField.getX2() - 6, startTransformPosTextField.getY2() + 1, 10, 10);
            startTransformPosTextField.setValue(getValueStringFromTransform(0));
            startTransformRotTextField.setValue(getValueStringFromTransform(1));
            endTransformPosTextField.setValue(getValueStringFromTransform(2));
            endTransformRotTextField.setValue(getValueStringFromTransform(3));
            rotPointTextField.setValue(getValueStringFromTransform(4));
            toggleShowStartTransform.setMessage(showStartTransform ? "Hide Start" : "Show Start");
            toggleShowEndTransform.setMessage(showEndTransform ? "Hide End" : "Show End");
        } else {
            startTransformPosTextField.setX(-1000);
            startTransformRotTextField.setX(-1000);
            endTransformPosTextField.setX(-1000);
            endTransformRotTextField.setX(-1000);
            rotPointTextField.setX(-1000);
            toggleShowStartTransform.setX(-1000);
            toggleShowEndTransform.setX(-1000);
        }

        if (selectedInstruction instanceof AnimSoundInstruction) {
            AnimSoundInstruction soundInstruction = (AnimSoundInstruction) selectedInstruction;
            soundNameTextField.setBounds(1, animMotionButton.getY2() + 16, editPaneWidthTop - 2, 10);
            startSoundPropertiesButton.setBounds(1, soundNameTextField.getY2() + 2, editPaneWidthTop - 2, 12);
            // In the sound layout the swap button is centred between the start and end property
            // buttons.
            swapStartEndButton.setBounds(startSoundPropertiesButton.getX() + startSoundPropertiesButton.getWidth() / 2 - 5,
            startSoundPropertiesButton.getY2() + 1, 10, 10);
            endSoundPropertiesButton.setBounds(1, swapStartEndButton.getY2() + 2, editPaneWidthTop - 2, 12);
            soundNameTextField.setValue(soundInstruction.getSoundName());
        } else {
            soundNameTextField.setX(-1000);
            startSoundPropertiesButton.setX(-1000);
            endSoundPropertiesButton.setX(-1000);
        }
    }

    /**
     * Strips all whitespace and splits on commas. For example "1, 2.5,-3" becomes (1, 2.5, -3).
     * Fewer than three numbers or bad numbers throw and are swallowed, which leaves the
     * instruction untouched while the user is mid-typing; parts beyond the third are ignored.
     */
    private void tryApplyTextToTransform(String text, int type) {
        if (!(selectedInstruction instanceof AnimMoveInstruction)) return;
        AnimMoveInstruction moveInstruction = (AnimMoveInstruction) selectedInstruction;
        try {
            String[] split = text.replaceAll("\\s", "").split(",");
            Vector3d vec = new Vector3d(Double.parseDouble(split[0]), Double.parseDouble(split[1]), Double.parseDouble(split[2]));
            if (type == 0) moveInstruction.getStartState().updateOffset(vec);
            if (type == 1) moveInstruction.getStartState().updateRotation(vec);
            if (type == 2) moveInstruction.getEndState().updateOffset(vec);
            if (type == 3) moveInstruction.getEndState().updateRotation(vec);
            if (type == 4) moveInstruction.setRotationPoint(vec);
            changesMade = true;
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Produces the "x, y, z" text that tryApplyTextToTransform parses, with each component rounded
     * to 4 decimals.
     */
    private String getValueStringFromTransform(int type) {
        if (!(selectedInstruction instanceof AnimMoveInstruction)) return "";
        AnimMoveInstruction moveInstruction = (AnimMoveInstruction) selectedInstruction;
        Vector3d vec = new Vector3d(0, 0, 0);
        if (type == 0) vec = moveInstruction.getStartState().offsetToVector();
        if (type == 1) vec = moveInstruction.getStartState().rotationToVector();
        if (type == 2) vec = moveInstruction.getEndState().offsetToVector();
        if (type == 3) vec = moveInstruction.getEndState().rotationToVector();
        if (type == 4) vec = moveInstruction.getRotationPoint();
        return "" + MathUtil.round(vec.x, 4) + ", " + MathUtil.round(vec.y, 4) + ", " + MathUtil.round(vec.z, 4);
    }

    @Override
    public void tick() {
        if (animationPlayer != null && isAnimationPlaying) {
            animationPlayer.tick();
            AnimationPlayer.PlayingState playingState = animationPlayer.getPlayingState(animation.getGlobalDataID());
            boolean didCursorMove = false;
            if (playingState != null) {
                didCursorMove = timeLineCursorTick != playingState.getCurrentTick();
                timeLineCursorTick = playingState.getCurrentTick();
                if (didCursorMove && timeLineCursorTick >= timeLineTick1) moveTimeLineTo((int) timeLineCursorTick);
            }
            if (!didCursorMove) {
                isAnimationPlaying = false;
                updateWidgetStatus();
            }
        }
        // Only text fields that are currently shown are ticked, matching the conditions used in
        // render.
        maxRepeatsTextField.tick();
        titleTextField.tick();
        if (selectedInstruction != null) {
            tagTextField.tick();
            durationTextField.tick();
        }
        if (selectedInstruction instanceof AnimMoveInstruction) {
            startTransformPosTextField.tick();
            startTransformRotTextField.tick();
            endTransformPosTextField.tick();
            endTransformRotTextField.tick();
            rotPointTextField.tick();
        } else if (selectedInstruction instanceof AnimSoundInstruction) {
            soundNameTextField.tick();
        }
    }

    /**
     * Linear map from a tick to a screen x. For example, a 400 pixel wide timeline showing ticks
     * 0..100 gives 4 pixels per tick, so tick 25 lands at x0 + 100.
     */
    public float getAnimTickX(int tick) {
        int distToTick0 = tick - this.timeLineTick0;
        return this.timeline.getX0() + distToTick0 * getTimeLineInterval();
    }

    public float getTimeLineInterval() {
        // Pixels per tick for the current window; it grows as the window is zoomed in.
        return (float) timeline.getWidth() / (timeLineTick1 - timeLineTick0);
    }

    /**
     * Inverse of getAnimTickX, clamped to the visible window and truncated. With the example
     * above, x0 + 101 maps to tick 25.
     */
    public int getAnimTickAt(double x) {
        x -= timeline.getX0();
        float progressOnScreen = MathUtil.clamp((float) x / timeline.getWidth(), 0f, 1f);
        return (int) ((timeLineTick1 - timeLineTick0) * progressOnScreen) + this.timeLineTick0;
    }

    public void addAnimStack() {
        changesMade = true;
        animation.addAnimStack(new AnimStack());
        timeline.refreshList();
        updateWidgetStatus();
    }

    public void removeAnimStack(int index) {
        // Out-of-range indices are ignored without marking changes.
        if (index < 0 || index >= animation.getAnimStacks().size()) return;
        changesMade = true;
        animation.removeAnimStack(index);
        timeline.refreshList();
        updateWidgetStatus();
    }

    /**
     * Removes the instruction from every stack that contains it, matched with indexOf.
     */
    public void removeInstruction(AnimInstruction instruction) {
        for (AnimStack stack : animation.getAnimStacks()) {
            int index = stack.getInstructions().indexOf(instruction);
            if (index == -1) continue;
            stack.removeInstruction(index);
        }
    }

    /**
     * New instructions last 20 ticks and start from default transforms or default sound
     * properties. Types other than MOVE and SOUND are rejected with false.
     */
    public boolean tryAddAnimInstruction(int stackIndex, AnimInstructionType type, int tick) {
        AnimInstruction instruction = null;
        if (type == AnimInstructionType.MOVE) {
            instruction = new AnimMoveInstruction(new Transform(), new Transform(), 20);
        } else if (type == AnimInstructionType.SOUND) {
            instruction = new AnimSoundInstruction(new SoundProperties(), new SoundProperties(), 20);
        }
        if (instruction == null) return false;
        return tryAddAnimInstruction(stackIndex, instruction, tick);
    }

    /**
     * Returns false for an invalid stack index or an overlap, leaving the animation unchanged;
     * otherwise the instruction is inserted at the tick.
     */
    public boolean tryAddAnimInstruction(int stackIndex, AnimInstruction instruction, int tick) {
        if (stackIndex < 0 || stackIndex >= animation.getAnimStacks().size()) return false;
        AnimStack animStack = animation.getAnimStacks().get(stackIndex);
        instruction.setStartTick(tick);
        if (!checkSpaceAtTick(tick, instruction, animStack)) {
            return false;
        }
        insertAnimInstruction(tick, instruction, animStack);
        return true;
    }

    /**
     * First detaches the instruction from any stack so a move never leaves a duplicate. It then
     * inserts before the first instruction starting at or after its end tick, which keeps the
     * stack ordered by start tick. For example, with 0-20 and 40-60 present, 25-35 goes to index
     * 1.
     */
    public void insertAnimInstruction(int tick, AnimInstruction instruction, AnimStack animStack) {
        changesMade = true;
        for (AnimStack stack : animation.getAnimStacks()) {
            int index = stack.getInstructions().indexOf(instruction);
            if (index != -1) stack.removeInstruction(index);
        }
        instruction.setStartTick(tick);
        for (int i = 0; i < animStack.getInstructions().size(); i++) {
            AnimInstruction instructionAtIndex = animStack.getInstruction(i);
            if (instructionAtIndex.getStartTick() >= instruction.getEndTick()) {
                animStack.insertInstruction(i, instruction);
                return;
            }
        }
        animStack.addInstruction(instruction);
    }

    private boolean checkSpaceAtTick(int tick, AnimInstruction instruction, AnimStack animStack) {
        AnimInstruction dummy = new AnimMoveInstruction(new Transform(), new Transform(), instruction.getDurationTicks());
        dummy.setStartTick(tick);
        for (AnimInstruction i : animStack.getInstructions()) {
            if (i == instruction) continue;
            if (i.isConflictingWith(dummy)) return false;
        }
        return true;
    }

    public AnimStack getAnimStackAt(double mouseX, double mouseY) {
        AnimStackList.AnimStackListEntry entry = timeline.getEntryAt(mouseX, mouseY);
        if (entry == null) return null;
        return entry.getAnimStack();
    }

    public AnimInstruction getInstructionAt(double mouseX, double mouseY) {
        AnimStack stack = getAnimStackAt(mouseX, mouseY);
        if (stack == null) return null;
        return getInstructionAt(stack, mouseX);
    }

    /**
     * The range check is inclusive at both ends. Where one instruction ends on the tick another
     * starts, the earlier one in stack order is returned.
     */
    public AnimInstruction getInstructionAt(AnimStack animStack, double mouseX) {
        int tick = getAnimTickAt(mouseX);
        for (AnimInstruction instruction : animStack.getInstructions()) {
            if (tick >= instruction.getStartTick() && tick <= instruction.getEndTick()) {
                return instruction;
            }
        }
        return null;
    }

    /**
     * A notice dialog whose confirm action does nothing and which has no cancel button.
     */
    public void sendNoSpaceNotification() {
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
        }, "There is not enough space at this position.").setHideCancelButton().setConfirmTitle("I understand"));
    }

    private void swapStartAndEnd() {
        AnimInstruction instruction = getSelectedInstruction();
        if (instruction == null) return;
        // Swaps the instruction's start and end states; updateWidgetStatus then refreshes the
        // fields to show the swapped values.
        instruction.swapStates();
        updateWidgetStatus();
    }

    @Override
    public boolean onKeyPressed(int keyCode, int mouseX, int mouseY) {
        boolean success = super.onKeyPressed(keyCode, mouseX, mouseY);
        if (success) return true;
        if (is2d || renderInfo == null || isAnyChildFocused()) return false;
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            renderInfo.yRotation = MathUtil.add90Degrees360(renderInfo.yRotation);
        } else if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            renderInfo.yRotation = MathUtil.subtract90Degrees360(renderInfo.yRotation);
        } else if (keyCode == GLFW.GLFW_KEY_DOWN) {
            renderInfo.xRotation = MathUtil.add90Degrees360(renderInfo.xRotation);
        } else if (keyCode == GLFW.GLFW_KEY_UP) {
            renderInfo.xRotation = MathUtil.subtract90Degrees360(renderInfo.xRotation);
        } else if (keyCode == GLFW.GLFW_KEY_ENTER) {
            renderInfo.yRotation = 90;
            renderInfo.xRotation = 0;
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        isLastMouseClickEmpty = false;
        lastMouseClickLocation = new Vector3d(mouseX, mouseY, 0);
        totalDragX = 0;
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        isLastMouseClickEmpty = true;
        if (isMouseOverTimeline(mouseX, mouseY, 1) && button == 0) {
            // Left click in the strip above the tracks moves the play cursor and seeks the player.
            setTimeLineCursorTickAndUpdate(MathUtil.clamp(getAnimTickAt(mouseX), timeLineTick0, timeLineTick1));
        }
        // Picks a gizmo axis for dragging; a click away from any axis clears it.
        if (button == 0) clickedAxis = getAxisAt(mouseX, mouseY, true);
        // Right click on the track area opens a menu whose only option adds a new track.
        if (canEdit && isMouseOverTimeline(mouseX, mouseY, 0) && button == 1) {
            MultiOptionScreen optionScreen = new MultiOptionScreen(this, "");
            optionScreen.addOption(TextBuilder.of(TextColor.GREEN).text("Add track").toMCString(), true, () -> {
                addAnimStack();
                ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
            });
            ClientHelper.setScreen(optionScreen);
            return true;
        }
        return false;
    }

    /**
     * Section 0 is the track list area. Section 1 starts 18 pixels above it and subtracts the list
     * height from the bottom edge. Section 2 covers both.
     */
    private boolean isMouseOverTimeline(double mouseX, double mouseY, int timeLineSection) {
        //0 = track area, 1 = strip above it, 2 = both
        int startY = timeline.getY0() - (timeLineSection > 0 ? 18 : 0);
        int endY = timeline.getY1() - (timeLineSection == 1 ? timeline.getHeight() : 0);
        return MathUtil.isPointInRectangle(mouseX, mouseY, timeline.getX0(), startY, timeline.getWidth(), endY - startY);
    }

    private boolean isMouseOverModelViewer(double mouseX, double mouseY) {
        if (renderInfo == null) return false;
        return MathUtil.isPointInRectangle(mouseX, mouseY, renderInfo.x, renderInfo.y, renderInfo.width, renderInfo.height);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        clickedAxis = null;
        if (instructionToMove != null) {
            AnimStack newStack = animation.getAnimStacks().get(instructionToMovePos[0]);
            if (checkSpaceAtTick(instructionToMovePos[1], instructionToMove, newStack)) {
                insertAnimInstruction(instructionToMovePos[1], instructionToMove, newStack);
            }
            instructionToMove = null;
            instructionToMovePos = null;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        totalDragX += dragX;
        if (canEdit && clickedAxis != null && selectedInstruction instanceof AnimMoveInstruction && renderInfo != null) {
            changesMade = true;
            double[] line = clickedAxis.getSecond();
            // The drag's sign comes from which side of a line through the previous mouse point,
            // perpendicular to the axis on screen, the new point lies. The amount is drag pixels
            // divided by pixels per unit, so with 40 px per unit a 10 px drag moves 0.25 units.
            Vector3d lineVec = new Vector3d(line[2], line[3], 0).subtract(line[0], line[1], 0);
            Vector3d dragVec = new Vector3d(dragX, dragY, 0);
            boolean isDecreasing = MathUtil.isPointRightOfLine(mouseX - dragX, mouseY - dragY,
            mouseX - dragX - lineVec.y, mouseY - dragY + lineVec.x, mouseX, mouseY);
            // Axis directions are taken without the camera rotation, in animation space, and y and
            // z are flipped in 3D to match the sign convention of xyzLinesFromState.
            Vector3d[][] allAxis = xyzLinesFromState((AnimMoveInstruction) selectedInstruction,
            clickedAxis.getFirst() == ((AnimMoveInstruction) selectedInstruction).getStartState(), false);
            Vector3d axisVec = allAxis[clickedAxis.getThird()][1].subtract(allAxis[clickedAxis.getThird()][0]).normalize()
            .multiply(1, is2d ? 1 : -1, is2d ? 1 : -1);
            double amount = (isDecreasing ? -1f * dragVec.length() : dragVec.length()) / xyScaleProvider.apply(renderInfo)[2];
            clickedAxis.getFirst().updateOffset(clickedAxis.getFirst().offsetToVector().add(axisVec.multiply(amount)));
            updateWidgetStatus();
            return true;
        }

        // Only a press that no widget consumed and that began inside the viewer moves the camera.
        // Left drag rotates (3D only) and right drag pans by raw pixels.
        if (isLastMouseClickEmpty && renderInfo != null && lastMouseClickLocation != null &&
        isMouseOverModelViewer(lastMouseClickLocation.x, lastMouseClickLocation.y)) {
            if (button == 0 && !is2d) {
                renderInfo.yRotation -= dragX;
                renderInfo.xRotation += dragY;
            } else if (button == 1) {
                renderInfo.xOffset += dragX;
                renderInfo.yOffset += dragY;
            }
            return true;
        }

        int animTickAtMouse = MathUtil.clamp(getAnimTickAt(mouseX), timeLineTick0, timeLineTick1);
        if (isMouseOverTimeline(mouseX, mouseY, 1) && button == 0) {
            setTimeLineCursorTickAndUpdate(animTickAtMouse);
            return true;
        }

        // The target stack only changes while the mouse is over a track. The target tick is the
        // tick under the original start x plus all drag pixels, which keeps the grab offset; for
        // example, at 4 px per tick, start 10 and a 40 px drag give tick 20.
        if (canEdit && instructionToMovePos != null) {
            AnimStack stackAtMouse = getAnimStackAt(mouseX, mouseY);
            if (stackAtMouse != null) instructionToMovePos[0] = animation.getAnimStacks().indexOf(stackAtMouse);
            instructionToMovePos[1] = MathUtil.clamp(getAnimTickAt(getAnimTickX(instructionToMove.getStartTick()) + totalDragX),
            0, 100000);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (isMouseOverTimeline(mouseX, mouseY, 0)) {
            if (isShiftKeyPressed()) {
                // The cast truncates delta before multiplying. One notch up moves the end tick
                // back 4, for example 0..100 becomes 0..96, and the window never gets narrower
                // than 4 ticks.
                int direction = (int) delta * 4;
                timeLineTick1 = MathUtil.clamp(timeLineTick1 - direction, timeLineTick0 + 4, 1_000_000);
                return true;
            } else if (isControlKeyPressed()) {
                // Pans by one tick per notch with width preserved; the start tick never goes below
                // 0.
                int direction = (int) -delta;
                moveTimeLineTo(timeLineTick0 + direction);
                return true;
            }
        }

        if (super.mouseScrolled(mouseX, mouseY, delta)) return true;
        if (isMouseOverModelViewer(mouseX, mouseY)) {
            if (renderInfo != null) renderInfo.scale = (float) MathUtil.clamp(renderInfo.scale + (delta / 10d), 0.25, 3);
            return true;
        }
        return false;
    }

    /**
     * Returns the first axis segment within 2 pixels of the point. Start-state axes are checked
     * before end-state axes, in x, y, z order, and hidden sets can be skipped.
     */
    private Tuple3d<Transform, double[], Integer> getAxisAt(double x, double y, boolean onlyVisibleAxis) {
        if (!isMouseOverModelViewer(x, y) || !(selectedInstruction instanceof AnimMoveInstruction)) return null;
        AnimMoveInstruction moveInstruction = (AnimMoveInstruction) selectedInstruction;
        double[][][] allLines = new double[][][]{
        xyzLinesFromStateOnScreen(moveInstruction, true),
        xyzLinesFromStateOnScreen(moveInstruction, false),
        };
        for (int h = 0; h < allLines.length; h++) {
            if (onlyVisibleAxis && ((h == 0 && !showStartTransform) || (h == 1 && !showEndTransform))) continue;
            double[][] lines = allLines[h];
            for (int i = 0; i < lines.length; i++) {
                double[] line = lines[i];
                double dist = Line2D.ptSegDist(line[0], line[1], line[2], line[3], x, y);
                if (dist <= 2) {
                    return new Tuple3d<>(
                    h == 0 ? moveInstruction.getStartState() : moveInstruction.getEndState(),
                    line, i);
                }
            }
        }
        return null;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The hovered axis is computed before anything is drawn so the gizmo highlight matches
        // this frame's mouse position.
        hoveredAxis = getAxisAt(mouseX, mouseY, true);
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        renderBackground();

        //render pane backgrounds
        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
        // Dark translucent backgrounds for the top pane and the bottom pane; both stop 18 pixels
        // above the timeline at their shared edge.
        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(0, 0, 0, 0.8f)),
        new Vertex(0, 0, 0),
        new Vertex(0, timeLineY0 - 18, 0),
        new Vertex(editPaneWidthTop, timeLineY0 - 18, 0),
        new Vertex(editPaneWidthTop, 0, 0));

        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(0, 0, 0, 0.8f)),
        new Vertex(0, timeLineY0 - 18, 0),
        new Vertex(0, getHeight(), 0),
        new Vertex(editPaneWidthBottom, getHeight(), 0),
        new Vertex(editPaneWidthBottom, timeLineY0 - 18, 0));
        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);

        timeline.render(mouseX, mouseY, partialTicks);
        maxRepeatsTextField.render(this, mouseX, mouseY, partialTicks);
        titleTextField.render(this, mouseX, mouseY, partialTicks);

        if (selectedInstruction != null) {
            tagTextField.render(this, mouseX, mouseY, partialTicks);
            durationTextField.render(this, mouseX, mouseY, partialTicks);
        }

        if (selectedInstruction instanceof AnimMoveInstruction) {
            startTransformPosTextField.render(this, mouseX, mouseY, partialTicks);
            startTransformRotTextField.render(this, mouseX, mouseY, partialTicks);
            endTransformPosTextField.render(this, mouseX, mouseY, partialTicks);
            endTransformRotTextField.render(this, mouseX, mouseY, partialTicks);
            rotPointTextField.render(this, mouseX, mouseY, partialTicks);
        } else if (selectedInstruction instanceof AnimSoundInstruction) {
            soundNameTextField.render(this, mouseX, mouseY, partialTicks);
        }

        // Drawing the object also refreshes animationPlayer, which the info text and gizmos below
        // depend on.
        renderAnimObject();

        int startTextY = timeline.getY0() - FontSystem.textHeight();
        int infoTextYInterval = FontSystem.textHeight() + 1;
        // Track numbers are shown 1-based, and "/" is shown when no track is selected.
        FontSystem.drawString(this, TextBuilder.of("Sel track: " + (selectedAnimStack != null ? animation.getAnimStacks().indexOf(selectedAnimStack) + 1 : "/")), TextProperties.of(), 3, startTextY);
        FontSystem.drawString(this, TextBuilder.of("Cur tick: " + (int) timeLineCursorTick), TextProperties.of(), 3, startTextY + infoTextYInterval);
        if (animationPlayer != null) {
            AnimationPlayer.PlayingState playingState = animationPlayer.getPlayingState(animation.getGlobalDataID());
            if (playingState != null) {
                FontSystem.drawString(this, TextBuilder.of("Reps: " + playingState.getTimesRepeated() + "/" + animation.getMaxRepeatTimes()),
                TextProperties.of(), 3, startTextY + infoTextYInterval * 2);
            }
        }

        renderSelectedInstruction();
        if (showPartList) animObjectPartList.render(mouseX, mouseY, partialTicks);
        // Called last so the base screen's buttons draw on top of everything else.
        super.render(mouseX, mouseY, partialTicks);
    }

    /**
     * Each axis is drawn as a quad one pixel wide, offset half a pixel each side along the
     * perpendicular. A hovered axis is drawn orange.
     */
    private void renderSelectedInstruction() {
        if (renderInfo == null || renderer == null) return;
        if (selectedInstruction instanceof AnimMoveInstruction) {
            AnimMoveInstruction moveInstruction = (AnimMoveInstruction) selectedInstruction;
            Color4f[][] axisColors = new Color4f[][]{
            new Color4f[]{
            TSColors.CHRISTMAS_RED,
            TSColors.EMERALD_GREEN,
            TSColors.OCEAN_BLUE,
            },
            new Color4f[]{
            TSColors.CHRISTMAS_RED,
            TSColors.DARK_GREEN,
            TSColors.OCEAN_BLUE,
            }
            };
            double[][][] allAxis = new double[][][]{
            xyzLinesFromStateOnScreen(moveInstruction, true),
            xyzLinesFromStateOnScreen(moveInstruction, false),
            };

            RenderSystem.QUADS.begin(this, RenderMode.COLOR);
            for (int h = 0; h < allAxis.length; h++) {
                if ((h == 0 && !showStartTransform) || (h == 1 && !showEndTransform)) continue;
                double[][] axisArray = allAxis[h];
                for (int i = 0; i < axisArray.length; i++) {
                    double[] axis = axisArray[i];
                    // An axis with an endpoint outside the viewer ends drawing of the remaining
                    // axes in that set.
                    if (!isMouseOverModelViewer(axis[0], axis[1]) || !isMouseOverModelViewer(axis[2], axis[3])) break;
                    Vector3d lineVec = new Vector3d(axis[2] - axis[0], axis[3] - axis[1], 0);
                    Vector3d perpLineVec = new Vector3d(-lineVec.y, lineVec.x, 0).normalize().multiply(0.5);
                    boolean isHovered = hoveredAxis != null && hoveredAxis.getThird() == i &&
                    hoveredAxis.getFirst() == (h == 0 ? moveInstruction.getStartState() : moveInstruction.getEndState());
                    Color4f color = isHovered ? TSColors.ORANGE : axisColors[h][i];
                    RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(color),
                    new Vertex(axis[0] + perpLineVec.x, axis[1] + perpLineVec.y, 0),
                    new Vertex(axis[2] + perpLineVec.x, axis[3] + perpLineVec.y, 0),
                    new Vertex(axis[2] - perpLineVec.x, axis[3] - perpLineVec.y, 0),
                    new Vertex(axis[0] - perpLineVec.x, axis[1] - perpLineVec.y, 0));
                }
            }
            RenderSystem.QUADS.end(this, RenderMode.COLOR);
        }
    }

    /**
     * Flattens the gizmo lines into screen segments {x0, y0, x1, y1} in x, y, z order, dropping
     * depth.
     */
    private double[][] xyzLinesFromStateOnScreen(AnimMoveInstruction moveInstruction, boolean start) {
        Vector3d[][] vecs = xyzLinesFromState(moveInstruction, start, true);
        Vector3d[] lx = vecs[0];
        Vector3d[] ly = vecs[1];
        Vector3d[] lz = vecs[2];
        return new double[][]{
        new double[]{
        lx[0].x,
        lx[0].y,
        lx[1].x,
        lx[1].y,
        },
        new double[]{
        ly[0].x,
        ly[0].y,
        ly[1].x,
        ly[1].y,
        },
        new double[]{
        lz[0].x,
        lz[0].y,
        lz[1].x,
        lz[1].y,
        },
        };
    }

    //x, y, z lines from a single state moving entire system
    private Vector3d[][] xyzLinesFromState(AnimMoveInstruction moveInstruction, boolean start, boolean transformToVehicleRotation) {
        // Evaluates the instruction at its start or end tick into a fresh state, so the gizmo
        // shows the pose at that end. In 3D the y and z signs of rotation and offset are flipped;
        // in 2D the multiply by one leaves them unchanged. animationPlayer must already exist.
        AnimState state = new AnimState();
        if (start) {
            animationPlayer.applyAnimInstruction(state, moveInstruction, moveInstruction.getStartTick());
        } else {
            animationPlayer.applyAnimInstruction(state, moveInstruction, moveInstruction.getEndTick());
        }
        if (!is2d) {
            state.getLastOffset().multiplyRotation(1, -1, -1);
            state.getCurOffset().multiplyRotation(1, -1, -1);
            state.getLastOffset().multiplyOffset(1, -1, -1);
            state.getCurOffset().multiplyOffset(1, -1, -1);
        } else {
            state.getLastOffset().multiplyOffset(1, 1, 1);
            state.getCurOffset().multiplyOffset(1, 1, 1);
        }
        return xyzLinesFromAnimState(state, transformToVehicleRotation);
    }

    /**
     * The gizmo origin is the state's offset rotated by the camera only, scaled to pixels and
     * added to the viewer origin; depth is kept unscaled. Each axis tip is one unit long and
     * rotated by the camera when requested and by the state. For example, with 40 px per unit, no
     * rotation and offset (1, 0, 0), the origin is x0 + 40 and the x tip is x0 + 80.
     */
    private Vector3d[][] xyzLinesFromAnimState(AnimState state, boolean transformToVehicleRotation) {
        double[] xyScale = xyScaleProvider.apply(renderInfo);
        double x0 = xyScale[0];
        double y0 = xyScale[1];
        double scale = xyScale[2];

        // Push and pop keep the render matrix stack balanced, so these measurement transforms do
        // not affect later drawing.
        RenderSystem.push(this);
        RenderSystem.rotateDegreesY(this, renderInfo.yRotation - 180);
        RenderSystem.rotateDegreesX(this, renderInfo.xRotation);
        Vector3d offsetVec = RenderSystem.applyMatrix(this, state.getCurOffset().offsetToVector());
        RenderSystem.pop(this);

        double sx = x0 + (offsetVec.x * scale);
        double sy = y0 + (offsetVec.y * scale);
        double sz = offsetVec.z;

        RenderSystem.push(this);
        Vector3d xAxisTip = new Vector3d((float) scale, 0, 0);
        Vector3d yAxisTip = new Vector3d(0, (float) scale * (is2d ? 1 : -1), 0);
        Vector3d zAxisTip = new Vector3d(0, 0, (float) scale * (is2d ? 1 : -1));
        if (transformToVehicleRotation) {
            RenderSystem.rotateDegreesY(this, renderInfo.yRotation - 180);
            RenderSystem.rotateDegreesX(this, renderInfo.xRotation);
        }
        RenderUtil.applyAnimState(this, state, 1);

        xAxisTip = RenderSystem.applyMatrix(this, xAxisTip);
        yAxisTip = RenderSystem.applyMatrix(this, yAxisTip);
        zAxisTip = RenderSystem.applyMatrix(this, zAxisTip);
        RenderSystem.pop(this);

        return new Vector3d[][]{
        new Vector3d[]{
        new Vector3d(sx, sy, sz),
        new Vector3d(sx + xAxisTip.x, sy + xAxisTip.y, sz + xAxisTip.z),
        },
        new Vector3d[]{
        new Vector3d(sx, sy, sz),
        new Vector3d(sx + yAxisTip.x, sy + yAxisTip.y, sz + yAxisTip.z)
        },
        new Vector3d[]{
        new Vector3d(sx, sy, sz),
        new Vector3d(sx + zAxisTip.x, sy + zAxisTip.y, sz + zAxisTip.z)
        }
        };
    }

    private void renderAnimObject() {
        // When paused, a partial tick of 1 is passed so the frozen pose shows the full current
        // tick. An empty player is given this animation.
        if (renderer == null || renderInfo == null) return;
        animationPlayer = renderer.apply(renderInfo, isAnimationPlaying ? ClientHelper.getPartialTicks() : 1f);
        if (animationPlayer.getAnimations().isEmpty()) animationPlayer.addAnimation(animation);
    }

    private void togglePlayAnimation() {
        // Starting playback after the animation has finished rewinds both the cursor and the
        // timeline window to tick 0.
        isAnimationPlaying = !isAnimationPlaying;
        if (isAnimationPlaying && animationPlayer != null) {
            AnimationPlayer.PlayingState playingState = animationPlayer.getPlayingState(animation.getGlobalDataID());
            if (animation.isDonePlaying(playingState.getCurrentTick(), playingState.getTimesRepeated())) {
                setTimeLineCursorTickAndUpdate(0);
                moveTimeLineTo(0);
            }
        }
        updateWidgetStatus();
    }

    /**
     * The drag target starts at the instruction's current stack and start tick, so a click without
     * motion commits in place.
     */
    public void startMovingInstruction(AnimInstruction instruction, int animStackIndex) {
        instructionToMovePos = new int[]{animStackIndex, instruction.getStartTick()};
        instructionToMove = instruction;
    }

    public AnimInstruction getInstructionToMove() {
        return instructionToMove;
    }

    public int[] getInstructionToMovePos() {
        return instructionToMovePos;
    }

    @Override
    public void onClose() {
        if (changesMade && canEdit) {
            TSNetwork.sendToServer(new PacketGlobalData.Send(animation, -1));
        }
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close the screen; leaving goes through the Save & Exit button.
        return false;
    }

    public Animation getAnimation() {
        return animation;
    }

    public AnimationPlayer getAnimationPlayer() {
        return animationPlayer;
    }

    public int getTimeLineTick0() {
        return timeLineTick0;
    }

    public int getTimeLineTick1() {
        return timeLineTick1;
    }

    public float getTimeLineCursorTick() {
        return timeLineCursorTick;
    }

    /**
     * The tick is truncated to an int when it is passed to the player.
     */
    public void setTimeLineCursorTickAndUpdate(float tick) {
        this.timeLineCursorTick = tick;
        if (animationPlayer != null) animationPlayer.setTick(animation.getGlobalDataID(), (int) tick, 0);
    }

    /**
     * Keeps the window width and clamps the start to 0..1,000,000. For example, window 20..120
     * moved to 150 becomes 150..250.
     */
    private void moveTimeLineTo(int tick) {
        int dist = timeLineTick1 - timeLineTick0;
        timeLineTick0 = MathUtil.clamp(tick, 0, 1_000_000);
        timeLineTick1 = timeLineTick0 + dist;
    }

    public AnimInstruction getSelectedInstruction() {
        return selectedInstruction;
    }

    public AnimStack getSelectedAnimStack() {
        return selectedAnimStack;
    }

    /**
     * Both the instruction and its stack are stored, and the pane is refreshed to show the
     * matching widgets.
     */
    public void setSelectedInstruction(AnimInstruction selectedInstruction, AnimStack animStack) {
        this.selectedInstruction = selectedInstruction;
        this.selectedAnimStack = animStack;
        updateWidgetStatus();
    }

    /**
     * Without these callbacks nothing is drawn in the viewer and no gizmos appear. Returns this so
     * calls can be chained.
     */
    public EditAnimationScreen setRenderer(BiFunction<AnimObjRenderInfo, Float, AnimationPlayer> renderer,
                                           Function<AnimObjRenderInfo, double[]> xyScaleProvider) {
        this.renderer = renderer;
        this.xyScaleProvider = xyScaleProvider;
        return this;
    }

    /**
     * Stores a copy of the collection. It must be called before initialize, because the part list
     * widget keeps the list reference it was given there.
     */
    public EditAnimationScreen setAnimObjParts(Collection<AnimObjPart> animObjParts) {
        this.animObjParts = new ArrayList<>(animObjParts);
        return this;
    }

    /**
     * Call before the screen initializes so the viewer starts at yRotation 180. In 2D, rotation by
     * keys and left-drag is disabled and the y and z sign flips are skipped.
     */
    public EditAnimationScreen set2d() {
        is2d = true;
        return this;
    }

    public boolean isCanEdit() {
        return canEdit;
    }
}
