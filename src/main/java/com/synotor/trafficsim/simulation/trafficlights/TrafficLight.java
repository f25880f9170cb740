/*
 * A controllable traffic light at a block position. It holds its light type, an ordered list of
 * bulb types, the state of each bulb and the controller it belongs to. create builds one from the
 * traffic light tile entity at a position, taking the type, bulbs and state from it. Bulb list
 * indices match the indices used in TrafficLightState, so reordering the list changes which state
 * applies to which bulb.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.trafficlights.controllable.BoxControllable;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class TrafficLight extends BoxControllable
{
	@Nullable
	public static TrafficLight create(
			TrafficLightController trafficLightController, WrapperWorld world, BlockPos pos
	)
	{
		// Returns null when the position has no tile entity or one that is not a traffic light
		// tile entity, so callers must check the result.
		WrapperTileEntity tildEntitiy = world.getBlockEntity(pos);
		if(tildEntitiy != null && tildEntitiy instanceof TrafficLightTileEntity)
		{
			TrafficLightTileEntity trafficLightTileEntity = (TrafficLightTileEntity) tildEntitiy;
			TrafficLight trafficLight = new TrafficLight(
					trafficLightController, new BlockPos(pos),
					trafficLightTileEntity.getTrafficLightType()
			);
			trafficLight.setBulbs(trafficLightTileEntity.getBulbs());
			trafficLight.setState(trafficLightTileEntity.getState());
			return trafficLight;
		}
		return null;
	}

	/**
	 * Starts with an empty state, which reads every bulb as off until a state is set.
	 */
	private TrafficLightState state = new TrafficLightState();

	private List<BulbType> bulbs = new ArrayList<>();
	private TrafficLightType type;
	private TrafficLightController trafficLightController;

	public TrafficLight(
			TrafficLightController trafficLightController, BlockPos position, TrafficLightType type
	)
	{
		super(position);
		this.trafficLightController = trafficLightController;
		this.type = type;
	}

	public TrafficLight(
			TrafficLightController trafficLightController, BlockPos position,
			TrafficLightType type, ArrayList<BulbType> bulbs
	)
	{
		this(trafficLightController, position, type);
		this.bulbs = bulbs;
	}

	/**
	 * Compares references in list order, so distinct but identical BulbType objects, or the same
	 * types in a different order, count as different.
	 */
	public boolean hasSameBulbs(ArrayList<BulbType> otherBulbs)
	{
		if(bulbs.size() != otherBulbs.size())
		{
			return false;
		}
		for(int i = 0; i < bulbs.size(); i++)
		{
			if(bulbs.get(i) != otherBulbs.get(i))
			{
				return false;
			}
		}
		return true;
	}

	public boolean isAt(Vector3i position)
	{
		return isAt(position.getX(), position.getY(), position.getZ());
	}

	/**
	 * Matches only when all three block coordinates are equal.
	 */
	public boolean isAt(int x, int y, int z)
	{
		return blockPos.getX() == x && blockPos.getY() == y && blockPos.getZ() == z;
	}

	public List<BulbType> getBulbs()
	{
		return bulbs;
	}
	
	public void setBulbs(List<BulbType> bulbs)
	{
		this.bulbs = bulbs;
	}

	public BlockPos getPosition()
	{
		return blockPos;
	}

	public int getX()
	{
		return blockPos.getX();
	}

	public int getY()
	{
		return blockPos.getY();
	}

	public int getZ()
	{
		return blockPos.getZ();
	}

	public TrafficLightController getTrafficLightController()
	{
		return trafficLightController;
	}

	public TrafficLightState getState()
	{
		return state;
	}

	public void setState(TrafficLightState state)
	{
		this.state = state;
	}

	/**
	 * Callers must allow for a null type.
	 */
	@Nullable
	public TrafficLightType getType()
	{
		return type;
	}

	public void setType(TrafficLightType type)
	{
		this.type = type;
	}
}
