/*
 * Provides a screen for editing, in place, the property list held by an IPropertyDetector.
 * `selectedProperty` and `isAddingProperty` are the only state that drives the layout. Every
 * action changes one of them and then calls `updateWidgetStatus`, which recomputes visibility,
 * labels and the value field from the detector's current list. In adding mode the main list is
 * collapsed and the selection list is drawn instead, until `addProperty` or Escape ends it.
 * Closing the screen notifies the detector after the base close runs.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.lists.PropertyList;
import com.synotor.trafficsim.client.screen.lists.SelectPropertyList;
import com.synotor.trafficsim.simulation.vehicles.properties.IPropertyDetector;
import com.synotor.trafficsim.simulation.vehicles.properties.Properties;

import java.util.ArrayList;
import java.util.List;

public class EditPropertiesScreen extends WrapperScreen {

    /**
     * The detector's `getProperties()` list is edited directly, so `selectedProperty` is always an
     * index into that live list.
     */
    private IPropertyDetector detector;

    private SelectPropertyList selectVehiclePropertyList;

    /**
     * A text field that remembers which value slot of the selected property it edits; its
     * responder uses that index to write the typed text.
     */
    public class PropertyValueTextField extends WrapperTextField {

        private final int valueIndex;

        public PropertyValueTextField(int valueIndex) {
            this.valueIndex = valueIndex;
        }

        public int getValueIndex() {
            return valueIndex;
        }

    }

    /**
     * True while a new property is being chosen; it hides Done, Add and Remove and swaps the
     * visible list.
     */
    private boolean isAddingProperty = false;

    private WrapperButton doneButton;
    private WrapperButton addPropertyButton;
    private WrapperButton removePropertyButton;
    public WrapperButton invertPropertyButton;

    /**
     * Cleared at the start of `initialize`, so running `initialize` again rebuilds the fields
     * instead of appending duplicates.
     */
    public List<PropertyValueTextField> propertyValueTextFields = new ArrayList<>();

    private PropertyList propertiesList;

    /**
     * -1 means nothing is selected; every read of the selected property first checks for -1.
     */
    private int selectedProperty = -1;

    public EditPropertiesScreen(IPropertyDetector detector) {
        super("Edit Properties");
        this.detector = detector;
    }

    @Override
    public void initialize() {

        // Remove and Add take their positions from the button before them, so this creation order
        // sets the layout.
        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 50, 100, 20, "Done", new WrapperButton(), () -> onClose());
        removePropertyButton = addButton(doneButton.getX() + doneButton.getWidth() + 10, doneButton.getY(), 60, 20, "Remove", new WrapperButton(), () -> {
            removeSelectedProperty();
        });
        addPropertyButton = addButton(removePropertyButton.getX() + removePropertyButton.getWidth() + 5, removePropertyButton.getY(), 60, 20, "Add", new WrapperButton(), () -> {
            // Clearing the selection hides the value field and the invert button while a property
            // is being chosen.
            isAddingProperty = true;
            setSelectedProperty(-1);
            updateWidgetStatus();
        });
        invertPropertyButton = addButton(0, 0, 80, 20, "Inverted", new WrapperButton(), () -> {
            if (selectedProperty != -1) {
                // Flips the flag and then refreshes, so the button label shows the new state.
                detector.getProperties().get(selectedProperty).setInverted(!detector.getProperties().get(selectedProperty).isInverted());
                updateWidgetStatus();
            }
        });

        propertyValueTextFields.clear();
        for (int i = 0; i < 1; i++) {
            PropertyValueTextField textField = (PropertyValueTextField) addTextField(0, 0, 60, 20, "", new PropertyValueTextField(i));
            // Typed text goes straight into the selected property's value slot; input with no
            // selection is ignored.
            textField.setResponder(value -> {
               if (selectedProperty == -1)
                   return;

               detector.getProperties().get(selectedProperty).setValue(textField.getValueIndex(), value);
            });
            propertyValueTextFields.add(textField);
        }

        propertiesList = _addList(getWidth(), getHeight(), 48, getHeight() - 64, 34, new PropertyList(this));

        selectVehiclePropertyList = _addList(getWidth(), getHeight(), 30, getHeight() - 30, 16,
                new SelectPropertyList(this));

        // Brings the widgets in line with the starting state: nothing selected and not adding.
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        removePropertyButton.setActive(selectedProperty != -1);

        invertPropertyButton.setVisible(selectedProperty != -1);
        if (selectedProperty != -1)
            invertPropertyButton.setMessage("Inverted: " + detector.getProperties().get(selectedProperty).isInverted());

        for (PropertyValueTextField pVTF : propertyValueTextFields) {
            // A field shows only when the selected property has more values than the field's
            // index. For example, a property with one value shows field 0, and one with no values
            // hides it.
            boolean textFieldVisible = selectedProperty != -1
                    && detector.getProperties().get(selectedProperty).getValues().size() > pVTF.valueIndex;
            pVTF.setVisible(textFieldVisible);
            if (!textFieldVisible)
                continue;
            pVTF.setValue(selectedProperty != -1 ? detector.getProperties().get(selectedProperty).getValue(pVTF.getValueIndex()).toString() : "");
        }

        doneButton.setVisible(!isAddingProperty);
        addPropertyButton.setVisible(!isAddingProperty);
        removePropertyButton.setVisible(!isAddingProperty);
        // Collapses the property list to zero width in adding mode and restores it to full width
        // otherwise.
        propertiesList.setX1(isAddingProperty ? 0 : getWidth());
    }

    public void addProperty(Properties.Property property) {
        isAddingProperty = false;
        // The new property is appended to the end, so existing indices, including the selection,
        // stay valid.
        detector.getProperties().add(property);
        updateWidgetStatus();
        propertiesList.refreshList();
    }

    public void removeSelectedProperty() {
        if (selectedProperty == -1)
            return;

        // Removal by index shifts later entries down, which is why the selection is reset rather
        // than kept.
        detector.getProperties().remove(selectedProperty);
        selectedProperty = -1;
        propertiesList.refreshList();
        updateWidgetStatus();
    }

    /**
     * `index` must be -1 or a valid entry index, because it is passed straight to `getEntry`.
     */
    public void setSelectedProperty(int index) {
        selectedProperty = index;
        propertiesList.setSelected(index == -1 ? null : propertiesList.getEntry(index));
        updateWidgetStatus();
    }

    public int getSelectedPropertyIndex() {
        return selectedProperty;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The list is drawn first, so the value fields and the base class's widgets render on top
        // of it.
        propertiesList.render(mouseX, mouseY, partialTicks);

        if (selectedProperty != -1)
            for (PropertyValueTextField pVTF : propertyValueTextFields)
                pVTF.render(this, mouseX, mouseY, partialTicks);

        if (isAddingProperty)
            selectVehiclePropertyList.render(mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the escape key: cancels adding a property instead of closing the screen
        if (keyCode == 256 && isAddingProperty) {
            isAddingProperty = false;
            updateWidgetStatus();
            // Returning true stops the base class from also handling Escape.
            return true;
        }
        return super.onKeyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        super.onClose();
        // The detector is notified only after the base close has run.
        detector.onEditScreenClosed();
    }

    public IPropertyDetector getDetector() {
        return detector;
    }

}
