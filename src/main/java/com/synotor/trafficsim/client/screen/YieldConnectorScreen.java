/*
 * Edits one YieldData object: three buttons pick the yield mode, and two numeric fields beside the
 * merciful button set the vehicle count and motionless time before mercy. Every button callback
 * writes the choice into yieldData and calls updateWidgetStatus, which highlights the current mode
 * and moves the two fields into view only in merciful mode. Field edits are clamped into yieldData
 * and rebuild the merciful tooltip so its numbers match. Closing the screen sends the edited
 * yieldData to the server in a PacketYieldConnector.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.ToolTipHandler;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketYieldConnector;
import com.synotor.trafficsim.simulation.pathing.YieldType;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YieldConnectorScreen extends WrapperScreen
{
	private YieldData yieldData;
	private int buttonWidth;
	private int buttonGap = 25;
	private WrapperButton strictButton;
	private WrapperButton mercifulButton;
	private WrapperButton stopButton;
	private WrapperTextField numberMercyVehiclesTextField;
	private WrapperTextField maxSecondsMotionlessTextField;
	private ToolTipHandler.ToolTip merciFulToopTip;

	public YieldConnectorScreen(YieldData yieldData)
	{
		super("Yield Connector Screen");
		this.yieldData = yieldData;
	}

	@Override
	public void initialize()
	{
		// E.g. width 440 gives 200-wide buttons, centred at x = (440 - 200) / 2 = 120.
		buttonWidth = (int) (getWidth() / 2.2);
		// Reset so re-running initialize does not stack duplicate tooltips on the new buttons.
		getToolTipHandler().reset();
		int curX = (getWidth() - buttonWidth) / 2;
		int curY = 80;

		strictButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
			yieldData.setYieldType(YieldType.STRICT);
			updateWidgetStatus();
		});
		curY += strictButton.getHeight() + buttonGap;

		mercifulButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
			yieldData.setYieldType(YieldType.MERCIFUL);
			updateWidgetStatus();
		});

		// Created at x 0 and positioned later by updateWidgetStatus; with width 200 each field is
		// 200 / 3 - 3 = 63 wide.
		numberMercyVehiclesTextField = addTextField(0, curY, buttonWidth / 3 - 3, 20, "", new WrapperTextField().setTitle("vehicles", 4));
		numberMercyVehiclesTextField.setValue("" + yieldData.getNumberVehiclesBeforeMercy());
		numberMercyVehiclesTextField.setResponder(text -> {
			// Non-integer text leaves yieldData unchanged, but the tooltip is still refreshed.
			if (MathUtil.isInteger(numberMercyVehiclesTextField.getValue()))
				yieldData.setNumberVehiclesBeforeMercy(MathUtil.clamp(Integer.parseInt(numberMercyVehiclesTextField.getValue()), 0, 50));
			updateToolTipText();
		});
		// Two characters allow at most 99 before the clamp.
		numberMercyVehiclesTextField.setMaxTextLength(2);

		maxSecondsMotionlessTextField = addTextField(0, curY, buttonWidth / 3 - 3, 20, "", new WrapperTextField().setTitle("secs", 4));
		maxSecondsMotionlessTextField.setValue("" + yieldData.getMaxSecondsMotionlessBeforeMercy());
		maxSecondsMotionlessTextField.setResponder(text -> {
			// Clamped to -1 to 3600; four characters allow "-1" and values up to 9999, which
			// become 3600.
			if (MathUtil.isInteger(maxSecondsMotionlessTextField.getValue()))
				yieldData.setMaxSecondsMotionlessBeforeMercy(MathUtil.clamp(Integer.parseInt(maxSecondsMotionlessTextField.getValue()), -1, 3600));
			updateToolTipText();
		});
		maxSecondsMotionlessTextField.setMaxTextLength(4);

		curY += mercifulButton.getHeight() + buttonGap;

		stopButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
			yieldData.setYieldType(YieldType.STOP);
			updateWidgetStatus();
		});
		curY += stopButton.getHeight() + buttonGap;

		// Tooltips share one fixed spot in the right margin, e.g. width 440 gives (440 - 200) / 2
		// - 10 = 110 wide at x 440 - 110 - 5 = 325.
		int toolTipWidth = (getWidth() - buttonWidth) / 2 - 10;
		int toolTipHeight = (int) (getHeight() / 1.8);
		float toolTipX = getWidth() - toolTipWidth - 5;
		float toolTipY = strictButton.getY() + 2;
		getToolTipHandler().addToolTip(strictButton).setFixedXY(toolTipX, toolTipY).setWidthHeight(toolTipWidth, toolTipHeight).setMessage(
				"Default Yield",
				"",
				"Vehicles will stop",
				"at the node if there",
				"is traffic to",
				"yield to.");
		// Stored because its text depends on the field values and is rebuilt in updateToolTipText.
		merciFulToopTip = getToolTipHandler().addToolTip(mercifulButton).setFixedXY(toolTipX, toolTipY).setWidthHeight(toolTipWidth, toolTipHeight);
		getToolTipHandler().addToolTip(stopButton).setFixedXY(toolTipX, toolTipY).setWidthHeight(toolTipWidth, toolTipHeight).setMessage(
				"Stop Yield",
				"",
				"Vehicles will always",
				"come to a complete",
				"stop at the node",
				"and yield to",
				"traffic afterwards.");

		// Both calls need all widgets and the merciful tooltip created first.
		updateWidgetStatus();
		updateToolTipText();
	}

	private void updateWidgetStatus()
	{
		// The button of the current mode is disabled and shown green, so only the other modes can
		// be picked.
		strictButton.setActive(yieldData.getYieldType() != YieldType.STRICT);
		mercifulButton.setActive(yieldData.getYieldType() != YieldType.MERCIFUL);
		stopButton.setActive(yieldData.getYieldType() != YieldType.STOP);

		strictButton.setMessage(((yieldData.getYieldType() == YieldType.STRICT) ? TextBuilder.of(TextColor.GREEN) : TextBuilder.of(TextColor.WHITE)).text("Default").toMCString());
		mercifulButton.setMessage(((yieldData.getYieldType() == YieldType.MERCIFUL) ? TextBuilder.of(TextColor.GREEN) : TextBuilder.of(TextColor.WHITE)).text("Merciful").toMCString());
		stopButton.setMessage(((yieldData.getYieldType() == YieldType.STOP) ? TextBuilder.of(TextColor.GREEN) : TextBuilder.of(TextColor.WHITE)).text("Stop").toMCString());

		// In merciful mode the button shrinks to a third and each field is placed 3 past the
		// previous widget's getX2, e.g. 66 + 3 + 63 + 3 + 63 = 198 within the 200 row.
		if (yieldData.getYieldType() == YieldType.MERCIFUL)
		{
			mercifulButton.setWidth(buttonWidth / 3);
			numberMercyVehiclesTextField.setX(mercifulButton.getX2() + 3);
			maxSecondsMotionlessTextField.setX(numberMercyVehiclesTextField.getX2() + 3);
		}
		else
		{
			mercifulButton.setWidth(buttonWidth);
			// Outside merciful mode the fields are moved far off screen instead of hidden.
			numberMercyVehiclesTextField.setX(-1000);
			maxSecondsMotionlessTextField.setX(-1000);
		}
	}

	private void updateToolTipText()
	{
		List<String> mercyMsg = new ArrayList<>();
		mercyMsg.addAll(Arrays.asList("Merciful Yield", "", "Works like the", "Default Yield.", "", "But if there are " + TextBuilder.of(TextColor.GREEN).text(yieldData.getNumberVehiclesBeforeMercy() + "").toMCString(), "vehicles behind the", "yielding vehicle"));
		// The time clause only appears for positive seconds, so 0 and -1 omit it.
		if (yieldData.getMaxSecondsMotionlessBeforeMercy() > 0)
			mercyMsg.addAll(Arrays.asList("or the yielding vehicle", "has been waiting", "for more than " + TextBuilder.of(TextColor.GREEN).text(yieldData.getMaxSecondsMotionlessBeforeMercy() + "").toMCString(), "seconds at the node,"));
		mercyMsg.addAll(Arrays.asList("the other traffic", "will yield instead."));

		merciFulToopTip.setMessage(mercyMsg);
	}

	@Override
	public void tick()
	{
		// The fields are ticked here directly alongside the screen's own tick.
		numberMercyVehiclesTextField.tick();
		maxSecondsMotionlessTextField.tick();
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		renderBackground();
		// Centres the heading over the default button, 40 above it.
		FontSystem.drawString(this, TextBuilder.of("Pick yield mode"), TextProperties.of().centered(true), strictButton.getX() + strictButton.getWidth() / 2, strictButton.getY() - 40);
		// Fields are drawn before super.render and tooltips after it, so a tooltip appears over
		// everything else.
		numberMercyVehiclesTextField.render(this, mouseX, mouseY, partialTicks);
		maxSecondsMotionlessTextField.render(this, mouseX, mouseY, partialTicks);
		super.render(mouseX, mouseY, partialTicks);
		getToolTipHandler().render(this, mouseX, mouseY);
	}

	@Override
	public void onClose()
	{
		// Sends whatever yieldData holds at close; there is no cancel path.
		TSNetwork.sendToServer(new PacketYieldConnector(yieldData));
		super.onClose();
	}

	@Override
	public boolean isPauseScreen()
	{
		return false;
	}
}
