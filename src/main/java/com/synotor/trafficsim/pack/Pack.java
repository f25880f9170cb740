package com.synotor.trafficsim.pack;

import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.sound.TSSoundProperties;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.simulation.collision.BlockObstacleType;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.roads.RoadType;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.simulation.signs.SymbolType;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.WheelType;
import com.synotor.trafficsim.tileentity.controller.ControllerType;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A content pack's metadata and the definitions read from it, with one list per kind of content.
 * The add methods append in call order and never check for duplicate identifiers.
 */
public class Pack {

	/**
	 * Only title is checked by isValid. id, author and modFile may still be null on a pack that
	 * counts as valid.
	 */
	private String title;
	private String id;
	private String author;
	private File modFile;
	
	private final List<VehicleType> vehicleTypes = new ArrayList<VehicleType>();
	private final List<WheelType> wheelTypes = new ArrayList<WheelType>();
	private final List<CrossingGateType> crossingGates = new ArrayList<CrossingGateType>();
	private final List<ControllerType> controllers = new ArrayList<ControllerType>();
	private final List<SpeakerType> speakerTypes = new ArrayList<SpeakerType>();
	private final List<DisplayType> displayTypes = new ArrayList<DisplayType>();
	private final List<TrafficLightType> trafficLightTypes = new ArrayList<TrafficLightType>();
	private final List<TSTexture> skins = new ArrayList<TSTexture>();
	private final List<SymbolType> symbols = new ArrayList<SymbolType>();
	private final List<RoadType> roadTypes = new ArrayList<RoadType>();
	private final List<RoadPaintType> roadPaintTypes = new ArrayList<RoadPaintType>();
	private final List<TSFixedImage> images = new ArrayList<TSFixedImage>();
	private final List<Program> programs = new ArrayList<Program>();
	private final List<SpawningGroup> spawnGroups = new ArrayList<SpawningGroup>();
	private final List<TrafficLightCycle> trafficLightCycles = new ArrayList<TrafficLightCycle>();
	private final List<Animation> animations = new ArrayList<Animation>();
	private final List<TSSoundProperties> soundProperties = new ArrayList<TSSoundProperties>();
	private final List<BlockObstacleType> blockObstacleTypes = new ArrayList<BlockObstacleType>();
	
	/**
	 * Gets a wheel type from this pack
	 * @param id - The identifier of the wheel type
	 */
	public WheelType getWheelType(String id) {
		// Linear search in insertion order, so when identifiers repeat, the first one added wins.
		// Returns null when nothing matches, and also for a null id, because equals(null) is
		// false. An entry whose identifier is null throws NullPointerException here.
		for(WheelType wheelType : this.wheelTypes) {
			if(wheelType.identifier.equals(id)) return wheelType;
		}

		return null;
	}
	
	/**
	 * Gets a vehicle type from this pack
	 * @param id - The identifier of the vehicle type
	 */
	public VehicleType getVehicleType(String id) {
		// This is the same first-match search as getWheelType, and it returns null when the id is
		// absent.
		for(VehicleType vehicleType : this.vehicleTypes) {
			if(vehicleType.identifier.equals(id)) return vehicleType;
		}
		
		return null;
	}
	
	/**
	 * Gets a crossing gate from this pack
	 * @param id - The identifier of the crossing gate
	 */
	public CrossingGateType getCrossingGate(String id) {
		// This is a first-match search that returns null when the id is absent.
		for(CrossingGateType crossingGate : crossingGates) {
			if(crossingGate.identifier.equals(id)) return crossingGate;
		}
		
		return null;
	}
	
	/**
	 * Gets a speaker type from this pack
	 * @param id - The identifier of the speaker type
	 */
	public SpeakerType getSpeakerType(String id) {
		for(SpeakerType speakerType : speakerTypes) {
			if(speakerType.identifier.equals(id)) return speakerType;
		}
		
		return null;
	}
	
