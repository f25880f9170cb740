/*
 * Static registry of global data keyed by type and id. Dimensional types are kept in a separate
 * map keyed first by the simulation world's dimension name. Each method picks the map from
 * dataType.isDimensional(), so a given type always lands in the same layer. get and getList return
 * copies or new lists, while set installs the caller's map directly.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlobalSimulationData {
	//do not modify directly, use methods
	private static Map<GlobalDataType, Map<String, GlobalData>> globalDataMap = new HashMap<>();
	private static Map<String, Map<GlobalDataType, Map<String, GlobalData>>> globalDataMapDimensional = new HashMap<>();

	private GlobalSimulationData() {
	}

	/**
	 * put returns the entry it replaced, so onUpdate runs only when the id already existed; a
	 * first insert triggers nothing.
	 */
	public static void addOrUpdate(TrafficSimulation simulation, GlobalData data) {
		Object prevKey;
		if(data.getGlobalDataType().isDimensional()){
			prevKey = globalDataMapDimensional.computeIfAbsent(simulation.getWorld().getDimensionName(), k -> new HashMap<>()).computeIfAbsent(data.getGlobalDataType(), k -> new HashMap<>())
					.put(data.getGlobalDataID(), data);
		}else{
			prevKey = globalDataMap.computeIfAbsent(data.getGlobalDataType(), k -> new HashMap<>())
					.put(data.getGlobalDataID(), data);
		}
		if (prevKey != null) {
			data.getGlobalDataType().onUpdate(data, simulation);
		}
	}

	/**
	 * Returns true only when an entry with that id existed and was removed; missing dimension or
	 * type maps are not created.
	 */
	public static boolean remove(TrafficSimulation simulation, GlobalDataType dataType,String id){
		Map<GlobalDataType, Map<String, GlobalData>> dimensionalData;
		if(dataType.isDimensional()){
			dimensionalData = globalDataMapDimensional.get(simulation.getWorld().getDimensionName());
			if(dimensionalData == null || !dimensionalData.containsKey(dataType)){
				return false;
			}
			return dimensionalData.get(dataType).remove(id) != null;
		}else{
			if(!globalDataMap.containsKey(dataType)){
				return false;
			}
			return globalDataMap.get(dataType).remove(id) != null;
		}
	}

	/**
	 * Creates empty maps for a missing dimension or type as a side effect, then returns a shallow
	 * copy. Adding to or removing from the result leaves the registry unchanged, but the values
	 * are shared objects.
	 */
	public static Map<String, GlobalData> get(TrafficSimulation simulation, GlobalDataType dataType) {
		if(dataType.isDimensional()){
			return new HashMap<>(globalDataMapDimensional.computeIfAbsent(simulation.getWorld().getDimensionName(), k -> new HashMap<>()).computeIfAbsent(dataType, k -> new HashMap<>()));
		}else{
			return new HashMap<>(globalDataMap.computeIfAbsent(dataType, k -> new HashMap<>()));
		}
	}

	/**
	 * Unchecked cast: if T does not match the stored objects' class, a ClassCastException surfaces
	 * where the caller uses an element. Returns an empty list when nothing is stored.
	 */
	public static <T> List<T> getList(TrafficSimulation simulation, GlobalDataType dataType) {
		List<T> list = new ArrayList<>();
		Map<String, GlobalData> dataMap;
		Map<GlobalDataType, Map<String, GlobalData>> dimensionalData;
		if(dataType.isDimensional()){
			dimensionalData = globalDataMapDimensional.get(simulation.getWorld().getDimensionName());
			if(dimensionalData == null || !dimensionalData.containsKey(dataType)){
				return list;
			}
			dataMap = dimensionalData.get(dataType);
		}else{
			if(!globalDataMap.containsKey(dataType)){
				return list;
			}
			dataMap = globalDataMap.get(dataType);
		}

		for (GlobalData data : dataMap.values()) {
			list.add((T) data);
		}

		return list;
	}

	/**
	 * Returns null both when the id is absent and when no map exists for the dimension or type.
	 */
	public static <T extends GlobalData> T getEntry(TrafficSimulation simulation, GlobalDataType dataType,
			String id) {
		Map<GlobalDataType, Map<String, GlobalData>> dimensionalData;
		if(dataType.isDimensional()){
			dimensionalData = globalDataMapDimensional.get(simulation.getWorld().getDimensionName());
			if(dimensionalData == null || !dimensionalData.containsKey(dataType)){
				return null;
			}
			return (T) dimensionalData.get(dataType).get(id);
		}else{
			if(!globalDataMap.containsKey(dataType)){
				return null;
			}
			return (T) globalDataMap.get(dataType).get(id);
		}
	}

	/**
	 * The passed map itself is stored, not copied, and it replaces any map already held for that
	 * type.
	 */
	public static void set(TrafficSimulation simulation, GlobalDataType dataType, Map<String, GlobalData> dataMap) {
		if(dataType.isDimensional()){
			globalDataMapDimensional.computeIfAbsent(simulation.getWorld().getDimensionName(),k -> new HashMap<>()).put(dataType,dataMap);
		}else{
			globalDataMap.put(dataType, dataMap);
		}
	}

}
