/*
 * Steps a vehicle through an ordered list of RouteProviders. nextRoute asks the current provider
 * for a route at a pointer, and moves to the next provider when that provider returns no route.
 * workTasks ticks the TaskTrackers built for the current route and reports whether every one of
 * them allows moving on. It is meant to be called before each nextRoute. The provider index, both
 * pointers, the current route, the completion flag and the trackers are shared state that these
 * methods update together.
 */
package com.synotor.trafficsim.simulation.pathing.routes;

import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskTracker;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class Journey {
    /*
     * Data fields
     */
    private List<RouteProvider> routeProviders;
    /**
     * Null before the first nextRoute call, and null again after a provider switch yields no
     * route.
     */
    private Route currentRoute = null;
    /**
     * Cached result of the completion check. Once it is true it stays true until nextRoute resets
     * it.
     */
    private boolean isCurrentRouteComplete = false;

    /**
     * Index of the provider in use. It equals the size of routeProviders once the journey is
     * exhausted.
     */
    private int routeProviderIndex = 0;
    /**
     * The pointer that produced the current route. It is passed to getTasks together with the next
     * pointer.
     */
    private int currentRouteProviderPointer = 0;
    /**
     * The pointer the current provider receives on the next request.
     */
    private int nextRouteProviderPointer = 0;

    private List<TaskTracker> taskTrackers = new ArrayList<>();

    /*
     * Constructors
     */

    public Journey(List<RouteProvider> routeProviders) {
        this.routeProviders = routeProviders;
    }

    /**
     * The varargs are copied into an ArrayList so that addRouteProvider can append to it.
     */
    public Journey(RouteProvider... routeProviders) {
        this.routeProviders = new ArrayList<>();

        for (RouteProvider rp : routeProviders) {
            this.routeProviders.add(rp);
        }
    }

    /**
     * Restores a saved journey. The completion flag is not part of the saved state, so it starts
     * false and is computed again.
     */
    public Journey(Route currentRoute, List<RouteProvider> routeProviders, List<TaskTracker> taskTrackers, int routeProviderIndex, int currentRouteProviderPointer, int nextRouteProviderPointer) {
        this.currentRoute = currentRoute;

        this.routeProviders = routeProviders;
        this.taskTrackers = taskTrackers;

        this.routeProviderIndex = routeProviderIndex;
        this.currentRouteProviderPointer = currentRouteProviderPointer;
        this.nextRouteProviderPointer = nextRouteProviderPointer;
    }

    /*
     * Methods
     */

    public void addRouteProvider(RouteProvider routeProvider) {
        this.routeProviders.add(routeProvider);
    }

    /**
     *
     * @param vehicle
     * @return True if we can get the next route of the journey
     */
    public boolean workTasks(Vehicle vehicle) {
        // Before any route exists this returns true, so the caller fetches the first route.
        if (this.currentRoute == null) {
            return true;
        }

        boolean isCurRouteComplete = this.isCurrentRouteComplete(vehicle);

        boolean canDoNextRoute = true;

        for (TaskTracker taskTracker : this.taskTrackers) {
            // A leading task ticks only while the route is incomplete, and a non-leading task
            // ticks only after the route is complete.
            if (isCurRouteComplete != taskTracker.getTask().getType().isLeading) {
                taskTracker.tick(vehicle);
            }

            // Every tracker must allow skipping, including trackers not ticked on this call, so a
            // single blocking tracker holds the journey on its current route.
            if (!taskTracker.canSkipTask())
                canDoNextRoute = false;
        }

        return canDoNextRoute;
    }

    /**
     *
     * @param vehicle Vehicle this job is being done by
     * @return The next route, or null if the journey has no more routes
     */
    @Nullable
    public Route nextRoute(Vehicle vehicle) {
        // Once every provider is used up, this returns null and leaves currentRoute as it was.
        if (this.routeProviderIndex >= this.routeProviders.size()) {
            return null;
        }

        this.isCurrentRouteComplete = false;

        this.taskTrackers.clear();

        this.currentRoute = this.getNextRouteFromCurProvider(vehicle);
        // The current provider has no more routes, so the journey advances one provider, resets
        // both pointers and tries once more. With two DirectRouteProviders A and B, the first call
        // gives A's route, the second gives B's route, and the third gives null.
        if (this.currentRoute == null) {
            this.routeProviderIndex++;
            this.nextRouteProviderPointer = 0;
            this.currentRouteProviderPointer = 0;

            this.currentRoute = this.getNextRouteFromCurProvider(vehicle);
        }

        // The trackers are built after any provider switch, so the tasks come from the provider
        // that produced this route.
        this.taskTrackers = this.createCurrentTaskTrackers();

        return this.currentRoute;
    }

    private Route getNextRouteFromCurProvider(Vehicle vehicle) {
        RouteProvider curProvider = this.getCurrentRouteProvider();

        if (curProvider == null) {
            return null;
        }

        // The pointer is recorded before the request so that the current pointer names the
        // position that produced this route.
        this.currentRouteProviderPointer = this.nextRouteProviderPointer;

        RouteGenResult genResult = curProvider.getRoute(vehicle, this.nextRouteProviderPointer);

        // A repeating result resets the current pointer to 0, which changes the range passed to
        // getTasks.
        if (genResult.isRepeating()) {
            this.currentRouteProviderPointer = 0;
        }

        this.nextRouteProviderPointer = genResult.getNextPointer();

        return genResult.getRoute();
    }

    private List<TaskTracker> createCurrentTaskTrackers() {
        RouteProvider curProvider = this.getCurrentRouteProvider();
        if (curProvider == null) {
            return new ArrayList<>();
        }

        List<TaskTracker> taskTrackers = new ArrayList<>();

        // Each tracker starts with 0 as its second argument.
        for (VehicleTask task : curProvider.getTasks(this.currentRouteProviderPointer, this.nextRouteProviderPointer)) {
            taskTrackers.add(new TaskTracker(task, 0));
        }

        return taskTrackers;
    }

    /**
     * Route.isCompleted is only queried until it first returns true; after that the cached flag is
     * returned.
     */
    public boolean isCurrentRouteComplete(Vehicle vehicle) {
        if (!this.isCurrentRouteComplete && this.currentRoute != null) {
            this.isCurrentRouteComplete = this.currentRoute.isCompleted(vehicle);
        }

        return this.isCurrentRouteComplete;
    }

    /*
     *
     *  Getters and Setters
     *
     */
    public Route getCurrentRoute() {
        return this.currentRoute;
    }

    /**
     * Returns null once the index reaches the size of the list, which the callers in this class
     * treat as the end of the journey.
     */
    public RouteProvider getCurrentRouteProvider() {
        if (this.routeProviderIndex >= this.routeProviders.size()) {
            return null;
        }

        return this.routeProviders.get(this.routeProviderIndex);
    }

    public int getRouteProviderIndex() {
        return this.routeProviderIndex;
    }

    public int getCurrentRouteProviderPointer() {
        return this.currentRouteProviderPointer;
    }

    public int getNextRouteProviderPointer() {
        return this.nextRouteProviderPointer;
    }

    public List<RouteProvider> getRouteProviders() {
        return routeProviders;
    }


    public List<TaskTracker> getTaskTrackers() {
        return taskTrackers;
    }
}
