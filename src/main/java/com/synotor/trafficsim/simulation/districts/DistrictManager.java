/*
 * Spawns non-persistent traffic near players, every 40 ticks while spawners are not paused. Each
 * pass finds the districts near each player and counts that player's non-persistent vehicles per
 * district. Each player-district pair still below the district's capacity becomes a spawn center,
 * and the free vehicle slots are shared among the centers by how empty they are. Each center then
 * looks for road-segment points in a ring around the player and places vehicles there if they
 * clear other vehicles' paths. A per-tick cache maps vehicle ids to districts, and the district
 * list is reloaded only on spawn passes.
 */
package com.synotor.trafficsim.simulation.districts;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.PathMath;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.simulation.pathing.routes.Journey;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Manages vehicle spawning within districts
 */
public class DistrictManager {
    private final TrafficSimulation simulation;

    /**
     * One player's view of one district that is under capacity. The final fields are fixed when it
     * is built; numberVehiclesAllowedToSpawn is set by the slot split and then lowered by the
     * spawn loop.
     */
    private class DistrictSpawnCenter {
        final District district;
        final Vector3d center;
        final int vehiclesMissing;
        final float emptinessPerc;

        int numberVehiclesAllowedToSpawn = 0;

        private DistrictSpawnCenter(District district, Vector3d center, int vehiclesMissing, float emptinessPerc) {
            this.district = district;
            this.center = center;
            this.vehiclesMissing = vehiclesMissing;
            this.emptinessPerc = emptinessPerc;
        }
    }

    /**
     * Per-tick cache from vehicle id to district, filled by getVehicleDistrict and cleared at the
     * start of every tick.
     */
    private Map<Long, District> vehicleToDistrictMap = new HashMap<>();
    /**
     * Loaded only on spawn passes in tick; getDistrictAt and
     * getNearbyDistrictsRoughlyWithinDistance read whatever list was loaded last.
     */
    private List<District> allDistricts;

    public DistrictManager(TrafficSimulation simulation) {
        this.simulation = simulation;
    }

    public void tick() {
        // Clearing every tick keeps cached districts from going stale as vehicles move.
        this.vehicleToDistrictMap.clear();
        if(!simulation.isSpawnersPaused() && simulation.getTicksRunning() % 40L == 0) {
            allDistricts = GlobalSimulationData.getList(simulation, GlobalDataType.DISTRICT);

            trySpawnNonPersistentTraffic();
        }
    }

