/*
 * A RouteProvider that wraps one fixed Route. It hands out that route once and then reports that
 * it has no more routes, so a Journey moves on to its next provider.
 */
package com.synotor.trafficsim.simulation.pathing.routes;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

public class DirectRouteProvider implements RouteProvider {

    private final Route route;

    public DirectRouteProvider(Route route) {
        this.route = route;
    }

    @Override
    @Nullable
    public RouteGenResult getRoute(Vehicle vehicle, int index) {
        // Any positive index gives a null route, while index 0 or below gives the route. The next
        // pointer is always index + 1, so a Journey that starts at 0 gets the route once.
        if (index > 0) {
            return new RouteGenResult(null, index + 1);
        }

        return new RouteGenResult(route, index + 1);
    }

    @Override
    public List<Optional<Node>> getTargetNodes(Vehicle vehicle) {
        List<Optional<Node>> result = new ArrayList<>();
        result.add(Optional.ofNullable(route.getEndNode()));
        return result;
    }

    public Route getRoute() {
        return route;
    }
}
