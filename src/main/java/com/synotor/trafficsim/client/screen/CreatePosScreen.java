/*
 * Lets the user type an X, Y and Z position into three text fields and hands the result back to a
 * caller. The constructors seed posX, posY and posZ. initialize builds the fields, and each
 * field's responder parses every edit into its coordinate. onClose passes the position to the
 * PosReceiver only when Done was pressed, then reopens the previous screen. setIntOnly switches
 * both the parsing and the initial text to whole numbers; the initial text uses whatever intOnly
 * holds when initialize runs.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.client.screen.interfaces.PosReceiver;
import com.synotor.trafficsim.util.math.MathUtil;

public class CreatePosScreen extends WrapperScreen {
	private WrapperTextField xTextField;
	private WrapperTextField yTextField;
	private WrapperTextField zTextField;

	private WrapperButton doneButton;
	/**
	 * Set only by the Done button, so closing with Esc reopens the previous screen without sending
	 * a position.
	 */
	private boolean doneButtonPressed = false;

	/**
	 * Last successfully parsed coordinates; they start from initPos and are what onClose sends.
	 */
	private double posX;
	private double posY;
	private double posZ;
	/**
	 * One flag per field; the Done button is enabled only while all three are true.
	 */
	private boolean xValid = true;
	private boolean yValid = true;
	private boolean zValid = true;
	/**
	 * The screen shown again by onClose, whether or not Done was pressed.
	 */
	private WrapperScreen screen;
	private PosReceiver posReceiver;

	public CreatePosScreen(WrapperScreen screen, PosReceiver posReceiver, Vector3i initPos) {
		// Integer block coordinates are widened to doubles, so (3, 64, -7) starts the fields at
		// 3.0, 64.0 and -7.0.
		this(screen, posReceiver, new Vector3d(initPos.getX(), initPos.getY(), initPos.getZ()));
	}

	public CreatePosScreen(WrapperScreen screen, PosReceiver posReceiver, Vector3d initPos) {
		super("Add Block Pos");
		this.screen = screen;
		this.posReceiver = posReceiver;
		this.posX = initPos.getX();
		this.posY = initPos.getY();
		this.posZ = initPos.getZ();
	}

	@Override
	public void initialize() {

		// Reset here because the fields below are refilled from the stored values, which are valid
		// by construction.
		xValid = yValid = zValid = true;
		xTextField = addTextField(getWidth() / 2 - 50, 60, 100, 20, "Position X", new WrapperTextField());
		// Text is set before the responder is attached; the responders call doneButton, which is
		// only created at the end of initialize.
		xTextField.setValue(getTextFieldText(posX));
		// Invalid text keeps the last valid posX and disables Done. The Done button is active
		// only while all three fields hold valid text.
		xTextField.setResponder(string -> {
			Double value = getTextFieldValue(string);
			xValid = value != null;
			doneButton.setActive(xValid && yValid && zValid);
			if (value != null) {
				this.posX = value;
			}
		});

		// Each later field sits 20 px below the bottom of the one above, at the same x; this
		// leaves room for the labels drawn in render.
		yTextField = addTextField(xTextField.getX(), xTextField.getY() + xTextField.getHeight() + 20, 100, 20, "Position Y", new WrapperTextField());
		yTextField.setValue(getTextFieldText(posY));
		yTextField.setResponder(string -> {
			Double value = getTextFieldValue(string);
			yValid = value != null;
			doneButton.setActive(xValid && yValid && zValid);
			if (value != null) {
				this.posY = value;
			}
		});

		zTextField = addTextField(yTextField.getX(), yTextField.getY() + yTextField.getHeight() + 20, 100, 20, "Position Z", new WrapperTextField());
		zTextField.setValue(getTextFieldText(posZ));
		zTextField.setResponder(string -> {
			Double value = getTextFieldValue(string);
			zValid = value != null;
			doneButton.setActive(xValid && yValid && zValid);
			if (value != null) {
				this.posZ = value;
			}
		});

		doneButton = addButton(getWidth() / 2 - 50, getHeight() - 50, 100, 20, "Done", new WrapperButton(), () -> {
			doneButtonPressed = true;
			onClose();
		});
	}

	/** Converts the text in the text fields to a value */
	private Double getTextFieldValue(String text) {
		// With intOnly, "12" gives 12.0 but "1.5" gives null. Otherwise "1.5" gives 1.5. A null
		// result marks the field invalid.
		if (intOnly) {
			if (!MathUtil.isInteger(text)) {
				return null;
			}
			return (double) Integer.parseInt(text);
		} else {
			if (!MathUtil.isDouble(text)) {
				return null;
			}
			return Double.parseDouble(text);
		}
	}

	/** Converts the text field value to text */
	private String getTextFieldText(double value) {
		if (intOnly) {
			// The cast truncates toward zero, so 3.7 shows as "3" and -3.7 as "-3".
			int intValue = (int) value;
			return "" + intValue;
		} else {
			// Double concatenation keeps the decimal point, so 5 shows as "5.0".
			return "" + value;
		}
	}

	private boolean intOnly = false;

	@Override
	public void tick() {
		xTextField.tick();
		yTextField.tick();
		zTextField.tick();
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		RenderSystem.drawCenteredStringShadow(this, "X Coordinate", xTextField.getX() + xTextField.getWidth() / 2, xTextField.getY() - 10, 0xFFFFFFFF);
		RenderSystem.drawCenteredStringShadow(this, "Y Coordinate", yTextField.getX() + yTextField.getWidth() / 2, yTextField.getY() - 10, 0xFFFFFFFF);
		RenderSystem.drawCenteredStringShadow(this, "Z Coordinate", zTextField.getX() + zTextField.getWidth() / 2, zTextField.getY() - 10, 0xFFFFFFFF);
		xTextField.render(this, mouseX, mouseY, partialTicks);
		yTextField.render(this, mouseX, mouseY, partialTicks);
		zTextField.render(this, mouseX, mouseY, partialTicks);
		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	public void onClose() {
		if (doneButtonPressed) {
			// Sends a new vector built from the last valid values. While Done is active, these
			// match the text in the fields.
			posReceiver.setPos(new Vector3d(posX, posY, posZ));
		}
		ClientHelper.setScreen(screen);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return true;
	}

	/** Restricts the text fields to whole numbers */
	public CreatePosScreen setIntOnly() {
		this.intOnly = true;
		// Returns this so the call can be chained onto the constructor before the screen is shown.
		return this;
	}
}
