/*
 * A free-text note block for the visual program editor: it holds one editable string, shows it in
 * a text area, saves and loads it under the key "text", and has no ports. Its UI provider and its
 * persistence methods share the single text field, so edits typed in the editor are what writeData
 * saves.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.PresentationType;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEComment extends ProgramExe {

    public String text;

    public PEComment(int id) {
        super(id);

        this.text = "";

        // The text area is created once by populateUIElementList and later refreshed by updateUI,
        // which expects it to be the first element in the list.
        ui = new ExeUIProvider() {
            @Override
            public void updateUI(ProgramBlock instance, List<UIElement> uiElements) {

                // Nothing has been populated yet, so there is no text area to fill.
                if(uiElements.isEmpty()) return;

                TextArea textArea = (TextArea) uiElements.get(0);
                // The stored text is copied in only while the area is empty, so whatever is
                // already in the area is not replaced on every refresh.
                if (textArea.getText().isEmpty()) {
                    textArea.setText(text);
                }

            }

            @Override
            public void populateUIElementList(ProgramBlock instance, List<UIElement> uiElements) {

                // Each keystroke goes back into text through the responder, and the area sits 2
                // units in from each side and 10 from the top; at the 116 full height that gives
                // 105 units of height.
                uiElements.add(new TextArea()
                    .setResponder(s -> text = s)
                    .setLocalBounds(2, 10, instance.getWidth() - 4, getHeight(instance.getPresentationType()) - 11)
                );

            }
        };


    }

    @Override
    public ExeResult execute(BlockStackElement element, ProgramInterpreter interpreter) {
        return null;
    }

    @Override
    public void writeData(Map<String, String> data) {

        data.put("text", text);

    }

    @Override
    public void readData(Map<String, String> data) throws Exception {

        // A missing key leaves the current text as it is, which is the empty string for a new
        // block.
        if(data.containsKey("text")) {
            text = data.get("text");
        }

    }

    @Override
    public int getHeight(PresentationType presentationType) {
        // Collapsed is 26 units high, minimal is 56, and any other presentation is 116.
        return presentationType == PresentationType.COLLAPSED? 26 : presentationType == PresentationType.MINIMAL? 56 : 116;
    }

    @Override
    public int getWidth(PresentationType presentationType) {
        return presentationType == PresentationType.COLLAPSED? 100 : presentationType == PresentationType.MINIMAL? 100 : 180;
    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {
        return new HashMap<>();
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.COMMENT;
    }

}
