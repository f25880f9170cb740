/*
 * Lets the user edit a 3D location as three text fields and returns the result in the same vector
 * class as the initial location. The constructor turns the initial location into a Vector3s
 * working copy (currentBuild) whose x, y and z are strings. Each field's responder writes its text
 * into that copy and re-checks whether it converts to the target type, which decides whether Done
 * is active. An optional map button opens a coordinate picker that fills the fields. On close, the
 * converted value reaches the receiver only when Done was pressed, and then the parent screen is
 * reopened unless that was turned off.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.client.screen.simulationmap.CoordinatePickerScreen;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class CreateLocationScreen<T> extends WrapperScreen
{
    /**
     * Kept in X, Y, Z order, because xTextField, yTextField and zTextField read indices 0, 1 and
     * 2.
     */
    private List<WrapperTextField> textFields = new ArrayList<>();
    private WrapperButton coordsFromMapButton;
    private WrapperButton doneButton;

    private WrapperScreen parent;
    private final T initLocation;
    private Consumer<T> posReceiver;
    /**
     * Holds the raw typed strings, so it can contain values that do not yet convert to the target
     * type.
     */
    private Vector3s currentBuild;
    private String infoText = "";
    private boolean openParentScreen = true;
    private boolean allowMapPick = false;
    private boolean roundMapPickToBlockPos = false;
    /**
     * Tells Done apart from other ways of closing, such as Esc; only Done delivers a value.
     */
    private boolean doneButtonPressed = false;

    /**
     * The generic type T must be one of the vector types:
     *
     * <ul>
     * <li>Vector3d</li>
     * <li>Vector3i</li>
     * <li>Vector3s</li>
     * </ul>
     */
    public CreateLocationScreen(WrapperScreen parent, T initLocation, Consumer<T> posReceiver)
    {
        super("Create Location");
        this.parent = parent;
        this.initLocation = initLocation;
        this.posReceiver = posReceiver;
        // Must run here so currentBuild exists before initialize reads it; an initial location of
        // any other class throws.
        initCurrentBuild();
    }

    @Override
    public void initialize()
    {
        // Initialize the text boxes -------------------------------------------------------------------------------
        textFields.clear();
        // The fields are rebuilt from currentBuild rather than from old widgets, so text typed
        // before a repeated initialize is kept.
        addTextField(0, "X coordinate");
        addTextField(1, "Y coordinate");
        addTextField(2, "Z coordinate");

        // Add the buttons -----------------------------------------------------------------------------------------
        coordsFromMapButton = addButton(zTextField().getX(), zTextField().getY2() + 10, zTextField().getWidth(), 20, "From Map", new WrapperButton(), () ->
        {
            // The picker starts at the typed coordinates when they convert to a Vector3d,
            // otherwise at the player position, and otherwise with null.
            Vector3d initialPos = null;
            if (currentBuild.isVector3d())
                initialPos = currentBuild.toVector3d();
            else if (ClientHelper.getPlayer() != null)
                initialPos = ClientHelper.getPlayer().position();

            // This screen is passed as the picker's parent, and the picked values are written into
            // the fields rather than straight into currentBuild.
            ClientHelper.setScreen(new CoordinatePickerScreen(this, initialPos, roundMapPickToBlockPos, coords ->
            {
                xTextField().setValue("" + coords.x);
                yTextField().setValue("" + coords.y);
                zTextField().setValue("" + coords.z);
            }));
        });

        // A 100-wide button centred horizontally, 30 pixels above the bottom edge.
        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 30, 100, 20, "Done", new WrapperButton(), () ->
        {
            // Set before onClose so that onClose knows to deliver the value.
            doneButtonPressed = true;
            onClose();
        });

        // Run once here so the state of Done matches the initial values before any typing.
        updateWidgetStatus();
    }

    private void addTextField(int index, String title)
    {
        Predicate<String> filter = text -> !text.contains(";") && !text.contains(",");

        // Fields are stacked 32 pixels apart from y=40: X at 40, Y at 72 and Z at 104.
        WrapperTextField textField = addTextField(getWidth() / 2 - 50, 40 + index * 32, 100, 20, "", new WrapperTextField().setTitle(title));
        textFields.add(textField);
        // The value is set before the responder is attached, so this initial fill does not run the
        // responder.
        textField.setValue(valueFromIndex(index));
        textField.setResponder(text ->
        {
            // On every change, the raw text is stored in the matching component and Done is
            // re-evaluated.
            setTextFieldValue(text, index);
            updateWidgetStatus();
        });
        textField.setFilter(filter);
    }

    private void updateWidgetStatus()
    {
        // Done is active only while currentBuild converts to the class of initLocation; a Vector3s
        // target always passes.
        doneButton.setActive(buildToTargetType() != null);
        // Visibility is applied only here, so setAllowMapPick takes effect at the next update.
        coordsFromMapButton.setVisible(allowMapPick);
    }

    @Override
    public void tick()
    {
        textFields.forEach(t -> t.tick());
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        renderBackground();

        // The info text is drawn centred, 10 pixels from the top.
        FontSystem.drawString(this, TextBuilder.of(infoText), TextProperties.of().centered(true), getWidth() / 2, 10);
        textFields.forEach(t -> t.render(this, mouseX, mouseY, partialTicks));

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }

    @Override
    public void onClose()
    {
        if (doneButtonPressed)
        {
            // Converted again at close; a null result means the receiver is not called.
            T vec = buildToTargetType();
            if (vec != null)
                posReceiver.accept(vec);
        }

        // The receiver runs first, so turning this off lets a screen change made by the receiver
        // stand.
        if (openParentScreen)
            ClientHelper.setScreen(parent);
    }

    @Override
    public boolean shouldCloseOnEsc()
    {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public T buildToTargetType()
    {
        // For a Vector3s target, the working object itself is returned.
        if (this.initLocation instanceof Vector3s)
            return (T) currentBuild;
        else if (this.initLocation instanceof Vector3d)
        {
            // A null result disables Done and suppresses delivery.
            if (currentBuild.isVector3d())
                return (T) currentBuild.toVector3d();
            else return null;
        }
        else if (this.initLocation instanceof Vector3i)
        {
            if (currentBuild.isVector3i())
                return (T) currentBuild.toVector3i();
            else return null;
        }
        else throw new RuntimeException("Cannot create a location from type " + this.initLocation);
    }

    private void initCurrentBuild()
    {
        // Dispatches on the runtime class of initLocation because T is erased; buildToTargetType
        // accepts the same three classes.
        if (this.initLocation instanceof Vector3s)
            currentBuild = new Vector3s((Vector3s) this.initLocation);
        else if (this.initLocation instanceof Vector3d)
            currentBuild = new Vector3s((Vector3d) this.initLocation);
        else if (this.initLocation instanceof Vector3i)
            currentBuild = new Vector3s((Vector3i) this.initLocation);
        else throw new RuntimeException("Cannot create a location from type " + this.initLocation);
    }

    /**
     * Indices 0, 1 and 2 map to x, y and z, matching setTextFieldValue and the order of the
     * fields.
     */
    private String valueFromIndex(int index)
    {
        if (index == 0)
            return currentBuild.x;
        else if (index == 1)
            return currentBuild.y;
        else if (index == 2)
            return currentBuild.z;
        else throw new IllegalArgumentException(index + " is not a valid index.");
    }

    private void setTextFieldValue(String text, int index)
    {
        if (index == 0)
            currentBuild.x = text;
        else if (index == 1)
            currentBuild.y = text;
        else if (index == 2)
            currentBuild.z = text;
        else throw new IllegalArgumentException(index + " is not a valid index.");
    }

    private WrapperTextField xTextField()
    {
        return textFields.get(0);
    }

    private WrapperTextField yTextField()
    {
        return textFields.get(1);
    }

    private WrapperTextField zTextField()
    {
        return textFields.get(2);
    }

    public CreateLocationScreen setAllowMapPick(boolean allowMapPick)
    {
        // Read by updateWidgetStatus, so it is best set before the screen is initialized.
        this.allowMapPick = allowMapPick;
        return this;
    }

    public CreateLocationScreen setInfoText(String infoText)
    {
        this.infoText = infoText;
        return this;
    }

    public CreateLocationScreen setOpenParentScreen(boolean openParentScreen)
    {
        this.openParentScreen = openParentScreen;
        return this;
    }

    public CreateLocationScreen setRoundMapPickToBlockPos(boolean roundMapPickToBlockPos)
    {
        // Passed to the coordinate picker each time From Map is pressed.
        this.roundMapPickToBlockPos = roundMapPickToBlockPos;
        return this;
    }
}
