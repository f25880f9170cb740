/*
 * Tracks a pathing distance budget tied to a node and lets the current driving path be refurbished
 * once within that budget. The refurbished part can then be prepended to a new path.
 * trySetupRefurbishedPath must run exactly once before merge, or each throws
 * IllegalStateException.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;

public class LaneLimit {
	private final AutonomousDriving autonomousDriving;
	private Node node;
	private double allowedPathingDistance;
	private StateReason flawlessExecutionStateReason;
	private boolean triedRefurbishing;
	private RefurbishedPath refurbishedPath;
	
	LaneLimit(AutonomousDriving autonomousDriving, Node node, double allowedPathingDistance, StateReason flawlessExecutionStateReason) {
		this.autonomousDriving = autonomousDriving;
		this.node = node;
		this.allowedPathingDistance = allowedPathingDistance;
		this.flawlessExecutionStateReason = flawlessExecutionStateReason;
	}
	
	/**
	 * Caps the refurbish request at the remaining budget. On success it subtracts the refurbished
	 * path's remaining distance, so a budget of 100 with 30 left becomes 70.
	 */
	public boolean trySetupRefurbishedPath(RefurbishedPath.Prereq prereq) {
		if(triedRefurbishing) {
			throw new IllegalStateException("Lane limit is already refurbished!");
		}
		
		prereq.setMaxPathingDistance(allowedPathingDistance);
		refurbishedPath = autonomousDriving.tryRefurbishCurrentPath(prereq);
		// This is set even when refurbishing fails, so merge can still run and a second attempt is
		// refused.
		triedRefurbishing = true;
		
		if(refurbishedPath != null) {
			allowedPathingDistance -= refurbishedPath.getPath().distanceLeft();
			return true;
		}
		
		return false;
	}
	
	public Path merge(Path newPath) {
		if(!triedRefurbishing) {
			throw new IllegalStateException("Lane limit has not been refurbished yet!");
		}
		
		// A failed refurbish leaves nothing to prepend, so the new path is returned unchanged.
		if(refurbishedPath == null) {
			return newPath;
		}
		
		return Path.merge(refurbishedPath.getPath(), newPath);
		
	}
	
	public Node getNode() {
		return node;
	}
	
	public double getAllowedPathingDistance() {
		return allowedPathingDistance;
	}
	
	public StateReason getFlawlessExecutionStateReason() {
		return flawlessExecutionStateReason;
	}
}
