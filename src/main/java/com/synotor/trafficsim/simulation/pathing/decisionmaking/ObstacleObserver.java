/*
 * Tracks per-obstacle data by id across simulation ticks: how many consecutive ticks the obstacle
 * moved less than 0.01, when it was last requested, and a cache of motion-state verdicts. tick
 * re-reads the obstacle from the simulation each call and clears the cache, so cached verdicts
 * last at most one tick. keepAlive and getLastTimeUsedMillis let an owner drop observers that have
 * gone unused.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.collision.MotionState;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.HashMap;
import java.util.Map;

public class ObstacleObserver {

    private final String obstacleId;
    private Vector3d lastPosition;
    private int ticksNotMoving;
    private long lastTimeUsedMillis;
    private Map<MotionState, Boolean> motionStateCache = new HashMap<>();

    public ObstacleObserver(String obstacleId) {
        this.obstacleId = obstacleId;
    }

    public void tick(TrafficSimulation simulation) {
        motionStateCache.clear();

        Obstacle obstacle = simulation.getRegisteredObstacleById(obstacleId);

        // The cache is already cleared, but the count and last position keep their values while
        // the obstacle is unregistered.
        if(obstacle == null) return; // can't observe

        // Needs a previous position, so the first tick only records one. For vehicles, counting
        // pauses while vehicles or the path planner are stopped, so a halted simulation does not
        // count as standing still.
        boolean canCountTicksNotMoving = lastPosition != null &&
                (!(obstacle instanceof Vehicle) ||
                        (!simulation.isVehiclesStopped() && !simulation.isVehiclePathPlannerStopped()));

        if(canCountTicksNotMoving) {
            // Movement under 0.01 adds a tick; any larger move resets the count to 0.
            if(lastPosition.distanceTo(obstacle.getPosition()) < 0.01) {
                ticksNotMoving++;
            } else {
                ticksNotMoving = 0;
            }
        }

        lastPosition = obstacle.getPosition();
    }

    public void keepAlive() {
        lastTimeUsedMillis = System.currentTimeMillis();
    }

    public long getLastTimeUsedMillis() {
        return lastTimeUsedMillis;
    }

    public int getTicksNotMoving() {
        return ticksNotMoving;
    }

    public void cacheMotionState(MotionState motionState, boolean likelyToStayMotionLess) {
        motionStateCache.put(motionState, likelyToStayMotionLess);
    }

    /**
     * Null means nothing was cached for this state since the last tick.
     */
    public Boolean cachedMotionState(MotionState motionState) {
        return motionStateCache.get(motionState);
    }
}
