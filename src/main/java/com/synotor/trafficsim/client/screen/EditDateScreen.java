/*
 * Edits a Date in place, with fields chosen by its DateType: a time-of-day field in ticks for
 * in-game time, or minutes, day and month fields for real-life time. Escape is disabled, so the
 * Save & Exit button is the way back to the parent screen. Nothing is sent from here; the caller
 * owns the edited Date.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.Date;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DateType;

public class EditDateScreen extends StackedWidgetScreen {

	private final WrapperScreen parent;
	private final Date date;
	private final DateType dateType;
	
	public EditDateScreen(WrapperScreen parent, Date date, DateType dateType) {
		super("Edit Time Span");
		this.parent = parent;
		this.date = date;
		this.dateType = dateType;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// A DateType other than these two gets no fields, only the button.
		if(dateType == DateType.MINECRAFT_TICKS) {
			// Each field hands intFromText the text, the current value and a range; here the range
			// is 0 to 24000 ticks.
			addTextField("Ingame time of day (ticks)", date.getTicks(), 10, text -> date.setTicks(intFromText(text, date.getTicks(), 0, 24000)));
		}else if(dateType == DateType.REAL_LIFE_TIME){
			// 24 * 60 = 1440, the number of minutes in a day.
			addTextField("Minutes", date.getMinutes(), 10, text -> date.setMinutes(intFromText(text, date.getMinutes(), 0, 24 * 60)));
			// Bounds of 31 and 12 fit in a byte, so the cast cannot alter an in-range value.
			addTextField("Day", date.getDay(), 10, text -> date.setDay((byte)intFromText(text, date.getDay(), 0, 31)));
			addTextField("Month", date.getMonth(), 10, text -> date.setMonth((byte)intFromText(text, date.getMonth(), 0, 12)));
		}
		addButton(curWidgetX, curWidgetY, widgetWidth, 20, "Save & Exit", new WrapperButton(), () -> onClose());
		
		updateWidgetStatus();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose() {
		ClientHelper.setScreen(parent);
	}
	
	@Override
	public boolean isPauseScreen() {
		return false;
	}
	
	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
	
}
