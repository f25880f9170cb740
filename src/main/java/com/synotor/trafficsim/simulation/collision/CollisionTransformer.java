package com.synotor.trafficsim.simulation.collision;

import com.synotor.trafficsim.simulation.pathing.Path;

import javax.annotation.Nullable;

/**
 * A Class used to transform collision data.<br>
 * This class can be used to <b>partially</b> transform data about collisions.
 */
public class CollisionTransformer {
    private final Obstacle obstacleEgo;
    private final Obstacle obstacleOther;
    /**
     * Contains the Ego's path, can be null if Ego is not a MovingObstacle
     */
    public @Nullable
    Path pathEgo;
    /**
     * Contains the Other's path, can be null if Other is not a MovingObstacle
     */
    public @Nullable
    Path pathOther;
    // The max amount of distance that ego moving obstacle should be allowed to path
    public double maxPathingDistanceEgo = Double.MAX_VALUE;
    // The max amount of distance that other moving obstacle should be allowed to path
    public double maxPathingDistanceOther = Double.MAX_VALUE;

    /**
     * The constructor is private, so create is the only entry point. init runs last because it
     * reads both obstacle fields.
     */
    private CollisionTransformer(Obstacle obstacleEgo, Obstacle obstacleOther) {
        this.obstacleEgo = obstacleEgo;
        this.obstacleOther = obstacleOther;
        init();
    }

    private void init() {
        // Paths are filled only for moving obstacles. The other field stays null, and callers may
        // overwrite either public path afterwards.
        if (isEgoMovingObstacle()) {
            pathEgo = ((MovingObstacle) obstacleEgo).getPath();
        }
        if (isOtherMovingObstacle()) {
            pathOther = ((MovingObstacle) obstacleOther).getPath();
        }
    }

    public static CollisionTransformer create(Obstacle obstacleEgo, Obstacle obstacleOther) {
        return new CollisionTransformer(obstacleEgo, obstacleOther);
    }

    public boolean isEgoMovingObstacle() {
        return obstacleEgo instanceof MovingObstacle;
    }

    public boolean isOtherMovingObstacle() {
        return obstacleOther instanceof MovingObstacle;
    }

    /**
     * This is an unchecked cast. A wrong T fails with ClassCastException where the caller assigns
     * the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends Obstacle> T getEgoObstacle() {
        return (T) obstacleEgo;
    }

    @SuppressWarnings("unchecked")
    public <T extends Obstacle> T getOtherObstacle() {
        return (T) obstacleOther;
    }
}
