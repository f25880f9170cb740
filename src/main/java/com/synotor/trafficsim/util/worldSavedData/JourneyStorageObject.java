/*
 * Captures a journey's route index, the start and end block positions of each of its routes, and
 * its task trackers, and converts them to and from NBT compounds. The public constructor reads a
 * live Journey. writeToNBT stores the three parts under the keys that fromNBT reads back, and
 * fromNBT builds a new instance through the private constructor. Routes are kept only as position
 * pairs, not as Route objects. fromNBT also accepts tracker entries that hold a task type string
 * and a position instead of a task compound.
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.Journey;
import com.synotor.trafficsim.simulation.pathing.Route;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskDwell;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskLoadItems;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskTracker;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskUnloadItems;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;

import java.util.ArrayList;
import java.util.List;

public class JourneyStorageObject {
	public final int routeIndex;
	/**
	 * Each entry holds two positions: index 0 is a route's start and index 1 its end, and
	 * writeToNBT relies on exactly this layout.
	 */
	public final ArrayList<BlockPos[]> routes;
	public final ArrayList<TaskTracker> taskTrackers;

	private JourneyStorageObject(final int routeIndex, final ArrayList<BlockPos[]> routes, final ArrayList<TaskTracker> taskTrackers) {
		this.routeIndex = routeIndex;
		this.routes = routes;
		this.taskTrackers = taskTrackers;
	}

	public JourneyStorageObject(final Journey journey) {
		this.routeIndex = journey.getRouteIndex();
		this.routes = this.createRoutePairs(journey.getRoutes());
		this.taskTrackers = journey.getTaskTrackers();
	}

	/**
	 * Produces one start/end pair per route in list order, taking each endpoint's block position;
	 * an empty route list gives an empty result.
	 */
	private ArrayList<BlockPos[]> createRoutePairs(final List<Route> routes) {
		final ArrayList<BlockPos[]> result = new ArrayList<>();

		for (final Route route : routes) {
			final BlockPos[] array = new BlockPos[]{new BlockPos(route.getStart().getBlockPos()), new BlockPos(route.getEnd().getBlockPos())};
			result.add(array);
		}

		return result;
	}

	public void writeToNBT(WrapperCompountNBT nbt) {
		nbt.putInt("routeIndex", this.routeIndex);

		WrapperListNBT routesListNBT = new WrapperListNBT();

		for (BlockPos[] route : this.routes) {
			WrapperCompountNBT routeNBT = new WrapperCompountNBT();
			// Positions are packed with asLong and rebuilt in fromNBT with BlockPos.of, keeping
			// the same start/end order.
			routeNBT.putLong("start", route[0].asLong());
			routeNBT.putLong("end", route[1].asLong());
			routesListNBT.add(routeNBT);
		}

		// The key is left out when there are no routes, so a reader must treat a missing "routes"
		// entry as an empty list; the same holds for "taskTrackers".
		if (!routesListNBT.isEmpty()) nbt.put("routes", routesListNBT);

		WrapperListNBT taskTrackersListNBT = new WrapperListNBT();

		for (TaskTracker tracker : this.taskTrackers) {
			WrapperCompountNBT taskTrackerNBT = new WrapperCompountNBT();
			taskTrackerNBT.putBoolean("completed", tracker.isTaskCompleted());
			taskTrackerNBT.putInt("durationTicks", tracker.getDurationTicks());
			// The task writes its own compound through createNBT, and fromNBT hands that compound
			// back to VehicleTask.readFromNBT.
			taskTrackerNBT.put("task", tracker.getTask().createNBT());

			taskTrackersListNBT.add(taskTrackerNBT);
		}

		if (!taskTrackersListNBT.isEmpty()) nbt.put("taskTrackers", taskTrackersListNBT);
	}

	public static JourneyStorageObject fromNBT(WrapperCompountNBT nbt) {
		final int routeIndex = nbt.getInt("routeIndex");
		final ArrayList<BlockPos[]> routes = new ArrayList<>();
		final WrapperListNBT routesListNBT = nbt.getList("routes");

		for (int i = 0; i < routesListNBT.size(); i++) {
			WrapperCompountNBT routeNBT = routesListNBT.getCompound(i);
			final BlockPos start = BlockPos.of(routeNBT.getLong("start"));
			BlockPos end = BlockPos.of(routeNBT.getLong("end"));
			BlockPos[] array = new BlockPos[]{start, end};
			routes.add(array);
		}

		final ArrayList<TaskTracker> taskTrackers = new ArrayList<>();

		final WrapperListNBT taskTrackersListNBT = nbt.getList("taskTrackers");

		for (int i = 0; i < taskTrackersListNBT.size(); i++) {
			WrapperCompountNBT taskTrackerNBT = taskTrackersListNBT.getCompound(i);

			final boolean completed = taskTrackerNBT.getBoolean("completed");
			final int durationTicks = taskTrackerNBT.getInt("durationTicks");

			VehicleTask task;

			// Trackers without a task compound keep the task type and position directly
			if (!taskTrackerNBT.contains("task")) {
				final BlockPos pos = BlockPos.of(taskTrackerNBT.getLong("position"));
				final String taskType = taskTrackerNBT.getString("taskType");

				// Only these two type strings map to load and unload tasks; any other string
				// becomes a TaskDwell at the same position with 200 passed as its second argument.
				if (taskType.equals("PICK_UP_ITEMS")) task = new TaskLoadItems(pos);
				else if (taskType.equals("DROP_ITEMS")) task = new TaskUnloadItems(pos);
				else task = new TaskDwell(pos, 200);
			}

			else task = VehicleTask.readFromNBT(taskTrackerNBT.getCompound("task"));

			// A null task drops the whole tracker, so the loaded tracker list can be shorter than
			// the saved one, while routeIndex is kept as stored.
			if (task != null) taskTrackers.add(new TaskTracker(task, durationTicks, completed));
		}

		return new JourneyStorageObject(routeIndex, routes, taskTrackers);
	}
}
