/*
 * Edits a traffic light controller on a map. The left half draws each controllable at its block
 * position, and the right half, from controlPaneX onward, holds the phase list, the selected
 * phase's controllable list and the cycle and program buttons. Selection lives in two indexes, and
 * changes go through selectPhase and selectControllable, which refresh the lists and call
 * updateWidgetStatus. Cycle changes are locked until beginEditing's confirmation sets
 * canEditCurrentCycle. The screen also has a controllable-picking mode and a phase-picking mode
 * for a parent screen. Closing without a parent sends the controller, and the cycle if it is
 * editable, to the server.
 */
package com.synotor.trafficsim.client.screen.trafficlights;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector2f;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditDocumentationScreen;
import com.synotor.trafficsim.client.screen.EditProgramScreen;
import com.synotor.trafficsim.client.screen.MapScreen;
import com.synotor.trafficsim.client.screen.lists.PhaseList;
import com.synotor.trafficsim.client.screen.lists.TLCControllableList;
import com.synotor.trafficsim.client.screen.lists.TLCControllablePickerList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateTrafficLightController;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.CrossingGateState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.SpeakerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class EditTrafficLightControllerScreen extends MapScreen {

	/**
	 * Icon atlas for controllables that are neither traffic lights nor controllers;
	 * getUVFromControllable picks the cell.
	 */
	public static final WrapperResourceLocation ICONS_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/gui/traffic_light_controller_icons.png");

	private final TrafficLightController controller;

	/**
	 * Indexes into this list are what selectedControllableIndex stores. Several entries may share
	 * one controllable id, which is why getControllablesById returns a list.
	 */
	private final List<TLCControllable> controllablesInstances;

	private PhaseList phaseList;
	private TLCControllableList controllableList;
	private WrapperButton addPhaseButton;
	private WrapperButton autoGeneratePhasesButton;
	private WrapperTextField phaseIdTextField;

	private WrapperButton addControllableStateButton;

	private WrapperButton toggleProgramButton;
	private ScaledTextButton editProgramButton;
	private WrapperButton autoGenerateProgramButton;

	/**
	 * Stays 0 until the first initialize, so it doubles as the flag that sets the initial zoom and
	 * centre only once.
	 */
	private int controlPaneX;

	private TLCControllablePickerList controllablePickerList;
	private WrapperButton confirmSelectionButton;
	private boolean isSelectingControllables = false;
	/**
	 * States the selected phase had when picking began, keyed by controllable id. Toggling a
	 * controllable off and on again brings back its earlier state instead of a fresh default.
	 */
	private Map<String, TLCControllableState> stateBackUps = new HashMap<>();

	/**
	 * -1 means nothing is selected. The same holds for the controllable index.
	 */
	private int selectedPhaseIndex = -1;
	private int selectedControllableIndex = -1;

	/**
	 * Stores screen x in the vector's x and screen y in its z component. mouseDragged reads it to
	 * tell whether the drag began on the map.
	 */
	private Vector2f lastMouseClickLocation = new Vector2f(0, 0);

	private final TLCGenHelper tlcGenHelper = new TLCGenHelper();

	//Set when the screen is used to pick a phase
	@Nullable
	private WrapperScreen parent;
	/**
	 * When non-null, the confirm button hands the chosen phase id to this consumer and closes the
	 * screen.
	 */
	@Nullable
	private Consumer<String> phaseSelector = null;

	//Cycle selection
	private WrapperButton selectCycleButton;
	private WrapperButton startEditingCycleButton;
	private ScaledTextButton editCycleDocumentationButton;
	private TrafficLightCycle currentCycle;
	/**
	 * Set only through beginEditing's confirmation dialogs. Choosing a cycle with a different
	 * global id clears it again.
	 */
	private boolean canEditCurrentCycle = false;

	/**
	 * The map starts centred on the player's block position. currentCycle may be null when no
	 * cycle is chosen yet.
	 */
	public EditTrafficLightControllerScreen(TrafficLightController controller, List<TLCControllable> controllablesInstances, @Nullable TrafficLightCycle currentCycle) {
		super("Edit Traffic Light Controller Screen", ClientHelper.getPlayer().blockPosition());
		this.controller = controller;
		this.controllablesInstances = controllablesInstances;
		this.currentCycle = currentCycle;
	}

	@Override
	public void initialize() {
		// Runs only on the first initialize, so later re-initializations keep the user's zoom and
		// pan. The first controllable, if any, becomes the centre before the shift.
		if(controlPaneX == 0) {
			zoom = 4;
			if(!controllablesInstances.isEmpty()) {
				centerX = controllablesInstances.get(0).getBlockPosition().getX();
				centerZ = controllablesInstances.get(0).getBlockPosition().getZ();
			}
			centerX += 32;
		}

		controlPaneX = getWidth() / 2;

		//Cycle selection
		selectCycleButton = addButton(0, 0, 80, 20, "", new WrapperButton(), () -> {
			selectedPhaseIndex = -1;
			selectedControllableIndex = -1;
			ClientData.SCREEN_MANAGER.openTrafficLightCycleEditorScreen(this, cycle -> {
				if(cycle == null) {
					currentCycle = null;
					controller.setCycleId("");
					canEditCurrentCycle = false;
				} else {
					// Picking the same cycle again keeps the edit unlock. A different cycle, or a
					// first pick, needs beginEditing again.
					if(currentCycle == null || !currentCycle.getGlobalDataID().equals(cycle.getGlobalDataID())) {
						canEditCurrentCycle = false;
					}
					controller.setCycleId(cycle.getGlobalDataID());
					currentCycle = cycle;
				}
				updateWidgetStatus();
			}, currentCycle != null ? currentCycle.getGlobalDataID() : "");
		});
		// Opens the documentation editor only once editing has been unlocked.
		editCycleDocumentationButton = addButton(0, 0, 100, 20, "", new ScaledTextButton("Cycle documentation"), () -> {
			if(canEditCurrentCycle && currentCycle != null) {
				ClientHelper.setScreen(new EditDocumentationScreen(this, currentCycle.getDocumentation()));
			}
		});

		// The editability check is repeated at click time, so a pack cycle can never reach
		// beginEditing, which needs a non-null cycle.
		startEditingCycleButton = addButton((controlPaneX - 140) / 2, getHeight() - 50, 140, 20, "", new WrapperButton(), () -> {
			if(!isCurrentCycleEditable())
				return;
			beginEditing();
		});

		// The picker starts at controlPaneX. updateWidgetStatus later moves the list x0 values
		// between controlPaneX and getWidth() to slide lists in and out of view.
		controllablePickerList = addList(0, (int) (getHeight() * 0.8), controlPaneX, getWidth(), 40, new TLCControllablePickerList(this));

		phaseList = addList(0, getHeight() - 85, controlPaneX, (int) (getWidth() * 0.75), 30, new PhaseList(this));
		// Shares the phase list's vertical bounds and starts 3 pixels to its right.
		controllableList = addList(phaseList.getY0(), phaseList.getY1(), phaseList.getX1() + 3, getWidth(), 60, new TLCControllableList(this));

		phaseIdTextField = addTextField(controlPaneX + 1, phaseList.getY1() + 1, phaseList.getWidth() - 2, 13, "", new WrapperTextField().setPlaceHolder("Phase id"));
		phaseIdTextField.setMaxTextLength(100);
		// Empty text is ignored, so clearing the field never leaves a phase with an empty id.
		phaseIdTextField.setResponder(text -> {
			TrafficLightPhase phase = getSelectedPhase();
			if(text.isEmpty() || phase == null) {
				return;
			}
			phase.setId(text);
		});
		addPhaseButton = addButton(phaseIdTextField.getX(), phaseIdTextField.getY2() + 2, phaseIdTextField.getWidth(), 13, "Add phase", new WrapperButton(), () -> addPhase());
		// Clears both selections before the phase generator picker opens.
		autoGeneratePhasesButton = addButton(controlPaneX + 1, addPhaseButton.getY(), 90, 13, "Generate Phases", new WrapperButton(), () -> {
			if(currentCycle == null)
				return;
			selectPhase(-1);
			selectControllable(-1);
			tlcGenHelper.openPhaseGenPicker(this);
		});

		// Enters controllable picking for the selected phase. The backups are cleared first so
		// states from an earlier phase are never reused, then refilled from this phase.
		addControllableStateButton = addButton(controllableList.getX0(), addPhaseButton.getY(), controllableList.getWidth(), 13, "Add controllable", new WrapperButton(), () -> {
			TrafficLightPhase phase = getSelectedPhase();
			if(phase == null)
				return;
			isSelectingControllables = true;
			stateBackUps.clear();
			for(String conId : phase.getControllableIds()) {
				stateBackUps.put(conId, phase.getState(conId));
			}
			controllableList.refreshList();
			updateWidgetStatus();
		});

		confirmSelectionButton = addButton(
				controllablePickerList.getX0() + (controllablePickerList.getWidth() / 2) - 50,
				controllablePickerList.getY1() + 3,
				100, 20, "Confirm", new WrapperButton(), () -> {
					if(isSelectingControllables) {
						isSelectingControllables = false;
						controllableList.refreshList();
						updateWidgetStatus();
					} else if(phaseSelector != null){
						TrafficLightPhase phase = getSelectedPhase();
						phaseSelector.accept(phase != null ? phase.getId() : null);
						onClose();
					}
		});

		// Switches between the controller's own custom program and a program picked by id.
		toggleProgramButton = addButton(controlPaneX + 1, addPhaseButton.getY2() + 7, 20, 20, "\u21c4", new WrapperButton(), () -> {
			controller.setUseCustomProgram(!controller.isUseCustomProgram());
			updateWidgetStatus();
		});
		editProgramButton = addButton(toggleProgramButton.getX2() + 3, toggleProgramButton.getY(), (int) ((getWidth() - controlPaneX) * 0.6), 20, "", new ScaledTextButton(""), () -> editProgram());
		autoGenerateProgramButton = addButton(editProgramButton.getX2() + 3, editProgramButton.getY(), getWidth() - editProgramButton.getX2() - 3, 20, "", new ScaledTextButton("Generate Program"), () -> {
		});

		updateWidgetStatus();

	}

	@Override
	public void tick() {
		tickGenerateMapImage();
	}


	/**
	 * Recomputes every widget's visibility, active flag, bounds and label from the selection,
	 * modes, cycle and edit unlock. It must run after any of these change, or the widgets show
	 * stale state.
	 */
	public void updateWidgetStatus() {
		TrafficLightPhase phase = getSelectedPhase();
		boolean isSelecting = isSelecting();

		confirmSelectionButton.setVisible(isSelecting);
		selectCycleButton.setVisible(!isSelecting);
		selectCycleButton.setMessage((currentCycle != null ? TextBuilder.of(TextColor.WHITE).text("Change cycle") : TextBuilder.of(TextColor.GREEN).text("Select cycle")).toMCString());

		// Shown only when a cycle is chosen but not yet unlocked. It is green and clickable when
		// the cycle does not come from a pack, and red and inactive otherwise.
		startEditingCycleButton.setVisible(!isSelecting && !canEditCurrentCycle && currentCycle != null);
		startEditingCycleButton.setActive(isCurrentCycleEditable());
		startEditingCycleButton.setMessage(TextBuilder.of(isCurrentCycleEditable() ? TextColor.GREEN : TextColor.RED).text("Begin editing cycle").toMCString());

		editCycleDocumentationButton.setVisible(!isSelecting);
		if(currentCycle != null) {
			// With a cycle, the cycle button sits under the program toggle and the documentation
			// button stretches to the edit-program button's right edge. Without one, the cycle
			// button is centred 30 pixels below the top of the phase list.
			selectCycleButton.setBounds(toggleProgramButton.getX(), toggleProgramButton.getY2() + 5, 80, 20);
			editCycleDocumentationButton.setBounds(selectCycleButton.getX2() + 3, selectCycleButton.getY(), editProgramButton.getX2() - selectCycleButton.getX2() - 3, 20);
		} else {
			selectCycleButton.setBounds(phaseList.getX0() + (phaseList.getWidth() - 80)/2, phaseList.getY0() + 30, 80, 20);
			editCycleDocumentationButton.setVisible(false);
		}
		editCycleDocumentationButton.setActive(canEditCurrentCycle);
		// Active only when editing is unlocked and the cycle has exactly one phase.
		autoGeneratePhasesButton.setActive(canEditCurrentCycle && currentCycle != null && currentCycle.getPhases().size() == 1);
		autoGeneratePhasesButton.setVisible(false);

		addPhaseButton.setVisible(!isSelecting);
		addControllableStateButton.setVisible(!isSelecting && selectedPhaseIndex != -1);
		addControllableStateButton.setActive(canEditCurrentCycle);

		autoGenerateProgramButton.setVisible(false);

		phaseIdTextField.setVisible(!isSelecting);
		phaseIdTextField.setEditable(phase != null && canEditCurrentCycle);

		// In picking mode the picker takes the right pane, and the phase and controllable lists
		// move to x0 = getWidth(), the screen's right edge. Otherwise the roles swap.
		controllablePickerList.setX0(isSelectingControllables ? controlPaneX : getWidth());
		phaseList.setX0(isSelectingControllables ? getWidth() : controlPaneX);
		controllableList.setX0(isSelectingControllables ? getWidth() : phaseList.getX1() + 3);
		// Keeps the field in step with the selected phase, or clears it when none is selected.
		phaseIdTextField.setValue(phase != null ? phase.getId() : "");
		editProgramButton.setVisible(!isSelecting && currentCycle != null);
		// Shows "Edit Program" for a custom program. Otherwise it shows the picked program id, or
		// "Select Program" when that id is empty.
		editProgramButton.setScaledText(
				controller.isUseCustomProgram() ?
						"Edit Program"
						:
						!controller.getProgramId().isEmpty() ?
								"Selected program: " + controller.getProgramId()
								:
								"Select Program"
				);
		toggleProgramButton.setVisible(!isSelecting && currentCycle != null);
		addPhaseButton.setActive(canEditCurrentCycle);
	}

	/**
	 * For a custom program, it first seeds an empty or missing program from the cycle. It also
	 * clears the selection before leaving the screen.
	 */
	private void editProgram() {
		if(controller.isUseCustomProgram()) {
			if(controller.getCustomProgram() == null || controller.getCustomProgram().isEmpty()) {
				// A non-empty default program and its args take priority. Otherwise each phase
				// becomes a 60-valued entry in cycle order; for example, phases A, B and C give
				// [(A,60),(B,60),(C,60)], and a missing cycle gives an empty list.
				if(currentCycle != null && !currentCycle.getDefaultProgram().isEmpty()) {
					controller.setCustomProgram(tlcGenHelper.generateProgramFromDefaultProgram(currentCycle.getDefaultProgram(), currentCycle.getDefaultProgramArgs()));
				} else {
					List<Tuple2d<TrafficLightPhase, Integer>> phaseList = new ArrayList<>();
					if(currentCycle != null) {
						for(TrafficLightPhase phase : currentCycle.getPhases()) {
							phaseList.add(new Tuple2d<>(phase, 60));
						}
					}
					controller.setCustomProgram(tlcGenHelper.generateProgramFromLegacyCycle(phaseList));
				}
			}
			selectPhase(-1);
			selectControllable(-1);
			// When this screen was opened from a program editor, closing returns there instead of
			// stacking a second editor. A new editor is told not to send the program to the server
			// itself.
			if(this.parent instanceof EditProgramScreen)
				onClose();
			else
				ClientHelper.setScreen(new EditProgramScreen(this, controller.getCustomProgram())
						.setSendProgramToServer(false));
		} else {
			// The picker lists only programs whose scope includes the traffic light controller
			// scope and marks the one whose id matches the controller's current program id.
			ClientData.SCREEN_MANAGER.openProgramPickerScreen(this, program -> {
				controller.setProgramId(program.id);
			}, (program, title) -> ProgramScope.TRAFFIC_LIGHT_CONTROLLER.includes(program.scope),
			program -> program.id.equals(controller.getProgramId()));
		}
	}

	/**
	 * Needs a non-null currentCycle. Each controllable id used by any phase is checked against the
	 * instances shown here, and the result decides which dialog opens.
	 */
	private void beginEditing() {
		Set<String> notFoundControllables = new HashSet<>();
		Set<String> missmatchControllables = new HashSet<>();

		for(TrafficLightPhase phase : currentCycle.getPhases()) {
			for(String id : phase.getControllableIds()) {
				List<TLCControllable> controllables = getControllablesById(id);
				if(controllables.isEmpty()) {
					notFoundControllables.add(id);
					continue;
				}

				TLCControllableState cycleState = phase.getState(id);
				for(TLCControllable c : controllables) {
					// A controllable counts as mismatched when any instance's default state id
					// differs from the state id stored in the phase.
					if(cycleState.getId() != c.createDefaultState().getId()) {
						missmatchControllables.add(id);
					}
				}

			}
		}

		// Mismatches are checked before missing ids and block editing outright. The dialog's
		// confirm action does nothing and it has no cancel button.
		if(!missmatchControllables.isEmpty()) {
			ClientHelper.setScreen(new ConfirmationScreen(this, () -> {

			}, new TextBuilder[] {
					TextBuilder.of(TextColor.RED).text("You cannot edit this cycle!"),
					TextBuilder.of(""),
					TextBuilder.of("The following controllables are not of the correct type:"),
					TextBuilder.of(StringUtil.listToString(missmatchControllables, null)),
			}).setHideCancelButton().setConfirmTitle("I understand"));
			return;
		}

		// Missing ids can be accepted. Confirming removes them from every phase of the cycle
		// before unlocking, which changes the shared cycle.
		if(!notFoundControllables.isEmpty()) {
			ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
				canEditCurrentCycle = true;
				for(TrafficLightPhase phase : currentCycle.getPhases()) {
					for(String conId : notFoundControllables) {
						phase.removeState(conId);
					}
				}
				updateWidgetStatus();
			}, new TextBuilder[] {
					TextBuilder.of(TextColor.YELLOW).text("Some controllables could not be found!"),
					TextBuilder.of(TextColor.YELLOW).text("Changes to the cycle will affect ALL controllers using it!"),
					TextBuilder.of(""),
					TextBuilder.of("If you continue, the following controllables will be ").color(TextColor.RED).text("removed").color(TextColor.WHITE).text(" from the cycle:"),
					TextBuilder.of(StringUtil.listToString(notFoundControllables, null)),
			}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Edit regardless")));
			return;
		}

		// Plain case: a warning that the cycle is shared, then the unlock on confirm.
		ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
			canEditCurrentCycle = true;
			updateWidgetStatus();
		}, new String[] {
				"You are about to edit the current cycle (" + currentCycle.getTitle() + ").",
				"The changes you make will apply to all traffic light controllers",
				"that are using this cycle."
		}).setConfirmTitle("I understand"));

	}

	/**
	 * A cycle counts as read-only here when its global id begins with the id of any loaded pack. A
	 * null cycle is never editable.
	 */
	private boolean isCurrentCycleEditable() {
		if(currentCycle == null) {
			return false;
		}
		for(Pack pack : PackLoader.getAllPacks()) {
			if(currentCycle.getGlobalDataID().startsWith(pack.getId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The copy gets a freshly generated id, is inserted right after the original and becomes the
	 * selection.
	 */
	public void copySelectedPhase() {
		if(selectedPhaseIndex == -1 || currentCycle == null)
			return;
		TrafficLightPhase phase = currentCycle.getPhases().get(selectedPhaseIndex);
		TrafficLightPhase copy = phase.copy(tlcGenHelper.generatePhaseId(currentCycle));
		currentCycle.addPhase(selectedPhaseIndex + 1, copy);
		selectPhase(selectedPhaseIndex + 1);
	}

	/**
	 * The selection is cleared because the removal shifts the indexes of later phases.
	 */
	public void removeSelectedPhase() {
		if(selectedPhaseIndex == -1 || currentCycle == null)
			return;
		currentCycle.removePhase(selectedPhaseIndex);
		selectPhase(-1);
	}

	/**
	 * The target is clamped to the list bounds. For example, with 3 phases, index 2 and dir +1,
	 * clamp(3, 0, 2) gives 2, so the phase is put back where it was. Removing before inserting
	 * keeps newIndex valid for the shortened list.
	 */
	public void moveSelectedPhase(int dir) {
		if(selectedPhaseIndex == -1 || currentCycle == null)
			return;
		int newIndex = MathUtil.clamp(selectedPhaseIndex + dir, 0, currentCycle.getPhases().size() - 1);
		TrafficLightPhase phase = currentCycle.getPhases().get(selectedPhaseIndex);
		currentCycle.removePhase(selectedPhaseIndex);
		currentCycle.addPhase(newIndex, phase);
		selectPhase(newIndex);
	}

	/**
	 * The new phase is appended with a generated id and selected as the last index.
	 */
	private void addPhase() {
		if(currentCycle == null)
			return;
		TrafficLightPhase phase = new TrafficLightPhase();
		phase.setId(tlcGenHelper.generatePhaseId(currentCycle));
		currentCycle.addPhase(phase);
		selectPhase(currentCycle.getPhases().size() - 1);
	}

	/**
	 * Keys reach the map controls only when no widget has handled them.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, int mouseX, int mouseY) {
		if(super.onKeyPressed(keyCode, mouseX, mouseY))
			return true;

		doMapKeyPress(keyCode);
		return false;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		if(super.mouseScrolled(mouseX, mouseY, delta))
			return true;

		doMapScroll(mouseX, mouseY, delta);
		return true;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// The check uses where the press happened, not the current pointer, so a drag that began
		// on the map keeps panning after the pointer enters the right pane.
		if(super.mouseDragged(mouseX, mouseY, button, dragX, dragY))
			return true;

		//If the mouse drag started on the map, continue dragging it even if the mouse leaves the map.
		if(MathUtil.isPointInRectangle(lastMouseClickLocation.getX(), lastMouseClickLocation.getZ(), 0, 0, controlPaneX, getHeight()))
			doMapDrag(mouseX, mouseY, dragX, dragY);
		return true;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Stored before the widgets see the click, so mouseDragged knows the press position even
		// when a widget consumed it.
		lastMouseClickLocation = new Vector2f((float) mouseX, (float) mouseY);

		if(super.mouseClicked(mouseX, mouseY, button))
			return true;

		return false;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if(super.mouseReleased(mouseX, mouseY, button))
			return true;

		TrafficLightPhase phase = getSelectedPhase();

		TLCControllable clickedControllable = getControllableAt(mouseX, mouseY);

		if(clickedControllable != null && phase != null) {
			if(isSelectingControllables) {
				addOrRemoveControllableFromSelectedPhase(clickedControllable);
			} else {
				if(phase.getState(clickedControllable.getControllableId()) != null) {
					// indexOf finds the first list entry equal to the clicked controllable, which
					// is the same entry getControllableAt returned.
					int index = controllablesInstances.indexOf(clickedControllable);
					selectControllable(index == selectedControllableIndex ? -1 : index);

					if(selectedControllableIndex != -1) {
						controllableList.scrollTo(clickedControllable);
					}
				}
			}
		}

		return false;
	}


	/**
	 * Draw order matters: the dimmed backdrop, then the map at 0.8, then the controllables, then
	 * the dark overlay on the right pane, then the lists, and finally super.render so the widgets
	 * end up on top.
	 */
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		//Fill background
		RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
		RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(0, 0, 0, 0.8f)),
				RenderUtil.quadVertices(0, 0, getWidth(), getHeight()));
		RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);

		renderMapBackground(0.8f);
		renderControllables();

		//Darken the interaction pane
		RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
		RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(0, 0, 0, 0.8f)),
				new Vertex(controlPaneX, 0, 0),
				new Vertex(controlPaneX, getHeight(), 0),
				new Vertex(getWidth(), getHeight(), 0),
				new Vertex(getWidth(), 0, 0)
		);
		RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);



		//--- ########## ---
		//Interaction pane
		//--- ########## ---

		if(isSelectingControllables) {
			controllablePickerList.render(mouseX, mouseY, partialTicks);
		} else {
			phaseList.render(mouseX, mouseY, partialTicks);
			if(selectedPhaseIndex != -1) {
				controllableList.render(mouseX, mouseY, partialTicks);
			}

			if(selectedPhaseIndex != -1) {
				phaseIdTextField.render(this, mouseX, mouseY, partialTicks);
			}

			// Two 3-pixel dividers, one horizontal 30 pixels below the phase list across to the
			// right edge and one vertical along the phase list's right edge.
			RenderSystem.QUADS.begin(this, RenderMode.COLOR);
			RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(TSColors.BLACK.add(0.1f)),
					RenderUtil.quadVertices(phaseList.getX0(), phaseList.getY1() + 30, getWidth(), 3));
			RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(TSColors.BLACK.add(0.1f)),
					RenderUtil.quadVertices(phaseList.getX1(), 0, 3, phaseList.getHeight() + 30));
			RenderSystem.QUADS.end(this, RenderMode.COLOR);
		}

		super.render(mouseX, mouseY, partialTicks);
	}

	/**
	 * Each instance is drawn with its state in the selected phase, which is null when no phase is
	 * selected or the phase lacks it.
	 */
	private void renderControllables() {
		TrafficLightPhase phase = getSelectedPhase();
		for(int i = 0; i < controllablesInstances.size(); i++) {
			TLCControllable controllable = controllablesInstances.get(i);
			TLCControllableState state = getCurrentState(controllable);

			BlockPos pos = controllable.getBlockPosition();

			boolean renderSelection = false;

			if(phase != null) {
				renderSelection = isSelectingControllables && phase.getState(controllable.getControllableId()) != null;
				renderSelection = renderSelection || (!isSelectingControllables && selectedControllableIndex == i);
			}

			float rx0 = getRenderX(pos.getX());
			float rz0 = getRenderY(pos.getZ());
			float rx1 = getRenderX(pos.getX() + 1);
			float rz1 = getRenderY(pos.getZ() + 1);

			// A tile counts as visible when at least one of its four corners lies inside the
			// screen rectangle.
			boolean isOnScreen = false;
			float[] points = {
					rx0, rz0,
					rx0, rz1,
					rx1, rz1,
					rx1, rz0
			};
			for(int j = 0; j < points.length; j += 2) {
				if(MathUtil.isPointInRectangle(points[j], points[j+1], 0, 0, getWidth(), getHeight())) {
					isOnScreen = true;
					break;
				}
			}

			if(isOnScreen) {
				//Highlight controllables of the phase while picking, otherwise the selected controllable.
				if(renderSelection) {
					RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
					RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.EMERALD_GREEN.withAlpha(0.75f)),
							RenderUtil.quadVertices(rx0, rz0, rx1 - rx0, rz1 - rz0)
							);
					RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
				}

				// Traffic lights and controllers use the flat renderers of EditTrafficLightScreen.
				// A state is passed only when it matches the controllable's type, and an instance
				// without a type is skipped.
				if(controllable instanceof TrafficLight trafficLight) {
					if(trafficLight.getType() != null)
						EditTrafficLightScreen.renderFlatTrafficLight(
								this,
								EditTrafficLightScreen.calculateDisplayRenderPositions(
										rx0, rz0, rx1 - rx0, rz1 - rz0, new ArrayList<>(trafficLight.getType().getDisplays())
																				  ),
								trafficLight.getType(),
								trafficLight.getCanvasMap(),
								state instanceof TrafficLightState ? (TrafficLightState) state : null,
								ClientHelper.getPartialTicks());
				} else if(controllable instanceof WrapperController controller) {
					if(controller.getControllerType() != null)
						EditTrafficLightScreen.renderFlatController(
								this,
								EditTrafficLightScreen.calculateDisplayRenderPositions(
										rx0, rz0, rx1 - rx0, rz1 - rz0, controller.getControllerType().getSwitches()),
								controller,
								state instanceof ControllerState ? (ControllerState) state : null,
								ClientHelper.getPartialTicks());
				} else {
					float[] uv = getUVFromControllable(controllable, state);

					RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
					RenderSystem.QUADS.draw(this, RenderMode.TEXTURE,
							RenderProperties.of().texture(ICONS_TEXTURE),
							RenderUtil.quadVertices(rx0, rz0, rx1 - rx0, rz1 - rz0, uv[0], uv[1], uv[2], uv[3]));
					RenderSystem.QUADS.end(this, RenderMode.TEXTURE);
				}
			}
		}
	}

	/**
	 * Returns u0, v0, u1, v1 in the icon atlas, where each cell is 240 of 2048 pixels, about
	 * 0.1172. Crossing gates use column 0, speakers column 1 and detectors column 2. An open gate
	 * or a playing speaker uses row 1, so a playing speaker gives about [0.1172, 0.1172, 0.2344,
	 * 0.2344]. Any other type keeps all zeros.
	 */
	public float[] getUVFromControllable(TLCControllable controllable, @Nullable TLCControllableState state) {
		float iconSize = 240f/2048f;
		float[] uv = new float[4];
		if(controllable instanceof WrapperCrossingGate) {
			if(state instanceof CrossingGateState && ((CrossingGateState) state).isOpen())
				uv[1] = iconSize;
			uv[2] = uv[0] + iconSize;
			uv[3] = uv[1] + iconSize;
		} else if(controllable instanceof WrapperSpeaker) {
			uv[0] = iconSize;
			if(state instanceof SpeakerState && ((SpeakerState) state).isPlaying())
				uv[1] = iconSize;
			uv[2] = uv[0] + iconSize;
			uv[3] = uv[1] + iconSize;
		} else if(controllable instanceof Detector) {
			uv[0] = iconSize * 2;
			uv[2] = uv[0] + iconSize;
			uv[3] = uv[1] + iconSize;
		}
		return uv;
	}

	/**
	 * Returns the first instance in list order whose one-block tile contains the point, or null
	 * when none does.
	 */
	public TLCControllable getControllableAt(double mouseX, double mouseY) {
		for(TLCControllable controllable : controllablesInstances) {
			BlockPos cp = controllable.getBlockPosition();

			float rx0 = getRenderX(cp.getX());
			float rz0 = getRenderY(cp.getZ());
			float rx1 = getRenderX(cp.getX() + 1);
			float rz1 = getRenderY(cp.getZ() + 1);

			if(MathUtil.isPointInRectangle(mouseX, mouseY, rx0, rz0, rx1 - rx0, rz1 - rz0)) {
				return controllable;
			}
		}
		return null;
	}

	/**
	 * When removeState reports that nothing was removed, the controllable is added. Its state
	 * comes from the backup, or a new default that is stored as the backup so later toggles reuse
	 * it.
	 */
	public void addOrRemoveControllableFromSelectedPhase(TLCControllable controllable) {
		TrafficLightPhase phase = getSelectedPhase();
		if(phase == null)
			return;

		if(!phase.removeState(controllable.getControllableId())) {
			phase.putState(controllable.getControllableId(), stateBackUps.computeIfAbsent(controllable.getControllableId(), k -> {
				return controllable.createDefaultState();
			})
					);
		}
	}

	/**
	 * Null when no phase is selected or no cycle is chosen.
	 */
	public TrafficLightPhase getSelectedPhase() {
		if(selectedPhaseIndex == -1 || currentCycle == null)
			return null;
		return currentCycle.getPhases().get(selectedPhaseIndex);
	}

	/**
	 * A different index clears the controllable selection, which also updates the widgets. The
	 * same index only refreshes, so updateWidgetStatus runs once either way.
	 */
	public void selectPhase(int index) {
		boolean newIndex = selectedPhaseIndex != index;
		selectedPhaseIndex = index;
		phaseList.refreshList();
		if(newIndex) {
			selectControllable(-1);
		} else {
			updateWidgetStatus();
		}
	}

	public TLCControllableState getCurrentState(TLCControllable controllable) {
		TrafficLightPhase phase = getSelectedPhase();
		if(phase == null)
			return null;
		return phase.getState(controllable.getControllableId());
	}

	/**
	 * Refreshes the controllable list and the widgets. The index is not range-checked.
	 */
	public void selectControllable(int index) {
		selectedControllableIndex = index;
		controllableList.refreshList();
		updateWidgetStatus();
	}

	public int getSelectedControllableIndex() {
		return selectedControllableIndex;
	}

	public int getSelectedPhaseIndex() {
		return selectedPhaseIndex;
	}

	public TrafficLightController getController() {
		return controller;
	}

	public List<TLCControllable> getControllablesInstances() {
		return controllablesInstances;
	}

	/**
	 * Linear scan that collects every instance with the given id. The result is empty when none
	 * matches.
	 */
	public List<TLCControllable> getControllablesById(String id) {
		List<TLCControllable> result = new ArrayList<>();
		for(TLCControllable c : controllablesInstances) {
			if(c.getControllableId().equals(id))
				result.add(c);
		}
		return result;
	}

	/**
	 * With a parent, it only returns there and sends nothing. Otherwise it sends the controller,
	 * with the cycle attached only if the cycle is not from a pack. The phase-picking state is
	 * cleared last because the branch above depends on parent.
	 */
	@Override
	public void onClose() {
		if(parent != null) {
			ClientHelper.setScreen(parent);
		} else {
			TrafficLightCycle cycleToSave = isCurrentCycleEditable() ? currentCycle : null;
			TSNetwork.sendToServer(new PacketUpdateTrafficLightController(controller, cycleToSave));
			super.onClose();
		}
		setSelectingPhase(null, null);
	}

	public TrafficLightCycle getCurrentCycle() {
		return currentCycle;
	}

	public EditTrafficLightControllerScreen setSelectingPhase(WrapperScreen parent, Consumer<String> phaseSelector) {
		this.parent = parent;
		this.phaseSelector = phaseSelector;
		return this;
	}

	/**
	 * True in either picking mode, and the widgets hide the normal editing controls while it
	 * holds.
	 */
	public boolean isSelecting() {
		return phaseSelector != null || isSelectingControllables;
	}

	public boolean canEditCurrentCycle() {
		return canEditCurrentCycle;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return true;
	}

}