    /**
     * Counts how many vehicles each center may spawn, then finds spawn points and spawns vehicles,
     * keeping a count of what this pass has already placed.
     */
    private void trySpawnNonPersistentTraffic() {
        int remainingVehicleSlots;
        int totalAvailableVehicleSlots = simulation.getVehicleSlotsLeft(true);;
        if(totalAvailableVehicleSlots == 0) {
            return;
        }else remainingVehicleSlots = totalAvailableVehicleSlots;

        List<WrapperPlayer> playersThatCanSpawnTraffic = getPlayersThatCanSpawnTraffic();

        // Maps each district to every player whose position falls in its bounds grown by the
        // despawn radius; a district near several players gets one entry with all of them.
        Map<District, Set<WrapperPlayer>> nearbyDistrictsMap = new HashMap<>();
        for(WrapperPlayer player : playersThatCanSpawnTraffic) {
            List<District> nearby = getNearbyDistrictsRoughlyWithinDistance(player.position(), CommonConfigValues.nonPersistentVehicleDespawnRadius);
            for(District district : nearby) {
                nearbyDistrictsMap.computeIfAbsent(district, k -> new HashSet<>()).add(player);
            }
        }

        List<DistrictSpawnCenter> allSpawnCenters = new ArrayList<>();
        float totalEmptinessPerc = 0f;
        Map<District, Map<WrapperPlayer, Integer>> nonPersistentCountMapAllDistricts = countNonPersistentVehiclesForPlayers(playersThatCanSpawnTraffic);
        for(District district : nearbyDistrictsMap.keySet()) {
            DistrictInterval interval = district.getCurrentInterval(simulation.getWorld());
            if(interval == null || interval.getSpawningGroups().isEmpty()) {
                continue;
            }

            Map<WrapperPlayer, Integer> nonPersistentCountMap = nonPersistentCountMapAllDistricts.computeIfAbsent(district, d -> new HashMap<>());

            Set<WrapperPlayer> playersCloseToDistrict = nearbyDistrictsMap.get(district);

            int perceivedDensity = district.getCurrentCapacity(simulation.getWorld());
            for(WrapperPlayer player : playersCloseToDistrict) {
                // The count is per district and per player, so a vehicle near two players counts
                // for both.
                int vehiclesNeeded = perceivedDensity - nonPersistentCountMap.computeIfAbsent(player, p -> 0);

                // Reaching this point means perceivedDensity is above a count of at least zero, so
                // the division below never has a zero divisor.
                if(vehiclesNeeded <= 0) {
                    continue;
                }
                
                // Emptiness is the share of capacity still missing: capacity 8 with 2 vehicles
                // near the player gives 6 needed and 0.75.
                DistrictSpawnCenter spawnCenter = new DistrictSpawnCenter(district, player.position(), vehiclesNeeded, (float) vehiclesNeeded / perceivedDensity);
                totalEmptinessPerc += spawnCenter.emptinessPerc;

                allSpawnCenters.add(spawnCenter);
            }
        }

        // Zero means no center was made, because every pair was full or had no spawning groups.
        if(totalEmptinessPerc == 0) {
            return;
        }

        // Sorts by emptiness, highest first, so the emptiest centers take slots first.
        Collections.sort(allSpawnCenters, (c1, c2) -> -Float.compare(c1.emptinessPerc, c2.emptinessPerc));

        int availableVehicleSlots = remainingVehicleSlots;
        for(DistrictSpawnCenter spawnCenter : allSpawnCenters) {
            if(availableVehicleSlots <= 0) {
                break;
            }

            // Each center gets its share of all free slots, at least 1. With 10 slots and
            // emptiness 0.8, 0.5 and 0.2 (total 1.5), the shares are 5, 3 and 1. Centers reached
            // after the slots run out keep 0.
            spawnCenter.numberVehiclesAllowedToSpawn = (int) Math.max(1, (spawnCenter.emptinessPerc / totalEmptinessPerc) * totalAvailableVehicleSlots);
            availableVehicleSlots -= spawnCenter.numberVehiclesAllowedToSpawn;
        }

        List<Tuple2d<Vehicle, District>> vehiclesAlreadySpawned = new ArrayList<>();
        find_spawn_points:
        for(DistrictSpawnCenter spawnCenter : allSpawnCenters) {
            if(spawnCenter.numberVehiclesAllowedToSpawn == 0) {
                continue;
            }

            // A vehicle spawned earlier in this pass, in the same district and within despawn
            // distance of this center, counts toward this center, so players who are close
            // together do not each fill the area.
            for(Tuple2d<Vehicle, District> tuple : vehiclesAlreadySpawned) {
                if(tuple.getSecond() != spawnCenter.district) {
                    continue;
                }

                Vehicle vehicle = tuple.getFirst();
                if(Vehicle.isPositionWithinDistance(spawnCenter.center, vehicle.getX(), vehicle.getY(), vehicle.getZ(), vehicle.getTrailers(), simulation.nonPersistentVehicleDespawnDistance())) {
                    spawnCenter.numberVehiclesAllowedToSpawn--;
                    if(spawnCenter.numberVehiclesAllowedToSpawn == 0) {
                        continue find_spawn_points;
                    }
                }
            }

            DistrictInterval interval = spawnCenter.district.getCurrentInterval(simulation.getWorld());
            if(interval == null || interval.getSpawningGroups().isEmpty()) {
                continue;
            }

            // Caps spawns per center at the interval's perceived density and at 5 per pass.
            spawnCenter.numberVehiclesAllowedToSpawn = Math.min(spawnCenter.numberVehiclesAllowedToSpawn, Math.min(interval.getPerceivedDensity(), 5));

            List<PathableLocation> spawnPoints = findSpawnPoints(spawnCenter);

            for(PathableLocation sp : spawnPoints) {
                VehicleSpawnData vehicleSpawnData = interval.getRandomVehicleSpawnData();
                if(vehicleSpawnData == null) {
                    continue;
                }

                Vehicle spawnedVehicle = trySpawnNonPersistentVehicleOnSpawnPoint(sp, vehicleSpawnData);
                if(spawnedVehicle == null) {
                    continue;
                }

                vehiclesAlreadySpawned.add(new Tuple2d(spawnedVehicle, spawnCenter.district));
            }
        }
    }

