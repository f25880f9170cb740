/*
 * Watches a set of block positions for simulated vehicles and world entities that match a list of
 * properties, and turns the match value into a signal strength of 15 times that value. setChanged
 * turns the configured check positions into hitboxes, and tick tests candidates against them,
 * vehicles first and entities only when no vehicle matched. New check positions or a new zone mode
 * take effect only after setChanged rebuilds the hitboxes. Callers read getSignalStrength and
 * isSignalStrengthChanged after a tick.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.properties.IPropertyDetector;
import com.synotor.trafficsim.simulation.vehicles.properties.Properties;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Detector implements IPropertyDetector
{
	private List<BlockPos> checkPositions = new ArrayList<>();
	/**
	 * Rebuilt by setChanged from checkPositions; tick and getApplyValueFromEntity test against
	 * these boxes, never against checkPositions directly.
	 */
	private HashSet<AxisAlignedBB> checkPositionHitboxes = new HashSet<>();
	private List<Properties.Property> detectableProperties = new ArrayList<>();
	
	private boolean requiresAllProperties = false;
	private boolean zoneDetection = false;
	
	/**
	 * Countdown that throttles tick: it is set to 3 after each evaluation, so a full scan runs on
	 * every fourth call.
	 */
	private int ticksBeforeNextUpdate = 0;
	private boolean signalStrengthChanged = false;
	private int signalStrength = 0;
	
	private WrapperWorld world;
	private BlockPos position;
	
	public Detector(WrapperWorld world, BlockPos position)
	{
		this.world = world;
		this.position = position;
	}
	
	public void tick(TrafficSimulation simulation)
	{
		if(ticksBeforeNextUpdate > 0) { --ticksBeforeNextUpdate; return; }
		
		boolean detected = false;
		
		int oldSignalStrength = getSignalStrength();
		// Reset before scanning so the strength drops to 0 when nothing matches this time.
		signalStrength = 0;
		
		if(!detected)
		{
			// Look for matching vehicles
			if(searchVehicles())
			{
				for(Vehicle vehicle : simulation.getAllVehicles())
				{
					float applyValue = getApplyValueFromEntity(vehicle, vehicle.getHitboxes());
					if(applyValue != 0)
					{
						// The first matching vehicle wins; e.g. an apply value of 0.5 gives (int)
						// 7.5 = 7.
						signalStrength = (int) (15F * applyValue);
						detected = true;
						break;
					}
				}
			}
		}
		
		if(!detected)
		{
			// Look for matching entities
			if(searchEntities())
			{
				for(AxisAlignedBB hitbox : checkPositionHitboxes)
				{
					List<WrapperEntity> entities = world.getEntities(null, hitbox);
					
					for(WrapperEntity entity : entities)
					{
						// An entity contributes a single box, its bounding box, while a vehicle
						// passes all of its hitboxes.
						float applyValue = getApplyValueFromEntity(entity, new AxisAlignedBB[] { entity.getBoundingBox() });
						if(applyValue != 0)
						{
							signalStrength = (int) (15F * applyValue);
							detected = true;
							break;
						}
					}
				}
			}
		}
		
		// Compares with the strength from the previous evaluation, since throttled calls return
		// before reaching this point.
		signalStrengthChanged = oldSignalStrength != signalStrength;
		
		ticksBeforeNextUpdate = 3;
	}
	
	/**
	 * Returns 0 unless one of the given hitboxes overlaps a check box. After that, with
	 * requiresAllProperties off it returns the value of the first property that applies; with it
	 * on, it returns the largest value, but only if every property applies. Null hitboxes or an
	 * empty property list give 0.
	 */
	private float getApplyValueFromEntity(Object obj, AxisAlignedBB[] hitboxes)
	{
		if(hitboxes == null) return 0F;
		
		float applyValue = 0;
		
		// If no checkpositionhitboxes hit with entity, return 0
		boolean vehicleIsInsideNode = false;
		
		for(AxisAlignedBB node : checkPositionHitboxes)
		{
			for(AxisAlignedBB hitbox : hitboxes)
			{
				if(hitbox.intersects(node))
				{
					vehicleIsInsideNode = true;
					break;
				}
			}
			
			if(vehicleIsInsideNode) break;
		}
		
		if(!vehicleIsInsideNode) return 0F;
		
		// Detect
		for(Properties.Property property : detectableProperties)
		{
			float newApplyValue = property.applies(obj);
			applyValue = Math.max(applyValue, newApplyValue);
			
			if(newApplyValue != 0 && !isRequiresAllProperties())
			{
				break;
			}
			
			// Every property is required, but this one is missing
			if(newApplyValue == 0 && isRequiresAllProperties())
			{
				return 0F;
			}
		}
		
		return applyValue;
	}
	
	/**
	 * True when at least one property is a vehicle property; tick skips the vehicle scan
	 * otherwise.
	 */
	private boolean searchVehicles()
	{
		for(Properties.Property p : detectableProperties)
		{
			if(p.type.isVehicleProperty)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when any property is not a vehicle property, which enables the entity scan.
	 */
	private boolean searchEntities()
	{
		for(Properties.Property p : detectableProperties)
		{
			if(!p.type.isVehicleProperty)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public BlockPos getPosition()
	{
		return position;
	}

	public int getSignalStrength()
	{
		return signalStrength;
	}

	public boolean isSignalStrengthChanged()
	{
		return signalStrengthChanged;
	}

	@Override
	public List<Properties.Property> getProperties()
	{
		return detectableProperties;
	}

	@Override
	public void setProperties(List<Properties.Property> detectableProperties)
	{
		this.detectableProperties = detectableProperties;
	}

	public void setCheckPositions(List<BlockPos> checkPositions)
	{
		this.checkPositions = checkPositions;
	}

	public List<BlockPos> getCheckPositions()
	{
		return checkPositions;
	}
	
	/**
	 * In zone mode, consecutive positions pair up as opposite corners of one box. An odd count
	 * leaves no boxes at all, so nothing is detected.
	 */
	public void setChanged()
	{
		checkPositionHitboxes.clear();
		
		if(isZoneDetection())
		{
			if(checkPositions.size() % 2 == 0)
			{
				for(int i = 0; i < checkPositions.size(); i += 2)
				{
					BlockPos[] minMax = MathUtil.createMinMax(checkPositions.get(i), checkPositions.get(i + 1));
					checkPositionHitboxes.add(new AxisAlignedBB(minMax[0].getX(), minMax[0].getY(), minMax[0].getZ(), minMax[1].getX(), minMax[1].getY(), minMax[1].getZ()));
				}
			}
		}
		else
		{
			for(BlockPos checkPos : checkPositions)
			{
				// Each single position becomes a unit cube, e.g. (4, 64, 9) spans to (5, 65, 10).
				checkPositionHitboxes.add(new AxisAlignedBB(checkPos.getX(), checkPos.getY(), checkPos.getZ(), checkPos.getX() + 1, checkPos.getY() + 1, checkPos.getZ() + 1));
			}
		}
	}
	
	public boolean isRequiresAllProperties()
	{
		return requiresAllProperties;
	}

	public void setRequiresAllProperties(boolean requiresAllProperties)
	{
		this.requiresAllProperties = requiresAllProperties;
	}
	
	public boolean isZoneDetection()
	{
		return zoneDetection;
	}

	public void setZoneDetection(boolean zoneDetection)
	{
		this.zoneDetection = zoneDetection;
	}

	@Override
	public boolean onlyDetectVehicleProperties()
	{
		return false;
	}

	@Override
	public void onEditScreenClosed()
	{
		ClientData.openEditDetectorGui(this);
	}
}
