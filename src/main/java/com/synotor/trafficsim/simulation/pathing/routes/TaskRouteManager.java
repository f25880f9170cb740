package com.synotor.trafficsim.simulation.pathing.routes;

import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteSchedule;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages the spawning of vehicles on the task routes.
 * By default, the spawning occurs every 21 ticks (or about once per second.)
 */
public class TaskRouteManager {
    /**
     * tick() does work only when the simulation tick count is a multiple of this value, and each
     * route's spawn counter then advances by exactly this many ticks.
     */
    private static final int updateIntervalTicks = 21;
    
    private final TrafficSimulation simulation;
    
    // cache of vehicles on routes, to reduce number of calls (vehicle lookups are potentially expensive)
    private Map<String, List<Vehicle>> vehiclesOnRouteCache = new HashMap<>();
    /**
     * Ticks since the last spawn, keyed by route id. A missing entry means the route has never
     * spawned or was reset, and it is treated as Integer.MAX_VALUE.
     */
    private Map<String, Integer> taskRouteIntervalMap = new HashMap<>();
    
    public TaskRouteManager(TrafficSimulation simulation) {
        this.simulation = simulation;
    }
    
    public void tick() {
        // Every other tick returns here, so all the work below runs once per 21 ticks.
        if (simulation.getTicksRunning() % updateIntervalTicks != 0) {
            return;
        }
        
        List<TaskRoute> allTaskRoutes = GlobalSimulationData.getList(simulation, GlobalDataType.TASK_ROUTE);
        for (TaskRoute taskRoute : allTaskRoutes) {
            Integer timeSinceLastSpawn = taskRouteIntervalMap.get(taskRoute.getGlobalDataID());
            // Not in map? Set spawn time to very high value, so that we definitely spawn soon if possible.
            if (timeSinceLastSpawn == null) {
                timeSinceLastSpawn = Integer.MAX_VALUE;
            }
            // Make sure we don't overflow!
            else if (timeSinceLastSpawn != Integer.MAX_VALUE) {
                timeSinceLastSpawn += updateIntervalTicks;
            }
            // The counter is stored before the pause check, so time keeps building up while
            // spawners are paused. Spawning can then start at the first update after unpausing.
            taskRouteIntervalMap.put(taskRoute.getGlobalDataID(), timeSinceLastSpawn);
            
            // Handle spawning, if spawning is unpaused...
            if (simulation.isSpawnersPaused()) {
                continue;
            }
            
            // trySpawnVehicle reads the counter just written above and resets it to 0 only on a
            // successful spawn.
            trySpawnVehicle(taskRoute);
        }
        
        // This is only reached on multiples of 21, so cleanup runs when the tick count is a
        // multiple of both 21 and 200, which is every 4200 ticks.
        if (simulation.getTicksRunning() % 200 == 0) {
            cleanupCache(allTaskRoutes);
        }
    }
    
    /**
     * Checks if a vehicle should be spawned for the task route, and, if all other checks pass, spawns it.
     */
    private void trySpawnVehicle(TaskRoute taskRoute) {
        // Have at least two stops, so we can route between them...
        if (taskRoute.getStopsMutable().size() < 2) {
            return;
        }

        // Get the current schedule
        TaskRouteSchedule schedule = taskRoute.getCurrentSchedule(simulation.getWorld());
        if (schedule == null) {
            return;
        }
        
        // Get the entry at the current time.
        TaskRouteSchedule.Entry scheduleEntry = schedule.getEntryAtTime(simulation.getWorld());
        if (scheduleEntry == null) {
            return;
        }
        
        // Check if enough time has passed since previous spawn.
        if (taskRouteIntervalMap.get(taskRoute.getGlobalDataID()) <= scheduleEntry.getIntervalLengthSeconds() * 20) {
            // The counter must be strictly greater than the interval in ticks, at 20 ticks per
            // second. With the default 120 s the threshold is 2400, and in 21-tick steps the first
            // spawn is at 2415.
            return;
        }
        
        // Check number of vehicles on this schedule entry.
        if (!isVehicleSlotFreeOnRoute(taskRoute.getGlobalDataID(), scheduleEntry.getVehicleLimit())) {
            return;
        }
        
        // Get spawn group
        SpawningGroup spawnGroup = GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, scheduleEntry.getSpawnGroupId());
        if (spawnGroup == null) {
            return;
        }
        
        // Get vehicle
        VehicleSpawnData vehicleSpawnData = spawnGroup.getRandomVehicleSpawnData();
        if (vehicleSpawnData == null) {
            return;
        }
        
        // Create a vehicle!
        Vehicle vehicle = vehicleSpawnData.tryCreateVehicle(simulation);
        if (vehicle == null) {
            return;
        }
        
        // Add the task route to the journey.
        vehicle.getJourney().addRouteProvider(taskRoute);
        
        // First, get next available route.
        Route firstRoute = vehicle.getJourney().nextRoute(vehicle);
        if (firstRoute == null) {
            return;
        }
        
