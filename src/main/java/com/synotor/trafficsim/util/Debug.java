/*
 * Debug helpers that run on hard-coded coordinates: a server tick hook and a client render hook.
 * When requested, the server hook spawns rows of vehicles, and serverTick clears doSpawning itself
 * so each request spawns once. The render hook builds a path with TurnBasedAStarPathfinder from a
 * fixed start to the player, searching every lane of the client's road data. It cuts that path
 * where it would hit nearby entities and draws the remaining part as coloured lines.
 */
package com.synotor.trafficsim.util;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.simulation.collision.EntityMO;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.collision.PatherExpanse;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.PathFinder;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.TurnBasedAStarPathfinder;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathableArea;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public final class Debug
{

	//THIS IS PURELY FOR DEBUGGING
	
	public static final boolean TILE_ENTITY_TEST = false;

    /**
     * Counts calls to serverTick, incremented whether or not spawning runs.
     */
    private static int tickCount = 0;
    /**
     * Set to true to request one spawn pass on the next serverTick.
     */
    public static boolean doSpawning = false;
    
    public static void serverTick()
    {
    	if(doSpawning)
    	{
			// Cleared before spawning so the pass runs once per request.
			doSpawning = false;
			// Runs once per online player in that player's world, so several players in one world
			// spawn the rows several times.
			for(WrapperPlayer player : WrapperWorld.getAllOnlinePlayers())
			{
				TrafficSimulation ts = TrafficSimulation.get(player.getWorld());
				
				int numberLanes = 3;
				
				// Rows start at z = -51 and step by -5, giving z = -51, -56 and -61 for three
				// lanes.
				int z = -51;
				for(int h = 0; h < numberLanes; h++)
				{
					// Each row starts at x = -116 + 6 * 3 = -98 and tries eight spawn points.
					int x = -116 + 6*numberLanes;
					for(int i = 0; i < 8; i++)
					{
						// The first pathable location found near the point, at height 4, is where
						// the vehicle starts.
						List<PathableLocation> list = ts.getPathableLocationsAt(x, 4, z, 1);
						
						double vehicleLength = 0;
						
						// Always the fourth vehicle type from the pack loader.
						VehicleType type = PackLoader.getAllVehicleTypes().get(3);
						
						if(!list.isEmpty())
						{
							List<Trailer> trailers = new ArrayList<>();
							Vehicle vehicle = new Vehicle(ts, ts.generateVehicleId(), type, trailers, new ArrayList<>());
							vehicle.startDynamicDriving(list.get(0));
							GLocation newLoc = new GLocation((byte)1, vehicle.getLocation());
							vehicle.setPositionAndOldPosition(newLoc);
							ts.addVehicle(vehicle);
							// The next point follows this vehicle's total length plus a 3 block
							// gap: for a vehicle of length 12 at x = -98, the next try is at x =
							// -83.
							vehicleLength+=vehicle.getTotalLength()+3;
						}
						

						// When no location was found the length stays 0, so x does not move and
						// later tries in the row query the same point; the int cast drops any
						// fraction.
						x = (int)(x + vehicleLength);
					}
					z -= 5;
				}
			}
		}
        tickCount++;
    }
 
    public static void renderPathFinding(WrapperWorld world, Renderer renderer, float partialTicks)
    {
    	WrapperPlayer player = ClientHelper.getPlayer();
        // Nothing is drawn without a player or while the game is paused.
        if(player == null || ClientHelper.isGamePaused())
        {
            return;
        }

		// Used only to wrap entities as obstacles; it is created again on every render call, as
		// are the pathfinder and the path.
		TrafficSimulation dummyTS = new TrafficSimulation(world, true);
		
		// The start is fixed; the goal takes the player's horizontal position at the start's
		// height, so the drawn path changes as the player moves.
		GLocation start = new GLocation((byte)1, -234, 4, 87, 180, 0);
		Location end = new Location(player.getX(), start.y, player.getZ(), player.getYRot(), player.getXRot());
		PatherExpanse patherExpanse = new PatherExpanse(2, 2, 1, 2, 3, 3, 2, 6);
		
		// Minimal moving obstacle fixed at the start, with no travel, no extended path and no hit
		// boxes; its sizes come from patherExpanse, and it is the moving party when the path is
		// cut below.
		MovingObstacle pather = new MovingObstacle()
		{

			@Override
			public Path getPath()
			{
				return null;
			}

			@Override
			public PatherExpanse getPatherExpanse()
			{
				return patherExpanse;
			}

			@Override
			public double getSpeedMetersPerTick()
			{
				return 0.1;
			}

			@Override
			public double getMaxSpeedMetersPerTick()
			{
				return 0.1;
			}

			@Override
			public double getStoppingDistance() {
				return 5;
			}

			@Override
			public Path getExtendedPath(Path path, double ticks, Predicate<Obstacle> obstaclePredicate)
			{
				return new Path();
			}

			@Override
			public boolean isNodeOnRouteApproximatelyWithinDistance(Node node, double distance)
            {
				return false;
			}

			@Override
			public double distanceTravelledInTicks(double ticks)
			{
				return 0;
			}

			@Override
			public Vector3d getPosition()
			{
				return start;
			}
			
			@Override
			public Collection<AxisAlignedBB> getHitBoxes()
			{
				return Collections.emptyList();
			}

			@Override
			public CollisionFrame getCollisionFrame()
			{
				// A single cylinder around the start serves as its collision shape.
				return new CollisionFrame(new ArrayList<>(Arrays.asList(new CylinderBB[]{new CylinderBB(start, 2, 1)})));
			}
			
			@Override
			public double greatestExtend()
			{
				return patherExpanse.patherGreatestExtend;
			}

			@Override
			public double getWidth()
			{
				return patherExpanse.patherDistanceSideways;
			}

			@Override
			public double getHeight()
			{
				return patherExpanse.patherDistanceUp;
			}

			@Override
			public double getTotalLength()
			{
				// Length along the path is the backward plus the forward extent.
				return patherExpanse.patherDistanceBackward + patherExpanse.patherDistanceForward;
			}
			
			
		};
		PathFinder pathfinder = new TurnBasedAStarPathfinder(6);
		
		List<PathableArea> pathableAreas = new ArrayList<>();
		// Every lane of every road segment known to the client becomes a searchable area.
		for(RoadSegment rs : ClientData.DATA_MANAGER.sharedSimulationData.getData().getRoadSegments())
		{
			for(int i = 0; i < rs.getProperties().getNumberLanes(); i++)
			{
				pathableAreas.add(rs.getLaneByIndex(i).getLaneArea());
			}
		}
		
		pathfinder.addPathableAreas(pathableAreas);
		Path path = pathfinder.findPath(patherExpanse, start, end);
			
			List<Obstacle> obstacles = new ArrayList<>();
			// Entities within 25 blocks of the start on each axis that qualify as obstacles.
			for(WrapperEntity entity : world.getEntities(null, new AxisAlignedBB(start.x, start.y, start.z, start.x, start.y, start.z).expand(25, 25, 25), e -> EntityMO.canEntityBeObstacle(e)))
			{
				obstacles.add(new EntityMO(dummyTS, entity));
			}
			
			// Keeps the first element of the result, the path cut at the first collision, using
			// the forward extent of the expanse.
			path = CollisionHandler.cutPathAtCollision(pather, path, obstacles, patherExpanse.patherDistanceForward, null).getFirst();
			
			double yOffset = 1;
            if(!path.isEmpty())
            {
            	GLocation lastLoc = path.getLocation(0);
            	// Draws one segment per consecutive pair, so a one-location path draws nothing;
            	// each segment is raised 1 block and coloured by its end location's gear, red for
            	// -1 and green otherwise.
            	for(int i = 1; i < path.getLocations().size(); i++)
            	{
            		final GLocation curLoc = path.getLocation(i);
            		
            		Color4f color = curLoc.getGear() == -1 ? TSColors.CHRISTMAS_RED : TSColors.EMERALD_GREEN;
            		
            		RenderSystem.LINES.draw(renderer,
							RenderMode.COLOR,
							lastLoc.add(0, yOffset, 0),
							curLoc.add(0, yOffset, 0),
							RenderProperties.of(color));

            		lastLoc = curLoc;
            	}
            }
        
    }

}
