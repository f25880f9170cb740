/*
 * Holds the ordered routes a vehicle drives one after another, plus task trackers that run along
 * the way. routeIndex starts at -1, so nextRoute or nextPath must be called once before
 * getCurrentRoute returns anything. Each call moves one route further, and past the last route the
 * journey counts as completed. The static factory rebuilds a journey from stored node-position
 * pairs, skipping routes already driven and starting the in-progress route from the road segment
 * the network finds for the vehicle's location.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.data.RoadNetwork;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskTracker;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.worldSavedData.JourneyStorageObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class Journey {
	
	public static Journey of(RoadNetwork roadNetwork, Vehicle vehicle, Location vehicleLocation, JourneyStorageObject journeyStorageObject) {
		ArrayList<Route> routes = new ArrayList<>();
		// Only routes from the stored index on are rebuilt, so the new list begins with the route
		// that was in progress.
		for(int i = journeyStorageObject.routeIndex; i < journeyStorageObject.routes.size(); i++) {
			BlockPos[] pair = journeyStorageObject.routes.get(i);
			Node startNode = roadNetwork.getSimulation().getData().getAllNodes().get(pair[0]);
			Node endNode = roadNetwork.getSimulation().getData().getAllNodes().get(pair[1]);
			// A missing end node, an unfound segment or an unroutable pair makes the whole rebuild
			// return null.
			if(endNode == null) {
				return null;
			}
			if(i == journeyStorageObject.routeIndex) {
				//needs to use location instead of start node
				RoadSegment roadSegmentWithLocation = roadNetwork.findRoadSegmentThatContainsLocationOrClosestIfNull(vehicleLocation);
				if(roadSegmentWithLocation == null) {
					return null;
				}
				startNode = roadSegmentWithLocation.getFirstNode();
			}
			Route route = roadNetwork.findInitRouteWithStartAndEnd(vehicle, startNode.getBlockPos(), endNode.getBlockPos());
			if(route == null) {
				return null;
			}
			routes.add(route);
		}
		
		Journey journey = new Journey(routes);
		// Set to 0, not -1, because the rebuilt list already begins with the in-progress route;
		// calling nextRoute first would skip it.
		journey.routeIndex = 0;
		journey.taskTrackers = journeyStorageObject.taskTrackers;
		return journey;
	}
	
	private final List<Route> routes;
	private ArrayList<TaskTracker> taskTrackers = new ArrayList<TaskTracker>();
	private int routeIndex = -1;
	
	public Journey(List<Route> routes, List<VehicleTask> tasks) {
		this.routes = routes;
		for(VehicleTask task : tasks) {
			this.taskTrackers.add(new TaskTracker(task));
		}
	}
	
	public Journey(List<Route> routes) {
		this(routes, new ArrayList<>());
	}
	
	@Nullable
	public Route nextRoute() {
		// Incremented even when already past the end, so repeated calls keep raising routeIndex
		// and isCompleted stays true.
		this.routeIndex++;
		if(this.routeIndex >= this.routes.size()) {
			return null;
		}
		return this.routes.get(this.routeIndex);
	}
	
	@Nullable
	public Path nextPath() {
		Route nextRoute = this.nextRoute();
		return nextRoute != null ? nextRoute.generatePath() : null;
	}
	/**
	 * @return if the vehicle can continue the journey
	 */
	public boolean doCurrentTasks(Vehicle vehicle) {
		// Completed trackers are skipped; the others run their task and, when the vehicle has a
		// path, vote on whether it may go on, judged at the last segment's second node. The votes
		// are ANDed, so one false blocks the journey; with no current route the result is true.
		boolean canContinueJourney = true;
		if(this.getCurrentRoute() != null) {
			for(TaskTracker tracker : this.taskTrackers) {
				if(tracker.isTaskCompleted()) {
					continue;
				}
				tracker.doTask(vehicle);
				if(vehicle.getPath() == null) {
					continue;
				}
				canContinueJourney &= tracker.getTask().canVehicleContinueJourney(tracker, vehicle.getPath().getLastRoadsegment().getSecondNode());
			}
		}
		return canContinueJourney;
	}
	
	public boolean isCompleted() {
		return routeIndex >= routes.size();
	}
	
	public Route getCurrentRoute() {
		// Null both before the first nextRoute call and after the last route.
		return routeIndex < routes.size() && routeIndex >= 0 ? routes.get(routeIndex) : null;
	}
	public int getRouteIndex() {
		return routeIndex;
	}
	public ArrayList<TaskTracker> getTaskTrackers() {
		return taskTrackers;
	}
	public List<Route> getRoutes() {
		return routes;
	}
	public void setRoute(int index, Route route) {
		this.routes.set(index, route);
	}
}
