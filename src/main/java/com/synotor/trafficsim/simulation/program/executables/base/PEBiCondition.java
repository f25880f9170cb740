/*
 * Base for condition blocks with one input and true, false and optional fail outputs, where each
 * subclass fixes the comparison mode through a ComparingType. Only the setting that belongs to
 * that mode (negation flag, numeric operator or text operator) is edited by the compare button,
 * shown on its label, and saved or loaded; the other two stay at their constructor defaults.
 * Subclasses pick one of two UI layouts, each of which puts the compare button beside a second
 * control on the same row. When evaluating, subclasses read the current setting through the
 * getters.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public abstract class PEBiCondition extends ProgramExe {

    protected Port inputPort;
    protected Port trueOutputPort;
    protected Port falseOutputPort;
    protected Port failOutputPort;
    private boolean isNegated;
    private NumericalEquality numericalEquality;
    private TextEquality textEquality;
    /**
     * Fixed at construction; it selects which of the three settings the button, the label and
     * persistence act on.
     */
    private final ComparingType comparingType;

    public PEBiCondition(int id, ComparingType comparingType) {
        super(id);

        this.isNegated = false;
        this.numericalEquality = NumericalEquality.LESS;
        this.textEquality = TextEquality.EQUAL;
        this.comparingType = comparingType;

        // Port ids 0 to 3 are assigned in this order (input, false, true, fail). getPorts lists
        // the down ports as true, false, fail, so id order and list order differ.
        this.inputPort = new Port(createPortId(0), getId(), "Input", Port.COLOR_INPUT);
        this.falseOutputPort = new Port(createPortId(1), getId(), "False", Port.COLOR_NEG_OUTPUT);
        this.trueOutputPort = new Port(createPortId(2), getId(), "True", Port.COLOR_POS_OUTPUT);
        this.failOutputPort = new Port(createPortId(3), getId(), "Fail", Port.COLOR_NEG_OUTPUT);
    }

    protected void setupOneCompareButtonOneButtonUI(List<String> infoMessages, Supplier<String> buttonSupplier, Runnable onPress){
        this.ui = new ExeUIProvider() {
            @Override
            public void updateUI(ProgramBlock block, List<UIElement> elements) {
                // The fixed indices expect the compare button at position 1 and the action button
                // at position 2, so whatever addTopMessages adds before them must total exactly
                // one element.
                updateComparingButton(elements);

                ((ExeUIProvider.Button) elements.get(2)).text = buttonSupplier.get();
            }

            @Override
            public void createUIElements(ProgramBlock block, List<UIElement> elements) {
                // curY is the row below the messages. The compare button and the wide control
                // share that row: the control starts at x 22, just to the right of the 12-wide
                // compare button at x 5.
                int curY = addTopMessages(infoMessages, block, elements);

                addComparingButton(curY, elements);

                elements.add(new ExeUIProvider.Button().setPressable(onPress).setLocalBounds(22, curY, block.getWidth() - 27, DEFAULT_ELEMENT_HEIGHT));
            }
        };
    }

    protected void setupOneCompareButtonOneTextFieldUI(List<String> infoMessages, ExeUIProvider.TextField textField, Supplier<String> textSupplier){
        this.ui = new ExeUIProvider() {
            @Override
            public void updateUI(ProgramBlock block, List<UIElement> elements) {
                updateComparingButton(elements);
            }

            @Override
            public void createUIElements(ProgramBlock block, List<UIElement> elements) {
                int curY = addTopMessages(infoMessages, block, elements);

                addComparingButton(curY, elements);

                // The field's text is seeded from textSupplier only when the elements are created,
                // because updateUI in this layout refreshes only the compare button.
                elements.add(textField.setText(textSupplier.get()).setLocalBounds(22, curY, block.getWidth() - 27, DEFAULT_ELEMENT_HEIGHT));
            }
        };
    }

    private void addComparingButton(int curY, List<ExeUIProvider.UIElement> elements){
        elements.add(createCompareButton(5, curY));
    }

    private void updateComparingButton(List<ExeUIProvider.UIElement> elements){
        ((ExeUIProvider.Button)elements.get(1)).text = getComparingButtonText();
    }

    protected ExeUIProvider.Button createCompareButton(float x, float y){
        if(this.comparingType == ComparingType.TRUE_FALSE){
            // Each mode gets a 12 by 12 button whose press changes only its own setting, either
            // toggling negation or stepping the operator to the next constant.
            return (ExeUIProvider.Button) new ExeUIProvider.Button().setPressable(() -> isNegated = !isNegated).setLocalBounds(x, y, 12, 12);

        } else if(this.comparingType == ComparingType.NUMERICAL){
            return (ExeUIProvider.Button) new ExeUIProvider.Button().setPressable(() -> numericalEquality = numericalEquality.next()).setLocalBounds(x, y, 12, 12);

        } else if(this.comparingType == ComparingType.TEXT){
            return (ExeUIProvider.Button) new ExeUIProvider.Button().setPressable(() -> this.textEquality = this.textEquality.next()).setLocalBounds(x, y, 12, 12);
        }

        // For NONE the button has no action and no bounds set.
        return new ExeUIProvider.Button();
    }

    protected String getComparingButtonText(){
        if(this.comparingType == ComparingType.TRUE_FALSE){
            // A non-negated true/false condition shows an empty label.
            return isNegated ? applyValueColor("not") : "";

        } else if(this.comparingType == ComparingType.NUMERICAL){
            return applyValueColor(this.numericalEquality.getSymbol());

        } else if(this.comparingType == ComparingType.TEXT){
            return applyValueColor(this.textEquality.getSymbol());
        }

        return "NULL";
    }

    @Override
    public void readData(Map<String, String> map) throws Exception {
        // Only the key for this block's mode is read, and a missing key keeps the constructor
        // default. valueOf throws on a name that is not a constant, and the exception propagates
        // to the caller.
        if(this.comparingType == ComparingType.TRUE_FALSE){
            if(map.containsKey("negated")){
                this.isNegated = Boolean.parseBoolean(map.get("negated"));
            }
        } else if(this.comparingType == ComparingType.NUMERICAL){
            if(map.containsKey("numerical")){
                this.numericalEquality = NumericalEquality.valueOf(map.get("numerical"));
            }
        } else if(this.comparingType == ComparingType.TEXT){
            if(map.containsKey("text")){
                this.textEquality = TextEquality.valueOf(map.get("text"));
            }
        }
    }

    @Override
    public void writeData(Map<String, String> map) {
        if(this.comparingType == ComparingType.TRUE_FALSE){
            map.put("negated", "" + this.isNegated);
        } else if(this.comparingType == ComparingType.NUMERICAL){
            // Stores the constant's name, which valueOf in readData turns back into the constant.
            map.put("numerical", numericalEquality.toString());
        } else if(this.comparingType == ComparingType.TEXT){
            map.put("text", this.textEquality.toString());
        }
    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {
        Map<Port.PortLocation, List<Port>> map = new HashMap<>();
        map.put(Port.PortLocation.UP, Arrays.asList(inputPort));

        // Copied into an ArrayList because Arrays.asList is fixed-size and the fail port may still
        // be appended.
        List<Port> downPorts = new ArrayList<>(Arrays.asList(trueOutputPort, falseOutputPort));
        if(canFail()){
            downPorts.add(failOutputPort);
        }

        map.put(Port.PortLocation.DOWN, downPorts);

        return map;
    }

    /**
     * Defaults to true, so the fail output appears unless a subclass overrides this.
     */
    protected boolean canFail(){
        return true;
    }

    public final boolean isNegated() {
        return this.isNegated;
    }

    public final NumericalEquality getNumericalEquality(){
        return this.numericalEquality;
    }

    public TextEquality getTextEquality(){
        return this.textEquality;
    }

}
