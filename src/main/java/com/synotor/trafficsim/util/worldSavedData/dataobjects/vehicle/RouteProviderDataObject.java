/*
 * Stores a single RouteProvider in one of two forms. A DirectRouteProvider is kept with its full
 * route as a RouteDataObject. A TaskRoute is kept only by its global data id and is looked up
 * again from global simulation data when restored. Any other provider type leaves both fields
 * null. Both fields are optional in the stream and in NBT, and toRouteProvider picks the kind to
 * rebuild from whichever field is set.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.pathing.routes.DirectRouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.RouteProvider;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class RouteProviderDataObject implements TSDataObject, NBTDataObject {

	@JsonValue(name = "direct_route")
	public RouteDataObject directRoute = null;

	@JsonValue(name = "task_route")
	public String taskRouteId = null;

	public RouteProviderDataObject() {

	}

	/**
	 * Only these two provider types are recognised. Any other type produces an object that
	 * toRouteProvider turns into null.
	 */
	public RouteProviderDataObject(RouteProvider routeProvider) {
		if (routeProvider instanceof DirectRouteProvider) {
			directRoute = new RouteDataObject(((DirectRouteProvider) routeProvider).getRoute());
		} else if (routeProvider instanceof TaskRoute) {
			taskRouteId = ((TaskRoute) routeProvider).getGlobalDataID();
		}
	}

	public RouteProviderDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	public RouteProviderDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// Each field gets its own presence flag, written before its value. decode reads the flags
		// in the same order, so the two fields stay independent.
		dataOut.writeBoolean(directRoute != null);
		if (directRoute != null)
			directRoute.encode(dataOut);
		dataOut.writeBoolean(taskRouteId != null);
		if (taskRouteId != null)
			dataOut.writeUTF(taskRouteId);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		if (dataIn.readBoolean()) {
			directRoute = new RouteDataObject(dataIn);
		}
		if (dataIn.readBoolean()) {
			taskRouteId = dataIn.readUTF();
		}
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		if (directRoute != null)
			nbt.put("direct_route", directRoute.createNBT());
		if (taskRouteId != null)
			nbt.putString("task_route_id", taskRouteId);
		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		if (nbt.contains("direct_route")) {
			directRoute = new RouteDataObject(nbt.getCompound("direct_route"));
		}
		if (nbt.contains("task_route_id")) {
			taskRouteId = nbt.getString("task_route_id");
		}
	}

	/**
	 * directRoute is checked first, so it wins if both fields are set. If the route cannot be
	 * rebuilt, the DirectRouteProvider wraps a null route. A task route id is resolved through
	 * GlobalSimulationData and cast to TaskRoute. The method returns null when neither field is
	 * set.
	 */
	public RouteProvider toRouteProvider(TrafficSimulation simulation) {
		if (directRoute != null) {
			return new DirectRouteProvider(directRoute.toRoute(simulation));
		} else if (taskRouteId != null) {
			TaskRoute taskRoute = (TaskRoute) GlobalSimulationData.getEntry(simulation, GlobalDataType.TASK_ROUTE,
					taskRouteId);
			return taskRoute;
		}
		return null;
	}

}
