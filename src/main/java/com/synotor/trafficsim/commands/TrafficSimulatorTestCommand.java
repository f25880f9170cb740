/*
 * Handles the "ts" chat command, a developer test tool that runs only for a player named "Dev" in
 * a world with an active TrafficSimulation. The single string argument's first space-separated
 * word picks a subcommand, matched without regard to case, and any later words act as options.
 * Subcommands spawn test vehicles and give them routes, toggle global and simulation pause flags,
 * print rotated vehicle part data, round-trip a test data file through the save data, and place
 * world blocks for every stored node, detector, traffic light and controller. Each branch talks to
 * the shared simulation from TrafficSimulation.get(world) and reports back through player messages
 * or standard output.
 */
package com.synotor.trafficsim.commands;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.commands.Command;
import com.synotor.cmf.commands.CommandArgument;
import com.synotor.cmf.commands.CommandResult;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.block.DetectorBlock;
import com.synotor.trafficsim.block.TSBlocks;
import com.synotor.trafficsim.block.TrafficLightBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.json.TESTDataFile;
import com.synotor.trafficsim.json.TESTDataFileB;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.data.Quadrant;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DateType;
import com.synotor.trafficsim.simulation.pathing.routes.DirectRouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.Journey;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartSeat;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartWheel;
import com.synotor.trafficsim.util.Debug;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class TrafficSimulatorTestCommand extends Command {

    /**
     * Registers one string argument named "message"; execute reads it as arguments[0] and splits
     * it on single spaces for each subcommand check.
     */
    public TrafficSimulatorTestCommand() {
        super();
        registerArgument(new CommandArgument("message").setStringArgument());
    }

    @Override
    public CommandResult execute(@Nullable WrapperEntity entity, @Nullable WrapperWorld world, String[] arguments) {
        // Holds the whole argument string, for example "prog 2", whose words are split out again
        // in each branch below.
        String message = arguments[0];

        // The pattern match both rejects non-players and binds the player used by every branch.
        if(entity == null || !(entity instanceof WrapperPlayer player))
            return new CommandResult(false);

        TrafficSimulation ts = TrafficSimulation.get(world);
        if(ts == null)
            return new CommandResult(false);
        // The name comparison is case-sensitive, so only the exact name "Dev" gets past this
        // check.
        if(!player.getName().equals("Dev"))
            return new CommandResult(false);


        // "prog" spawns one vehicle at the first pathable location found within 1000 of the
        // player's x and z, using a fixed y of 64.
        if(message.split(" ")[0].equalsIgnoreCase("prog")) {
            List<PathableLocation> list = ts.getPathableLocationsAt(player.getX(), 64, player.getZ(), 1000);

            PackLoader.getAllVehicleTypes();
            boolean noOtherPacksInstalled = true;
            VehicleType type;
            int no = -1;

            // The optional second word becomes a variant number; with no second word it stays -1,
            // which keeps the default type.
            if(message.split(" ").length > 1)
                no = Integer.parseInt(message.split(" ")[1]);

            if(noOtherPacksInstalled) {
                // Type index 4 is the default. Variants 1 to 4 replace it with the types at
                // indices 3, 2, 6 and 11, so "prog 2" spawns the type at index 2.
                type = PackLoader.getAllVehicleTypes().get(4);

                if(no == 0) {
                    // Variant 0 keeps the index-4 type and sets its maxSpeed to 0.2 instead of
                    // choosing another type.
                    type.maxSpeed = 0.2;
                } else if(no == 1) {
                    type = PackLoader.getAllVehicleTypes().get(3);
                } else if(no == 2) {
                    type = PackLoader.getAllVehicleTypes().get(2);
                } else if(no == 3) {
                    type = PackLoader.getAllVehicleTypes().get(6);
                } else if(no == 4) {
                    type = PackLoader.getAllVehicleTypes().get(11);
                }
            } else {
                type = PackLoader.getAllVehicleTypes().get(26);
                if(no == 1)
                    type = PackLoader.getAllVehicleTypes().get(21);
                else if(no == 2)
                    type = PackLoader.getAllVehicleTypes().get(17);
            }

            if(!list.isEmpty()) {
                List<Trailer> trailers = new ArrayList<>();

                // Only variant 4 gets a trailer, built from the type at index 5 with a random
                // texture from that type.
                if(no == 4) {
                    VehicleType trailerType = PackLoader.getAllVehicleTypes().get(5);
                    Trailer trailer = new Trailer(trailerType);
                    trailer.setTexture(trailerType.getRandomTexture());

                    trailers.add(trailer);
                }

                Vehicle vehicle = new Vehicle(ts, ts.generateVehicleId(), type, trailers, new ArrayList<>());
                PathableLocation pl = list.get(0);

                // Finds a route from the first node of the spawn location's road segment to a
                // fixed block position.
                Route route = ts.getRoadNetwork().findRouteWithStartAndEnd(vehicle, pl.getRoadSegment().getFirstNode(), new Vector3i(97, 4, -217));
                if(route != null) {
                    // Looks up a pathable location on the route's last segment at the fixed x 89,
                    // z -217.
                    PathableLocation t = route.getLastRoadSegment().getPathableLocation(89, -217);
                    if(t != null) {
                        // Rebuilds the route on the same segments so it begins at the spawn
                        // location and ends at that lookup point, rather than at the search's
                        // start and end positions.
                        route = new Route(pl, t, route.getRoadSegments()); // Modify pathable locations
                    }

                    // A journey is set only when both a route and the end location were found;
                    // otherwise the vehicle is spawned without one.
                    if(t != null) {
                        vehicle.setJourney(new Journey(new DirectRouteProvider(route)));
                    }
                }

                // Starts driving from the spawn location before the position is read below, so
                // newLoc is built from the vehicle's location as it stands after this call.
                vehicle.startDynamicDriving(pl);

                // Copies the vehicle's location with 1 as the byte argument, then swaps in the
                // player's Y rotation so the vehicle faces the way the player looks.
                GLocation newLoc = new GLocation((byte) 1, vehicle.getLocation());
                newLoc.setYaw(player.getYRot());

                // Sets both the current and the previous position to the same location.
                vehicle.setPositionAndOldPosition(newLoc);

                // Turns off step-by-step driving for this vehicle; the "step" subcommand releases
                // one step for vehicles whose path planner uses that mode.
                vehicle.getPathPlanner().setStepByStepDriving(false);

                ts.addVehicle(vehicle);

                player.sendMessage("Vehicle spawned");
            } else player.sendMessage("No spawn point found");
        } else if(message.split(" ")[0].equalsIgnoreCase("step")) {
            // Sets the next-step permission on the path planner of every vehicle the simulation
            // currently holds.
            for(Vehicle vehicle : ts.getVehicles()) {
                vehicle.getPathPlanner().setStepByStepDrivingCanPathNextStep(true);
            }
            player.sendMessage("Next step...");
        } else if(message.split(" ")[0].equalsIgnoreCase("toggleSpawning")) {
            // Debug.doSpawning is a static flag, so the toggle applies everywhere the flag is
            // read, not only to this world.
            Debug.doSpawning = !Debug.doSpawning;
            player.sendMessage("Spawning set to " + Debug.doSpawning);
        } else if(message.split(" ")[0].equalsIgnoreCase("togglemegapause")) {
            // The two stop flags are flipped independently, so if they differ they stay different.
            // For example, true and false become false and true, and the message shows
            // "false-true".
            ts.setVehiclesStopped(!ts.isVehiclesStopped());
            ts.setVehiclePathPlannerStopped(!ts.isVehiclePathPlannerStopped());
            player.sendMessage("Mega pause set to " + ts.isVehiclesStopped() + "-" + ts.isVehiclePathPlannerStopped());
        } else if(message.split(" ")[0].equalsIgnoreCase("rotVert")) {
            List<VehicleType> allVehicleTypes = PackLoader.getAllVehicleTypes();
            // Type index 7 is fixed; its wheel and seat positions are rotated 180 degrees about Y
            // and printed to standard output, not to the player.
            VehicleType type = allVehicleTypes.get(7);
            float rotDegrees = 180;
            float rot = (float) Math.toRadians(rotDegrees);

            System.out.println("Wheels");
            for(VehiclePartWheel p : type.wheelPositions) {
                Vector3d result = p.rotateY(rot);
                // Prints each coordinate rounded to 5 places. The left flag is inverted because a
                // half turn about Y moves each wheel to the opposite side.
                System.out.println("wheel train_wheel " + MathUtil.round(result.x, 5) + " " + MathUtil.round(result.y, 5) + " " + MathUtil.round(result.z, 5) + " " + p.isCanTurn() + " " + !p.isLeft());
            }

            System.out.println("Seats");
            for(VehiclePartSeat p : type.seatPositions) {
                Vector3d result = p.rotateY(rot);
                // Adds the 180 degrees to the seat's own rotation, passes the sum through yawTo360
                // and rounds it to 4 places.
                double newSeatRot = MathUtil.round(MathUtil.yawTo360(p.getRotation() + rotDegrees), 4);
                System.out.println("seat " + MathUtil.round(result.x, 5) + " " + MathUtil.round(result.y, 5) + " " + MathUtil.round(result.z, 5) + " " + p.isDriver() + " " + p.getScale() + " " + newSeatRot);
            }
        } else if(message.split(" ")[0].equalsIgnoreCase("jsonsave")) {
            // Fills a TESTDataFile with nested lists, nested maps, a string, one and several
            // position objects, a nested object and the player's held item, then writes it with
            // saveDataFileToDisk.
            TSSaveData saveData = TrafficSimulation.get(world).getSaveData();
            TESTDataFile testDataFile = new TESTDataFile();
            testDataFile.myTimeSpan = DateType.REAL_LIFE_TIME;
            testDataFile.nestedList = new ArrayList<>();
            List<Integer> list1 = new ArrayList<>();
            list1.add(2);
            list1.add(1);
            list1.add(0);
            testDataFile.nestedList.add(list1);
            List<Integer> list2 = new ArrayList<>();
            list2.add(5);
            list2.add(6);
            list2.add(7);
            testDataFile.nestedList.add(list2);

            testDataFile.cache = new HashMap<>();
            Map<Integer, String> map1 = new HashMap<>();
            map1.put(2, "two");
            map1.put(4, "four");
            testDataFile.cache.put(1, map1);
            Map<Integer, String> map2 = new HashMap<>();
            map2.put(6, "six");
            map2.put(8, "eight");
            testDataFile.cache.put(2, map2);

            testDataFile.testString = "This is a test";
            testDataFile.position = new Vector3dDataObject(new Vector3d(1, 2, 3));
            testDataFile.positions = new ArrayList<>();
            testDataFile.positions.add(new Vector3dDataObject(new Vector3d(3, 2, 3)));
            testDataFile.positions.add(new Vector3dDataObject(new Vector3d(4, 3, 4)));
            testDataFile.positions.add(new Vector3dDataObject(new Vector3d(7, 6, 7)));

            testDataFile.testDataFileB = new TESTDataFileB();
            testDataFile.testDataFileB.age = 21;
            testDataFile.testDataFileB.city = "Madrid";

            // Stores the main-hand item so that "jsonread" can later give it back and show that
            // the item survived the round trip.
            testDataFile.itemStack = player.getMainHandItem();

            saveData.saveDataFileToDisk(testDataFile);
        } else if(message.split(" ")[0].equalsIgnoreCase("jsonread")) {
            TSSaveData saveData = TrafficSimulation.get(world).getSaveData();

            // Passes a fresh TESTDataFile to readDataFileFromDisk and uses whatever object comes
            // back.
            Object obj = saveData.readDataFileFromDisk(new TESTDataFile());
            // Only a result that is a TESTDataFile replaces the main-hand item; the read message
            // is sent in every case and shows the object's string form.
            if(obj instanceof TESTDataFile df)
                player.setMainHandItem(df.itemStack);

            player.sendMessage("Read: " + obj);
        } else if(message.split(" ")[0].equalsIgnoreCase("findroad")) {
            List<PathableLocation> list = ts.getPathableLocationsAt(player.getX(), 64, player.getZ(), 1000);

            // Reports how many pathable locations are near the player and the quadrant key from
            // the player's block x and z.
            player.sendMessage("Found: " + list.size() + ", Quadrant: " + Quadrant.asLong(player.blockPosition().getX(), player.blockPosition().getZ()));
        } else if(message.split(" ")[0].equalsIgnoreCase("placeroo")) {
            // Counts only blocks that received copy data; control box blocks are placed but never
            // counted. For example, 3 nodes, 2 detectors, 1 light and 4 controllers give "Placed 6
            // objects.".
            int c = 0;
            for(Node node : ts.getData().getAllNodes().values()) {
                // Places the block first and then reads its state back, so data is applied only if
                // the block at that position is the expected class.
                ts.getWorld().setBlock(node.getBlockPos(), TSBlocks.TRAFFIC_NODE.getDefaultBlockState(), 0x02);

                WrapperBlockState state = ts.getWorld().getBlockState(node.getBlockPos());
                if(state.getBlock() instanceof TrafficNodeBlock t) {
                    // Builds a data object from the stored node and applies it to the new block,
                    // with a transform made from each offset it is given.
                    t.applyCopyData(new NodeDataObject(node), ts, state, node.getBlockPos(), offset -> new SMTransform(offset));
                    c++;
                }
            }

            for(Detector detector : ts.getData().getDetectors().values()) {
                ts.getWorld().setBlock(detector.getPosition(), TSBlocks.DETECTOR.getDefaultBlockState(), 0x02);

                WrapperBlockState state = ts.getWorld().getBlockState(detector.getPosition());
                if(state.getBlock() instanceof DetectorBlock t) {
                    t.applyCopyData(new DetectorDataObject(detector), ts, state, detector.getPosition(), offset -> new SMTransform(offset));
                    c++;
                }
            }

            for(TrafficLight trafficLight : ts.getData().getTrafficLights().values()) {
                ts.getWorld().setBlock(trafficLight.getPosition(), TSBlocks.TRAFFIC_LIGHT.getDefaultBlockState(), 0x02);

                WrapperBlockState state = ts.getWorld().getBlockState(trafficLight.getPosition());
                if(state.getBlock() instanceof TrafficLightBlock t) {
                    t.applyCopyData(new TrafficLightDataObject(trafficLight), ts, state, trafficLight.getPosition(), offset -> new SMTransform(offset));
                    c++;
                }
            }

            for(TrafficLightController trafficLightController : ts.getData().getTrafficLightControllers().values()) {
                // The controller itself is passed as the block position, and no copy data is
                // applied to control boxes.
                ts.getWorld().setBlock(trafficLightController, TSBlocks.TRAFFIC_LIGHT_CONTROL_BOX.getDefaultBlockState(), 0x02);
            }

            player.sendMessage("Placed " + c + " objects.");
        } else if(message.split(" ")[0].equalsIgnoreCase("collide")) {
            // "collide" places two vehicles of type index 4 at the first pathable location near
            // each of two fixed points.
            PathableLocation spawn1 = ts.getPathableLocationsAt(318.5, 4, -67.5, 1000).get(0);
            PathableLocation spawn2 = ts.getPathableLocationsAt(321.5, 4, -50, 1000).get(0);

            VehicleType vehicleType = PackLoader.getAllVehicleTypes().get(4);

            Vehicle vehicle1 = new Vehicle(ts, ts.generateVehicleId(), vehicleType, new ArrayList<>(), new ArrayList<>());
            Vehicle vehicle2 = new Vehicle(ts, ts.generateVehicleId(), vehicleType, new ArrayList<>(), new ArrayList<>());

            // Gives the two vehicles different randomTicker values, 10 and 19, on their debug
            // timers.
            vehicle1.__DEBUG_GET_TIMER__().randomTicker = 10;
            vehicle2.__DEBUG_GET_TIMER__().randomTicker = 19;

            vehicle1.startDynamicDriving(spawn1);
            vehicle2.startDynamicDriving(spawn2);

            ts.addVehicle(vehicle1);
            ts.addVehicle(vehicle2);

            // Paths are recalculated only after both vehicles are started and added to the
            // simulation.
            vehicle1.getPathPlanner().recalculatePath();
            vehicle2.getPathPlanner().recalculatePath();
        } else if(message.split(" ")[0].equalsIgnoreCase("path")) {
            // Searches a route between two fixed positions with no vehicle and sends the result's
            // string form to the player.
            Route route = ts.getRoadNetwork().findRouteWithStartAndEnd(null, new Vector3i(140, 4, 122), new Vector3i(135, 4, 37));
            player.sendMessage("Route: " + route);
        }

        // Every branch reaches this return, so the command reports an unsuccessful result even
        // after a subcommand has run.
        return new CommandResult(false);
    }

    @Override
    public String getCommand() {
        return "ts";
    }
}
