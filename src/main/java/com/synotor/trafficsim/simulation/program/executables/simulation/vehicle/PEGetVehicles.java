/*
 * Program block that collects the simulation's vehicles, filtered by a tag regex and optionally by
 * distance from a position, and appends them to its data list. The filtering happens in
 * getMatchingVehicles, which returns null for any invalid input. Both this execute and the one in
 * PERemoveVehicles call it and turn that null into matchingVehiclesNotFoundResult. The radius and
 * tag are kept as raw text and decoded with StringCodes against the interpreter context on each
 * run. They are saved and loaded under "radius" and "tag".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEPosGetter;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nullable;

public class PEGetVehicles extends PEPosGetter {

    /**
     * Kept as text so it can hold an expression that is decoded and evaluated at run time. The
     * default "0.0" evaluates to zero, which turns the distance filter off.
     */
    private String radius = "0.0";
    private String tag = "";

    public PEGetVehicles(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIPosGetter(
                getType().getTitle(),
                (elementIndex, elementProvider) -> {
                    if (elementIndex == 0)
                        elementProvider.add(new ExeUIProvider.TextField().setText(radius).setResponder(text -> radius = text).setPlaceHolder("radius"));
                    if (elementIndex == 1)
                        elementProvider.add(new ExeUIProvider.TextField().setResponder(text -> tag = text).setPlaceHolder("tag (regex)").setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER));
                },
                elementIndex -> 0,
                (elementIndex, listIndex) -> {
                    if (elementIndex == 0)
                        return null;
                    if (elementIndex == 1)
                        return "" + tag;
                    return "";
                }
        );
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        List<Object> data = getOrCreateData(blockStackElement);

        List<Vehicle> vehicleList = getMatchingVehicles(interpreter);
        if (vehicleList == null)
            return matchingVehiclesNotFoundResult(data);

        for (Vehicle vehicle : vehicleList)
            data.add(vehicle);

        return ExeResult.of(ExeMessage.finalResult("Found " + vehicleList.size() + " vehicles."), resultOutputPort, data);
    }

    // Returns null if the radius or the tag regex is invalid or a positive radius is used without a valid position.
    @Nullable
    protected List<Vehicle> getMatchingVehicles(ProgramInterpreter interpreter) {
        TrafficSimulation simulation = interpreter.getContext().getSimulation();

        String radiusDecoded = StringCodes.decode(this.radius, interpreter.getContext());
        // A null result means the decoded text could not be evaluated, and the whole lookup then
        // fails.
        Double radiusEvaluated = StringCodes.evaluateMathExpression(radiusDecoded);
        if (radiusEvaluated == null)
            return null;

        Vector3s vector3s = getPosition(interpreter.getContext());
        // A position is only needed when the radius is positive. With a radius of 0 or less, an
        // invalid position is ignored.
        if (!vector3s.isVector3d() && radiusEvaluated > 0)
            return null;

        // pos stays null when the radius is not positive, and that null is what skips the distance
        // test below.
        Vector3d pos = radiusEvaluated > 0 ? vector3s.toVector3d() : null;

        String tag = StringCodes.decode(this.tag, interpreter.getContext());

        List<Vehicle> vehicleList = new ArrayList<>();

        for (Vehicle vehicle : simulation.getVehicles()) {
            // An empty tag matches every vehicle. Otherwise String.matches needs the whole tag to
            // match: "bus.*" accepts "bus_1", but "bus" does not. A malformed regex makes the
            // lookup return null.
            boolean tagMatches;
            try {
                tagMatches = tag.isEmpty() || vehicle.getTag().matches(tag);
            } catch (PatternSyntaxException e) {
                // The exception only arises when matches actually runs, which needs a non-empty
                // tag and at least one vehicle. With no vehicles, a malformed regex returns an
                // empty list instead of null.
                return null;
            }
            if (!tagMatches)
                continue;

            // Only distances strictly greater than the radius are skipped. With radius 10, a
            // vehicle at 10.0 is kept and one at 10.01 is not.
            if (pos != null && pos.distanceTo(vehicle.getPosition()) > radiusEvaluated)
                continue;

            vehicleList.add(vehicle);
        }

        return vehicleList;
    }

    /**
     * Shared failure result for the null case of getMatchingVehicles. This covers an invalid
     * radius, a missing position and a malformed tag regex. The data list is passed through
     * unchanged.
     */
    protected ExeResult matchingVehiclesNotFoundResult(List<Object> data) {
        return ExeResult.of(ExeMessage.exception("Could not look for vehicles. Invalid radius or invalid combination of radius and position."), failOutputPort, data);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);

        if (data.containsKey("radius"))
            radius = data.get("radius");

        if (data.containsKey("tag"))
            tag = data.get("tag");
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);

        data.put("radius", "" + radius);
        data.put("tag", tag);
    }

    @Override
    public int getHeight() {
        return super.getHeight() + 30;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.GET_VEHICLES;
    }
}
