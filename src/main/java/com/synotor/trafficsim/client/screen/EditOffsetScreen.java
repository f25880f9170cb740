/*
 * Edits an Offset in place using three position sliders and three rotation sliders. Each slider
 * writes into one field of the offset whenever its applyValue runs. Position sliders map the
 * slider's 0 to 1 value onto steps steps of size step from minOffset, and rotation sliders map it
 * onto whole degrees from 0 to 360. The slider overlay can be hidden by a button, or automatically
 * by tick while a slider is dragged (if Drag Hide is on) or while the control key is held. render
 * records mouseY so tick can tell where a drag is happening.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.trafficsim.simulation.trafficlights.Offset;

public class EditOffsetScreen extends WrapperScreen {
	private WrapperScreen parent;
	
	private Offset offset;
	/**
	 * Position range is minOffset to minOffset + steps * step; minOffset -1, steps 20 and step 0.1
	 * give -1 to 1.
	 */
	private float minOffset;
	private float step;
	private int steps;
	
	private static final int SLIDER_HEIGHT = 20;
	
	private OffsetSlider xOffsetSlider;
	private OffsetSlider yOffsetSlider;
	private OffsetSlider zOffsetSlider;
	
	private RotationOffsetSlider xRotationSlider;
	private RotationOffsetSlider yRotationSlider;
	private RotationOffsetSlider zRotationSlider;
	
	private WrapperButton hideOverlayButton;
	private WrapperButton hideOverlayWhenDraggingButton;
	
	/**
	 * True while the sliders are hidden, whether by the button or by the automatic rules in tick.
	 */
	private boolean hideOverlay = false;
	/**
	 * Toggled by the Drag Hide button; when true, dragging a slider hides the overlay.
	 */
	private boolean hideOverlayWhenDragging = true;
	
	/**
	 * When true, tick changes nothing, so a hide chosen with the button is not undone by the
	 * automatic rules.
	 */
	private boolean overlayHiddenWithButton = false;
	
	/**
	 * Copied from the last render call; tick has no mouse position of its own.
	 */
	private int mouseY;
	
	public EditOffsetScreen(WrapperScreen parent, Offset offset, float minOffset, int steps, float step) {
		super("Edit Offset");
		this.parent = parent;
		this.offset = offset;
		this.minOffset = minOffset;
		this.steps = steps;
		this.step = step;
	}

	@Override
	public void initialize() {
		
		int sliderWidth = getWidth() - 100;
		int offsetSliderX = 50;
		int sliderGap = 5;
		int offsetSliderY = (getHeight() - 5 * (SLIDER_HEIGHT + sliderGap)) / 2;
		
		xOffsetSlider = (OffsetSlider) addSlider(offsetSliderX, offsetSliderY, sliderWidth, SLIDER_HEIGHT, "", 0, new OffsetSlider(offset.xOffset, minOffset, steps, step) {
			@Override
			public void applyValue() {
				// Runs through the anonymous override, so moving the slider writes straight into
				// the shared Offset.
				EditOffsetScreen.this.offset.xOffset = (float) getOffsetValue();
			}
			
			@Override
			public void updateMessage() {
				setMessage(getMessage("X Offset: "));
			}
		});
		
		yOffsetSlider = (OffsetSlider) addSlider(offsetSliderX, xOffsetSlider.getY() + SLIDER_HEIGHT + sliderGap, xOffsetSlider.getWidth(), SLIDER_HEIGHT, "", 0, new OffsetSlider(offset.yOffset, minOffset, steps, step) {
			@Override
			public void applyValue() {
				EditOffsetScreen.this.offset.yOffset = (float) getOffsetValue();
			}
			
			@Override
			public void updateMessage() {
				setMessage(getMessage("Y Offset: "));
			}
		});
		
		zOffsetSlider = (OffsetSlider) addSlider(offsetSliderX, yOffsetSlider.getY() + SLIDER_HEIGHT + sliderGap, xOffsetSlider.getWidth(), SLIDER_HEIGHT, "", 0, new OffsetSlider(offset.zOffset, minOffset, steps, step) {
			@Override
			public void applyValue() {
				EditOffsetScreen.this.offset.zOffset = (float) getOffsetValue();
			}
			
			@Override
			public void updateMessage() {
				setMessage(getMessage("Z Offset: "));
			}
		});
		
		// The stored rotation is passed as the raw initial value; RotationOffsetSlider.construct
		// divides it by 360.
		xRotationSlider = (RotationOffsetSlider) addSlider(offsetSliderX, zOffsetSlider.getY() + SLIDER_HEIGHT + sliderGap, xOffsetSlider.getWidth(), SLIDER_HEIGHT, "", offset.xRotation, new RotationOffsetSlider() {
			@Override
			public void applyValue() {
				EditOffsetScreen.this.offset.xRotation = getRotationValue();
			}
			
			@Override
			public void updateMessage() {
				setMessage("X Rotation: " + getRotationValue());
			}
		});
		
		yRotationSlider = (RotationOffsetSlider) addSlider(offsetSliderX, xRotationSlider.getY() + SLIDER_HEIGHT + sliderGap, xOffsetSlider.getWidth(), SLIDER_HEIGHT, "", offset.yRotation, new RotationOffsetSlider() {
			@Override
			public void applyValue() {
				EditOffsetScreen.this.offset.yRotation = getRotationValue();
			}
			
			@Override
			public void updateMessage() {
				setMessage("Y Rotation: " + getRotationValue());
			}
		});
		
		zRotationSlider = (RotationOffsetSlider) addSlider(offsetSliderX, yRotationSlider.getY() + SLIDER_HEIGHT + sliderGap, xOffsetSlider.getWidth(), SLIDER_HEIGHT, "", offset.zRotation, new RotationOffsetSlider() {
			@Override
			public void applyValue() {
				EditOffsetScreen.this.offset.zRotation = getRotationValue();
			}
			
			@Override
			public void updateMessage() {
				setMessage("Z Rotation: " + getRotationValue());
			}
		});
		
		// Toggles the overlay and records whether the button left it hidden. Showing it again by
		// button therefore re-enables the automatic rules in tick.
		hideOverlayButton = addButton(getWidth() - 40 - 5, getHeight() - 20 - 5, 40, 20, "", new WrapperButton(), () -> {
			setHideOverlay(!hideOverlay);
			overlayHiddenWithButton = hideOverlay;
		});
		
		hideOverlayWhenDraggingButton = addButton(hideOverlayButton.getX() - 105, hideOverlayButton.getY(), 100, hideOverlayButton.getHeight(), "Drag Hide: " + hideOverlayWhenDragging, new WrapperButton(), () -> {
			hideOverlayWhenDragging = !hideOverlayWhenDragging;
			hideOverlayWhenDraggingButton.setMessage("Drag Hide: " + hideOverlayWhenDragging);
		});
		
		// Brings the button label and slider visibility in line with the starting value of
		// hideOverlay.
		updateOverlayVisibility();
		
	}
	
	private void updateOverlayVisibility() {
		hideOverlayButton.setMessage(hideOverlay ? "Hidden" : "Shown");
		xOffsetSlider.setVisible(!hideOverlay);
		yOffsetSlider.setVisible(!hideOverlay);
		zOffsetSlider.setVisible(!hideOverlay);
		xRotationSlider.setVisible(!hideOverlay);
		yRotationSlider.setVisible(!hideOverlay);
		zRotationSlider.setVisible(!hideOverlay);
	}
	
	private void setHideOverlay(boolean hideOverlay) {
		this.hideOverlay = hideOverlay;
		updateOverlayVisibility();
	}
	
	@Override
	public void tick() {
		if (overlayHiddenWithButton) { return; }
		// First a hidden overlay is shown again once no slider is dragged and Control is up.
		// Otherwise it is hidden while dragging with Drag Hide on, or while Control is held.
		if (hideOverlay && !isDraggingSlider() && !isControlKeyPressed()) {
			setHideOverlay(false);
		} else if (hideOverlayWhenDragging && isDraggingSlider() && !hideOverlay) {
			setHideOverlay(true);
		} else if (isControlKeyPressed() && !hideOverlay) {
			setHideOverlay(true);
		}
	}
	
	private boolean isDraggingSlider() {
		if (!isDragging()) {return false;}
		// A drag counts only while mouseY is less than the hide button's y, so dragging over the
		// bottom button row does not hide the sliders.
		return mouseY < hideOverlayButton.getY();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		this.mouseY = mouseY;
		super.render(mouseX, mouseY, partialTicks);
	}
	

	@Override
	public void onClose() {
		// No commit step is needed, because the sliders already changed the Offset.
		ClientHelper.setScreen(parent);
	}


	private class OffsetSlider extends WrapperSlider {
		
		private final float initValue;
		private final float minValue;
		private final int steps;
		private final float step;
		
		public OffsetSlider(float initValue, float minValue, int steps, float step) {
			this.initValue = initValue;
			this.minValue = minValue;
			this.steps = steps;
			this.step = step;
		}
		
		@Override
		public void construct() {
			// Simplifies to (initValue - minValue) / (steps * step). With minOffset -1, steps 20
			// and step 0.1, an initial 0.5 gives 1.5 / 2 = 0.75.
			setValue(1.0 - (((double) steps * step) - (initValue - minValue)) / ((double) steps * step));
			updateMessage();
		}
		
		public double getOffsetValue() {
			// Truncates to a whole step. 0.75 * 20 = 15 gives -1 + 0.1 * 15 = 0.5, and a slider
			// value of 1.0 gives the top step.
			int currentStep = (int) (getValue() * steps);
			return minValue + (double) step * currentStep;
		}
		
		public String getMessage(String prefix) {
			return prefix + getOffsetValue();
		}

		@Override
		public void applyValue() {
			
		}

		@Override
		public void updateMessage() {
			
		}
		
	}
	
	private class RotationOffsetSlider extends WrapperSlider {
		
		/**
		 * The slider's 0 to 1 range is scaled by this to get degrees.
		 */
		private final double maxValue = 360;
		
		public RotationOffsetSlider() {
		}
		
		@Override
		public void construct() {
			// Turns the raw degrees held by the slider into a fraction, so 90 becomes 0.25.
			setValue(getValue() / maxValue);
			updateMessage();
		}
		
		public int getRotationValue() {
			// Truncates to whole degrees, so 0.2514 * 360 = 90.5 gives 90.
			return (int) (maxValue * getValue());
		}
		
		@Override
		public void applyValue() {
			
		}

		@Override
		public void updateMessage() {
			
		}
		
		private void setRotationValue(double value) {
			// Clamps to 0 to 1, then applies and relabels, so a key press reaches the Offset at
			// once.
			setValue(Math.max(Math.min(1.0, value), 0));
			applyValue();
			updateMessage();
		}
		
		@Override
		public Boolean keyPressed(int keyCode) {
			// One key code steps down and the other steps up by 1/360 of the range, which is one
			// degree. Both return false.
			boolean flag = keyCode == 263;
			if (flag || keyCode == 262) {
				setRotationValue((getValue()) + (flag ? -1 / 360D : 1 / 360D));
			}
			return false;
		}
		
	}
}
