/*
 * Defines one vehicle kind read from a pack: model, sounds, textures, parts (wheels, seats,
 * displays, hitch, coupler, articulated joints), driving limits, size and a crafting recipe. All
 * of these sit in public mutable fields. Each part array grows by one through its add method.
 * generateNewPartId names a new part from the current count, and allParts gathers every part into
 * a list that is cached after the first non-empty build. Identity is the pack plus the identifier,
 * which equals and hashCode rely on.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.animation.DefaultAnimationType;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.client.sound.SoundType;
import com.synotor.trafficsim.client.sound.TSSound;
import com.synotor.trafficsim.entity.TSEntityTypes;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.configreaders.PackContent;
import com.synotor.trafficsim.simulation.vehicles.lighting.Light;
import com.synotor.trafficsim.simulation.vehicles.parts.ArticulatedJoint;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePart;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartSeat;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartType;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartWheel;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VehicleType implements PackContent
{
	public String      name = "Vehicle";
	public String            identifier;
	public final String      pack;
	public       ModelStack  model;

	public Map<SoundType, List<TSSound>> soundMap = new HashMap<>();

	public WalkableArea walkableArea = new WalkableArea();

	/**
	 * Cache filled by allParts(). It stays empty until that method is called.
	 */
	private List<VehiclePart>                 allParts = new ArrayList<>();
	public  List<TSTexture>                   textureLocations = new ArrayList<>();
	public  VehiclePartWheel[]                wheelPositions = new VehiclePartWheel[0];
	public  VehiclePartSeat[]                 seatPositions = new VehiclePartSeat[0];
	public  VehiclePartDisplay[]              displays = new VehiclePartDisplay[0];
	public  double                            maxHealth = 20.0;
	public  int                               inventorySize = 0;
	public  double                            maxSpeed = 1.5;
	public  double                            acceleration = 0.0075;
	/**
	 * Kept as a negative number, the opposite sign to acceleration.
	 */
	public  double                            deceleration = -0.0125;
	public  int                               gearSwitchDelayTicks = 15;
	public  double                            width = 2.0, length = 2.0, height = 2.0;
	public  boolean                           rideable = false;
	public  boolean                           hasAutomaticTransmission = false;
	/**
	 * If null, tryCreateVehicle attaches no trailer to this type. A trailer type also needs
	 * couplerPosition and isTrailer set.
	 */
	public  VehiclePart                       trailerHitchPosition = null;
	public  VehiclePart                       couplerPosition = null;
	public  Vector3d                          rotationPoint = new Vector3d(0.0, 0.0, 0.0);
	public  boolean                           isTrailer = false;
	public  List<String>                      parents = new ArrayList<>();
	public  ArticulatedJoint[]                articulatedJoints = new ArticulatedJoint[0];
	public  List<Light>                       lights = new ArrayList<>();
	public  VehicleRecipe                     recipe = new VehicleRecipe();
	public  List<String> harvestableBlocks = new ArrayList<>();
	public  Map<DefaultAnimationType, String> defaultAnimationMap = new HashMap<>();


	public VehicleType(final String pack)
	{
		this.pack = pack;
	}

	/**
	 * Requires an identifier and at least one texture. getRandomTexture depends on the texture
	 * list being non-empty.
	 */
	public boolean isValid()
	{
		return this.identifier != null && !this.textureLocations.isEmpty();
	}

	/**
	 * Creates and stores an empty list the first time a sound type is asked for, so callers can
	 * add to the returned list.
	 */
	public List<TSSound> getSounds(final SoundType soundType)
	{
		return this.soundMap.computeIfAbsent(soundType, k -> new ArrayList<>());
	}

	/**
	 * Builds a new array one element longer and puts the wheel last, so each add copies the whole
	 * array. The other three add methods below work the same way.
	 */
	public void addWheelPosition(final VehiclePartWheel wheelPosition)
	{
		final VehiclePartWheel[] array = new VehiclePartWheel[this.wheelPositions.length + 1];
		for(int i = 0; i < this.wheelPositions.length; i++)
			array[i] = this.wheelPositions[i];
		array[this.wheelPositions.length] = wheelPosition;
		this.wheelPositions = array;
	}

	public void addSeatPosition(final VehiclePartSeat seatPosition)
	{
		final VehiclePartSeat[] array = new VehiclePartSeat[this.seatPositions.length + 1];
		for(int i = 0; i < this.seatPositions.length; i++)
			array[i] = this.seatPositions[i];
		array[this.seatPositions.length] = seatPosition;
		this.seatPositions = array;
	}

	public void addDisplay(final VehiclePartDisplay display)
	{
		final VehiclePartDisplay[] array = new VehiclePartDisplay[this.displays.length + 1];
		for(int i = 0; i < this.displays.length; i++)
			array[i] = this.displays[i];
		array[this.displays.length] = display;
		this.displays = array;
	}

	public void addArticulatedJoint(final ArticulatedJoint articulatedJoint)
	{
		final ArticulatedJoint[] array = new ArticulatedJoint[this.articulatedJoints.length + 1];
		for(int i = 0; i < this.articulatedJoints.length; i++)
			array[i] = this.articulatedJoints[i];
		array[this.articulatedJoints.length] = articulatedJoint;
		this.articulatedJoints = array;
	}
	
	/**
	 * Returns the first joint whose isConnectsToTrailer() matches the argument, in insertion
	 * order, or null when none matches.
	 */
	public ArticulatedJoint getArticulatedJoint(final boolean connectingToTrailer)
	{
		for(final ArticulatedJoint joint : this.articulatedJoints)
			if(joint.isConnectsToTrailer() == connectingToTrailer)
				return joint;
		
		return null;
	}

	/**
	 * The numeric suffix is the current count of parts of that type. For example, with two wheels
	 * already added, a WHEEL id is the lowercased type id followed by "_2". Any other part type
	 * always gets suffix 0.
	 */
	public String generateNewPartId(final VehiclePartType type)
	{
		int id = 0;
		if(type == VehiclePartType.WHEEL)
			id = this.wheelPositions.length;
		else if(type == VehiclePartType.SEAT)
			id = this.seatPositions.length;
		else if(type == VehiclePartType.DISPLAY)
			id = this.displays.length;
		else if(type == VehiclePartType.ARTICULATED_JOINT)
			id = this.articulatedJoints.length;
		return type.id.toLowerCase() + "_" + id;
	}

	public int getNumberWheels()
	{
		return this.wheelPositions.length;
	}

	/**
	 * Needs a non-empty textureLocations, which isValid checks.
	 */
	public TSTexture getRandomTexture()
	{
		return this.textureLocations.get(MathUtil.randomInt(this.textureLocations.size() - 1, 0));
	}

	/**
	 * Only the first wheel's type counts. A vehicle with zero wheels yields 0.
	 */
	public float getWheelCircumference()
	{
		if(this.wheelPositions.length == 0)
			return 0.0F;
		return this.wheelPositions[0].getWheelType().circumference;
	}

	public VehicleEntity createEntity(final WrapperWorld world, final Vehicle vehicle)
	{
		return WrapperEntity.newVehicleInstance(TSEntityTypes.VEHICLE_ENTITY.getWrapperEntityType(), world, TSEntityTypes.VEHICLE_ENTITY.getClass().getCanonicalName(), vehicle);
	}

	public VehicleEntity createEntity(final WrapperWorld world, final VehicleType vehicleType)
	{
		return WrapperEntity.newVehicleInstance(TSEntityTypes.VEHICLE_ENTITY.getWrapperEntityType(), world, TSEntityTypes.VEHICLE_ENTITY.getClass().getCanonicalName(), vehicleType);
	}

	public List<WrapperItemStack> getCraftingMaterials()
	{
		final List<WrapperItemStack> craftingMaterials = new ArrayList<>();
		for(final VehicleRecipe.RecipeEntry entry : this.recipe.getRecipeEntries())
		{
			final WrapperItemStack itemStack = new WrapperItemStack(WrapperItem.byRegistryName(entry.itemRegistryName));
			itemStack.setCount(entry.itemCount);
			craftingMaterials.add(itemStack);
		}

		return craftingMaterials;
	}

	/**
	 * Order is wheels, seats, displays, hitch, coupler, then joints. Once the list is non-empty it
	 * is returned as is, so parts added later through the add methods won't show up. A type with
	 * no parts rebuilds an empty list on each call.
	 */
	public List<VehiclePart> allParts()
	{
		if(!this.allParts.isEmpty())
			return this.allParts;

		for(final VehiclePartWheel p : this.wheelPositions)
			this.allParts.add(p);
		for(final VehiclePartSeat p : this.seatPositions)
			this.allParts.add(p);
		for(final VehiclePartDisplay d : this.displays)
			this.allParts.add(d);
		if(this.trailerHitchPosition != null)
			this.allParts.add(this.trailerHitchPosition);
		if(this.couplerPosition != null)
			this.allParts.add(this.couplerPosition);
		for(final ArticulatedJoint aj : this.articulatedJoints)
			this.allParts.add(aj);

		return this.allParts;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
			return true;
		if(!(obj instanceof final VehicleType other))
			return false;

		// Only pack and identifier decide equality. Name, parts and all other fields are ignored.
		return this.pack.equals(other.pack) && this.identifier.equals(other.identifier);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.pack, this.identifier);
	}

	@Override
	public String getPack()
	{
		return this.pack;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getIdentifier()
	{
		return this.identifier;
	}

}
