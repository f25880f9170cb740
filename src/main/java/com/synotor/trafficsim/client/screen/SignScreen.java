/*
 * Lets the player pick a sign image and open the canvas editor on it, sending the final canvas (or
 * null) to the server on close. Canvases are kept per image in a static map, so switching images
 * and back keeps a drawing while the screen is open; onClose clears the map. If the starting
 * canvas names an image by an integer identifier that is not yet known locally, setup waits for
 * the image reply and the select button stays disabled until then. initialize can run again on
 * return from the picker or editor, and initialSetupDone keeps setup to a single run.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.canvas.EditCanvasScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketUpdateSign;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class SignScreen extends WrapperScreen implements PacketGlobalData.Receiver {

    private static final Map<TSImage, TSCanvas> signToCanvas = new LinkedHashMap<>(); // Saved signs so that when you switch the image and move back, your draw is still saved
    private TSImage currentSign;

    /**
     * The canvas the screen was opened with; may be null.
     */
    private @Nullable TSCanvas initCanvas;

    private WrapperButton selectSignButton;
    private WrapperButton editSignButton;

    /**
     * Kept across repeated initialize calls, so doInitSetup does not overwrite edits made since.
     */
    private boolean initialSetupDone = false;

    public SignScreen(@Nullable TSCanvas canvas) {
        super("Sign Screen");
        this.initCanvas = canvas;
    }

    @Override
    public void initialize() {
        // Image replies are routed to this screen so a pending initial setup can finish.
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.IMAGE, this);

        int buttonWidth = getWidth() - 100;
        int curY = getHeight() - 60;

        // A picked image gets a fresh canvas sized from its width, height and scale, only if it
        // has none yet, so an earlier drawing for it survives.
        selectSignButton = addButton((getWidth() - buttonWidth) / 2, curY, buttonWidth, 20, "", new WrapperButton(),
                () -> ClientData.SCREEN_MANAGER.openImagePickerScreen(this, img -> {
                    currentSign = img;
                    // Set the dimensions of the canvas and the image equal to the image's width, height, and scale
                    float canvasWidth = img.getImageWidth() * img.getScale();
                    float canvasHeight = img.getImageHeight() * img.getScale();

                    putCanvas(currentSign, new TSCanvas(TSImageCanvasElement.of(currentSign), canvasWidth, canvasHeight), true);
                    updateWidgetStatus();
                }, null, img -> currentSign != null && TSImage.getUnifiedId(currentSign).equals(img),
                        removedImg -> {
                            // Removing the current custom image in the picker clears the sign
                            // selection.
                            if (currentSign instanceof TSCustomImage) {
                                if (((TSCustomImage) currentSign).getId() == removedImg.getImgId()) {
                                    currentSign = null;
                                }
                            }
                        }, false)
        );

        curY += selectSignButton.getHeight() + 5;
        editSignButton = addButton((getWidth() - buttonWidth) / 2, curY, buttonWidth, 20, "Edit Sign",
                new WrapperButton(), () -> {
                    if (currentSign == null) return;
                    refreshCanvasSize(currentSign);
                    ClientHelper.setScreen(new EditCanvasScreen(this, signToCanvas.get(currentSign)).setAllowBackgroundEditing(false));
                });

        if (!initialSetupDone) {
            // We need to request global data to get the image of initCanvas
            if (initCanvas != null && initCanvas.getBackgroundImage().findTSImage(true) == null &&
                    MathUtil.isInteger(initCanvas.getBackgroundImage().getIdentifier())) {
                // Don't do any initial setup (rn), wait till we receive the necessary global data
                TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.IMAGE, initCanvas.getBackgroundImage().getIdentifier(), 0));
            } else {
                doInitSetup();
            }
        }
        // Sizes are recomputed from the image's current width, height and scale each time the
        // screen is built.
        refreshCanvasSize(currentSign);
        updateWidgetStatus();
    }

    private void putCanvas(TSImage image, TSCanvas canvas, boolean ifAbsent) {
        // With ifAbsent false an existing canvas for the image is replaced.
        if (ifAbsent) signToCanvas.putIfAbsent(image, canvas);
        else signToCanvas.put(image, canvas);
        // Once there are more than 50 entries, the 21 oldest by insertion order are dropped, e.g.
        // 51 entries leave 30.
        if (signToCanvas.size() > 50) {
            int index = 0;
            for (TSImage img : new ArrayList<>(signToCanvas.keySet())) {
                if (index > 20) break;
                signToCanvas.remove(img);
                ++index;
            }
        }
    }

    private void refreshCanvasSize(@Nullable TSImage image) {
        // Nothing to size when no sign is chosen or it has no stored canvas.
        if (image == null || !signToCanvas.containsKey(image)) return;

        float canvasWidth = image.getImageWidth() * image.getScale();
        float canvasHeight = image.getImageHeight() * image.getScale();

        TSCanvas canvas = signToCanvas.get(image);

        if (canvas.getBackgroundImage() != null) {
            canvas.getBackgroundImage().setRawWidth(canvasWidth);
            canvas.getBackgroundImage().setRawHeight(canvasHeight);
        }

        canvas.setSize(canvasWidth, canvasHeight);
    }

    public void updateWidgetStatus() {
        selectSignButton.setMessage(currentSign != null ? "Sign: " + currentSign.getTitle() : "Select Sign");
        editSignButton.setActive(currentSign != null);

        // Selecting before setup would let doInitSetup replace the choice later.
        selectSignButton.setActive(initialSetupDone); // Don't allow selecting image before the initial setup is finished
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        // The canvas is drawn with a 10 pixel margin, above the select button.
        if (currentSign != null) RenderUtil.renderCanvasInScreen(this, signToCanvas.get(currentSign), 10, 10,
                getWidth() - 20, selectSignButton.getY() - 20, ClientHelper.getPartialTicks()
        );

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        super.onClose();

        if (currentSign != null) {
            refreshCanvasSize(currentSign);
            // The canvas is resized again before sending so its size matches the image.
            TSNetwork.sendToServer(new PacketUpdateSign(signToCanvas.get(currentSign)));
        } else TSNetwork.sendToServer(new PacketUpdateSign(null));

        // Cleared because the map is static and would otherwise carry drawings into the next sign
        // screen.
        signToCanvas.clear();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The payload is not used. doInitSetup looks the image up again, and it runs only for an
     * image reply that arrives before the initial setup is done.
     */
    @Override
    public void receiveGlobalData(GlobalData globalData, int useTag) {
        if (initialSetupDone) return;
        doInitSetup();
    }

    private void doInitSetup() {
        if (initCanvas != null) {
            // findTSImage may return null; the screen then starts with no sign.
            TSImage img = initCanvas.getBackgroundImage().findTSImage(true);
            currentSign = img;
            // The given canvas replaces any stored canvas for the image.
            if (img != null) putCanvas(img, initCanvas, false);
        }
        initialSetupDone = true;
        updateWidgetStatus();
    }
}
