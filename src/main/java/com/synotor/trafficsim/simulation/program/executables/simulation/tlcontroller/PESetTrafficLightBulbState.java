/*
 * Program step that sets one bulb's on/off sequence, and optionally an overwrite bulb response, on
 * a set of traffic lights. execute resolves lights by position through the simulation and decodes
 * the bulb text, the sequence and the response once. For each light it then takes the live state
 * from the connected controller, or the light's stored state, and applies the changes. The bulb
 * index is resolved per light because identifiers come from each light's own type. The UI offers
 * three text fields, and the response field has a button that steps through the responses.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller;

import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.PresentationType;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.UncertainResult;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PESetTrafficLightBulbState extends PESetControllableState<TrafficLight> {

    //Bulb index or identifier
    private String bulb;
    //Bulb response id, title or name
    private String overwriteBulbResponse;
    //Comma separated sequence of on and off times
    private String bulbSequence;

    public PESetTrafficLightBulbState(int id) {
        super(id, TrafficLight.class);
        bulb = "";
        overwriteBulbResponse = "";
        bulbSequence = "";
        // Row 0 holds the bulb input and row 1 the sequence; row 2 splits its width 80% to 20%
        // between the response field and the cycling button.
        setupStackedButtonListButtonTextFieldMessageUISetControllable("Set Traffic Light State", (index, provider) -> {
            if (provider.getPresentationType() == PresentationType.MINIMAL) return;
            if (index == 0) {
                provider.add(new ExeUIProvider.TextField().setText(bulb).setResponder(s -> bulb = s).setPlaceHolder("Bulb index or id"));
            }
            if (index == 1) {
                provider.add(new ExeUIProvider.TextField().setText(bulbSequence).setResponder(s -> bulbSequence = s).setPlaceHolder("On/Off sequence"));
            }
            if (index == 2) {
                provider.add(new ExeUIProvider.TextField().setText(overwriteBulbResponse).setResponder(s -> overwriteBulbResponse = s).setPlaceHolder("Bulb response").setLocalBounds(provider, 2, 0.8f));
                provider.add(new ExeUIProvider.Button().setPressable(() -> {
                    // The button works on the raw field text without StringCodes decoding; text
                    // that matches no response restarts at GO, otherwise nextRight gives the
                    // following response.
                    BulbResponse current = decodeOverwriteResponse(overwriteBulbResponse);
                    BulbResponse next = current != null ? current.nextRight() : BulbResponse.GO;
                    // Storing the title keeps the value decodable later, because
                    // decodeOverwriteResponse matches titles case-insensitively.
                    overwriteBulbResponse = next.getTitle();
                    ((ExeUIProvider.TextField) ui.getCurrentUIElement(5)).setText(overwriteBulbResponse);
                }).setLocalBounds(provider, 2, 0.2f));
            }
        }, index -> 0, (mid, listIndex) -> {
            // Only id 3 receives the text "Next"; every other id gets null.
            if (mid == 3) return "Next";
            return null;
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        PESetControllableState<TrafficLight>.UncertainSetControllableResult ur = findControllables(interpreter, vector -> {
            // Looks the light up by the position vector directly; the predicate passed with it
            // tests that the light has a type.
            return interpreter.getContext().getSimulation().getTrafficLight(vector);
        }, t -> t.getType() != null);
        // A null value means no traffic light could be resolved, and the lookup's message goes out
        // on the fail port.
        if (ur.getValue() == null) return ExeResult.of(ur.getMessage(), failOutputPort, blockStackElement.getData());
        String decodedBulb = StringCodes.decodeInputToString(bulb, interpreter.getContext());
        // Stays null when the response field is empty, in which case each light's overwrite
        // response is left as it was.
        BulbResponse overwriteResponse = null;
        UncertainResult<Integer> bulbIndex;
        // Decoded once and reused for every light; each light still gets its own
        // DisplayPowerSequence built from this list.
        List<Integer> sequence = decodeSequence(interpreter);
        // The emptiness test uses the raw field, so a non-empty input whose decoded text matches
        // no response fails the step before any light is touched.
        if (!overwriteBulbResponse.isEmpty()) {
            String decodedResponse = StringCodes.decodeInputToString(overwriteBulbResponse, interpreter.getContext());
            overwriteResponse = decodeOverwriteResponse(decodedResponse);
            if (overwriteResponse == null)
                return ExeResult.of(ExeMessage.exception("No valid bulb response could be decoded. (" + decodedResponse + ")"), failOutputPort, blockStackElement.getData());
        }
        for (TrafficLight trafficLight : ur.getValue()) {
            // The connected controller's current state takes precedence; the light's stored state
            // is the fallback.
            TLCControllableState state = ur.connectedController.getCurrentState(trafficLight.getControllableId());
            if (state == null)
                state = trafficLight.getStoredState();
            // Also rejects a null state, since instanceof is false for null.
            if (!(state instanceof TrafficLightState trafficLightState))
                return ExeResult.of(ExeMessage.exception("No traffic light state was found for traffic light at: " + trafficLight.getBlockPosition()), failOutputPort, blockStackElement.getData());
            if (overwriteResponse != null)
                trafficLightState.setOverwriteResponse(overwriteResponse);
            // Decoded per light, since the same identifier can sit at different indices on
            // different light types.
            bulbIndex = decodeBulbIndex(trafficLight, decodedBulb);
            if (bulbIndex.getMessage() != null)
                return ExeResult.of(bulbIndex.getMessage(), failOutputPort, blockStackElement.getData());
            DisplayPowerSequence displayPowerSequence = new DisplayPowerSequence(sequence);
            trafficLightState.setBulbState(bulbIndex.getValue(), displayPowerSequence);
            ur.connectedController.sendBlockUpdateIfNecessary(trafficLight.getBlockPosition());
        }
        // The message reports the decoded bulb text, not the index it resolved to.
        return ExeResult.of(ExeMessage.finalResult("Set the state of bulb '" + decodedBulb + "' for all matching traffic lights."), completionOutputPort, blockStackElement.getData());
    }

    /**
     * Checks each response in declaration order against its numeric id as exact text, its title
     * and its enum name, the last two case-insensitively; the first response with any match wins,
     * and null means none matched.
     */
    private BulbResponse decodeOverwriteResponse(String decodedResponse) {
        for (BulbResponse br : BulbResponse.values()) {
            if (decodedResponse.equals("" + br.getId())) return br;
            if (decodedResponse.equalsIgnoreCase(br.getTitle())) return br;
            if (decodedResponse.equalsIgnoreCase(br.name())) return br;
        }
        return null;
    }

    private UncertainResult<Integer> decodeBulbIndex(TrafficLight trafficLight, String decodedBulb) {
        // Input that evaluates as a math expression selects the bulb by index; anything else is
        // treated as a bulb identifier.
        Double d = StringCodes.evaluateMathExpression(decodedBulb);
        int bulbIndex = -1;
        if (d == null) {
            // Not a number, look the bulb up by its identifier
            for (int i = 0; i < trafficLight.getType().getNumberBulbs(); i++) {
                if (trafficLight.getType().getDisplay(i).getIdentifier().equals(decodedBulb)) {
                    bulbIndex = i;
                    break;
                }
            }
        } else {
            // Clamped, then truncated toward zero: 2.7 gives 2, -3 gives 0 and 80 gives 50; this
            // path never yields -1, so only an unknown identifier reaches the error below.
            bulbIndex = (int) MathUtil.clamp(d, 0.0, 50.0);
        }
        if (bulbIndex == -1)
            return new UncertainResult<>(-1, ExeMessage.exception("The bulb '" + decodedBulb + "' is not a valid bulb."));
        return new UncertainResult<>(bulbIndex, null);
    }

    private List<Integer> decodeSequence(ProgramInterpreter interpreter) {
        String decodedSequence = StringCodes.decodeInputToString(bulbSequence, interpreter.getContext());
        List<Integer> sequence = new ArrayList<>();
        // Each comma-separated entry is evaluated on its own, and entries that evaluate to null
        // are left out of the list.
        for (String s : decodedSequence.split(",")) {
            Double d = StringCodes.evaluateMathExpression(s);
            if (d != null)
                sequence.add((int) MathUtil.clamp(d, -100000.0, 100000.0));
        }
        return sequence;
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);
        // Missing keys keep the empty defaults set in the constructor.
        if (data.containsKey("bulb")) bulb = data.get("bulb");
        if (data.containsKey("bulb_sequence")) bulbSequence = data.get("bulb_sequence");
        if (data.containsKey("overwrite_response")) overwriteBulbResponse = data.get("overwrite_response");
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);
        // These keys must match the ones readData looks for so written data loads back into the
        // same fields.
        data.put("bulb", bulb);
        data.put("bulb_sequence", bulbSequence);
        data.put("overwrite_response", overwriteBulbResponse);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.SET_TRAFFIC_LIGHT_BULB_STATE;
    }
}