        // The counter resets only after a vehicle and its first route both exist. Any earlier
        // failure leaves it high, so the next update tries again.
        taskRouteIntervalMap.put(taskRoute.getGlobalDataID(), 0);
        
        // Default setup. 
        vehicle.setPersistent(true);
        // The vehicle is placed at the start of its first route before it is added to the
        // simulation.
        vehicle.setLocationAndOldLocationAndPathableLocation(firstRoute.getStart(), (byte) 1);
            // TODO: add check for enough time distance to the next vehicle + add check for collision with another vehicle
        
        // Spawn
        simulation.addVehicle(vehicle);
    }
    
    /**
     * Removes the cached vehicle lists of all routes that are no longer among the active routes.
     */
    private void cleanupCache(List<TaskRoute> activeRoutes) {
        // Only routes still in the active list keep their cached vehicle lists. Entries for
        // deleted routes are dropped.
        Map<String, List<Vehicle>> survivngMap = new HashMap<>();
        for (TaskRoute tr : activeRoutes) {
            List<Vehicle> vehicleList = vehiclesOnRouteCache.get(tr.getGlobalDataID());
            if (vehicleList != null) {
                survivngMap.put(tr.getGlobalDataID(), vehicleList);
            }
        }
        vehiclesOnRouteCache = survivngMap;
    }
    
    /**
     * Checks if there is enough space left to spawn a vehicle on this route.
     * 
     * @return False if there are not enough slots left (or vehicleLimit is zero or less), or true if there is at least one vehicle slot free.
     */
    private boolean isVehicleSlotFreeOnRoute(String taskRouteId, int vehicleLimit) {
        // Slot limit is zero or less? Then we do not spawn vehicles.
        if (vehicleLimit <= 0) {
            // A limit of zero or less blocks spawning without scanning any vehicles.
            return false;
        }
        
        int vehicleCount = 0;
        
        // Perform the check on the cache to reduce the number of lookups in the map.
        List<Vehicle> vehiclesOnRoute = vehiclesOnRouteCache.get(taskRouteId);
        if (vehiclesOnRoute != null) {
            // Iterate over copy, for safety.
            for (Vehicle vehicle : new ArrayList<>(vehiclesOnRoute)) {
                if (!vehicle.isRemoved() && isVehicleOnRoute(vehicle, taskRouteId)) {
                    vehicleCount++;
                    if (vehicleCount == vehicleLimit) {
                        // Once the limit is reached among cached vehicles, the full simulation
                        // scan is skipped.
                        return false;
                    }
                }
                else {
                    // Removed vehicles and vehicles no longer on this route are pruned from the
                    // cache.
                    vehiclesOnRoute.remove(vehicle);
                }
            }
        }
        
        // We did not check all. So, perform the normal check now.
        vehiclesOnRoute = getVehiclesOnRoute(taskRouteId);
        // This is reached when the cache is missing or holds fewer valid vehicles than the limit.
        // The full scan also finds vehicles the cache has not seen and replaces the cache entry.
        vehiclesOnRouteCache.put(taskRouteId, vehiclesOnRoute);
        return vehiclesOnRoute.size() < vehicleLimit;
    }
    
    /**
     * Gets all vehicles that are on a given route. The id is the global data id of thr route.
     */
    public List<Vehicle> getVehiclesOnRoute(String routeId) {
        List<Vehicle> result = new ArrayList<>();
        for (Vehicle vehicle : simulation.getVehicles()) {
            if (!isVehicleOnRoute(vehicle, routeId)) {
                continue;
            }
            result.add(vehicle);
        }
        return result;
    }
    
    /**
     * Checks if the given vehicle is on the route, and performs the necessary checks to determine this.
     * 
     * @return True if the vehicle is on the route, false if not.
     */
    public boolean isVehicleOnRoute(Vehicle vehicle, String routeId) {
        // A vehicle counts if any of its route providers is a TaskRoute with this id, not only the
        // one it is currently following.
        for (RouteProvider routeProvider : vehicle.getJourney().getRouteProviders()) {
            if (!(routeProvider instanceof TaskRoute vehicleTaskRoute)) {
                continue;
            }
            
            if (!vehicleTaskRoute.getGlobalDataID().equals(routeId)) {
                continue;
            }
            
            return true;
        }
        return false;
    }
    
    /**
     * Resets the route, deleting all vehicles on the route and restarting timer for that route.
     */
    public void resetRoute(String routeId) {
        TaskRoute route = GlobalSimulationData.getEntry(simulation, GlobalDataType.TASK_ROUTE, routeId);
        if (route == null) {
            return;
        }
        // Destroy all vehicles on route.
        for (Vehicle vehicle : getVehiclesOnRoute(routeId)) {
            vehicle.destroy();
        }
        // The whole cache is cleared, not just this route's entry. Other routes rebuild theirs on
        // their next slot check.
        vehiclesOnRouteCache.clear();
        // Dropping the counter makes the next update treat the route as due, so it can respawn
        // right away.
        taskRouteIntervalMap.remove(routeId);
    }
    
}
