/*
 * A screen for picking a symbol type. A search field sits above a SymbolTypeList, and each text
 * change refreshes that list. Picking an entry hands it to the responder and then returns to the
 * parent screen.
 */
package com.synotor.trafficsim.client.screen.widget;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.lists.SymbolTypeList;
import com.synotor.trafficsim.simulation.signs.SymbolType;

public class SymbolTypeSelectionScreen extends WrapperScreen {

	private WrapperScreen parent;
	private SymbolTypeSelectionResponder responder;
	private SymbolTypeList symbolTypeList;
	private WrapperTextField searchbar;
	
	public SymbolTypeSelectionScreen(WrapperScreen parent, SymbolTypeSelectionResponder responder) {
		super("Symbol Type Selection");
		this.parent = parent;
		this.responder = responder;
	}
	
	@Override
	public void initialize() {
		// The search field is 100 narrower than the screen and centred, so with a screen width of
		// 400 it is 300 wide and starts at x 50.
		int searchbarWidth = getWidth() - 100;
		searchbar = addTextField((getWidth() - searchbarWidth) / 2, 20, searchbarWidth,
				20, "", new WrapperTextField());
		// The lambda reads symbolTypeList only when the text changes, by which point the next line
		// has assigned it.
		searchbar.setResponder(text -> {symbolTypeList.refreshList();});
		symbolTypeList = addList(searchbar.getY2() + 15, getHeight() - 20, 20,
				 getWidth() - 20, 34, new SymbolTypeList(this));
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		symbolTypeList.render(mouseX, mouseY, partialTicks);
		searchbar.render(this, mouseX, mouseY, partialTicks);
		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose() {
		super.onClose();
		ClientHelper.setScreen(parent);
	}
	
	/**
	 * Called with the chosen entry; the responder is told before onClose swaps back to the parent
	 * screen.
	 */
	public void symbolTypeSelected(SymbolType symbolType) {
		responder.symbolSelected(symbolType);
		onClose();
	}
	
	public String getSearchbarText() {
		return searchbar.getValue();
	}
	
	public interface SymbolTypeSelectionResponder {
		public void symbolSelected(SymbolType symbolType);
	}

}
