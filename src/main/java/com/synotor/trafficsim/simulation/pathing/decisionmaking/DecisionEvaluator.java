/*
 * Top-level block that decides each call whether the vehicle follows its lane or changes lane left
 * or right. findBestDecision first asks the block behind a still-running previous result to
 * re-verify it, and keeps it if it is still running. Otherwise evaluateSubBlocks rebuilds an
 * ordered candidate list with fresh strategy properties, and candidates are tried in order until
 * one does not fail. The results tried are stored in lastDecisionsUntilNonFailure. The next call
 * reads them to resume a running decision and to find the obstacle the follow-lane block last
 * reported. Lane-change candidates are queued before follow-lane, so following the lane is the
 * fallback.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.algorithms.PathPlanningStrategy;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.YieldStateReason;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class DecisionEvaluator extends DecisionBlock {

    /**
     * Candidates for the current call only; cleared and refilled by evaluateSubBlocks, with any
     * lane-change blocks ahead of followLane and each block at most once.
     */
    private List<DecisionBlock> subBlocksToTry = new ArrayList<>();
    private final DBFollowLane followLane;
    private final DBChangeLane changeLaneLeft;
    private final DBChangeLane changeLaneRight;

    DecisionEvaluator(AutonomousDriving autonomousDriving) {
        super(autonomousDriving);

        // The three blocks are created once and reused across calls, so each keeps its own stored
        // results. Lower lane indices count as left here, hence -1 for left and 1 for right.
        followLane = (DBFollowLane) addSubBlock(new DBFollowLane(autonomousDriving));
        changeLaneLeft = (DBChangeLane) addSubBlock(new DBChangeLane(autonomousDriving, -1));
        changeLaneRight = (DBChangeLane) addSubBlock(new DBChangeLane(autonomousDriving, 1));
    }

    @Override
    DecisionBlockResult findBestDecision() {
        // Null means there was no earlier run or every stored result failed; only a result whose
        // state is running gets re-verified.
        DecisionBlockResult lastNonFailure = getLastNonFailureResult();
        if(lastNonFailure != null && lastNonFailure.getState().isRunning()) {
            // The producing block does the check. The base findRunningDecision throws, so a
            // running result from a block that does not override it ends this call with a
            // RuntimeException.
            lastNonFailure = lastNonFailure.getDecisionBlock().findRunningDecision(lastNonFailure);
            if(lastNonFailure.getState().isRunning()) {
                // The history is reduced to this single result, so the next call finds it again as
                // the last non-failure.
                lastDecisionsUntilNonFailure.clear();
                lastDecisionsUntilNonFailure.add(lastNonFailure);
                return lastNonFailure;
            }

            // else previous running task became invalid...
        }

        // Kept separate and swapped in only after the loop, so getLastResultOfBlock inside
        // evaluateSubBlocks still reads the previous call's results.
        List<DecisionBlockResult> newDecisionsUntilNonFailure = new ArrayList<>();

        evaluateSubBlocks();
        DecisionBlockResult bestDecision = null;
        // Stops at the first non-failure. If every candidate fails, the returned result is
        // followLane's failure, since it is always added last. The list is never empty, so
        // bestDecision is not left null.
        for(DecisionBlock db : subBlocksToTry) {
            bestDecision = db.findBestDecision();
            newDecisionsUntilNonFailure.add(bestDecision);
            if(!bestDecision.getState().isFailure()) break;
        }
        lastDecisionsUntilNonFailure = newDecisionsUntilNonFailure;
        return bestDecision;
    }

    @Override
    void evaluateSubBlocks() {
        // Fixed flags: with both true, a moving obstacle on the ego route may only be passed on
        // the left.
        boolean leftHandDrive = true;
        boolean onlyAllowLegalPasses = true;

        // Rebuild the subblockstotry.
        subBlocksToTry.clear();

        RoadSegment currentRoadSegment = getEgo().getCurrentRoadSegment();
        UpcomingRouteInformation.TravelDistanceData currentLaneTravelData =
                getUpcomingRouteInformation().getLaneTravelDistanceData(getEgo().getLane());

        // Example: with 3 lanes, lane 0 can only go right, lane 2 only left, and lane 1 either
        // way.
        boolean canChangeLaneLeft = getEgo().getLane() > 0;
        boolean canChangeLaneRight = getEgo().getLane() < currentRoadSegment.getNumberLanes() - 1;
        // Searches up to 200 ahead in the current lane for the route's end node. A non-null first
        // element means this lane reaches the destination, which turns off the preference-based
        // lane change below.
        boolean doesCurrentLaneLeadToRouteEnd = Routing.calculateDistanceToNodeOnRouteInLane(
                getEgo().getRoute(), getEgo().getCurrentRoadSegmentIndex(), getEgo().getLane(),
                getEgo().getLaneProgress(),
                200, (lane, node) -> getEgo().getRoute().getEndNode().equals(node)).getFirst() != null;

        // Find if there is a preferred lane to switch to.
        double distanceLeftWhenKeepingLeft = getExpectedDistanceWhenChangingLanes(true);
        // A preferred change is queued only when the current lane misses the route end, covers
        // under 200, and the two side estimates differ. The better side must also beat the current
        // lane by more than 0.01. Example: current 150, left 180, right 120 gives 179.99 > 150, so
        // the left block is queued.
        double distanceLeftWhenKeepingRight = getExpectedDistanceWhenChangingLanes(false);
        if(!doesCurrentLaneLeadToRouteEnd && currentLaneTravelData.getDistanceTravelledInLane() < 200 &&
                distanceLeftWhenKeepingLeft != distanceLeftWhenKeepingRight &&
                // Only consider lane change if the difference is notable.
                (Math.max(distanceLeftWhenKeepingLeft, distanceLeftWhenKeepingRight) - 0.01) > currentLaneTravelData.getDistanceTravelledInLane()) {

            // Ties were excluded above. If left is better but the vehicle is already in lane 0,
            // nothing is queued; there is no fallback to the right side.
            if(distanceLeftWhenKeepingLeft > distanceLeftWhenKeepingRight) {
                if(canChangeLaneLeft) addPassingLaneSubBlockIfAbsent(true);
            } else if (canChangeLaneRight){
                addPassingLaneSubBlockIfAbsent(false);
            }
        }

        // See if there is a possibility to pass a blocking obstacle.
        Obstacle leadingObstacle = null;
        // Uses the follow-lane result from the previous call. The matching reason is cast to
        // ObstacleOnPathStateReason, so only a non-yield obstacle on the path becomes the leading
        // obstacle.
        DecisionBlockResult lastFollowLaneBlockResult = getLastResultOfBlock(followLane);
        if(lastFollowLaneBlockResult != null) {
            StateReason stateReason = lastFollowLaneBlockResult.getState().
                    forEachStateReason(reason -> reason instanceof ObstacleOnPathStateReason
                            && !(reason instanceof YieldStateReason));

            leadingObstacle = stateReason != null? ((ObstacleOnPathStateReason) stateReason).getObstacle() : null;
        }
        if((canChangeLaneLeft || canChangeLaneRight) && leadingObstacle != null) {

            Tuple3d<Boolean, Boolean, Boolean> tuple = shouldPassObstacle(leadingObstacle, leftHandDrive, onlyAllowLegalPasses);
            boolean preferPassing = tuple.getThird();
            // When passing is preferred, the target lane needs room only for both lengths. For
            // example, 5 + 4.5 = 9.5; otherwise it needs 200, the same horizon as the preference
            // check.
            double distanceRequiredInLaneToPass = preferPassing ? leadingObstacle.getTotalLength() + getEgo().getTotalLength() : 200;

            // Both sides can be queued. Left is checked first, so it is tried first, and a side
            // already queued by the preference step is not added again.
            if(tuple.getFirst() && canChangeLaneLeft &&
                    getUpcomingRouteInformation().getLaneTravelDistanceData(getEgo().getLane() - 1).getDistanceTravelledInLane() >= distanceRequiredInLaneToPass) {
                addPassingLaneSubBlockIfAbsent(true);
            }
            if(tuple.getSecond() && canChangeLaneRight &&
                    getUpcomingRouteInformation().getLaneTravelDistanceData(getEgo().getLane() + 1).getDistanceTravelledInLane() >= distanceRequiredInLaneToPass) {
                addPassingLaneSubBlockIfAbsent(false);
            }

        }

        // Added on every rebuild, last, so it is tried only after every queued lane change has
        // failed.
        addFollowLaneSubBlock();
    }

    /**
     * Get the distance travelled over the whole route (with lane changes included) if the
     * vehicle made its current preferred lane change and continued in the lane that is
     * preferred after changing.
     * @param changeLaneLeft Whether to target the left or right side.
     */
    private double getExpectedDistanceWhenChangingLanes(boolean changeLaneLeft) {
        // Keeps the lane on the chosen side that compareWithLaneChanges ranks highest. With no
        // lanes on that side the result is 0, so that side loses to any positive estimate on the
        // other side.
        UpcomingRouteInformation.TravelDistanceData result = null;
        for(int lane : Routing.getOnesidedLaneIndicesForIteration(getEgo().getCurrentRoadSegment(), getEgo().getLane(), changeLaneLeft, false)) { // Ignore useless lane slots for lane changes
            UpcomingRouteInformation.TravelDistanceData travelDistanceData = getUpcomingRouteInformation().getLaneTravelDistanceData(lane);

            if(result == null || result.compareWithLaneChanges(travelDistanceData) < 0) {
                result = travelDistanceData;
            }
        }
        return result != null? result.getDistanceTravelledWithLaneChanges() : 0;
    }

    /**
     * @return A tuple containing 3 boolean fields:
     * 1. Whether or not we would like to  pass leading obstacle on the left.
     * 2. Whether or not we would like to pass leading obstacle on the right.
     * 3. Whether we HAVE to pass the obstacle without even attempting to follow it.
     */
    private Tuple3d<Boolean, Boolean, Boolean> shouldPassObstacle(Obstacle obstacle, boolean leftHandDrive, boolean onlyAllowLegalPasses) {
        boolean tryPassingLeft = false;
        boolean tryPassingRight = false;

        // Fetching the observer also refreshes its keep-alive time, which keeps Observer from
        // discarding it.
        boolean isObstacleMotionlessIndefinitely = CollisionHandler.isObstacleLikelyToStayMotionless(autonomousDriving.getObserver(), obstacle, true);
        ObstacleObserver obstacleObserver = getEgo().getSimulation().getObserver().getOrCreateObstacleObserver(obstacle);

        boolean isVehicle = false;
        boolean isOnSameRoute = false;
        if(obstacle instanceof Vehicle) {
            isVehicle = true;
            Vehicle vehicle = (Vehicle) obstacle;
            if(vehicle.getCurrentRoadSegment() != null) {
                isOnSameRoute = getEgo().getRoute().isNodeAhead(
                        vehicle.getCurrentRoadSegment().getSecondNode(),
                        getEgo().getCurrentRoadSegmentIndex()
                );
            }
        }


        // A motionless obstacle, or a vehicle whose segment end node is not ahead on the ego
        // route, may be passed on both sides regardless of the legality flags.
        if(isObstacleMotionlessIndefinitely || (!isOnSameRoute && isVehicle)) {
            // vehicles from other routes
            tryPassingRight = true;
            tryPassingLeft = true;
        } else {
            // Reached by non-vehicles not judged motionless and by vehicles on the ego route; the
            // cast requires these to be MovingObstacle.
            double rawPotentialSpeedGain = getEgo().getMaxSpeedMetersPerTick() - ((MovingObstacle) obstacle).getMaxSpeedMetersPerTick();

            // Below 0.1 per tick, no side is offered and passing is not preferred. For example,
            // 1.5 versus 1.45 gives 0.05, so the obstacle is just followed.
            if (rawPotentialSpeedGain < 0.1) {
                return new Tuple3d<>(tryPassingLeft, tryPassingRight, false);
            }

            // With onlyAllowLegalPasses false both sides open; otherwise only the side given by
            // leftHandDrive.
            if(leftHandDrive || !onlyAllowLegalPasses) tryPassingLeft = true;
            if(!leftHandDrive || !onlyAllowLegalPasses) tryPassingRight = true;
        }

        // Impatience applies only to a vehicle off the ego route that has stood still for more
        // than 40 observed ticks.
        boolean impatientPassing = !isOnSameRoute && isVehicle && obstacleObserver.getTicksNotMoving() > 40;
        boolean preferPassing = isObstacleMotionlessIndefinitely || impatientPassing;

        return new Tuple3d<>(tryPassingLeft, tryPassingRight, preferPassing);
    }

    private void addPassingLaneSubBlockIfAbsent(boolean left) {
        DBChangeLane block = left? changeLaneLeft : changeLaneRight;

        // Prevents a side from being queued twice when both the preference step and the passing
        // step pick it.
        if(subBlocksToTry.contains(block)) return;
        // Each queuing builds new properties starting with STRICT_CUT, so strategies never carry
        // over from an earlier call.
        DecisionMakingProperties properties = new DecisionMakingProperties();

        properties.addPathPlanningStrategy(PathPlanningStrategy.STRICT_CUT);
        tryAddNextStrategyIfStrictCutFailed(block, properties);

        block.setDecisionMakingProperties(properties);
        subBlocksToTry.add(block);
    }

    private void addFollowLaneSubBlock() {
        DecisionMakingProperties properties = new DecisionMakingProperties();

        properties.addPathPlanningStrategy(PathPlanningStrategy.STRICT_CUT);
        tryAddNextStrategyIfStrictCutFailed(followLane, properties);

        followLane.setDecisionMakingProperties(properties);
        subBlocksToTry.add(followLane);
    }

    private void tryAddNextStrategyIfStrictCutFailed(DecisionBlock block, DecisionMakingProperties properties) {
        AIProperties.AIIntelligence aiIntelligence = getEgo().getAIProperties().getIntelligence();
        // Only STRONG or better intelligence may add a second strategy.
        if(!aiIntelligence.isBetterOrEqualTo(AIProperties.AIIntelligence.STRONG)) return;

        // Reads the block's own stored results, not the evaluator's, so a block that has not yet
        // tried STRICT_CUT gets nothing added.
        DecisionBlockResult lastStrictDecision = block.getResultOfPathingStrategy(PathPlanningStrategy.STRICT_CUT);
        if(lastStrictDecision == null) return;

        boolean pathCutAtObstacleWorthPassing = lastStrictDecision.getState().forEachStateReason(reason -> {
                    return (reason instanceof ObstacleOnPathStateReason && CollisionHandler.isObstacleLikelyToStayMotionless(getObserver(), ((ObstacleOnPathStateReason) reason).getObstacle(), true));
                }
        ) != null;

        // UNBOUND_AVOID is appended after STRICT_CUT only for followLane. The check still runs for
        // lane-change blocks but changes nothing for them.
        if(pathCutAtObstacleWorthPassing && block == followLane) {
            properties.addPathPlanningStrategy(PathPlanningStrategy.UNBOUND_AVOID);
        }
    }

    /**
     * Finds the first stored result from this block, or null; at most one exists because each
     * block appears once per rebuild.
     */
    private DecisionBlockResult getLastResultOfBlock(DecisionBlock block) {
        for(DecisionBlockResult result : lastDecisionsUntilNonFailure) {
            if(result.getDecisionBlock() == block) return result;
        }
        return null;
    }

    @Override
    public String getName() {
        return "Decision Evaluator";
    }
}
