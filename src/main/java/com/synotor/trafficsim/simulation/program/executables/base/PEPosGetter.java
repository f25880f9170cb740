/*
 * Getter base that adds one editable position, stored as a Vector3s of strings and resolved
 * against a ContextProvider when read. Its UI helpers add a position row that opens a location
 * editor screen, whose callback replaces the stored position. Persistence calls PEGetter first, so
 * the carry flag is saved alongside the position. Subclasses can tune the editor through
 * allowMapPick and requiresBlockPos and can rename the row label.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public abstract class PEPosGetter extends PEGetter {

    private Vector3s position;

    public PEPosGetter(int id) {
        super(id);
        // Starts at the origin as string components; getPosition decodes them on every call rather
        // than caching the result.
        this.position = new Vector3s("0", "0", "0");
    }

    protected void setupBasicPosGetterUI(String infoMessage){
        setupStackedButtonUIGetter(Arrays.asList(infoMessage), 1, i -> positionTitle() + ": " + applyValueColor(this.position.toString()), i -> openPositionEditor());
    }

    protected void setupStackedButtonListButtonTextFieldMessageUIPosGetter(String infoMessage,
                                                                        BiConsumer<Integer, UIElementProvider> list,
                                                                        Function<Integer, Integer> listAmount,
                                                                        BiFunction<Integer, Integer, String> buttonMessage){

        // Adds one more shift on top of PEGetter's: outer row 2 becomes this method's row 0, the
        // position button, and the caller's row 0 sits at outer row 3.
        setupStackedButtonListButtonTextFieldMessageUIGetter(infoMessage, (i, elements) -> {
            if(i == 0){
                elements.add(new ExeUIProvider.Button().setPressable(this::openPositionEditor));
            }

            if(i > 0){
                list.accept(i - 1, elements);
            }

        }, listAmount, (bi, li) -> {
            if(bi == 0){
                return positionTitle() + ": " + applyValueColor(this.position.toString());
            }

            return buttonMessage.apply(bi - 1, li);
        });
    }

    private void openPositionEditor(){
        // The screen is built from the current position each time it opens, and its callback swaps
        // in the edited vector.
        CreateLocationScreen screen = new CreateLocationScreen<>(ClientHelper.getScreen(), position, v -> this.position = v);
        if(allowMapPick()){
            screen.setAllowMapPick(true);
        }
        if(requiresBlockPos()){
            screen.setRoundMapPickToBlockPos(true);
        }
        ClientHelper.setScreen(screen);
    }

    @Override
    public void writeData(Map<String, String> map) {
        // super runs first so keep_previous_data is written too, and readData follows the same
        // order.
        super.writeData(map);

        writeVector3s("position", this.position, map);
    }

    @Override
    public void readData(Map<String, String> map) throws Exception {
        super.readData(map);

        if(map.containsKey("position")){
            this.position = readVector3s("position", map);
        }
    }

    // ------
    // Getters
    // ------

    protected final Vector3s getPosition(ContextProvider contextProvider) {
        return this.position.decode(contextProvider);
    }

    protected String positionTitle(){
        return "Pos";
    }

    protected boolean requiresBlockPos(){
        return false;
    }

    protected boolean allowMapPick(){
        return false;
    }

    @Override
    protected boolean canFail() {
        // Position getters expose the fail output.
        return true;
    }

    @Override
    public int getHeight() {
        // One row taller than a plain getter, 42 in total.
        return super.getHeight() + 12;
    }
}
