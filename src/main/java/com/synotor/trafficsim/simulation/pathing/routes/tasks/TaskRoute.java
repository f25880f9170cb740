package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.pathing.routes.RouteGenResult;
import com.synotor.trafficsim.simulation.pathing.routes.RouteProvider;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * TaskRoute is a special case of route provider.
 * It calculates routes based on a series of stops and tasks to do at these stops.
 * 
 */
public class TaskRoute implements GlobalData, SimpleFolderItem, RouteProvider {
    
    private final String id;
    private String name = "Route";
    private String folder = "";
    private Color4f color;
    
    private List<TaskRouteStop> stops = new ArrayList<>();
    private List<TaskRouteSchedule> schedules = new ArrayList<>();
    
    public TaskRoute(String id) {
        this.id = id;
        // Each new route gets a random color, which copyFrom overwrites.
        color = Color4f.random();
    }
    
    /**
     * Copies all values from another task route to itself.
     * Except for id, obviously, that remains the same!
     */
    public void copyFrom(TaskRoute other) {
        this.name = new String(other.name);
        this.folder = new String(other.folder);
        this.color = other.color.copy();
        
        // Stops and schedules are cleared first so the copied ones replace the old ones rather
        // than append to them.
        stops.clear();
        for (TaskRouteStop stop : other.stops) {
            stops.add(stop.copy());
        }
        
        schedules.clear();
        for (TaskRouteSchedule schedule : other.schedules) {
            schedules.add(schedule.copy());
        }
    }
    
    public TaskRouteSchedule getCurrentSchedule(WrapperWorld world) {
        // Add date system and schedule matchers
        if (schedules.isEmpty()) {
            return null;
        }
        // This returns null when there are no schedules, and only the first schedule is ever used.
        return schedules.get(0);
    }
    
    // Builds the route from the stop at beginIndex up to the next stop the vehicle has to stop at (or the last stop).
    // If the vehicle is currently on a road segment, that segment begins the route.
    @Override
    @Nullable
    public RouteGenResult getRoute(Vehicle vehicle, int beginIndex) {
        boolean repeating = false;
        
        // If the end was reached and the route ends where it starts, begin again at the first stop.
        if (beginIndex >= stops.size() - 1 && stops.size() >= 2
                && stops.get(0).getNodePosition().equals(stops.get(stops.size() - 1).getNodePosition())) {
            // Example: stops A, B, A with beginIndex 2. The route loops, so pathing restarts at
            // stop 0 and the result is marked repeating.
            beginIndex = 0;
            repeating = true;
        }
        
        // TODO: handle teleportation for vehicles without an elevator autopilot component.
        
        // Full route
        List<RoadSegment> roadSegmentList = new ArrayList<>();
        
        PathableLocation startLocation = null;
        PathableLocation endLocation = null;
        
        // This default pointer, the last stop index, is returned when pathing fails or the loop
        // does not run.
        int newPointer = stops.size() - 1;
        
        // Go over all points in the stop list.
        for (int i = beginIndex; i < stops.size() - 1; i++) {
            TaskRouteStop start = stops.get(i);
            TaskRouteStop end = stops.get(i + 1);
            
            List<RoadSegment> roadSegments;
            
            // Get start node...
            Vector3i startNode;
            RoadSegment curRoad = vehicle.getCurrentRoadSegment();
            // Only the first leg may begin from the vehicle's current segment. Later legs always
            // path from their stop node.
            if (curRoad != null && startLocation == null) { // Use next segment for pathing, if possible.
                startNode = curRoad.getSecondNode();
            }
            else { // Else, pathfind from stop.
                startNode = start.getNodePosition();
            }
            roadSegments = vehicle.getSimulation().getRoadNetwork().findPathWithStartAndEnd(vehicle, startNode, end.getNodePosition());
            
            // Check for full route
            if (roadSegments.isEmpty()) {
                // A leg with no path yields a null route with the pointer at the last stop, and
                // legs already built are discarded.
                return new RouteGenResult(null, newPointer);
            }
            else {
                if (curRoad != null && startLocation == null) {
                    // The current segment is put in front so the route begins where the vehicle
                    // already is.
                    roadSegments.add(0, curRoad);
                }
            }
            
            // Build route and add roads
            Route route = new Route(roadSegments);
            if (startLocation == null) {
                startLocation = route.getStart();
            }
            roadSegmentList.addAll(route.getRoadSegments());
            
            // Check for stops and break if at last stop.
            if (shouldStopAt(vehicle, end) || i + 2 == stops.size()) {
                // The loop breaks at the first stop with a non-leading task, or at the last stop
                // (i + 2 == size). Example: with 4 stops and no tasks, legs 0→1, 1→2 and 2→3 are
                // joined and the pointer becomes 3.
                newPointer = i + 1;
                endLocation = route.getEnd();
                break;
            }
            
        }
        
        // The route is null when no leg was built, for example when beginIndex is already at the
        // last stop of a non-looping route.
        return new RouteGenResult(!roadSegmentList.isEmpty() ? new Route(startLocation, endLocation, roadSegmentList) : null, newPointer)
                .setRepeating(repeating);
    }
    
    @Override
    public Collection<VehicleTask> getTasks(int currentPointer, int nextPointer) {
        List<VehicleTask> tasks = new ArrayList<>();
        
        // Get all tasks between current and next.
        for (int i = currentPointer + 1; i <= nextPointer; i++) {
            if (i < 0) {
                continue;
            }
            if (i >= stops.size()) {
                break;
            }
            tasks.addAll(stops.get(i).getTasksMutable());
        }
        
        return tasks;
    }
    
    @Override
    public List<Optional<Node>> getTargetNodes(Vehicle vehicle) {
        List<Optional<Node>> result = new ArrayList<>();
        // Go over all end stops (excluding 'beginning stop') and find the fitting nodes.
        for (int i = 1; i < stops.size(); i++) {
            TaskRouteStop routeStop = stops.get(i);
            if (!shouldStopAt(vehicle, routeStop)) {
                continue;
            }
            
            result.add(Optional.ofNullable(vehicle.getSimulation().getData().getAllNodes().get(routeStop.getNodePosition())));
        }
        return result;
    }    

    /**
     * A stop with no tasks, or with only leading tasks, is driven through without stopping.
     */
    private boolean shouldStopAt(Vehicle vehicle, TaskRouteStop stop) {
        // Includes everything, except vehicle leaders.
        return stop.hasTaskOf(t -> !t.getType().isLeading);
    }
    
    // Get / Set
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getFolder() {
        return folder;
    }
    public void setFolder(String folder) {
        this.folder = folder;
    }
    public Color4f getColor() {
        return color;
    }
    public void setColor(Color4f color) {
        this.color = color;
    }
    public List<TaskRouteStop> getStopsMutable() {
        // This returns the live list. TaskRouteManager only spawns when it holds at least two
        // stops.
        return stops;
    }
    public List<TaskRouteSchedule> getSchedulesMutable() {
        return schedules;
    }
    
    @Override
    public GlobalDataType getGlobalDataType() {
        return GlobalDataType.TASK_ROUTE;
    }
    
    @Override
    public String getGlobalDataID() {
        return id;
    }
    
    @Override
    public String getEntirePath() {
        // The folder is prepended as is, with no separator added here.
        return folder + name;
    }
    
    @Override
    public void setEntirePath(String entirePath) {
        folder = SimpleFolderItem.foldersFromEntirePath(entirePath);
        name = SimpleFolderItem.itemNameFromEntirePath(entirePath);
    }
    
}
