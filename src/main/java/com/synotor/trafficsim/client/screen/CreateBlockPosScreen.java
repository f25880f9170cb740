/*
 * Lets the player type X, Y and Z coordinates, starting from a given position, and hands the
 * result to a BlockPosReceiver before returning to the screen that opened it. Each text field's
 * responder checks whether its text parses as an integer, records that in a per-axis validity flag
 * and stores the number only when it parses. The Done button is active only while all three flags
 * hold. Pressing Done sets a flag that onClose checks, so the position is delivered only on that
 * path.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.screen.interfaces.BlockPosReceiver;
import com.synotor.trafficsim.util.math.MathUtil;

public class CreateBlockPosScreen extends WrapperScreen {

    private WrapperTextField xTextField;
    private WrapperTextField yTextField;
    private WrapperTextField zTextField;

    private WrapperButton doneButton;

    private int posX;
    private int posY;
    private int posZ;

    /**
     * Screen shown again by onClose, whether or not a position was delivered.
     */
    private WrapperScreen screen;
    private BlockPosReceiver blockPosReceiver;
    /**
     * Set only by the Done button's action; onClose reads it to decide whether to call the
     * receiver.
     */
    private boolean doneButtonPressed = false;
    /**
     * One flag per axis, each written by its field's responder; the Done button's active state is
     * the AND of all three.
     */
    private boolean xValid = true;
    private boolean yValid = true;
    private boolean zValid = true;

    public CreateBlockPosScreen(WrapperScreen screen, BlockPosReceiver blockPosReceiver, BlockPos initBlockPos) {
        super("Add Block Pos");
        this.screen = screen;
        this.blockPosReceiver = blockPosReceiver;
        this.posX = initBlockPos.getX();
        this.posY = initBlockPos.getY();
        this.posZ = initBlockPos.getZ();
    }

    @Override
    public void initialize() {
        // Each call rebuilds the fields from posX, posY and posZ, which only ever hold parsed
        // integers, so every axis starts out valid.
        xValid = yValid = zValid = true;

        xTextField = addTextField(getWidth() / 2 - 50, 60, 100, 20, "Position X", new WrapperTextField());
        // The value is set before the responder is attached, and the responder reads doneButton,
        // which is only assigned at the end of initialize.
        xTextField.setValue("" + posX);
        xTextField.setResponder((string) -> {
            boolean isInteger = MathUtil.isInteger(string);
            xValid = isInteger;
            doneButton.setActive(xValid && yValid && zValid);
            // Text that does not parse leaves posX at its last valid value, so a half-typed "-"
            // keeps the old number while Done is disabled.
            if (isInteger) {
                posX = Integer.parseInt(string);
            }
        });
        // The field is placed below the X field with a 20 px gap, and Z follows the same pattern
        // below Y.
        yTextField = addTextField(xTextField.getX(), xTextField.getY() + xTextField.getHeight() + 20, 100, 20, "Position Y", new WrapperTextField());
        yTextField.setValue("" + posY);
        yTextField.setResponder((string) -> {
            boolean isInteger = MathUtil.isInteger(string);
            yValid = isInteger;
            doneButton.setActive(xValid && yValid && zValid);
            if (isInteger) {
                posY = Integer.parseInt(string);
            }
        });
        zTextField = addTextField(yTextField.getX(), yTextField.getY() + yTextField.getHeight() + 20, 100, 20, "Position Z", new WrapperTextField());
        zTextField.setValue("" + posZ);
        zTextField.setResponder((string) -> {
            boolean isInteger = MathUtil.isInteger(string);
            zValid = isInteger;
            doneButton.setActive(xValid && yValid && zValid);
            if (isInteger) {
                posZ = Integer.parseInt(string);
            }
        });
        // The button is created last, after the three responders that reference it have been
        // attached.
        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 50, 100, 20, "Done", new WrapperButton(), () -> {
           doneButtonPressed = true;
           onClose();
        });
    }

    @Override
    public void tick() {
        xTextField.tick();
        yTextField.tick();
        zTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        // Each label is centred horizontally on its field and drawn 10 px above it.
        RenderSystem.drawCenteredString(this, "X Coordinate", xTextField.getX() + xTextField.getWidth() / 2, xTextField.getY() - 10, 0xFFFFFFFF);
        RenderSystem.drawCenteredString(this, "Y Coordinate", yTextField.getX() + yTextField.getWidth() / 2, yTextField.getY() - 10, 0xFFFFFFFF);
        RenderSystem.drawCenteredString(this, "Z Coordinate", zTextField.getX() + zTextField.getWidth() / 2, zTextField.getY() - 10, 0xFFFFFFFF);
        xTextField.render(this, mouseX, mouseY, partialTicks);
        yTextField.render(this, mouseX, mouseY, partialTicks);
        zTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // Only the Done button sets doneButtonPressed, so any other route into onClose returns to
        // the previous screen without handing over a position.
        if(doneButtonPressed) {
            blockPosReceiver.setBlockPos(new BlockPos(posX, posY, posZ));
        }
        ClientHelper.setScreen(screen);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }
}
