/*
 * Carries the outcome of one decision block run: the block that produced it, its state, and the
 * planned path together with the strategy that produced it. Path and strategy start as an empty
 * path and NONE, and setPath only ever replaces them together.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.algorithms.PathPlanningStrategy;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;

public class DecisionBlockResult {

    private final DecisionBlock decisionBlock;
    private DecisionBlockState state;
    private Path path = new Path();
    private PathPlanningStrategy pathPlanningStrategy = PathPlanningStrategy.NONE;

    public DecisionBlockResult(DecisionBlock decisionBlock, DecisionBlockState state) {
        this.decisionBlock = decisionBlock;
        this.state = state;
    }

    public Path getPath() {
        return path;
    }

    public PathPlanningStrategy getPathPlanningStrategy() {
        return pathPlanningStrategy;
    }

    /**
     * Returns this so a result can be built in one chained expression, as DecisionBlock's empty
     * result does with a failure state.
     */
    protected DecisionBlockResult setPath(Path path, PathPlanningStrategy pathPlanningStrategy) {
        this.path = path;
        this.pathPlanningStrategy = pathPlanningStrategy;
        return this;
    }

    /**
     * State stays replaceable after construction, unlike the producing block.
     */
    protected DecisionBlockResult setState(DecisionBlockState state) {
        this.state = state;
        return this;
    }

    public DecisionBlock getDecisionBlock() {
        return decisionBlock;
    }

    public DecisionBlockState getState() {
        return state;
    }
}
