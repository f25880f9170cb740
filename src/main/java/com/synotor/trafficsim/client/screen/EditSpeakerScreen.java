/*
 * Edits the WrapperSpeaker of a speaker tile entity: controllable ID, sound name, sound
 * properties, offset and speaker type. Sub-screens for sound properties, transform and type all
 * edit parts of that speaker and return to this screen. Each tick the offset is copied back into
 * the speaker returned by the tile entity's getOrCreateSpeaker, so offset changes show while
 * editing. On close, the whole speaker is sent to the server in one PacketUpdateSpeaker. Until a
 * speaker type is chosen, only the type button can be used.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateSpeaker;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EditSpeakerScreen extends WrapperScreen {

    private SpeakerTileEntity clientSideTileEntity;
    private WrapperSpeaker speaker;

    private WrapperTextField controllableIdTextField;
    private WrapperTextField soundNameTextField;

    private WrapperButton editSoundPropertiesButton;
    private WrapperButton editOffsetButton;
    private WrapperButton speakerTypeButton;

    public EditSpeakerScreen(SpeakerTileEntity speakerTileEntity) {
        super("Edit Speaker");

        this.clientSideTileEntity = speakerTileEntity;
        this.speaker = clientSideTileEntity.getOrCreateSpeaker();
    }

    @Override
    public void initialize() {

        final int buttonWidth = 120;
        final int spacing = 5;
        int curY = 50;
        int curX = getWidth() / 2 - buttonWidth / 2;

        controllableIdTextField = addTextField(curX, curY, buttonWidth, 20, "", new WrapperTextField().setTitle("Controllable ID"));
        controllableIdTextField.setValue(speaker.getControllableId());
        // Empty text is ignored, so clearing the field keeps the last non-empty ID.
        controllableIdTextField.setResponder(text -> {
            if (!text.isEmpty()) {
                speaker.setControllableId(text);
            }
        });
        // Triple spacing sets the ID apart from the sound settings below it.
        curY += controllableIdTextField.getHeight() + spacing * 3;

        soundNameTextField = addTextField(curX, curY, buttonWidth, 20, "", new WrapperTextField().setTitle("Sound Name").setPlaceHolder("pack:sound.ogg"));
        soundNameTextField.setMaxTextLength(100);
        soundNameTextField.setResponder(text -> {
            speaker.setSoundName(text);
        });
        curY += soundNameTextField.getHeight() + spacing;

        editSoundPropertiesButton = addButton(curX, curY, buttonWidth, 20, "Edit Sound Properties", new WrapperButton(), () -> {
            // The sub-screen edits the speaker's SoundProperties object directly and then returns
            // here.
            ClientHelper.setScreen(new EditSoundPropertiesScreen(this, speaker.getSoundProperties()));
        });
        curY += editSoundPropertiesButton.getHeight() + spacing;

        editOffsetButton = addButton(curX, curY, buttonWidth, 20, "Offset", new WrapperButton(), () -> {
            // Half-pixel steps and scaling are enabled, and the listener pushes each offset change
            // into the tile entity while the transform screen is open.
            ClientHelper.setScreen(new EditTransformScreen(this, speaker.getOffset()).addHalfPixelPrecision().setAllowScaling().setTickAndChangeListener(offset -> updateTileEntityOffsetLive()));
        });
        curY += editOffsetButton.getHeight() + spacing;

        speakerTypeButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
            ClientHelper.setScreen(new GenericPickerScreen<>(this, () -> {
                // The choices are sorted by name before the picker shows them.
                List<SpeakerType> list = PackLoader.getAllSpeakerTypes();
                Collections.sort(list, (o1, o2) -> o1.name.compareTo(o2.name));
                return list;
            }, (speakerType, searchText) -> {
                // The search is a case-insensitive substring match on the type's name.
                return speakerType.name.toLowerCase().contains(searchText.toLowerCase());
            },
                    speakerType -> Arrays.asList(new String[] {speakerType.name,
                                                               "Pack: " + speakerType.pack,
                                                               "Id: " + speakerType.identifier}),
                    speakerType -> speakerType.equals(speaker.getSpeakerType()),
                    speakerType -> {
                        // Re-picking the current type does nothing. On the first pick, the sound
                        // name defaults to the type's pack and sound; for example, pack "x" with
                        // sound "y.ogg" gives "x:y.ogg". Later type changes keep whatever sound
                        // name is already set.
                        if (speaker.getSpeakerType() == speakerType) {
                            return;
                        }

                        if (speaker.getSpeakerType() == null) {
                            speaker.setSoundName(speakerType.pack + ":" + speakerType.sound);
                        }

                        speaker.setSpeakerType(speakerType);

                        updateWidgetStatus();
                    }).setListItemHeight(30));
        });
        curY += speakerTypeButton.getHeight() + spacing;

        updateWidgetStatus();
    }

    public SpeakerTileEntity getClientSideTileEntity() {
        return clientSideTileEntity;
    }

    private void updateTileEntityOffsetLive() {
        clientSideTileEntity.getOrCreateSpeaker().setOffset(speaker.getOffset());
    }

    private void updateWidgetStatus() {
        // No type locks every editing widget but the type button.
        boolean typeIsNull = speaker.getSpeakerType() == null;

        speakerTypeButton.setMessage("Speaker Type (" + (!typeIsNull ? "✓)" : "x)"));

        editSoundPropertiesButton.setActive(!typeIsNull);
        editOffsetButton.setActive(!typeIsNull);
        soundNameTextField.setEditable(!typeIsNull);
        // Refreshed here because picking the first type may have just set a default sound name.
        soundNameTextField.setValue(speaker.getSoundName());

        controllableIdTextField.setEditable(!typeIsNull);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        soundNameTextField.render(this, mouseX, mouseY, partialTicks);
        controllableIdTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void tick() {
        // Pushes the offset every tick, as well as through the transform screen's listener.
        updateTileEntityOffsetLive();

        soundNameTextField.tick();
        controllableIdTextField.tick();
    }

    @Override
    public void onClose() {
        // The speaker is sent before closing, so every edit made here and in the sub-screens
        // reaches the server at once.
        TSNetwork.sendToServer(new PacketUpdateSpeaker(speaker));

        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
