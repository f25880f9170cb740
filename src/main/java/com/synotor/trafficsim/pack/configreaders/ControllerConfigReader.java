/*
 * Assembles one ControllerType from a line-based pack file. beginRead creates it for the pack,
 * readLine applies name, id, model, texture, switch and switch default lines to it, and endRead
 * adds it to the pack only if it is valid. Unknown keys are ignored, and a line that fails to
 * parse is printed as a PackArgumentLoadingException without stopping the rest of the file.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.tileentity.controller.ControllerType;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

import java.util.LinkedHashSet;
import java.util.Set;

public class ControllerConfigReader extends SyncedPackReader {

    private ControllerType controllerType;

    private Pack pack;
    public ControllerConfigReader(Pack pack) {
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
                    controllerType.setName(rest);
                    break;
                case "id":
                    controllerType.setIdentifier(split[1]);
                    break;
                case "model":
                    // The stack from createIfAbsent is stored on the controller before its name is
                    // set, so getModel on the next line returns that same stack.
                    controllerType.setModel(ModelStack.createIfAbsent(controllerType.getModel()));
                    controllerType.getModel().setModelName(split[1]);
                    break;
                case "texture":
                    controllerType.setTextureLocation(split[1]);
                    break;
                case "switch": {
                    // The whole token array goes to Display.fromPackLine, which reads its own
                    // arguments from it.
                    controllerType.getSwitches().add(Display.fromPackLine(split));
                    break;
                }
                case "switchDefaultState": {
                    // Format is 'switchDefaultState <switch> <state,state,...>'. For example,
                    // 'switchDefaultState s1 on,off' adds 'on' and 'off' to the set kept under
                    // 's1' and creates that set on first use. The LinkedHashSet keeps the states
                    // in the order given and drops repeats.
                    String[] defaultStates = split[2].split(",");
                    for (String defaultState : defaultStates) {
                        ((Set) controllerType.getSwitchDefaultStates().computeIfAbsent(
                                split[1], k -> new LinkedHashSet<>()
                        )).add(defaultState);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }

    }

    @Override
    public void beginRead() {
        controllerType = new ControllerType(pack.getId());
    }

    @Override
    public void endRead() {
        if (controllerType.isValid()) {
            pack.addController(controllerType);
        }
    }

    @Override
    public boolean isFinished() {
        // Always false; this reader never reports itself finished.
        return false;
    }
}
