package com.synotor.trafficsim.simulation.collision;

/**
 * This is a plain mutable holder with public fields and no validation. Sideways distances apply to
 * each side, so the free width is twice the value. For example, an entity 0.6 wide gets 0.3 per
 * side.
 */
public class PatherExpanse {
    public double patherDistanceForward;
    public double patherDistanceBackward;
    public double patherDistanceSideways;
    public double patherDistanceUp;

    public double patherObstacleDistanceForward;
    public double patherObstacleDistanceBackward;
    public double patherObstacleDistanceSideways;

    /**
     * For entities this is half the horizontal diagonal of the bounding box.
     */
    public double patherGreatestExtend;

    /**
     * Creates a PatherExpanse with the given data
     *
     * @param patherDistanceForward          The distance in front of the pather required to be free
     * @param patherDistanceBackward         The distance in back of the pather required to be free
     * @param patherDistanceSideways         The distance next to the pather required to be free <b>each side</b>
     * @param patherDistanceUp               The height required to be free of the pather
     * @param patherObstacleDistanceForward  The distance in front of the pather required to be free for obstacles
     * @param patherObstacleDistanceBackward The distance in back of the pather required to be free for obstacles
     * @param patherObstacleDistanceSideways The distance next to the pather required to be free <b>each side</b> for obstacles
     * @param patherGreatestExtend           The greatest extend in any direction of the pather
     */
    public PatherExpanse(double patherDistanceForward, double patherDistanceBackward, double patherDistanceSideways, double patherDistanceUp, double patherObstacleDistanceForward, double patherObstacleDistanceBackward, double patherObstacleDistanceSideways, double patherGreatestExtend) {
        // All eight parameters are doubles, so swapping two of them still compiles. The order is
        // forward, backward, sideways, up, then the three obstacle distances, then the greatest
        // extend.
        this.patherDistanceForward = patherDistanceForward;
        this.patherDistanceBackward = patherDistanceBackward;
        this.patherDistanceSideways = patherDistanceSideways;
        this.patherDistanceUp = patherDistanceUp;
        this.patherObstacleDistanceForward = patherObstacleDistanceForward;
        this.patherObstacleDistanceBackward = patherObstacleDistanceBackward;
        this.patherObstacleDistanceSideways = patherObstacleDistanceSideways;
        this.patherGreatestExtend = patherGreatestExtend;
    }
}
