/*
 * Models an obstacle fixed to a block, whose collision shape is built from axis-aligned boxes
 * placed at the block's centre plus an offset. setChanged turns those boxes into collision
 * cylinders, shifts them to the world position and rotates them by the offset's negative y
 * rotation. The result is cached and reused by every size and hit-box query. The same object is
 * also a traffic-light controllable with a replaceable state and id, and it carries exactly two
 * textures.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.base.MultiTextured;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.BlockObstacleState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.ObstacleBlockObstacleDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ObstacleBlockObstacle implements Obstacle, TLCControllable, MultiTextured
{
	private final BlockPos blockPos;
	/**
	 * Stays at the origin until setChanged runs, so read it only after the collision frame has
	 * been built.
	 */
	private Vector3d position = new Vector3d(0, 0, 0);
	private List<AxisAlignedBB> collisionBoxes = new ArrayList<>();
	private TSTexture[] textures = new TSTexture[]{TSTexture.EMPTY, TSTexture.EMPTY};
	private SMTransform offset = new SMTransform();
	private BlockObstacleType type;
	private String controllableId;
	private BlockObstacleState state = new BlockObstacleState(true);
	
	/**
	 * Built lazily by getCollisionFrame, but setters never clear it, so callers must invoke
	 * setChanged after changing boxes or offset.
	 */
	private CollisionFrame collisionFrame;
	
	public ObstacleBlockObstacle(BlockPos blockPos)
	{
		this.blockPos = blockPos;
		controllableId = TLCControllable.defaultControllableId(blockPos);
	}
	
	public void setChanged()
	{
		// Centres the block horizontally but not vertically: block (10, 64, -3) with a zero offset
		// vector gives position (10.5, 64, -2.5).
		position = offset.offsetToVector().add(blockPos.getX() + 0.5, blockPos.getY(), blockPos.getZ() + 0.5);
		List<CylinderBB> allDefaultBBs = new ArrayList<>();
		Vector3d toAdd = getPosition();
		for(AxisAlignedBB bb : collisionBoxes)
		{
			// Each local box becomes cylinders, each shifted by the world position before
			// rotation.
			for(CylinderBB cyl : CollisionFrame.fromAABB(bb).getCollisionCylinders())
			{
				allDefaultBBs.add(cyl.add(toAdd.x, toAdd.y, toAdd.z));
			}
		}
		// Rotates the shifted cylinders about the obstacle position itself, so the frame turns in
		// place rather than around the world origin.
		collisionFrame = new CollisionFrame(allDefaultBBs, new AxisAlignedBB(0, 0, 0, 0, 0, 0)).rotated(toAdd, -offset.yRotation);
	}
	
	public void setCollisionBoxes(List<AxisAlignedBB> collisionBoxes)
	{
		// Stores the caller's list itself, so later add and remove calls also change that list.
		this.collisionBoxes = collisionBoxes;
	}
	
	public List<AxisAlignedBB> getCollisionBoxes()
	{
		return new ArrayList<>(collisionBoxes);
	}
	
	public int getCollisionBoxesSize()
	{
		return collisionBoxes.size();
	}
	
	public void removeCollisionBox(int index)
	{
		collisionBoxes.remove(index);
	}
	
	public void addCollisionBox(AxisAlignedBB bb)
	{
		collisionBoxes.add(bb);
	}
	
	public AxisAlignedBB getCollisionBox(int index)
	{
		return collisionBoxes.get(index);
	}
	
	public SMTransform getOffset()
	{
		return offset;
	}
	
	public void setOffset(SMTransform offset)
	{
		this.offset = offset;
	}
	
	public BlockObstacleType getType()
	{
		return type;
	}
	
	public void setType(BlockObstacleType type)
	{
		this.type = type;
	}
	
	
	@Override
	public TLCControllableDataObject createDataObject()
	{
		return new ObstacleBlockObstacleDataObject(this);
	}
	
	@Override
	public TLCControllableState createDefaultState()
	{
		return new BlockObstacleState(true);
	}
	
	public BlockObstacleState getState()
	{
		return state;
	}
	
	@Override
	public void setState(TLCControllableState state)
	{
		// A null or foreign state type fails this check and is ignored without any error.
		if(!(state instanceof BlockObstacleState))
		{
			return;
		}
		this.state = (BlockObstacleState) state;
	}
	
	@Override
	public BlockPos getBlockPosition()
	{
		return blockPos;
	}
	
	@Override
	public Vector3d getPosition()
	{
		return position;
	}
	
	@Override
	public Collection<AxisAlignedBB> getHitBoxes()
	{
		// A new list on every call, holding the box around the whole collision frame.
		return new ArrayList<>(Arrays.asList(getCollisionFrame().getAllEncompassingBB()));
	}
	
	@Override
	public String getControllableId()
	{
		return controllableId;
	}
	
	public void setControllableId(String controllableId)
	{
		this.controllableId = controllableId;
	}
	
	@Override
	public CollisionFrame getCollisionFrame()
	{
		// Only a missing frame triggers a rebuild; a stale frame is returned as it is.
		if(collisionFrame == null)
		{
			setChanged();
		}
		return collisionFrame;
	}
	
	@Override
	public double greatestExtend()
	{
		return getCollisionFrame().getAllEncompassingBB().getLongestEdge();
	}
	
	@Override
	public double getWidth()
	{
		// Measured on the rotated frame's enclosing box, so this is the extent along world x, not
		// along the obstacle's own axis.
		return getCollisionFrame().getAllEncompassingBB().getWidthX();
	}
	
	@Override
	public double getHeight()
	{
		return getCollisionFrame().getAllEncompassingBB().getHeight();
	}
	
	@Override
	public double getTotalLength()
	{
		return getCollisionFrame().getAllEncompassingBB().getWidthZ();
	}
	
	@Override
	public String getObstacleIdentifier()
	{
		return Obstacle.identifierFrom(this);
	}
	
	@Override
	public TSTexture[] getTextures()
	{
		return textures;
	}
	
	@Override
	public void setTextures(TSTexture[] textures)
	{
		if(textures.length != 2)
		{
			// The exception is printed, not thrown, and the old textures are kept.
			new IllegalArgumentException("Tried to apply textures to block obstacle of length " + textures.length + ". Required length is 2.").printStackTrace();
			return;
		}
		this.textures = textures;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Equality and hashing both defer to the controllable helpers so they stay consistent in
		// hash-based collections.
		return TLCControllable.equals(this, obj);
	}
	
	@Override
	public int hashCode()
	{
		return TLCControllable.hashCode(this);
	}
}