    /**
     * Walks the district's nodes in random order and takes at most one point per adjacent road
     * segment. It stops once it has as many points as the center may spawn, so the result can be
     * shorter if too few segments qualify.
     */
    private List<PathableLocation> findSpawnPoints(DistrictSpawnCenter spawnCenter) {
        List<PathableLocation> result = new ArrayList<>();

        Set<RoadSegment> usedRoadSegments = new HashSet<>();

        List<Node> allNodesShuffled = new ArrayList<>(spawnCenter.district.getNodes());
        Collections.shuffle(allNodesShuffled);

        for(Node node : allNodesShuffled) {
            for(RoadSegment roadSegment : node.getAdjacentRoadSegments()) {
                if(result.size() >= spawnCenter.numberVehiclesAllowedToSpawn) {
                    return result;
                }

                if(usedRoadSegments.contains(roadSegment) || !roadSegment.canSpawnNonPersistentTraffic()) {
                    continue;
                }

                double bbWidthX = roadSegment.getAllEncompassingAABB().getWidthX();
                double bbWidthZ = roadSegment.getAllEncompassingAABB().getWidthZ();
                // Half the diagonal of the segment's bounding box widens the ring, so a segment is
                // kept for the exact check if any part of it could lie inside.
                double diagonalBy2 = Math.sqrt(bbWidthX * bbWidthX + bbWidthZ * bbWidthZ) / 2;
                if(isPositionWithinRing(spawnCenter.center, roadSegment.getAllEncompassingAABB().getCenter(), diagonalBy2)) {
                    // Tries four points along the segment in random order, on one random lane, and
                    // keeps the first one that is in the ring and out of every player's view.
                    List<Float> progressesToTry = new ArrayList<>(Arrays.asList(0.025f, 0.3f, 0.6f, 0.95f));
                    Collections.shuffle(progressesToTry);

                    int lane = MathUtil.randomInt(roadSegment.getNumberLanes() - 1, 0);
                    for (float prog : progressesToTry) {
                        Location loc = roadSegment.getLocation(prog, lane);
                        if(isPositionWithinRing(spawnCenter.center, loc, 0) && !isAnyPlayerTooCloseToPosition(loc)) {
                            PathableLocation spawnPoint = new PathableLocation(roadSegment, lane, prog,
                                    0d, loc.x, loc.y, loc.z, loc.getYaw(), loc.getPitch());
                            usedRoadSegments.add(roadSegment);

                            result.add(spawnPoint);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * True when the horizontal distance lies between the vehicle view distance and the despawn
     * distance, with the ring widened by ringExpansion on both sides. Spawns then fall outside
     * view but still inside the area that keeps vehicles alive.
     */
    private boolean isPositionWithinRing(Vector3d spawn, Vector3d loc, double ringExpansion) {
        double dist = MathUtil.distance(loc.x, loc.z, spawn.x, spawn.z);
        double minDist = CommonConfigValues.vehicleViewDistance;
        double maxDist = simulation.nonPersistentVehicleDespawnDistance();
        return dist + ringExpansion >= minDist && dist - ringExpansion <= maxDist;
    }

    /**
     * Checks every non-spectator player in the world, not only the spawning player, using
     * horizontal distance only.
     */
    private boolean isAnyPlayerTooCloseToPosition(Vector3d pos) {
        for(WrapperPlayer player : simulation.getWorld().players()) {
            if(!player.isSpectator()) {
                if(!(MathUtil.distance(player.getX(), player.getZ(), pos.x, pos.z) > CommonConfigValues.vehicleViewDistance)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loops every player over every vehicle. It counts non-persistent vehicles within despawn
     * distance of the player, grouped by the district the vehicle is in. Vehicles in no district
     * are skipped.
     */
    private Map<District, Map<WrapperPlayer, Integer>> countNonPersistentVehiclesForPlayers(Collection<WrapperPlayer> nearbyPlayers) {
        Map<District, Map<WrapperPlayer, Integer>> result = new HashMap<>();

        for(WrapperPlayer p : nearbyPlayers) {
            for (Vehicle vehicle : simulation.getVehicles()) {
                District vehicleDistrict = getVehicleDistrict(vehicle);
                if (vehicleDistrict == null) {
                    continue;
                }

                if (!vehicle.isPersistent() && Vehicle.isPositionWithinDistance(p.position(), vehicle.getX(), vehicle.getY(), vehicle.getZ(), vehicle.getTrailers(), simulation.nonPersistentVehicleDespawnDistance())) {
                    Map<WrapperPlayer, Integer> playerMap = result.computeIfAbsent(vehicleDistrict, k -> new HashMap<>());
                    playerMap.put(p, playerMap.computeIfAbsent(p, k -> 0) + 1);
                }
            }
        }

        return result;
    }

    /**
     * Returns null and adds nothing if the vehicle cannot be created, if it sits on another
     * vehicle's current path, or if no journey can be planned.
     */
    @Nullable
    private Vehicle trySpawnNonPersistentVehicleOnSpawnPoint(PathableLocation spawnPoint, VehicleSpawnData spawnData) {
        List<Obstacle> ol = new ArrayList<>();

        Vehicle vehicleToSpawn = spawnData.tryCreateVehicle(simulation);
        if(vehicleToSpawn == null) {
            return null;
        }
        vehicleToSpawn.startDynamicDriving(spawnPoint);
        ol.add(vehicleToSpawn);

        List<Obstacle> nearbyObstacles = new ArrayList<>();
        for(Vehicle vehicle : simulation.getVehicles()) {
            // Only vehicles within their own length plus path length plus the new vehicle's length
            // can reach the spawn point, so all farther ones are skipped.
            double maxDist = vehicle.getTotalLength() + vehicle.getPath().length() + vehicleToSpawn.getTotalLength();
            if(spawnPoint.distanceToSqr(vehicle.position().x, vehicle.position().y, vehicle.position().z) > maxDist * maxDist) {
                continue;
            }
            nearbyObstacles.add(vehicle);

            // The new vehicle, already placed at the spawn point, is tested as an obstacle on each
            // nearby vehicle's path, so it cannot spawn in front of traffic already heading there.
            if(CollisionHandler.areObstaclesOnPath(vehicle, vehicle.getPath(), ol, null)) {
                return null;
            }
        }

        Journey startJourney = vehicleToSpawn.planDynamicJourneyFromCurrentLocation(200, false, null);
        if(startJourney != null) {
            // The journey is moved to its first route before it is set on the vehicle.
            startJourney.nextRoute(vehicleToSpawn);
            vehicleToSpawn.setJourney(startJourney);

            setAppropriateSpawnSpeed(vehicleToSpawn, nearbyObstacles);

            simulation.addVehicle(vehicleToSpawn);
            return vehicleToSpawn;
        }else return null;
    }
    /**
     * Plans a path around nearby obstacles and, if it is longer than 8, lowers the spawn speed in
     * steps of 0.1 from the speed limit until the braking distance at base deceleration fits in
     * that path. On a path of 8 or less the speed is not changed.
     */
    private void setAppropriateSpawnSpeed(Vehicle vehicle, List<Obstacle> nearbyObstacles) {
        vehicle.setNearbyObstacles(nearbyObstacles);
        vehicle.getPathPlanner().recalculatePath();

        if(vehicle.getPath().length() > 8) {
            double appropriateSpawnSpeed = 0;
            for (double speed = vehicle.getSpeedLimitMPT(); speed >= 0; speed -= 0.1) {
                double stoppingDistanceForSpeed = PathMath.distanceTravelledInTicks(speed, vehicle.getBaseDeceleration(), 0, PathMath.ticksToReachSpeed(speed, vehicle.getBaseDeceleration(), 0));
                if (stoppingDistanceForSpeed <= vehicle.getPath().length()) {
                    appropriateSpawnSpeed = speed;
                    break;
                }
            }

            vehicle.setSpeed(appropriateSpawnSpeed);
            // Replans because the path depends on the speed just set.
            vehicle.getPathPlanner().recalculatePath();
        }
    }

    /**
     * Tests the point against each district's bounding box grown by maxDistance on every side in X
     * and Z. Bounds from x 0 to 100 with maxDistance 64 give a rectangle starting at -64 with
     * width 228. Corners reach farther than maxDistance, which is why the match is rough.
     */
    private List<District> getNearbyDistrictsRoughlyWithinDistance(Vector3d center, double maxDistance) {
        List<District> result = new ArrayList<>();

        for(District district : allDistricts) {
            AxisAlignedBB bounds = district.getArea().getBounds();
            if(MathUtil.isPointInRectangle(center.x, center.z, bounds.getMinX()-maxDistance, bounds.getMinZ()-maxDistance, (bounds.getMaxX() - bounds.getMinX())+maxDistance*2, (bounds.getMaxZ() - bounds.getMinZ())+maxDistance*2)) {
                result.add(district);
            }
        }

        return result;
    }

    /**
     * Returns null when no district contains the point. Among overlapping districts, it moves to
     * any district whose area lies inside the current choice, so a nested district wins over the
     * one around it. If the areas do not nest, the result depends on set iteration order.
     */
    public District getDistrictAt(double x, double y, double z) {
        Set<District> allDistrictsAt = new HashSet<>();
        for(District district : allDistricts) {
            if(!district.contains(x, y, z)) {
                continue;
            }
            allDistrictsAt.add(district);
        }

        District chosenDistrict = null;
        for(District district : allDistrictsAt) {
            if(chosenDistrict == null) {
                chosenDistrict = district;
                continue;
            }
            if(DistrictArea.doesAreaContainArea(chosenDistrict.getArea().getArea(), district.getArea().getArea())) {
                chosenDistrict = district;
            }
        }

        return chosenDistrict;
    }

    private District getVehicleDistrict(Vehicle vehicle) {
        // Uses containsKey so a cached null is reused too, and a vehicle outside every district is
        // looked up once per tick.
        if(vehicleToDistrictMap.containsKey(vehicle.getId())) {
            return vehicleToDistrictMap.get(vehicle.getId());
        }
        District district = getDistrictAt(vehicle.getX(), vehicle.getY(), vehicle.getZ());
        vehicleToDistrictMap.put(vehicle.getId(), district);
        return district;
    }

    /**
     * Currently every player in the world, spectators included; the list is a new copy.
     */
    private List<WrapperPlayer> getPlayersThatCanSpawnTraffic() {
        List<WrapperPlayer> result = new ArrayList<>();

        for(WrapperPlayer player : simulation.getWorld().players()) {
            result.add(player);
        }

        return result;
    }

}
