/*
 * Holds a snapshot of a vehicle's Journey: three int pointers, an optional current route, the list
 * of route providers and the task trackers that are still running, each held as its own data
 * object. The snapshot is written and read as a DataCoder stream (encode/decode) and as NBT
 * (createNBT/readFromNBT). It is also mapped to JSON through the JsonValue keys, which match the
 * NBT keys. toJourney turns the snapshot back into a live Journey and resolves its routes against
 * a TrafficSimulation.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.routes.Journey;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.pathing.routes.RouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskTracker;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class JourneyDataObject implements TSDataObject, NBTDataObject {

	@JsonValue(name = "route_index")
	public int routeProviderIndex;

	@JsonValue(name = "cur_route_provider_pointer")
	public int currentRouteProviderPointer;

	@JsonValue(name = "next_route_provider_pointer")
	public int nextRouteProviderPointer;

	@JsonValue(name = "current_route")
	public RouteDataObject currentRoute;

	@JsonValue(name = "route_providers")
	public List<RouteProviderDataObject> routeProviders;

	@JsonValue(name = "task_trackers")
	public List<TaskTrackerDataObject> taskTrackers;

	/**
	 * The lists are created here, and every other constructor calls this() first. decode and
	 * readFromNBT only append to the lists, so without this they would hit null lists.
	 */
	public JourneyDataObject() {
		routeProviders = new ArrayList<>();
		taskTrackers = new ArrayList<>();
	}

	public JourneyDataObject(Journey journey) {
		this();

		this.routeProviderIndex = journey.getRouteProviderIndex();
		this.currentRouteProviderPointer = journey.getCurrentRouteProviderPointer();
		this.nextRouteProviderPointer = journey.getNextRouteProviderPointer();

		if (journey.getCurrentRoute() != null) {
			this.currentRoute = new RouteDataObject(journey.getCurrentRoute());
		}

		for (RouteProvider r : journey.getRouteProviders()) {
			this.routeProviders.add(new RouteProviderDataObject(r));
		}

		for (TaskTracker tt : journey.getTaskTrackers()) {
			// Completed trackers are skipped, so only unfinished ones are stored. For example, a
			// journey with three trackers, one of them complete, stores two.
			if (tt.isComplete())
				continue;
			this.taskTrackers.add(new TaskTrackerDataObject(tt));
		}
	}

	public JourneyDataObject(DataCoder dataIn) throws IOException {
		this();
		decode(dataIn);
	}

	public JourneyDataObject(WrapperCompountNBT nbt) {
		this();
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeInt(routeProviderIndex);
		dataOut.writeInt(currentRouteProviderPointer);
		dataOut.writeInt(nextRouteProviderPointer);
		// This presence flag tells decode whether a RouteDataObject follows. A null route writes
		// only false.
		dataOut.writeBoolean(currentRoute != null);
		if (currentRoute != null)
			currentRoute.encode(dataOut);

		// Each list is written as its size followed by its entries. decode reads the size first
		// and uses it as the loop bound.
		dataOut.writeInt(routeProviders.size());
		for (RouteProviderDataObject rDO : routeProviders) {
			rDO.encode(dataOut);
		}
		dataOut.writeInt(taskTrackers.size());
		for (TaskTrackerDataObject dO : taskTrackers) {
			dO.encode(dataOut);
		}
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		routeProviderIndex = dataIn.readInt();
		currentRouteProviderPointer = dataIn.readInt();
		nextRouteProviderPointer = dataIn.readInt();
		// This mirrors the flag written by encode. When the flag is false, currentRoute keeps its
		// null default.
		if (dataIn.readBoolean()) {
			currentRoute = new RouteDataObject(dataIn);
		}

		int routeProvidersSize = dataIn.readInt();
		for (int i = 0; i < routeProvidersSize; i++) {
			routeProviders.add(new RouteProviderDataObject(dataIn));
		}
		int taskTrackersSize = dataIn.readInt();
		for (int i = 0; i < taskTrackersSize; i++) {
			taskTrackers.add(new TaskTrackerDataObject(dataIn));
		}
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putInt("route_index", routeProviderIndex);
		nbt.putInt("cur_route_provider_pointer", currentRouteProviderPointer);
		nbt.putInt("next_route_provider_pointer", nextRouteProviderPointer);
		// The current_route key is left out when there is no route. readFromNBT checks contains
		// before reading it, so the field stays null in that case.
		if (currentRoute != null) {
			nbt.put("current_route", currentRoute.createNBT());
		}

		WrapperListNBT routeProvidersNBT = new WrapperListNBT();
		for (RouteProviderDataObject dO : routeProviders) {
			routeProvidersNBT.add(dO.createNBT());
		}
		nbt.put("route_providers", routeProvidersNBT);

		WrapperListNBT taskTrackersNBT = new WrapperListNBT();
		for (TaskTrackerDataObject dO : taskTrackers) {
			taskTrackersNBT.add(dO.createNBT());
		}
		nbt.put("task_trackers", taskTrackersNBT);

		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		routeProviderIndex = nbt.getInt("route_index");
		currentRouteProviderPointer = nbt.getInt("cur_route_provider_pointer");
		nextRouteProviderPointer = nbt.getInt("next_route_provider_pointer");
		if (nbt.contains("current_route")) {
			currentRoute = new RouteDataObject(nbt.getCompound("current_route"));
		}

		// Entries are appended in stored order, which keeps the list positions that the pointer
		// fields refer to.
		WrapperListNBT routeProvidersNBT = nbt.getList("route_providers");
		for (int i = 0; i < routeProvidersNBT.size(); i++) {
			routeProviders.add(new RouteProviderDataObject(routeProvidersNBT.getCompound(i)));
		}
		WrapperListNBT taskTrackersNBT = nbt.getList("task_trackers");
		for (int i = 0; i < taskTrackersNBT.size(); i++) {
			taskTrackers.add(new TaskTrackerDataObject(taskTrackersNBT.getCompound(i)));
		}
	}

	/**
	 * This builds new lists of live objects from the stored entries. A provider entry that holds
	 * neither a direct route nor a task route id becomes null in the list, because toRouteProvider
	 * returns null for it. A current route that cannot be rebuilt also becomes null.
	 */
	public Journey toJourney(TrafficSimulation simulation) {
		List<RouteProvider> routeProviders = new ArrayList<>();
		for (RouteProviderDataObject dO : this.routeProviders) {
			routeProviders.add(dO.toRouteProvider(simulation));
		}
		List<TaskTracker> taskTrackers = new ArrayList<>();
		for (TaskTrackerDataObject dO : this.taskTrackers) {
			taskTrackers.add(dO.toTaskTracker());
		}
		Route currentRoute = this.currentRoute != null ? this.currentRoute.toRoute(simulation) : null;
		// The three pointers are passed through unchanged. Their values are only meaningful
		// against the provider list in the same order it was saved.
		return new Journey(currentRoute, routeProviders, taskTrackers, routeProviderIndex, currentRouteProviderPointer,
				nextRouteProviderPointer);
	}

}
