/*
 * Shows a text-entry dialog with optional scale and rotation fields, optional extra buttons, and
 * Done/Cancel buttons, and hands the result back through a TextReceiver. The builder methods such
 * as withText, setTextValidator and setAdditionalButtons must be called before the screen
 * initializes, because initialize reads their fields to lay out and fill the widgets. A Done click
 * only counts when the validator accepts the text; it sets a flag and calls onClose, which returns
 * to the parent screen and then passes a TextOutput and the button context to the receiver. Cancel
 * goes through the same onClose with the flag unset, so nothing is delivered.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.base.ButtonContextProvider;
import com.synotor.trafficsim.client.screen.base.TextReceiver;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class EnterTextScreen extends WrapperScreen {

    /**
     * Seed values for the fields, set by withText or captured from the old widgets when initialize
     * runs again, and copied into the freshly built fields.
     */
    private TextOutput initTextOutput;

    /**
     * Result handed to the TextReceiver; when scaling and rotation are off, scale is 1 and
     * rotation is 0.
     */
    public static class TextOutput {
        public final String text;
        public final float scale;
        public final float rotation;

        public TextOutput(String text, float scale, float rotation) {
            this.text = text;
            this.scale = scale;
            this.rotation = rotation;
        }
    }
    private final String infoText;
    private final WrapperScreen parent;
    private final TextReceiver textReceiver;
    private final boolean withScalingAndRotation;
    private WrapperTextField textField;
    private WrapperTextField scaleTextField;
    private WrapperTextField rotationTextField;
    private WrapperButton doneButton;
    private WrapperButton cancelButton;
    private String doneButtonTitle = "Done";
    private String cancelButtonTitle = "Cancel";
    /**
     * Set only by an accepted Done click; onClose checks it to tell Done apart from Cancel or any
     * other way of closing.
     */
    private boolean doneButtonPressed = false;
    /**
     * Accepts any text by default; it both gates the Done click and sets the Done button's active
     * state every tick.
     */
    private Predicate<String> textValidator = t -> true;

    private ButtonContextProvider additionalButtonContext;
    /**
     * Number of extra buttons laid out in two columns; their titles, tooltips and presses come
     * from additionalButtonContext, which must be non-null whenever this is above zero.
     */
    private int additionalButtonsAmount;
    private List<ScaledTextButton> additionalButtons = new ArrayList<>();

    public EnterTextScreen(String infoText, WrapperScreen parent, TextReceiver textReceiver) {
        this(infoText, parent, false, textReceiver);
    }

    public EnterTextScreen(String infoText, WrapperScreen parent, boolean withScalingAndRotation, TextReceiver textReceiver) {
        super("Enter Text");
        this.infoText = infoText;
        this.parent = parent;
        this.textReceiver = textReceiver;
        this.withScalingAndRotation = withScalingAndRotation;
    }

    @Override
    public void initialize() {
        getToolTipHandler().reset();
        int textFieldWidth = 210;
        // keep the current input when the screen is re-initialized
        if (textField != null)
            initTextOutput = new TextOutput(textField.getValue(), getTextScale(), getTextRotation());
        // Widgets are rebuilt from scratch on each initialize, centered horizontally with the text
        // field 100 above the vertical middle.
        textField = addTextField((getWidth() - textFieldWidth) / 2, getHeight() / 2 - 100, textFieldWidth, 20, "", new WrapperTextField());
        textField.setMaxTextLength(200);
        // The scale and rotation fields are created even when scaling and rotation are off, so the
        // seeding code can fill them; render adds their labels only when the flag is set.
        scaleTextField = addTextField(textField.getX(), textField.getY() + textField.getHeight() + 5, textFieldWidth, 20, "", new WrapperTextField());
        rotationTextField = addTextField(textField.getX(), scaleTextField.getY() + scaleTextField.getHeight() + 5, textFieldWidth, 20, "", new WrapperTextField());
        // The extra buttons start 5 below whichever field is the last one in use.
        WrapperTextField lastTextField = withScalingAndRotation ? rotationTextField : textField;
        if (initTextOutput != null){
            textField.setValue(initTextOutput.text);
            // Scale is shown rounded to 4 places and rotation to 2.
            scaleTextField.setValue("" + MathUtil.round(initTextOutput.scale, 4));
            rotationTextField.setValue("" + MathUtil.round(initTextOutput.rotation, 2));
        }
        // Cleared so a re-initialization keeps no stale button references for mouseClicked to
        // test.
        additionalButtons.clear();
        int additionalButtonX = getWidth() / 2 - 105;
        int curY = lastTextField.getY2() + 5;
        // Buttons alternate between a left column at center-105 and a right column at center+5,
        // and y only advances after a right-column button or after the last button. With 3
        // buttons: 0 goes left at curY; 1 goes right at the same curY, which then grows by 25; 2
        // goes left on the new row and, being last, grows curY again.
        for (int i = 0; i < additionalButtonsAmount; i++){
            // Presses are handled in mouseClicked, so the button's own action is empty.
            ScaledTextButton button = addButton(additionalButtonX, curY, 100, 20, "", new ScaledTextButton(additionalButtonContext.getTitle(i)), () -> {});
            additionalButtonContext.provideToolTip(button);
            additionalButtons.add(button);
            if (additionalButtonX == getWidth() / 2 - 105)
                additionalButtonX = getWidth() / 2 + 5;
            else additionalButtonX = getWidth() / 2 - 105;
            if (!(i + 1 == additionalButtonsAmount) && i % 2 == 0) continue; // if not last and first of a row, skip adding the height
            curY += button.getHeight() + 5;
        }
        // Adds a 15 gap between the last row and the Done/Cancel row.
        curY += 15;
        cancelButton = addButton(getWidth() / 2 + 5, curY, 100, 20, cancelButtonTitle, new WrapperButton(), () -> {});
        doneButton = addButton(getWidth() / 2 - 105, curY, 100, 20, doneButtonTitle, new WrapperButton(), () -> {});
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Checks run Done, then Cancel, then the extra buttons; a click on Done with rejected text
        // falls through to the later checks.
        if (isMouseOver(doneButton, mouseX, mouseY) && textValidator.test(textField.getValue())) {
            doneButtonPressed = true;
            onClose();
            return true;
        }
        if (isMouseOver(cancelButton, mouseX, mouseY)){
            onClose();
            return true;
        }
        for (int i = 0; i < additionalButtons.size(); i++){
            if (isMouseOver(additionalButtons.get(i), mouseX, mouseY)){
                // After the context handles the press, the title is fetched again so the label can
                // change with the press.
                additionalButtonContext.onPress(i);
                additionalButtons.get(i).setScaledText(additionalButtonContext.getTitle(i));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void tick() {
        textField.tick();
        scaleTextField.tick();
        doneButton.setActive(textValidator.test(textField.getValue()));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        super.render(mouseX, mouseY, partialTicks);
        FontSystem.drawString(this, TextBuilder.of(infoText), TextProperties.of().centered(true), getWidth() / 2, textField.getY() - 12);
        textField.render(this, mouseX, mouseY, partialTicks);
        if (withScalingAndRotation){
            FontSystem.drawString(this, TextBuilder.of("Scale"), TextProperties.of(), scaleTextField.getX() - 45, scaleTextField.getY() + 5);
            scaleTextField.render(this, mouseX, mouseY, partialTicks);
            FontSystem.drawString(this, TextBuilder.of("Rotation"), TextProperties.of(), rotationTextField.getX() - 45, rotationTextField.getY() + 5);
            rotationTextField.render(this, mouseX, mouseY, partialTicks);
        }
        // Tooltips are drawn one unit forward on z so they sit over the widgets, and the shift is
        // undone afterwards.
        RenderSystem.translate(this,0 ,0 ,1);
        getToolTipHandler().render(this, mouseX, mouseY);
        RenderSystem.translate(this,0 ,0 ,-1);
    }

    @Override
    public void onClose() {
        // The parent is restored before the receiver runs, so a receiver that opens another screen
        // replaces the parent.
        ClientHelper.setScreen(parent);
        if (doneButtonPressed)
            textReceiver.onTextEntered(new TextOutput(textField.getValue(), getTextScale(), getTextRotation()), additionalButtonContext);
    }

    /**
     * Falls back to 1 when scaling is off, or when the field does not parse or lies outside
     * 0..100; "2.5" gives 2.5, while "150" or "abc" give 1.
     */
    private float getTextScale(){
        if (!withScalingAndRotation) return 1;
        try {
            float scale = Float.parseFloat(scaleTextField.getValue());
            if (scale >= 0 && scale <= 100)
                return scale;
        } catch (Exception ignored){}
        return 1;
    }

    /**
     * Same fallback rule as getTextScale, with a default of 0 and a range of -360..360; "-90"
     * gives -90 and "400" gives 0.
     */
    private float getTextRotation(){
        if (!withScalingAndRotation) return 0;
        try {
            float rotation = Float.parseFloat(rotationTextField.getValue());
            if (rotation >= -360 && rotation <= 360)
                return rotation;
        } catch (Exception ignored){}
        return 0;
    }

    /**
     * Only takes effect if called before initialize, which copies these values into the fields.
     */
    public EnterTextScreen withText(String text, float scale, float rotation){
        initTextOutput = new TextOutput(text, scale, rotation);
        return this;
    }

    public EnterTextScreen setDoneButtonTitle(String title){
        doneButtonTitle = title;
        return this;
    }

    public EnterTextScreen setCancelButtonTitle(String title){
        cancelButtonTitle = title;
        return this;
    }

    public EnterTextScreen setTextValidator(Predicate<String> textValidator){
        this.textValidator = textValidator;
        return this;
    }

    /**
     * Read by initialize, so this must be set before the screen is shown.
     */
    public EnterTextScreen setAdditionalButtons(int amount, ButtonContextProvider contextProvider){
        additionalButtonsAmount = amount;
        additionalButtonContext = contextProvider;
        return this;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