	/**
	 * Gets a display type from this pack
	 * @param id - The identifier of the display type
	 */
	public DisplayType getDisplayType(String id) {
		// Matches on getIdentifier() rather than a field. It is otherwise the same first-match,
		// null-when-absent search.
		for(DisplayType displayType : this.displayTypes) {
			if(displayType.getIdentifier().equals(id)) return displayType;
		}
		
		return null;
	}
	
	/**
	 * Gets a traffic light type from this pack
	 * @param id - The identifier of the traffic light
	 */
	public TrafficLightType getTrafficLight(String id) {
		for(TrafficLightType trafficLight : this.trafficLightTypes) {
			if(trafficLight.identifier.equals(id)) return trafficLight;
		}
		
		return null;
	}
	
	/**
	 * Adds a vehicle type to this pack
	 * @param vehicleType - The vehicle type to add
	 */
	public void addVehicleType(VehicleType vehicleType) {
		this.vehicleTypes.add(vehicleType);
	}
	
	/**
	 * @return The vehicle types of this pack
	 */
	public List<VehicleType> getVehicleTypes() {
		// Returns the backing list itself, not a copy, so changes made by callers alter this
		// pack's contents. The other list getters behave the same way.
		return this.vehicleTypes;
	}
	
	/**
	 * Adds a wheel type to this pack
	 * @param wheelType - The wheel type to add
	 */
	public void addWheelType(WheelType wheelType) {
		this.wheelTypes.add(wheelType);
	}
	
	/**
	 * @return The wheel types of this pack
	 */
	public List<WheelType> getWheelTypes() {
		return this.wheelTypes;
	}
	
	/**
	 * Adds a crossing gate type to this pack
	 * @param crossingGate - The crossing gate type to add
	 */
	public void addCrossingGate(CrossingGateType crossingGate) {
		this.crossingGates.add(crossingGate);
	}
	
	/**
	 * @return The crossing gate types of this pack
	 */
	public List<CrossingGateType> getCrossingGates() {
		return this.crossingGates;
	}
	
	/**
	 * Adds a controller type to this pack
	 * @param controllerType - The controller type to add
	 */
	public void addController(ControllerType controllerType) {
		this.controllers.add(controllerType);
	}
	
	/**
	 * @return The controller types of this pack
	 */
	public List<ControllerType> getControllers() {
		return this.controllers;
	}
	
	/**
	 * @return Gets a controller from this pack
	 */
	public ControllerType getController(String id) {
		for(ControllerType controllerType : this.controllers) {
			// This is a first-match search on getIdentifier(), and it returns null when the id is
			// absent.
			if(controllerType.getIdentifier().equals(id)) return controllerType;
		}
		
		return null;
	}
	
	/**
	 * Adds a speaker type to this pack
	 * @param speakerType - The speaker type to add
	 */
	public void addSpeakerType(SpeakerType speakerType) {
		this.speakerTypes.add(speakerType);
	}
	
	/**
	 * @return The speaker types of this pack
	 */
	public List<SpeakerType> getSpeakerTypes() {
		return this.speakerTypes;
	}
	
	/**
	 * Adds a display type to this pack
	 * @param displayType - The display type to add
	 */
	public void addDisplayType(DisplayType displayType) {
		this.displayTypes.add(displayType);
	}
	
	/**
	 * @return The display types of this pack
	 */
	public List<DisplayType> getDisplayTypes() {
		return this.displayTypes;
	}
	
	/**
	 * Adds a traffic light type to this pack
	 * @param trafficLightType - The traffic light type to add
	 */
	public void addTrafficLightType(TrafficLightType trafficLightType) {
		this.trafficLightTypes.add(trafficLightType);
	}
	
	/**
	 * @return The traffic light types of this pack
	 */
	public List<TrafficLightType> getTrafficLightTypes() {
		return this.trafficLightTypes;
	}
	
