/*
 * A source of routes for a Journey, addressed by an integer pointer. Journey passes 0 first and
 * after that whatever next pointer the previous result returned. A null route means the provider
 * has no more routes. The default getTasks returns a new empty list, so a provider that does not
 * override it gives its routes no TaskTrackers.
 */
package com.synotor.trafficsim.simulation.pathing.routes;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

public interface RouteProvider {
    @Nullable
    RouteGenResult getRoute(Vehicle vehicle, int index);
    List<Optional<Node>> getTargetNodes(Vehicle vehicle);
    default Collection<VehicleTask> getTasks(int currentPointer, int nextPointer) {
        return new ArrayList<>();
    }
}
