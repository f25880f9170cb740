package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The role of the Observer is to create ObstacleObservers and keep them updated so
 * frequently looked up data can be readily accessed without further processing.
 */
public final class Observer {

    /**
     * Keyed by obstacle identifier, so each id has exactly one observer.
     */
    private HashMap<String, ObstacleObserver> obstacleObserverHashMap;

    public Observer() {
        obstacleObserverHashMap = new HashMap<>();
    }

    public void tick(TrafficSimulation simulation) {
        for(ObstacleObserver observer : obstacleObserverHashMap.values()) {
            observer.tick(simulation);
        }

        // Eviction is checked only every 60 ticks and uses wall-clock time. At a check, an
        // observer not looked up for more than 30000 ms is dropped; one used 29 s ago stays until
        // a later check.
        if(simulation.getTicksRunning() % 60 == 0) removeUnusedObstacleObservers();
    }

    public ObstacleObserver getOrCreateObstacleObserver(Obstacle obstacle) {
        ObstacleObserver observer = obstacleObserverHashMap.get(obstacle.getObstacleIdentifier());

        if(observer == null) {
            observer = new ObstacleObserver(obstacle.getObstacleIdentifier());
            obstacleObserverHashMap.put(obstacle.getObstacleIdentifier(), observer);
        }

        // Every lookup refreshes the timestamp, so observers still being asked for are not
        // evicted.
        observer.keepAlive();
        return observer;
    }

    private void removeUnusedObstacleObservers() {
        long curTimeMillis = System.currentTimeMillis();
        // make a hashset copy of the keyset so it can be adjusted while looping
        for(String id : new HashSet<>(obstacleObserverHashMap.keySet())) {
            if(curTimeMillis - obstacleObserverHashMap.get(id).getLastTimeUsedMillis() > 30000) {
                obstacleObserverHashMap.remove(id);
            }
        }
    }
}
