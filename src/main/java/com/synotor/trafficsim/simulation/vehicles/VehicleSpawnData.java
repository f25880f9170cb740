/*
 * Describes one vehicle to spawn: a pack name, a vehicle identifier, optional textures, per-part
 * configurations, a quantifier and an optional trailer that is itself a VehicleSpawnData, so units
 * form a linked chain. tryCreateVehicle resolves the type through PackLoader, walks the chain from
 * getWithTrailers and builds a Vehicle with its Trailers plus one part-configuration map per
 * coupled unit. createNBT and readFromNBT store pack, identifier, textures and the trailer chain
 * recursively, but not the quantifier or part configurations. copy duplicates the whole chain.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePart;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

public class VehicleSpawnData
{
	private String pack              = "";
	private String identifier        = "";
	private List<TSTexture> textures = new ArrayList<>();

	private Map<String, VehiclePartConfiguration>partConfigurationMap = new HashMap<>();
	
	private int quantifier = 1;

	@Nullable
	private VehicleSpawnData trailer;

	/**
	 * Deep copy: each part configuration and texture goes through its own copy(), and the trailer
	 * is copied recursively, so the copy's chain shares no spawn data, map or list with this one.
	 */
	public VehicleSpawnData copy()
	{
		final VehicleSpawnData copy = new VehicleSpawnData();
		copy.pack       = new String(this.pack);
		copy.identifier = new String(this.identifier);
		copy.quantifier = this.quantifier;

		for(final String key : this.partConfigurationMap.keySet())
			copy.partConfigurationMap.put(new String(key), this.partConfigurationMap.get(key).copy());

		for(final TSTexture texture : this.textures)
			copy.textures.add(texture.copy());

		if(this.trailer != null)
			copy.trailer = this.trailer.copy();

		return copy;
	}

	/**
	 * Returns null when the pack or the vehicle type can't be resolved. Entry 0 of the
	 * part-configuration list belongs to this vehicle, and each accepted trailer adds one entry in
	 * the same step as its Trailer. So trailers.get(i) lines up with list entry i + 1.
	 */
	@Nullable
	public Vehicle tryCreateVehicle(final TrafficSimulation simulation)
	{
		final VehicleType vehicleType = this.getVehicleType();
		if(vehicleType == null)
			return null;

		final List<Map<String, VehiclePartConfiguration>> partConfigurationMapList = new ArrayList<>();
		partConfigurationMapList.add(VehiclePartConfiguration.copyMap(this.partConfigurationMap));

		final List<Trailer> trailers                          = new ArrayList<>();
		final List<VehicleSpawnData>                      withTrailers = this.getWithTrailers();
		// Starts at 1 because entry 0 is this instance. The chain stops at the first entry that
		// doesn't resolve, isn't a trailer or has no coupler, and every later entry is dropped.
		// No trailer is attached when the vehicle itself has no hitch.
		for(int i = 1; i < withTrailers.size() && vehicleType.trailerHitchPosition != null; i++)
		{
			final VehicleSpawnData trailerSD   = withTrailers.get(i);
			final VehicleType                 trailerType = trailerSD.getVehicleType();
			if(trailerType == null || !trailerType.isTrailer || trailerType.couplerPosition == null)
				break;
			partConfigurationMapList.add(VehiclePartConfiguration.copyMap(trailerSD.partConfigurationMap));

			final Trailer trailer = new Trailer(trailerType);
			// If the spawn data lists textures, an index is drawn by MathUtil.randomInt over that
			// list's size. Otherwise the trailer type picks one of its own textures.
			trailer.setTexture(!trailerSD.getTextures().isEmpty() ? trailerSD.getTextures().get(MathUtil.randomInt(trailerSD.getTextures().size() - 1, 0)) : trailerType.getRandomTexture());
			trailers.add(trailer);

			// A trailer with no hitch of its own is still attached, but nothing can follow it, so
			// the chain ends here.
			if(trailerType.trailerHitchPosition == null)
				break;
		}

		final Vehicle vehicle = new Vehicle(simulation, simulation.generateVehicleId(), vehicleType, trailers, partConfigurationMapList);
		// When no textures are listed, setTexture is not called here, and the vehicle keeps
		// whatever its constructor set.
		if(!this.textures.isEmpty())
			vehicle.setTexture(this.textures.get(MathUtil.randomInt(this.textures.size() - 1, 0)));

		return vehicle;
	}

	/**
	 * Builds [this, trailer, trailer's trailer, ...] in coupling order. The private overload adds
	 * one unit per recursive call, reading the last element each time.
	 */
	public List<VehicleSpawnData> getWithTrailers()
	{
		final List<VehicleSpawnData> allTrailers = new ArrayList<>();
		allTrailers.add(this);
		return this.getWithTrailers(allTrailers);
	}

	private List<VehicleSpawnData> getWithTrailers(final List<VehicleSpawnData> allTrailers)
	{
		final VehicleSpawnData lastTrailer = allTrailers.get(allTrailers.size() - 1);
		if(lastTrailer.getTrailer() == null)
			return allTrailers;

		allTrailers.add(lastTrailer.getTrailer());
		return this.getWithTrailers(allTrailers);
	}

	@Nullable
	public VehicleType getVehicleType()
	{
		final Pack packInstance = PackLoader.getPack(this.pack);
		if(packInstance == null)
			return null;

		return packInstance.getVehicleType(this.identifier);
	}

	public WrapperCompountNBT createNBT()
	{
		final WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putString("pack", this.pack);
		nbt.putString("identifier", this.identifier);

		final WrapperListNBT texturesListNBT = new WrapperListNBT();
		for(final TSTexture texture : this.textures)
		{
			final WrapperCompountNBT textureNBT = new WrapperCompountNBT();
			textureNBT.putString("unified_string", texture.getUnifiedString());
			texturesListNBT.add(textureNBT);
		}
		nbt.put("textures", texturesListNBT);

		if(this.trailer != null)
			nbt.put("trailer", this.trailer.createNBT());

		return nbt;
	}

	/**
	 * Overwrites pack, identifier and textures in place and returns this, which lets the trailer
	 * be built in one expression. If the compound has no "trailer" key, the existing trailer field
	 * is left as it is. The quantifier and part configurations are not touched.
	 */
	public VehicleSpawnData readFromNBT(final WrapperCompountNBT nbt)
	{
		this.pack       = nbt.getString("pack");
		this.identifier = nbt.getString("identifier");

		this.textures.clear();
		final WrapperListNBT textureListNBT = nbt.getList("textures");
		for(int i = 0; i < textureListNBT.size(); i++)
		{
			final WrapperCompountNBT textureNBT = textureListNBT.getCompound(i);
			this.textures.add(TSTexture.fromUnifiedString(textureNBT.getString("unified_string")));
		}

		if(nbt.contains("trailer"))
			this.trailer = new VehicleSpawnData().readFromNBT(nbt.getCompound("trailer"));

		return this;
	}

	/**
	 * Drops every part configuration whose isEmpty() is true. It loops over a copy of the key set
	 * because removing entries while iterating the map's own key set would throw
	 * ConcurrentModificationException.
	 */
	public void clean()
	{
		final Set<String> keysSet = new HashSet<>(this.partConfigurationMap.keySet());
		for(final String key : keysSet)
			if(this.partConfigurationMap.get(key).isEmpty())
				this.partConfigurationMap.remove(key);
	}

	public String getPack()
	{
		return this.pack;
	}

	public void setPack(final String pack)
	{
		this.pack = pack;
	}

	public String getIdentifier()
	{
		return this.identifier;
	}

	public void setIdentifier(final String identifier)
	{
		this.identifier = identifier;
	}

	@Nullable
	public VehicleSpawnData getTrailer()
	{
		return this.trailer;
	}

	public void setTrailer(@Nullable final VehicleSpawnData trailer)
	{
		this.trailer = trailer;
	}

	/**
	 * Rejects a texture already in the list (by equals) and returns false, so a texture never
	 * appears twice in the list.
	 */
	public boolean addTexture(final TSTexture texture)
	{
		if(this.textures.contains(texture))
			return false;

		this.textures.add(texture);
		return true;
	}

	public boolean removeTexture(final TSTexture texture)
	{
		return this.textures.remove(texture);
	}

	/**
	 * Returns the live list, so callers' changes affect this spawn data. setTextures likewise
	 * stores the given list itself.
	 */
	public List<TSTexture> getTextures()
	{
		return this.textures;
	}

	public void setTextures(final List<TSTexture> textures)
	{
		this.textures = textures;
	}

	public int getQuantifier()
	{
		return this.quantifier;
	}

	public void setQuantifier(final int quantifier)
	{
		this.quantifier = quantifier;
	}
	
	public VehiclePartConfiguration putPartConfiguration(final String partId, final VehiclePartConfiguration configuration)
	{
		return this.partConfigurationMap.put(partId, configuration);
	}
	
	public VehiclePartConfiguration getPartConfiguration(final VehiclePart part)
	{
		return this.partConfigurationMap.get(part.id);
	}
	
	public VehiclePartConfiguration getOrCreatePartConfiguration(final VehiclePart part)
	{
		// Keyed by part.id. The first call for a part stores an empty configuration, and later
		// calls return that same object.
		return this.partConfigurationMap.computeIfAbsent(part.id, k -> new VehiclePartConfiguration());
	}
	
	/**
	 * The map is copied, but the configuration objects inside are shared. Edit them through
	 * putPartConfiguration or getOrCreatePartConfiguration to change this instance's own map.
	 */
	public Map<String, VehiclePartConfiguration> getPartConfigurationMap()
	{
		return new HashMap<>(this.partConfigurationMap);
	}
	
	public void setPartConfigurationMap(Map<String, VehiclePartConfiguration> partConfigurationMap)
	{
		this.partConfigurationMap = partConfigurationMap;
	}

	/**
	 * Equal means the same pack and identifier, the same textures in the same order, and equal
	 * trailers compared recursively down the chain. The quantifier and part configurations are
	 * ignored. If this has no trailer but the other has one, the code falls through and returns
	 * false.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if(obj == this)
			return true;
		if(!(obj instanceof final VehicleSpawnData other))
			return false;

		if(this.pack.equals(other.pack) && this.identifier.equals(other.identifier))
		{
			if(this.textures.size() != other.textures.size())
				return false;

			for(int i = 0; i < this.textures.size(); i++)
				if(!this.textures.get(i).equals(other.textures.get(i)))
					return false;

			if(this.trailer == null && other.trailer == null)
				return true;
			else if(this.trailer != null)
				return this.trailer.equals(other.trailer);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Hashes only pack, identifier and trailer. This is a subset of what equals compares, so
		// equal objects still hash alike.
		return Objects.hash(this.pack, this.identifier, this.trailer);
	}
}
