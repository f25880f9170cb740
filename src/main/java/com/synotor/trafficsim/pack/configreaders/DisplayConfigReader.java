/*
 * Assembles one DisplayType from a line-based pack file. beginRead creates it for the pack,
 * readLine sets name, id, model, texture and display entries, and endRead adds it to the pack only
 * if it is valid. Unknown keys are ignored, and a failing line is printed as a
 * PackArgumentLoadingException and skipped.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class DisplayConfigReader extends SyncedPackReader {

    private DisplayType displayType;

    private Pack pack;
    public DisplayConfigReader(Pack pack) {
        this.pack = pack;
    }

    @Override
    public void readLine(String fileName, String line) {
        String[] split = PackLineReader.splitLine(line);

        if (split == null) {
            return;
        }

        String property = split[0];
        String rest = PackLineReader.valueAfterKey(line, property);

        try {
            switch (property) {
                case "name":
                    displayType.setName(rest);
                    break;
                case "id":
                    displayType.setIdentifier(split[1]);
                    break;
                case "model":
                    // The stack from createIfAbsent is assigned to the field first, so the next
                    // line sets the name on the stored stack.
                    displayType.model = ModelStack.createIfAbsent(displayType.model);
                    displayType.model.setModelName(split[1]);
                    break;
                case "texture":
                    displayType.textureLocation = split[1];
                    break;
                case "display": {
                    // Each display line appends one Display built from the full token array, so
                    // displays keep their file order.
                    displayType.getDisplays().add(Display.fromPackLine(split));
                    break;
                }
            }
        } catch (Exception e) {
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }

    }

    @Override
    public void beginRead() {
        displayType = new DisplayType(pack.getId());
    }

    @Override
    public void endRead() {
        if (displayType.isValid()) {
            pack.addDisplayType(displayType);
        }
    }

    @Override
    public boolean isFinished() {
        // Always false; this reader never reports itself finished.
        return false;
    }
}