	/**
	 * Adds a skin to this pack
	 * @param skin - The skin to add
	 */
	public void addSkin(TSTexture skin) {
		// Skins have no lookup by id and are only reachable through getSkins.
		this.skins.add(skin);
	}
	
	/**
	 * @return The skins of this pack
	 */
	public List<TSTexture> getSkins() {
		return skins;
	}

	/**
	 * Adds a sign symbol to this pack
	 * @param symbol - The sign symbol to add
	 */
	public void addSymbol(SymbolType symbol) {
		this.symbols.add(symbol);
	}

	/**
	 * @return The sign symbols of this pack
	 */
	public List<SymbolType> getSymbols() {
		return symbols;
	}
	
	/**
	 * @return Gets a symbol type from this pack
	 * @param id - The id of the symbol
	 */
	public SymbolType getSymbolById(short id) {
		for(SymbolType symbolType : symbols) {
			// Symbols are matched on a numeric id instead of a string identifier. The first match
			// wins, and the result is null when absent.
			if(symbolType.getId() == id) return symbolType;
		}
		
		return null;
	}

	/**
	 * Adds a road type to this pack
	 * @param roadType - The road type to add
	 */
	public void addRoadType(RoadType roadType) {
		this.roadTypes.add(roadType);
	}
	
	/**
	 * @return The road types of this pack
	 */
	public List<RoadType> getRoadTypes() {
		return this.roadTypes;
	}
	
	/**
	 * @return Gets a road type from this pack
	 * @param id - The identifier of the road
	 */
	public RoadType getRoadType(String id) {
		for(RoadType roadType : this.roadTypes) {
			// This is a first-match search that returns null when the id is absent.
			if(roadType.identifier.equals(id)) return roadType;
		}

		return null;
	}

	/**
	 * Adds a road paint type to this pack
	 * @param paintType - The paint type to add
	 */
	public void addRoadPaintType(RoadPaintType paintType) {
		this.roadPaintTypes.add(paintType);
	}
	
	/**
	 * @return The road paint types of this pack
	 */
	public List<RoadPaintType> getRoadPaintTypes() {
		return this.roadPaintTypes;
	}

	/**
	 * @return Gets a Road paint type from this pack in relation to its identifier
	 */
	public RoadPaintType getRoadPaintType(String identifier) {
		for(RoadPaintType paintType : this.roadPaintTypes) {
			if(paintType.identifier.equals(identifier)) return paintType;
		}

		return null;
	}
	
	/**
	 * Adds a TSImage to this pack
	 * @param image - The image to add
	 */
	public void addTSImage(TSFixedImage image) {
		this.images.add(image);
	}
	
	/**
	 * @return The images of this pack
	 */
	public List<TSFixedImage> getImages() {
		return this.images;
	}
	
	/**
	 * @return Gets a TS Image from this pack in relation to its identifier
	 */
	public TSFixedImage getImage(String identifier) {
		for(TSFixedImage i : this.images) {
			// This is a first-match search on getIdentifier(), and it returns null when the
			// identifier is absent.
			if(i.getIdentifier().equals(identifier)) return i;
		}

		return null;
	}
	
	/**
	 * Adds a spawning group to this pack
	 * @param spawnGroup - The group to add
	 */
	public void addSpawnGroup(SpawningGroup spawnGroup) {
		this.spawnGroups.add(spawnGroup);
	}
	
	/**
	 * @return The vehicle spawning groups of this pack
	 */
	public List<SpawningGroup> getSpawnGroups() {
		return this.spawnGroups;
	}
	
	/**
	 * @return Gets a spawning group in relation to its id
	 * @param id - The unique ID of the group to get
	 */
	public SpawningGroup getSpawnGroup(String id) {
		for(SpawningGroup g : this.spawnGroups) {
			// Spawn groups, traffic light cycles, animations and programs are matched on
			// getGlobalDataID rather than an identifier. Each is a first-match search that returns
			// null when the id is absent.
			if(g.getGlobalDataID().equals(id)) return g;
		}
		
		return null;
	}
	
