/*
 * An abstract base for program steps that change traffic light controllables of type T. Subclasses
 * build their editor UI through setupStackedButtonListButtonTextFieldMessageUISetControllable,
 * which reserves the first three elements for a message, a position picker and an id field, and
 * hands later element indices to the subclass shifted down by three. During execution subclasses
 * call findControllables to resolve targets: either the single controllable at a position, when
 * the id field is empty, or every controllable registered under the decoded id on the program's
 * own controller. The typeToken and a subclass validator filter the candidates, and the result
 * carries either the targets with their controller or an exception message.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.UncertainResult;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

public abstract class PESetControllableState<T extends TLCControllable> extends PETask {

    /**
     * Default position at the origin; it is only consulted when controllableId is empty.
     */
    private Vector3s controllablePos = new Vector3s("0", "0", "0");
    private String controllableId = "";
    /**
     * T is erased at runtime, so this class object performs the isInstance checks and casts when
     * filtering controllables found by id.
     */
    private final Class<T> typeToken;

    /**
     * An inner class so it can use T; connectedController may be set while the list is null, as
     * when an id is found on the controller but nothing passes the filter.
     */
    protected class UncertainSetControllableResult extends UncertainResult<List<T>> {

        public final TrafficLightController connectedController;

        public UncertainSetControllableResult(TrafficLightController connectedController, List<T> value, ExeMessage message) {
            super(value, message);
            this.connectedController = connectedController;
        }
    }

    public PESetControllableState(int id, Class<T> typeToken) {
        super(id);
        this.typeToken = typeToken;
    }

    protected void setupStackedButtonListButtonTextFieldMessageUISetControllable(String message,
                                                                                 BiConsumer<Integer, ProgramExe.UIElementProvider> elementSupplier,
                                                                                 Function<Integer, Integer> maxListLengthSupplier,
                                                                                 BiFunction<Integer, Integer, String> textSupplier) {
        // Element 0 is the message, 1 the position picker, 2 the id field; an element index of 3
        // reaches the subclass as 0.
        setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) -> {
            if (elementIndex == 0) {
                elementProvider.add(new ExeUIProvider.Message(message, true));
            }
            // The picker opens a location screen whose map picks are rounded to block positions,
            // and its callback replaces controllablePos.
            if (elementIndex == 1) elementProvider.add(new ExeUIProvider.Button().setPressable(() -> ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), controllablePos, pos -> this.controllablePos = pos).setAllowMapPick(true).setRoundMapPickToBlockPos(true))));
            if (elementIndex == 2) elementProvider.add(new ExeUIProvider.TextField().setText(controllableId).setResponder(text -> controllableId = text).setPlaceHolder("controllable id"));
            if (elementIndex > 2) elementSupplier.accept(elementIndex - 3, elementProvider);
        }, index -> maxListLengthSupplier.apply(index), (elementIndex, listIndex) -> {
            // Every element other than 1 falls through to the subclass, so its textSupplier also
            // receives -3 and -1 for elements 0 and 2 and must handle those negative indices.
            if (elementIndex == 1) return "Pos: " + applyValueColor(controllablePos.toString());
            return textSupplier.apply(elementIndex - 3, listIndex);
        });
    }

    /**
     * Each failure returns a result with a null list and an exception message, while success
     * returns the non-empty list, its controller and a null message.
     */
    protected UncertainSetControllableResult findControllables(ProgramInterpreter interpreter, Function<Vector3i, T> fromPos, Predicate<T> validator) {
        List<T> controllables = new ArrayList<>();
        TrafficLightController connectedController;
        if (controllableId.isEmpty()) {
            // The decoded copy shadows the field, so the field keeps its undecoded form for
            // writeData.
            Vector3s controllablePos = this.controllablePos.decode(interpreter.getContext());
            if (!controllablePos.isVector3i()) return new UncertainSetControllableResult(null, null, ExeMessage.exception("The position '" + controllablePos + "' is not a valid block position."));
            // fromPos returns null when nothing is at the position, and that case shares the error
            // message with a controllable the validator rejects.
            T controllable = fromPos.apply(controllablePos.toVector3i());
            if (controllable == null || !validator.test(controllable))
                return new UncertainSetControllableResult(null, null, ExeMessage.exception("There exists no controllable at '" + controllablePos + "' or the controllable is not valid."));
            // Unlike the id path, the controller is searched for from the controllable's own block
            // position, with null as the starting controller.
            connectedController = interpreter.getContext().getSimulation().findTrafficLightControllerConnectedTo(null, controllable.getBlockPosition());
            if (connectedController == null)
                return new UncertainSetControllableResult(null, null, ExeMessage.exception("The controllable at '" + controllablePos.toString() + "' is not connected to a traffic light controller."));
            controllables.add(controllable);
        } else {
            connectedController = interpreter.getContext().getTrafficLightController();
            if (connectedController == null) return new UncertainSetControllableResult(null, null, ExeMessage.exception("The controllable id is not empty, but this program is not run on a traffic light controller."));
            String controllableIdDecoded = StringCodes.decode(controllableId, interpreter.getContext());
            // Every position registered under the id is visited, with chunk loading governed by
            // the findControllablesUsingChunkLoad hook.
            for (BlockPos pos : connectedController.findControllablePos(controllableIdDecoded, findControllablesUsingChunkLoad())) {
                TLCControllable controllable = connectedController.findControllableAt(pos, findControllablesUsingChunkLoad());
                // Positions holding no controllable, one that is not a T, or one the validator
                // rejects are skipped rather than failing the whole lookup; isInstance is false
                // for null.
                if (!typeToken.isInstance(controllable) || !validator.test(typeToken.cast(controllable))) continue;
                controllables.add(typeToken.cast(controllable));
            }
            // If every candidate was filtered out, the error still carries the controller so
            // callers can tell the id path failed.
            if (controllables.isEmpty())
                return new UncertainSetControllableResult(connectedController, null, ExeMessage.exception("No controllables could be found under the id '" + controllableIdDecoded + "' or their types were not found."));
        }
        return new UncertainSetControllableResult(connectedController, controllables, null);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // Absent keys keep the current defaults, so a step saved without a position or id still
        // loads.
        if (data.containsKey("node")) controllablePos = readVector3s("node", data);
        if (data.containsKey("controllable_id")) controllableId = data.get("controllable_id");
    }

    @Override
    public void writeData(Map<String, String> data) {
        writeVector3s("node", controllablePos, data);
        data.put("controllable_id", controllableId);
    }

    /**
     * A hook, false by default; subclasses override it to let the id lookup load chunks when it
     * searches for controllables.
     */
    protected boolean findControllablesUsingChunkLoad() {
        return false;
    }

    @Override
    protected boolean hasFailedOutputPort() {
        // Every lookup failure in findControllables produces an exception message, so implementing
        // steps need a fail port to route it to.
        return true;
    }
}
