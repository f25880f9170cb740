/*
 * Runs periodic path recalculation for one vehicle. tick asks AutonomousDriving for a decision
 * whenever the vehicle's random ticker is a multiple of PATH_UPDATE_INTERVAL_TICKS. The newest
 * non-null decision is kept and supplies the definite path and any obstacle that cut it. In
 * step-by-step mode one recalculation is allowed per confirmation: after a step is used, the next
 * due tick blocks driving until setStepByStepDrivingCanPathNextStep(true) is called.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.AutonomousDriving;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlockResult;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.PathNotFoundStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.exceptions.RoadSegmentNotOnRouteException;

import java.util.List;
import java.util.function.Predicate;

public class PathPlanner {
	
	private boolean stepByStepDriving = false; // forward path for one step then halt and wait for confirmation to go forward again
	private boolean stepByStepDrivingCanPathNextStep = true;
	private boolean stepByStepDrivingCanDrive = true; // whether the driver can drive or not when doing step by step driving
	public static final int PATH_UPDATE_INTERVAL_TICKS = 20;

	private AutonomousDriving autonomousDriving;
	private final Vehicle vehicle;
	private DecisionBlockResult lastNonNullDecision;

	public static PathPlanner create(Vehicle vehicle) {
		return new PathPlanner(vehicle);
	}

	private PathPlanner(Vehicle vehicle) {
		this.autonomousDriving = new AutonomousDriving(vehicle);
		this.vehicle = vehicle;
		// Seeding a placeholder means the getters never see a null decision; until a real decision
		// arrives, getDefinitePath returns the placeholder's null path.
		resetLastDecisionBlockResult();
	}

	public void resetLastDecisionBlockResult() {
		lastNonNullDecision = new DecisionBlockResult(null,
				new DecisionBlockState(new PathNotFoundStateReason("This decision block result has not been used yet. Ignore.")));
	}

	public void tick() {
		if (shouldRecalculatePath()) {
			if (stepByStepDriving) {
				// When the permitted step has already been used, the due tick clears the drive
				// flag and skips recalculation. Otherwise it consumes the permission and
				// re-enables driving first.
				if (!stepByStepDrivingCanPathNextStep) {
					stepByStepDrivingCanDrive = false;
					return;
				}
				stepByStepDrivingCanPathNextStep = false;
				stepByStepDrivingCanDrive = true;
			}
			recalculatePath();
		}
	}

	private int randomTicker() {
		return vehicle.getRandomTicker();
	}

	public int ticksToPathRecalculation() {
		// For example, a ticker value of 45 gives 5, and recalculation happens when the value is
		// 0, 20, 40 and so on.
		return randomTicker() % PATH_UPDATE_INTERVAL_TICKS;
	}

	public boolean shouldRecalculatePath() {
		return ticksToPathRecalculation() == 0;
	}

	public void recalculatePath() {
		// Without a current location or a route there is nothing to plan from, and the previous
		// decision stays in place.
		if (vehicle.getCurrentPathableLocation() == null || vehicle.getRoute() == null) {
			return;
		}

		try {
			DecisionBlockResult decisionBlockResult = autonomousDriving.makeDecision();
			// A null decision leaves the earlier decision in effect instead of clearing the path.
			if (decisionBlockResult != null)
				lastNonNullDecision = decisionBlockResult;
		} catch (RoadSegmentNotOnRouteException e) {
			e.printStackTrace();
			vehicle.destroy();
		}
	}

	public Path getDefinitePath() {
		return lastNonNullDecision.getPath();
	}

	public Obstacle getObstacleThatCutDefinitePath() {
		return getObstacleThatCutDefinitePath(r -> true);
	}
	
	/**
	 * The obstacle comes from the state reason that forEachStateReason returns for a combined test
	 * of the caller's predicate and the ObstacleOnPathStateReason type; null is returned when it
	 * finds none.
	 */
	public Obstacle getObstacleThatCutDefinitePath(Predicate<StateReason> reasonValidator) {
		StateReason stateReason = lastNonNullDecision.getState().forEachStateReason(
				(reason) -> reasonValidator.test(reason) && reason instanceof ObstacleOnPathStateReason);
		return stateReason != null ? ((ObstacleOnPathStateReason) stateReason).getObstacle() : null;
	}

	public DecisionBlockResult getLastNonNullDecision() {
		return lastNonNullDecision;
	}

	public DecisionBlockResult getFirstDecision() {
		return autonomousDriving.getFirstAttemptedDecision();
	}

	public List<DecisionBlockResult> getAllPreviousDecisions() {
		return autonomousDriving.getLastDecisionBlockResults();
	}

	public boolean isStepByStepDriving() {
		return stepByStepDriving;
	}
	
	public void setStepByStepDriving(boolean stepByStepDriving) {
		this.stepByStepDriving = stepByStepDriving;
	}

	public boolean isStepByStepDrivingCanDrive() {
		return stepByStepDrivingCanDrive;
	}

	public void setStepByStepDrivingCanPathNextStep(boolean stepByStepDrivingCanPathNextStep) {
		this.stepByStepDrivingCanPathNextStep = stepByStepDrivingCanPathNextStep;
	}

}
