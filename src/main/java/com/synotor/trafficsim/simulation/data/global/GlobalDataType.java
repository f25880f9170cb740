/*
 * Enumerates the kinds of global data and dispatches, per kind, how a full object is summarized,
 * serialized and wrapped for saving. getEssentials builds a lightweight summary, and
 * encodeEssentials and decodeEssentials write and read that summary. encode, decode and
 * getDataObject do the same for the full object through its data-object wrapper. The casts in
 * every switch rely on the object passed in matching the constant the method is called on.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DistrictDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SpawningGroupDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.animations.AnimationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCustomImageDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tasks.TaskRouteDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightCycleDataObject;

import java.io.IOException;

public enum GlobalDataType {

	PROGRAM(false),
	SPAWN_GROUP(false),
	ANIMATION(false),
	IMAGE(false),
	TRAFFIC_LIGHT_CYCLE(false),
	DISTRICT(true),
	TASK_ROUTE(true);

	/**
	 * Dimensional kinds (districts and task routes) are stored per world dimension in
	 * GlobalSimulationData; the other kinds are shared across dimensions.
	 */
	private final boolean isDimensional;

	GlobalDataType(boolean isDimensional) {
		this.isDimensional = isDimensional;
	}

	public boolean isDimensional() {
		return this.isDimensional;
	}

	/**
	 * GlobalSimulationData.addOrUpdate calls this only when an entry with the same id was
	 * replaced; only images are then re-queued for an update in the simulation.
	 */
	public void onUpdate(GlobalData globalData, TrafficSimulation simulation) {
		switch (this) {
		case IMAGE:
			simulation.addToUpdateQueue(globalData);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the summary sent in place of the full object. Programs also carry their scope and
	 * whether the simulation is currently running them. Folder-based kinds split their entire path
	 * into a title and a folder. Districts are returned as they are, so their summary is the full
	 * District.
	 */
	public GlobalDataEssentials getEssentials(GlobalData globalData, TrafficSimulation simulation) {
		switch (this) {
		case IMAGE:
			return new ImageEssentialData(globalData.getGlobalDataID());
		case PROGRAM:
			Program program = ((Program) globalData);
			return new ProgramEssentialData(program.getGlobalDataID(),
					program.getTitle(),
					program.getFolder(),
					program.getScope(),
					(simulation.getRunningProgram(program.getGlobalDataID()) != null));
		case SPAWN_GROUP:
		case ANIMATION:
		case TRAFFIC_LIGHT_CYCLE:
		case TASK_ROUTE:
			// The title and folder split here are what FolderEssentialData.getEntirePath later
			// joins again.
			SimpleFolderItem folderItem = ((SimpleFolderItem) globalData);
			String title = SimpleFolderItem.itemNameFromEntirePath(folderItem.getEntirePath());
			String folder = SimpleFolderItem.foldersFromEntirePath(folderItem.getEntirePath());
			return new FolderEssentialData(globalData.getGlobalDataID(),title,folder);
		case DISTRICT:
			return globalData;
		default:
			return null;
		}
	}

	/**
	 * Must mirror decodeEssentials for the same constant. Districts are written as a full
	 * DistrictDataObject, which matches getEssentials returning the District itself.
	 */
	public void encodeEssentials(GlobalDataEssentials essentials, DataCoder dataOut) throws IOException {
		switch (this) {
		case IMAGE:
			((ImageEssentialData) essentials).encode(dataOut);
			break;
		case PROGRAM:
			((ProgramEssentialData) essentials).encode(dataOut);
			break;
		case SPAWN_GROUP:
		case ANIMATION:
		case TRAFFIC_LIGHT_CYCLE:
		case TASK_ROUTE:
			((FolderEssentialData) essentials).encode(dataOut);
			break;
		case DISTRICT:
			new DistrictDataObject((District)essentials).encode(dataOut);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads what encodeEssentials wrote. No type tag is read here, so the caller must already know
	 * which constant to call this on.
	 */
	public GlobalDataEssentials decodeEssentials(DataCoder dataIn) throws IOException {
		switch (this) {
		case IMAGE:
			return new ImageEssentialData(dataIn);
		case PROGRAM:
			return new ProgramEssentialData(dataIn);
		case SPAWN_GROUP:
		case ANIMATION:
		case TRAFFIC_LIGHT_CYCLE:
		case TASK_ROUTE:
			return new FolderEssentialData(dataIn);
		case DISTRICT:
			return new DistrictDataObject(dataIn).toDistrict();
		default:
			return null;
		}
	}

	/**
	 * Writes the full object through the same wrapper class that decode reads, so encode and
	 * decode for one constant must stay paired.
	 */
	public void encode(GlobalData globalData, DataCoder dataOut) throws IOException {
		getDataObject(globalData).encode(dataOut);
	}

	public GlobalData decode(DataCoder dataIn) throws IOException {
		switch (this) {
		case IMAGE:
			return new TSCustomImageDataObject(dataIn).toCustomImage();
		case PROGRAM:
			return new ProgramDataObject(dataIn).toProgram();
		case SPAWN_GROUP:
			return new SpawningGroupDataObject(dataIn).toSpawningGroup();
		case ANIMATION:
			return new AnimationDataObject(dataIn).toAnimation();
		case TRAFFIC_LIGHT_CYCLE:
			return new TrafficLightCycleDataObject(dataIn).toTrafficLightCycle();
		case TASK_ROUTE:
			return new TaskRouteDataObject(dataIn).toTaskRoute();
		case DISTRICT:
			return new DistrictDataObject(dataIn).toDistrict();
		default:
			return null;
		}
	}

	/**
	 * Wraps the object in its persistent data object; a ClassCastException results if the object's
	 * class does not match this constant.
	 */
	public TSDataFileObject getDataObject(GlobalData globalData) {
		switch (this) {
		case IMAGE:
			return new TSCustomImageDataObject((TSCustomImage) globalData);
		case PROGRAM:
			return new ProgramDataObject((Program) globalData);
		case SPAWN_GROUP:
			return new SpawningGroupDataObject((SpawningGroup) globalData);
		case ANIMATION:
			return new AnimationDataObject((Animation) globalData);
		case TRAFFIC_LIGHT_CYCLE:
			return new TrafficLightCycleDataObject((TrafficLightCycle) globalData);
		case TASK_ROUTE:
			return new TaskRouteDataObject((TaskRoute) globalData);
		case DISTRICT:
			return new DistrictDataObject((District) globalData);
		default:
			return null;
		}
	}
	
}
