/*
 * Holds the ordered list of path planning strategies a block is configured with; the evaluator
 * builds a new one per candidate, starting with STRICT_CUT.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.trafficsim.simulation.pathing.algorithms.PathPlanningStrategy;

import java.util.ArrayList;
import java.util.List;

public class DecisionMakingProperties {

    private List<PathPlanningStrategy> pathPlanningStrategyStack = new ArrayList<>();

    public DecisionMakingProperties() {
    }

    protected void addPathPlanningStrategy(PathPlanningStrategy strategy) {
        pathPlanningStrategyStack.add(strategy);
    }

    protected void addPathPlanningStrategy(int index, PathPlanningStrategy strategy) {
        pathPlanningStrategyStack.add(index, strategy);
    }

    protected List<PathPlanningStrategy> getPathPlanningStrategyStack() {
        // Returns a copy, so callers cannot change the stored order.
        return new ArrayList<>(pathPlanningStrategyStack);
    }
}
