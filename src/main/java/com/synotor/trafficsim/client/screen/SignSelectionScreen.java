/*
 * Lets the player choose which SignData a sign pole attachment shows, and add, copy, remove or
 * open sign data for editing. The SignDataList shows entries filtered by searchBarText. When the
 * list is scrolled to the bottom, tick sends a PacketRequestSignData, one request at a time, until
 * onNewSignDataReceived allows the next one. New and copied signs enter the client's SignData
 * store at once, and their names are gathered for one PacketUpdateSignData on close. Removals are
 * sent immediately, and closing also sends a PacketUpdateSign naming the chosen sign.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.screen.lists.SignDataList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketRequestSignData;
import com.synotor.trafficsim.network.packets.PacketUpdateSign;
import com.synotor.trafficsim.network.packets.PacketUpdateSignData;
import com.synotor.trafficsim.simulation.signs.SignData;
import com.synotor.trafficsim.tileentity.pole.SignPoleAttachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

public class SignSelectionScreen extends WrapperScreen {

	private SignPoleAttachment signPoleAttachment;
	/**
	 * May be null; it is only passed on in PacketUpdateSign.
	 */
	private BlockPos tileEntityPos;

	private SignDataList signDataList;

	/**
	 * -1 means nothing is picked in the list, and getSignDataToEdit then falls back to the sign
	 * the attachment already names.
	 */
	private int selectedSignDataIndex;

	/**
	 * Names rather than objects: they are looked up in syncUnsyncedSignData, so each sign's latest
	 * state is sent, and a name added twice is sent once.
	 */
	private HashSet<String> unsyncedSignData;
	
	// only one request for more sign data is pending at a time, until the answer arrives
	private boolean canRequestSignData;

	private WrapperButton addSignDataButton;
	private WrapperButton removeSignDataButton;
	private WrapperButton duplicateSignButton;
	private WrapperButton editSignButton;

	private WrapperTextField searchBarTextField;
	private String searchBarText = "";

	public SignSelectionScreen(SignPoleAttachment signPoleAttachment, @Nullable BlockPos tileEntityPos) {
		super("Sign Selection Screen");

		this.selectedSignDataIndex = -1;
		this.unsyncedSignData = new HashSet<>();
		this.canRequestSignData = true;

		this.signPoleAttachment = signPoleAttachment;
		this.tileEntityPos = tileEntityPos;
	}

	@Override
	public void initialize() {

		this.signDataList = (SignDataList)addList(50, getHeight() - 50, 100,
				getWidth() - 100, 30,
				new SignDataList(this));

		this.addSignDataButton = addButton(signDataList.getX0(), signDataList.getY1() + 5, 50, 20, "Add Sign", new WrapperButton(), () -> {
			// Invalid names are dropped silently, with no message shown.
			ClientHelper.setScreen(new EnterTextScreen("Sign Name", this, (signName) -> {
				if(isValidSignName(signName.text))
					addSignData(signName.text, new SignData());
			}));
		});
		this.removeSignDataButton = addButton(addSignDataButton.getX() + addSignDataButton.getWidth() + 5, addSignDataButton.getY(),
				60, addSignDataButton.getHeight(),
				"Remove", new WrapperButton(), () ->  {
					removeSelectedSignData();
				});
		this.duplicateSignButton = addButton(signDataList.getX1() - 40, addSignDataButton.getY(), 40, addSignDataButton.getHeight(),
				"Copy", new WrapperButton(), () ->  {
					ClientHelper.setScreen(new EnterTextScreen("Duplicate Sign", this, (signName) -> {
						if(isValidSignName(signName.text))
							duplicateSelectedSignData(signName.text);
					}));
				});
		// Edit sits 5 px left of Copy, both aligned to the list's right edge.
		this.editSignButton = addButton(duplicateSignButton.getX() - 40 - 5, addSignDataButton.getY(), 40, addSignDataButton.getHeight(),
				"Edit", new WrapperButton(), () ->  {
					if(getSignDataToEdit() == null)
						return;

					ClientHelper.setScreen(new EditSignScreen(this, getSignDataToEdit()));
				});

		// Search bar is 80% of the list width, centred above the list and 24 px over its top.
		int searchbarWidth = (int) (signDataList.getWidth() * 0.8);

		this.searchBarTextField = addTextField(signDataList.getX0() + (signDataList.getWidth() - searchbarWidth) / 2,
				signDataList.getY0() - 24, searchbarWidth, 20, "", new WrapperTextField());
		// Each edit clears the selection, because indices refer to the filtered list, and then
		// rebuilds the list.
		searchBarTextField.setResponder(s -> {
			this.searchBarText = s;
			setSelectedSignDataIndex(-1);
			signDataList.refreshList();
		});
		// Refills the new field from searchBarText, which outlives the widget, so the filter
		// survives a later initialize.
		searchBarTextField.setValue(searchBarText);

		// Highlights the sign currently in use, either the list selection or the attachment's
		// sign.
		if(getSignDataToEdit() != null) {
			signDataList.setSelectedEntryTo(getSignDataToEdit().getName());
		}

		updateWidgetStatus();
	}

	public void updateWidgetStatus() {
		SignData signDataToEdit = getSignDataToEdit();
		// Fixed signs can be copied and edited but never removed.
		removeSignDataButton.setActive(signDataToEdit != null && !signDataToEdit.isFixed());
		duplicateSignButton.setActive(signDataToEdit != null);
		editSignButton.setActive(signDataToEdit != null);
	}

	@Override
	public void tick() {
		// The flag stays false until onNewSignDataReceived, so a list resting at the bottom does
		// not send a request every tick.
		if(canRequestSignData) {
			if(signDataList.isBottomReached()) {
				requestMoreSignData();
			}
		}

		searchBarTextField.tick();
	}

	private void requestMoreSignData() {
		canRequestSignData = false;

		TSNetwork.sendToServer(new PacketRequestSignData(5));
	}

	public void onNewSignDataReceived() {
		canRequestSignData = true;

		// The list is rebuilt, so the old index may point at a different entry.
		setSelectedSignDataIndex(-1);
		signDataList.refreshList();
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();

		signDataList.render(mouseX, mouseY, partialTicks);
		searchBarTextField.render(this, mouseX, mouseY, partialTicks);

		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	public void renderBackground() {
		super.renderBackground();
	}

	@Override
	public void onClose() {
		super.onClose();

		syncUnsyncedSignData();

		// Builds a new attachment that keeps the text labels and symbols but takes the chosen
		// sign's name, or an empty name when no sign is found.
		this.signPoleAttachment = new SignPoleAttachment(getSignDataToEdit() != null ? getSignDataToEdit().getName() : "",
					signPoleAttachment.getTextLabels(),
					signPoleAttachment.getSymbols());

		TSNetwork.sendToServer(new PacketUpdateSign(signPoleAttachment, tileEntityPos));
	}

	public void syncUnsyncedSignData() {
		if(this.unsyncedSignData.isEmpty())
			return;

		List<SignData> unsyncedSignData = new ArrayList<>();

		// Names no longer in the store, e.g. removed after being added, are skipped.
		for(String unsyncedSign : this.unsyncedSignData) {
			SignData signData = SignData.getSign(unsyncedSign);
			if(signData != null)
				unsyncedSignData.add(signData);
		}

		// Cleared before sending, so a second call sends nothing.
		this.unsyncedSignData.clear();

		if(!unsyncedSignData.isEmpty())
			TSNetwork.sendToServer(new PacketUpdateSignData(unsyncedSignData));
	}

	private boolean isValidSignName(String string) {
		// Rejects names that are empty, longer than 20 characters, contain a colon or are already
		// used; e.g. "Stop" fails if a sign named Stop exists.
		if(string.isEmpty() || string.contains(":") || string.length() > 20 || SignData.getAllSignNames().contains(string))
			return false;

		return true;
	}

	public void addSignData(String signName, SignData newSignData) {
		newSignData.setName(signName);

		// Stored locally at once; the server gets it in syncUnsyncedSignData.
		SignData.putSign(signName, newSignData, true);
		unsyncedSignData.add(signName);

		setSelectedSignDataIndex(-1);
		signDataList.refreshList();
	}

	public void duplicateSelectedSignData(String signName) {
		SignData signDataToDuplicate = getSignDataToEdit();
		if(signDataToDuplicate == null)
			return;

		WrapperCompountNBT duplicateNBT = signDataToDuplicate.createNBT();
		duplicateNBT.putBoolean("fixed", false); // a duplicate is never fixed
		// The copy is made by writing the original to NBT and reading it back.
		SignData duplicate = SignData.of(duplicateNBT);

		addSignData(signName, duplicate);
	}

	public void removeSelectedSignData() {
		SignData signData = getSignDataToEdit();
		if(signData == null || signData.isFixed())
			return;

		SignData.removeSign(signData.getName(), true);

		// A removal is sent at once with the true flag, unlike additions, which wait for close.
		TSNetwork.sendToServer(new PacketUpdateSignData(new ArrayList<>(Arrays.asList(signData)), true));

		setSelectedSignDataIndex(-1);
		signDataList.refreshList();

		updateWidgetStatus();
	}

	public SignData getSignDataToEdit() {
        // The selected entry counts only while its index is inside the list. Otherwise the result
        // falls back to the attachment's current sign, which may also be null.
        return selectedSignDataIndex != -1 && signDataList.getSize() > selectedSignDataIndex ? ((SignDataList.SignDataListEntry)signDataList.getEntry(selectedSignDataIndex)).getSignData() : SignData.getSign(signPoleAttachment.getSignName());
    }

	public int getSelectedSignDataIndex() {
		return selectedSignDataIndex;
	}

	public void setSelectedSignDataIndex(int index) {
		this.selectedSignDataIndex = index;
		// Keeps the list highlight in step with the index; -1 clears it.
		this.signDataList.setSelected(selectedSignDataIndex != -1 ? this.signDataList.getEntry(selectedSignDataIndex) : null);
	}

	public void addUnsyncedSignData(SignData signData) {
		this.unsyncedSignData.add(signData.getName());
	}

	public SignPoleAttachment getSignPoleAttachment() {
		return signPoleAttachment;
	}

	public String getSearchbarText() {
		return searchBarText;
	}

}
