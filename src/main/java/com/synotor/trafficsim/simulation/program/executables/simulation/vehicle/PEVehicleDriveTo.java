/*
 * Plans a road route that takes a named vehicle to a target location, optionally through ordered
 * via points, and either replaces the vehicle's journey or appends to it. execute resolves the
 * vehicle, the target and a start location, then calls generateRoadSegmentList to join one routed
 * leg per via point plus a final leg into a single Route. When the vehicle's current route already
 * ends at the target, execute plans nothing and only reports progress, so running the block again
 * polls the drive. The fields are set by the editor callbacks and saved under "vehicle",
 * "location", "immediately" and "via".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.routes.DirectRouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.Journey;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.EUIElementHelper;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.exceptions.ProgramOverflowError;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PEVehicleDriveTo extends PETask {

    /**
     * Text naming the vehicle; it is resolved through getVehicleInstance on every execution.
     */
    private String vehicleInstance;
    private Vector3s location;
    /**
     * True replaces the whole journey; false appends the new route, and generateStartLocation then
     * starts it where the existing route ends.
     */
    private boolean driveImmediately;
    /**
     * Via points in visiting order; an entry that fails to decode is skipped during routing.
     */
    private List<Vector3s> viaList;

    public PEVehicleDriveTo(int id) {
        super(id);
        vehicleInstance = "";
        location = new Vector3s("0", "0", "0");
        driveImmediately = true;
        viaList = new ArrayList<>();
        setupStackedButtonListButtonTextFieldMessageUI(
                (index, elementProvider) -> {
                    if (index == 0) elementProvider.add(new ExeUIProvider.Message("Drive to", true));
                    if (index == 1) elementProvider.add(EUIElementHelper.vehicleInstanceTextField((t) -> { vehicleInstance = t; }));
                    if (index == 2) elementProvider.add(new ExeUIProvider.Button().setPressable(() -> ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), location, (pos) -> { location = pos; }).setAllowMapPick(true))));
                    if (index == 3) elementProvider.add(new ExeUIProvider.Button().setPressable(() -> { driveImmediately = !driveImmediately; }));
                    // An index past the end opens the screen at the origin and appends the result;
                    // an index inside the list replaces that entry; removing an index past the end
                    // does nothing.
                    if (index == 4) elementProvider.add(new ExeUIProvider.ListButton().setPressable((i) -> ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), i >= viaList.size() ? new Vector3s("0", "0", "0") : viaList.get(i), (pos) -> { if (i < viaList.size()) viaList.set(i, pos); else viaList.add(pos); }).setAllowMapPick(true))).setOnRemove((i) -> { if (i >= viaList.size()) return; viaList.remove(i.intValue()); }));
                },
                (elementIndex) -> viaList.size(),
                (elementIndex, listIndex) -> {
                    if (elementIndex == 1) return vehicleInstance;
                    if (elementIndex == 2) return applyValueColor(location.toString());
                    if (elementIndex == 3) return "Immediately: " + applyValueColor("" + driveImmediately);
                    // A list index with no via point shows "/".
                    if (elementIndex == 4) return "Via: " + applyValueColor(viaList.size() > listIndex ? viaList.get(listIndex).toString() : "/");
                    return null;
                }
        );
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        Vehicle vehicle = getVehicleInstance(vehicleInstance, interpreter.getContext());
        if (vehicle == null) return ExeResult.of(ExeMessage.exception("Did not find the vehicle '" + vehicleInstance + "'."), failOutputPort, blockStackElement.getData());
        PathableLocation target = generateTarget(interpreter.getContext());
        if (target == null) return ExeResult.of(ExeMessage.exception("Invalid target location '" + location.decode(interpreter.getContext()) + "'."), failOutputPort, blockStackElement.getData());
        Route currentRoute = vehicle.getJourney().getCurrentRoute();
        // A target matching the current route's end means the route was already planned, so no new
        // route is built.
        if (currentRoute != null && target.equals(currentRoute.getEnd())) {
            // The completion port fires only once the vehicle has finished the matching route.
            if (currentRoute.isCompleted(vehicle)) return ExeResult.of(ExeMessage.finalResult("The route end has been reached."), completionOutputPort, blockStackElement.getData());
            // While the vehicle is still driving, the ran port is used and nothing is replanned.
            return ExeResult.of(ExeMessage.neutral("The vehicle is currently travelling the route."), ranOutputPort, blockStackElement.getData());
        }
        TrafficSimulation simulation = interpreter.getContext().getSimulation();
        PathableLocation startLocation = generateStartLocation(simulation, vehicle);
        if (startLocation == null) return ExeResult.of(ExeMessage.exception("No start location was found at the vehicles current position."), failOutputPort, blockStackElement.getData());
        List<RoadSegment> roadSegments = generateRoadSegmentList(vehicle, interpreter.getContext(), startLocation, target);
        // A null list comes from a via point with no road or from a failed leg; an empty list is
        // treated the same way.
        if (roadSegments == null || roadSegments.isEmpty()) return ExeResult.of(ExeMessage.exception("Did not find a route to the target location from the current vehicle position."), failOutputPort, blockStackElement.getData());
        Route finalRoute = new Route(startLocation, target, roadSegments);
        if (driveImmediately) {
            // The new journey holds only this route, so any routes planned earlier are dropped.
            Journey newJourney = new Journey(new DirectRouteProvider(finalRoute));
            vehicle.setJourney(newJourney);
        } else {
            // With more than 50 route providers the route is refused; the error is printed but not
            // thrown, and the block takes the fail port. At exactly 50 the route is still added.
            if (vehicle.getJourney().getRouteProviders().size() > 50) {
                new ProgramOverflowError("Found more than 50 routes whilst adding a route to a vehicle journey. Not adding the route...").printStackTrace();
                return ExeResult.of(ExeMessage.neutral("Could not add a route to the vehicle because its journey contains too many routes already."), failOutputPort, blockStackElement.getData());
            }
            vehicle.getJourney().addRouteProvider(new DirectRouteProvider(finalRoute));
        }
        // Both the replace and the append path report on the ran port, not the completion port.
        return ExeResult.of(ExeMessage.neutral("A route to the target location was planned."), ranOutputPort, blockStackElement.getData());
    }

    @Nullable
    public PathableLocation generateTarget(ContextProvider context) {
        Vector3s location = this.location.decode(context);
        if (!location.isVector3d()) return null;
        Vector3d loc = location.toVector3d();
        // Uses the first pathable location within 0.75 of the decoded point, in whatever order the
        // simulation returns them.
        List<PathableLocation> targetList = context.getSimulation().getPathableLocationsAt(loc.getX(), loc.getY(), loc.getZ(), 0.75d);
        if (targetList.isEmpty()) return null;
        return targetList.get(0);
    }

    @Nullable
    public PathableLocation generateStartLocation(TrafficSimulation simulation, Vehicle vehicle) {
        PathableLocation currentLocation;
        // Prefers the vehicle's own pathable location and searches around its position only when
        // it has none.
        if (vehicle.getCurrentPathableLocation() != null) currentLocation = vehicle.getCurrentPathableLocation();
        else {
            List<PathableLocation> startList = simulation.getPathableLocationsAt(vehicle.getX(), vehicle.getY(), vehicle.getZ(), 0.75d);
            if (startList.isEmpty()) return null;
            currentLocation = startList.get(0);
        }
        if (currentLocation == null) return null;
        // When appending, the new route starts at the end of the existing route so the legs chain
        // up; a current location must still be found first, or the method returns null.
        if (!driveImmediately && vehicle.getRoute() != null) return vehicle.getRoute().getEnd();
        return currentLocation;
    }

    @Nullable
    public List<RoadSegment> generateRoadSegmentList(Vehicle vehicle, ContextProvider context, PathableLocation startLocation, PathableLocation target) {
        List<RoadSegment> roadSegments = new ArrayList<>();
        PathableLocation currentStart = startLocation, currentEnd;
        // Runs viaList.size() + 1 times, and the last pass leads to the target; with two via
        // points the legs are start to v0, v0 to v1 and v1 to target.
        for (int i = 0; i <= viaList.size(); i++) {
            currentEnd = target;
            if (i < viaList.size()) {
                Vector3d via = viaList.get(i).tryDecodeAsVec3d(context);
                // A via point that fails to decode is skipped without moving currentStart, so the
                // next leg starts from the previous point.
                if (via == null) continue;
                List<PathableLocation> viaLocationList = context.getSimulation().getPathableLocationsAt(via.getX(), via.getY(), via.getZ(), 0.75d);
                // A via point that decodes but has no road within 0.75 fails the whole route.
                if (viaLocationList.isEmpty()) return null;
                currentEnd = viaLocationList.get(0);
            }
            // Routes from the first node of the start segment to the second node of the end
            // segment, so both end segments are included whole.
            Route newRoute = context.getSimulation().getRoadNetwork().findRouteWithStartAndEnd(
                    vehicle,
                    currentStart.getRoadSegment().getFirstNode(), currentEnd.getRoadSegment().getSecondNode()
            );
            if (newRoute == null) return null; // Route could not be found
            if (!roadSegments.isEmpty()) roadSegments.remove(roadSegments.size() - 1); // Remove the last element that refers to the road segment that is also added by the route
            roadSegments.addAll(newRoute.getRoadSegments());
            currentStart = currentEnd;
        }
        return roadSegments;
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        if (data.containsKey("vehicle")) vehicleInstance = data.get("vehicle");
        if (data.containsKey("location")) location = readVector3s("location", data);
        // parseBoolean gives false for any text other than "true", ignoring case.
        if (data.containsKey("immediately")) driveImmediately = Boolean.parseBoolean(data.get("immediately"));
        // The stored list replaces the current via points entirely instead of merging with them.
        if (data.containsKey("via")) viaList = readList("via", data, s -> vector3sFromString(s));
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("vehicle", vehicleInstance);
        writeVector3s("location", location, data);
        data.put("immediately", "" + driveImmediately);
        writeList("via", viaList, data, l -> vector3sToString(l));
    }

    @Override
    protected boolean hasFailedOutputPort() {
        return true;
    }

    @Override
    protected boolean hasDefaultOutputPort() {
        // Adds a default output port next to the fail port.
        return true;
    }

    @Override
    public int getHeight() {
        // A fixed height, unlike the spawn block, which adds to the inherited height.
        return 82;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.VEHICLE_DRIVE_TO;
    }
}
