/*
 * A yes/no dialog that shows centred message lines above a confirm button and a cancel button. The
 * cancel button is optional. The constructor chosen decides whether the lines are plain strings or
 * TextBuilder text. Confirming sets confirmed, closes the screen (to confirmParent if one was
 * given, else the parent) and then runs onConfirm, so that callback runs after the screen switch.
 * Cancelling closes to the parent and then runs the optional onCancel. The fluent setters
 * configure titles, targets and the cancel button.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;

import java.util.ArrayList;
import java.util.List;

public class ConfirmationScreen extends WrapperScreen {

    private WrapperScreen parent;
    private WrapperScreen confirmParent;
    /**
     * Only one of these two lists is filled, depending on the constructor used; render prefers
     * coloredMessage whenever it is non-empty.
     */
    private List<String> message = new ArrayList<>();
    private List<TextBuilder> coloredMessage = new ArrayList<>();
    private String confirmTitle = "Confirm";
    private String cancelTitle = "Cancel";
    private WrapperButton confirmButton;
    private WrapperButton cancelButton;
    private boolean hideCancelButton = false;
    private final Runnable onConfirm;
    private Runnable onCancel;
    /**
     * Set only by the confirm button, and read by onClose to choose the screen to return to.
     */
    private boolean confirmed = false;

    public ConfirmationScreen(WrapperScreen parent, Runnable onConfirm, String... message) {
        super("Confirmation Screen");
        this.parent = parent;
        this.onConfirm = onConfirm;

        for (String m : message) {
            this.message.add(m);
        }
    }

    public ConfirmationScreen(WrapperScreen parent, Runnable onConfirm, TextBuilder... message) {
        super("Confirmation Screen");
        this.parent = parent;
        this.onConfirm = onConfirm;

        for (TextBuilder m : message) {
            coloredMessage.add(m);
        }
    }

    @Override
    public void initialize() {
        int buttonWidth = 100;

        // The confirm button sits at two thirds of the height, just left of centre. Cancel goes 10
        // to the right of it, so the pair is centred. For example, a width of 400 gives confirm at
        // 95 to 195 and cancel at 205 to 305.
        this.confirmButton = addButton(getWidth() / 2 - 5 - buttonWidth,
                (int) (getHeight() * 0.66666666666666f),
                buttonWidth,
                20,
                "",
                new WrapperButton(),
                () -> {
                    confirmed = true;
                    onClose();
                    onConfirm.run();
                });

        this.cancelButton = addButton(confirmButton.getX2() + 10,
                confirmButton.getY(),
                buttonWidth,
                20,
                "",
                new WrapperButton(),
                () -> {
                    onClose();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                });

        // The flag is read only here, so setHideCancelButton must be called before the screen is
        // initialized. The confirm button is then centred, at 150 for a width of 400.
        if (hideCancelButton) {
            cancelButton.setVisible(false);
            confirmButton.setX(getWidth() / 2 - buttonWidth / 2);
        }

        updateWidgetStatus();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        // Message lines start 60 above the buttons and advance by the font height plus 1 per line.
        int curY = confirmButton.getY() - 60;

        if (!coloredMessage.isEmpty()) {
            for (int i = 0; i < coloredMessage.size(); i++) {
                FontSystem.drawString(
                        this,
                        coloredMessage.get(i),
                        TextProperties.of().centered(true),
                        getWidth() / 2,
                        curY);
                curY += FontSystem.textHeight() + 1;
            }
        } else {
            for (int i = 0; i < message.size(); i++) {
                FontSystem.drawString(
                        this,
                        TextBuilder.of(message.get(i)),
                        TextProperties.of().centered(true),
                        getWidth() / 2,
                        curY);
                curY += FontSystem.textHeight() + 1;
            }
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    private void updateWidgetStatus() {
        // Returns while the buttons do not exist yet, before initialize.
        if (confirmButton == null) {
            return;
        }

        confirmButton.setMessage(confirmTitle);
        cancelButton.setMessage(cancelTitle);
    }

    @Override
    public void onClose() {
        // confirmParent replaces the parent only after a confirmation, so cancel and other closes
        // still return to the parent.
        ClientHelper.setScreen(confirmed && confirmParent != null ? confirmParent : parent);
    }

    public ConfirmationScreen setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
        return this;
    }

    public ConfirmationScreen setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
        return this;
    }

    /**
     * The TextBuilder is turned into a plain string when set, so later changes to the builder are
     * not seen.
     */
    public ConfirmationScreen setConfirmTitle(TextBuilder confirmTitle) {
        this.confirmTitle = confirmTitle.toMCString();
        return this;
    }

    public ConfirmationScreen setCancelTitle(TextBuilder cancelTitle) {
        this.cancelTitle = cancelTitle.toMCString();
        return this;
    }

    public ConfirmationScreen setConfirmParent(WrapperScreen confirmParent) {
        this.confirmParent = confirmParent;
        return this;
    }

    public ConfirmationScreen setHideCancelButton() {
        this.hideCancelButton = true;
        return this;
    }

    public ConfirmationScreen setCancelAction(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
