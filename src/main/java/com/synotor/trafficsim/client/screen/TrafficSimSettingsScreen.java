/*
 * Shows a two-tab settings screen whose buttons flip client render flags, placement-helper flags,
 * a server-side player setting and the held connector item's multi-connect flag. Each button
 * callback mutates the shared state in ClientData and then calls updateWidgetStatus, which
 * re-derives every label, visibility and enabled state from that state. The Rendering tab also has
 * three page buttons that switch ClientData.selectedRenderSetting. Closing the screen writes all
 * render settings into the client config and sends the multi-connect value and server player
 * settings to the server in one packet.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderSettings;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.item.ItemPosConnector;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketCloseTrafficSimSettingsScreen;

import java.util.ArrayList;
import java.util.List;

public class TrafficSimSettingsScreen extends WrapperScreen
{
	private final String[] tabs = {"Rendering", "Placement"};
	private final int renderTab = 0;
	private final int placementTab = 1;
	/**
	 * Static, so the last opened tab is remembered across instances of this screen.
	 */
	private static int selectedTab = 0;
	private List<WrapperButton> tabButtons = new ArrayList<>();
	private List<WrapperButton> renderPageButtons = new ArrayList<>();
	private ScaledTextButton renderLaneExpanseButton;
	private ScaledTextButton renderLaneCenterLineButton;
	private ScaledTextButton renderTrafficLightControllerConnectionsButton;
	private ScaledTextButton renderNodeConnectionsButton;
	private ScaledTextButton requireCorrectItemButton;
	private ScaledTextButton advancedInspectionDataButton;
	private ScaledTextButton autoConnectLastNodeButton;
	private ScaledTextButton flipNodeButton;
	private ScaledTextButton itemMultiConnectButton;
	private ScaledTextButton allowBlockBreakingButton;
	/**
	 * Stays null unless the main-hand item was an ItemPosConnector at construction; null disables
	 * the multi-connect button and labels it "/".
	 */
	private Boolean isMultiConnect = null;

	public TrafficSimSettingsScreen()
	{
		super("Traffic Sim Settings Screen");

		WrapperItemStack itemInHand = ClientHelper.getPlayer().getMainHandItem();
		if (itemInHand != null && itemInHand.getItem() instanceof ItemPosConnector)
			isMultiConnect = itemInHand.getOrCreateTag().getBoolean("multi_connect");
	}

	@Override
	public void initialize()
	{
		int pageButtonSize = 20;
		int buttonGap = 5;
		int curY = 35;
		// Centres three 20-wide buttons with two 5 gaps, e.g. width 300 gives (300 - 60 - 10) / 2
		// = 115.
		int curX = (getWidth() - 3 * pageButtonSize - 2 * buttonGap) / 2;
		// Cleared so a repeated initialize does not keep stale buttons in the list that
		// updateWidgetStatus walks.
		renderPageButtons.clear();
		for (int i = 0; i < 3; i++)
		{
			// A copy is needed because the lambda cannot capture the changing loop variable i.
			int page = i;
			renderPageButtons.add(addButton(curX, curY, pageButtonSize, pageButtonSize, (i+1)+"", new WrapperButton(), () -> setPage(page)));
			curX += pageButtonSize + buttonGap;
		}

		// Leaves a 20 gap below the page buttons, so the first toggle sits at 35 + 20 + 20 = 75.
		curY += renderPageButtons.get(0).getHeight() + buttonGap * 4;

		int buttonWidth = 120;
		curX = (getWidth() - buttonWidth) / 2;
		// Each toggle inverts one flag on whatever ClientData.getRenderSettings() returns and then
		// refreshes labels so the new value shows.
		renderLaneExpanseButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getRenderSettings().renderLaneExpanse = !ClientData.getRenderSettings().renderLaneExpanse;
			updateWidgetStatus();
		});
		curY += renderLaneExpanseButton.getHeight() + buttonGap;

		renderLaneCenterLineButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getRenderSettings().renderLaneCenterLine = !ClientData.getRenderSettings().renderLaneCenterLine;
			updateWidgetStatus();
		});
		curY += renderLaneCenterLineButton.getHeight() + buttonGap;

		renderTrafficLightControllerConnectionsButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getRenderSettings().renderTrafficLightControllerConnections = !ClientData.getRenderSettings().renderTrafficLightControllerConnections;
			updateWidgetStatus();
		});
		curY += renderTrafficLightControllerConnectionsButton.getHeight() + buttonGap;

		renderNodeConnectionsButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getRenderSettings().renderNodeConnections = !ClientData.getRenderSettings().renderNodeConnections;
			updateWidgetStatus();
		});
		curY += renderNodeConnectionsButton.getHeight() + buttonGap;

		requireCorrectItemButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getRenderSettings().requireCorrectItem = !ClientData.getRenderSettings().requireCorrectItem;
			updateWidgetStatus();
		});
		curY += requireCorrectItemButton.getHeight() + buttonGap;

		advancedInspectionDataButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getRenderSettings().renderAdvancedInspectionData = !ClientData.getRenderSettings().renderAdvancedInspectionData;
			updateWidgetStatus();
		});
		curY += advancedInspectionDataButton.getHeight() + buttonGap;

		// ----------------- PLACEMENT SECTION --------------------- //

		curY = 35;

		autoConnectLastNodeButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getPlacementHelper().setAutoConnectToLastNode(!ClientData.getPlacementHelper().isAutoConnectToLastNode());
			updateWidgetStatus();
		});
		curY += autoConnectLastNodeButton.getHeight() + buttonGap;

		flipNodeButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getPlacementHelper().setFlipPreviewNode(!ClientData.getPlacementHelper().isFlipPreviewNode());
			updateWidgetStatus();
		});
		curY += flipNodeButton.getHeight() + buttonGap;

		itemMultiConnectButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			// Does nothing when no connector item was held, as there is no tag value to flip.
			if (isMultiConnect == null)
				return;
			isMultiConnect = !isMultiConnect;
			updateWidgetStatus();
		});
		curY += itemMultiConnectButton.getHeight() + buttonGap;

		// Changes the ServerPlayerSettings object locally; it reaches the server only through the
		// close packet.
		allowBlockBreakingButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
			ClientData.getServerPlayerSettings().setAllowBlockBreaking(!ClientData.getServerPlayerSettings().isAllowBlockBreaking());
			updateWidgetStatus();
		});
		curY += allowBlockBreakingButton.getHeight() + buttonGap;


		tabButtons.clear();

		// Integer division can leave pixels over, so the last tab takes the remainder, e.g. width
		// 301 gives 150 and 301 - 150 = 151.
		int tabButtonWidth = getWidth() / tabs.length;
		for (int i = 0; i < tabs.length; i++)
		{
			int tabX = i * tabButtonWidth;
			if (i + 1 == tabs.length)
				tabButtonWidth = getWidth() - tabButtonWidth * i;

			int tab = i;
			WrapperButton tabButton = addButton(tabX, 0, tabButtonWidth, 20, "", new ScaledTextButton(tabs[i]), () -> setTab(tab));
			tabButtons.add(tabButton);
		}
		// Must run after every button exists, since it dereferences all of them.
		updateWidgetStatus();
	}

	/**
	 * Called after every change; rebuilds labels from current state instead of tracking them per
	 * button.
	 */
	private void updateWidgetStatus()
	{
		boolean renderTabOpen = (selectedTab == renderTab);
		boolean placementTabOpen = (selectedTab == placementTab);
		renderLaneExpanseButton.setVisible(renderTabOpen);
		renderLaneCenterLineButton.setVisible(renderTabOpen);
		renderTrafficLightControllerConnectionsButton.setVisible(renderTabOpen);
		renderNodeConnectionsButton.setVisible(renderTabOpen);
		requireCorrectItemButton.setVisible(renderTabOpen);
		advancedInspectionDataButton.setVisible(renderTabOpen);
		renderLaneExpanseButton.setScaledText("Lane Expanse: " + ClientData.getRenderSettings().renderLaneExpanse);
		renderLaneCenterLineButton.setScaledText("Center Line: " + ClientData.getRenderSettings().renderLaneCenterLine);
		renderTrafficLightControllerConnectionsButton.setScaledText("TL Controller Connections: " + ClientData.getRenderSettings().renderTrafficLightControllerConnections);
		renderNodeConnectionsButton.setScaledText("Node Connections: " + ClientData.getRenderSettings().renderNodeConnections);
		requireCorrectItemButton.setScaledText("Require Correct Item: " + ClientData.getRenderSettings().requireCorrectItem);
		advancedInspectionDataButton.setScaledText("Advanced Inspection Data: " + ClientData.getRenderSettings().renderAdvancedInspectionData);
		// Re-reads the labels above after a page switch, and disables the button of the page
		// already selected.
		for (int i = 0; i < renderPageButtons.size(); i++)
		{
			renderPageButtons.get(i).setVisible(renderTabOpen);
			renderPageButtons.get(i).setActive(ClientData.selectedRenderSetting != i);
		}

		autoConnectLastNodeButton.setVisible(placementTabOpen);
		flipNodeButton.setVisible(placementTabOpen);
		itemMultiConnectButton.setVisible(placementTabOpen);
		allowBlockBreakingButton.setVisible(placementTabOpen);
		autoConnectLastNodeButton.setScaledText("Auto Connect: " + ClientData.getPlacementHelper().isAutoConnectToLastNode());
		flipNodeButton.setScaledText("Flip Node: " + ClientData.getPlacementHelper().isFlipPreviewNode());
		itemMultiConnectButton.setScaledText("Multi Connect: " + (isMultiConnect != null ? isMultiConnect : "/"));
		allowBlockBreakingButton.setScaledText("Block breaking: " + ClientData.getServerPlayerSettings().isAllowBlockBreaking());

		// Kept inactive while no connector item was held, so the null value is never toggled.
		itemMultiConnectButton.setActive(isMultiConnect != null);
		// The open tab's button is disabled to mark it as current.
		for (int i = 0; i < tabButtons.size(); i++)
			tabButtons.get(i).setActive(selectedTab != i);
	}

	private void setTab(int tab)
	{
		// Ignores indices outside the tabs array so selectedTab stays usable for the equality
		// checks.
		if (tab < 0 || tab >= tabs.length)
			return;

		selectedTab = tab;
		updateWidgetStatus();
	}

	private void setPage(int page)
	{
		// Only pages 0 to 2 exist, matching the three page buttons created in initialize.
		if (page < 0 || page >= 3)
			return;

		ClientData.selectedRenderSetting = page;
		updateWidgetStatus();
	}

	@Override
	public void tick()
	{

	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		// Background first so the widgets drawn by super.render appear over it.
		renderBackground();
		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	public void onClose()
	{
		// Persists every render settings index, not only the selected page, as one config string.
		TrafficSimulator.getClientConfig().RENDER_SETTINGS.set(RenderSettings.buildConfigSaveString(index -> ClientData.getRenderSettings(index).toSaveString()));
		// isMultiConnect may be null here when no connector item was held.
		TSNetwork.sendToServer(new PacketCloseTrafficSimSettingsScreen(isMultiConnect, ClientData.getServerPlayerSettings()));
		super.onClose();
	}

	@Override
	public boolean isPauseScreen()
	{
		// Keeps the game running while the screen is open.
		return false;
	}
}