	/**
	 * Adds a traffic light cycle to this pack
	 * @param trafficLightCycle - The cycle to add
	 */
	public void addTrafficLightCycle(TrafficLightCycle trafficLightCycle) {
		this.trafficLightCycles.add(trafficLightCycle);
	}
	
	/**
	 * @return The traffic light cycles of this pack
	 */
	public List<TrafficLightCycle> getTrafficLightCycles() {
		return this.trafficLightCycles;
	}
	
	/**
	 * @return Gets a traffic light cycle in relation to its id
	 * @param id - The unique ID of the cycle to get
	 */
	public TrafficLightCycle getTrafficLightCycle(String id) {
		for(TrafficLightCycle c : this.trafficLightCycles) {
			if(c.getGlobalDataID().equals(id)) return c;
		}
		
		return null;
	}
	
	/**
	 * Adds an animation to this pack
	 * @param animation - The animation to add
	 */
	public void addAnimation(Animation animation) {
		this.animations.add(animation);
	}
	
	/**
	 * @return The animations of this pack
	 */
	public List<Animation> getAnimations() {
		return this.animations;
	}
	
	/**
	 * @return Gets an animation in relation to its id
	 * @param id - The unique ID of the animation to get
	 */
	public Animation getAnimation(String id) {
		for(Animation a : this.animations) {
			if(a.getGlobalDataID().equals(id)) return a;
		}
		
		return null;
	}
	
	/**
	 * Adds a program to this pack
	 * @param program - The program to add
	 */
	public void addProgram(Program program) {
		this.programs.add(program);
	}
	
	/**
	 * @return The programs of this pack
	 */
	public List<Program> getPrograms() {
		return this.programs;
	}
	
	/**
	 * @return Gets a program by its id
	 * @param id - The unique ID of the program to get
	 */
	public Program getProgram(String id) {
		for(Program p : this.programs) {
			if(p.getGlobalDataID().equals(id)) return p;
		}
		
		return null;
	}
	
	/**
	 * Adds sound properties to this pack
	 * @param tsp - The sound properties to add
	 */
	public void addSoundProperties(TSSoundProperties tsp) {
		this.soundProperties.add(tsp);
	}
	
	/**
	 * @return The sound properties of this pack
	 */
	public List<TSSoundProperties> getSoundProperties() {
		// This no-argument overload returns the list. The String overload below looks up a single
		// entry.
		return soundProperties;
	}
	
	/**
	 * @return Gets sound properties by id
	 * @param id - The id of the sound properties
	 */
	public TSSoundProperties getSoundProperties(String id) {
		for(TSSoundProperties tsp : this.soundProperties) {
			// This is a first-match search on getIdentifier(), and it returns null when the id is
			// absent.
			if(tsp.getIdentifier().equals(id)) return tsp;
		}
		
		return null;
	}
	
	/**
	 * Adds a block obstacle type to this pack
	 * @param blockObstacleType - The block obstacle type to add
	 */
	public void addBlockObstacleType(BlockObstacleType blockObstacleType) {
		this.blockObstacleTypes.add(blockObstacleType);
	}

	/**
	 * @return The block obstacle types of this pack
	 */
	public List<BlockObstacleType> getBlockObstacleTypes() {
		return this.blockObstacleTypes;
	}

	/**
	 * @return Gets a block obstacle type from this pack
	 * @param id - The identifier of the block obstacle type
	 */
	public BlockObstacleType getBlockObstacle(String id) {
		for(BlockObstacleType blockObstacleType : this.blockObstacleTypes) {
			if(blockObstacleType.identifier.equals(id)) return blockObstacleType;
		}

		return null;
	}

	/**
	 * @return True if this Pack is valid
	 */
	public boolean isValid() {
		// A pack counts as valid as soon as any non-null title is set, even an empty one.
		return this.title != null;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getModFile() {
		return modFile;
	}

	public void setModFile(File modFile) {
		this.modFile = modFile;
	}

}
