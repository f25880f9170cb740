package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.algorithms.PathPlanningStrategy;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.PathFinder;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.PathNotFoundStateReason;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the decision tree. Each block plans with its own properties or picks among sub-blocks.
 * It also keeps the results it produced on its last run.
 */
public abstract class DecisionBlock {

    protected final AutonomousDriving autonomousDriving;
    private List<DecisionBlock> subBlocks = new ArrayList<>();
    /**
     * Results in the order they were tried on the last run. Subclasses replace or refill this list
     * on every run, and other blocks read it as the previous run's history.
     */
    protected List<DecisionBlockResult> lastDecisionsUntilNonFailure = new ArrayList<>();
    private DecisionMakingProperties decisionMakingProperties = new DecisionMakingProperties();

    DecisionBlock(AutonomousDriving autonomousDriving) {
        this.autonomousDriving = autonomousDriving;
    }

    /**
     * Adds a sub-block to the block. Not every sub-block will always be tried. It is up
     * to the block to decide which sub-block to execute or how.
     */
    protected DecisionBlock addSubBlock(DecisionBlock block) {
        subBlocks.add(block);
        return block;
    }

    /**
     * Find the best decision from this block's perspective. This could be evaluating
     * a single properties set and trying to plan a path with them, or evaluating
     * multiple subblocks and choosing one.
     */
    abstract DecisionBlockResult findBestDecision();

    /**
     * Another type of evaluation that tries to verify the previous decision (if any),
     * (ie. determine whether or not the path planning algorithm can form a path with
     * the same decisionMakingProperties as the previous decision. The result will represent
     * whether or not the path is considered valid.
     */
    protected DecisionBlockResult findRunningDecision(DecisionBlockResult lastDecision) {
        // Any block whose result can be left in a running state must override this. The evaluator
        // calls it on the block that produced a running result.
        throw new RuntimeException("No way of accepting running decisions for this block.");
    }

    /**
     * Evaluate the subblocks of the block and prepare them for execution. This may include
     * adding, removing or changing their properties. The sub-blocks will then be executed
     * to get some decisions.
     */
    void evaluateSubBlocks() {
        // implement me if there are sub blocks
    }

    protected final PathFinder getPathFinder() {
        return autonomousDriving.getPathfinder();
    }

    protected final UpcomingRouteInformation getUpcomingRouteInformation() {
        return autonomousDriving.getUpcomingRouteInformation();
    }
    protected final Observer getObserver() { return autonomousDriving.getObserver(); }

    protected final Vehicle getEgo() {
        return autonomousDriving.getEgo();
    }

    protected final DecisionBlockResult createEmptyDecisionBlockResult() {
        // A failure with an empty path and strategy NONE. Callers that check isFailure() just move
        // on to the next option.
        DecisionBlockState newState = new DecisionBlockState(new PathNotFoundStateReason("No path planning strategies were defined and tried.")).setFailure();
        Path finalPath = new Path();
        PathPlanningStrategy finalStrategy = PathPlanningStrategy.NONE;

        return new DecisionBlockResult(this, newState).setPath(finalPath, finalStrategy);
    }

    /**
     * Gets the result of the last sub-block that didn't fail with the state of the failure that
     * possibly occurred before the result. If there have been no runs yet, return a null instead.
     */
    protected DecisionBlockResult getLastNonFailureResult() {
        // Returns null before the first run and when every stored result failed.
        for(int i = lastDecisionsUntilNonFailure.size() - 1; i >= 0; i--) {
            DecisionBlockResult result = lastDecisionsUntilNonFailure.get(i);
            if(result != null && !result.getState().isFailure()) return result;
        }
        return null;
    }

    /**
     * Gets the result of the first block tried, whether it was a failure or not. If there have been
     * no runs yet, return a null instead.
     */
    protected DecisionBlockResult getFirstResult() {
        if(lastDecisionsUntilNonFailure.isEmpty()) return null;
        return lastDecisionsUntilNonFailure.get(0);
    }

    /**
     * Gets the first result that used the given path planning strategy (if any). If
     * none were found, return a null instead.
     */
    protected DecisionBlockResult getResultOfPathingStrategy(PathPlanningStrategy strategy) {
        // Returns the first match in try order, not the latest.
        for(DecisionBlockResult result : lastDecisionsUntilNonFailure) {
            if(result.getPathPlanningStrategy() == strategy) return result;
        }
        return null;
    }

    protected DecisionMakingProperties getDecisionMakingProperties() {
        return decisionMakingProperties;
    }

    protected void setDecisionMakingProperties(DecisionMakingProperties decisionMakingProperties) {
        // Rejecting null means getDecisionMakingProperties() never returns null. A block starts
        // with an empty properties set.
        if(decisionMakingProperties == null) throw new IllegalArgumentException("Found illegal null properties!");

        this.decisionMakingProperties = decisionMakingProperties;
    }

    public abstract String getName();
}
