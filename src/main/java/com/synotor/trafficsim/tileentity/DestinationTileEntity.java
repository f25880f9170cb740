/*
 * Keeps, for each connection type, a list of block positions this node connects to, and saves and
 * loads that map. Saving writes one compound per non-empty type, holding the type name and its
 * positions packed as longs. Loading builds a fresh map, skips entries whose type name matches no
 * constant, and then replaces the field. addConnection and removeConnection mark the tile changed
 * only when the list actually changes, and both work on the live lists handed out by
 * getConnectionsOfType.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.nodes.ConnectionType;

import java.util.ArrayList;
import java.util.HashMap;

public class DestinationTileEntity extends NodeTileEntity
{
	/**
	 * May hold empty lists that getConnectionsOfType created on lookup; saving skips them.
	 */
	private HashMap<ConnectionType, ArrayList<BlockPos>> connections = new HashMap<>();

	public DestinationTileEntity()
	{
		super();
	}

	@Override
	public void writeToSaveNBT(WrapperCompountNBT nbt)
	{
		super.writeToSaveNBT(nbt);

		// save connections
		WrapperListNBT connectionsListNBT = new WrapperListNBT();
		for (ConnectionType type : ConnectionType.values())
		{
			ArrayList<BlockPos> connectionsOfType = connections.get(type);
			if (connectionsOfType == null || connectionsOfType.isEmpty())
			{
				continue;
			}

			WrapperCompountNBT connectionsOfTypeNBT = new WrapperCompountNBT();

			// loadFromSaveNBT parses this with ConnectionType.valueOf, so the written string must
			// match a constant's name for the entry to load back.
			connectionsOfTypeNBT.putString("connectionType", type.toString());

			// save locations
			WrapperListNBT connectionsOfTypeListNBT = new WrapperListNBT();
			for (BlockPos pos : connectionsOfType)
			{
				WrapperCompountNBT posNBT = new WrapperCompountNBT();
				posNBT.putLong("position", pos.asLong());

				connectionsOfTypeListNBT.add(posNBT);
			}
			connectionsOfTypeNBT.put("connectionList", connectionsOfTypeListNBT);

			connectionsListNBT.add(connectionsOfTypeNBT);
		}

		// When every type is empty the "connections" key is left out entirely, and reading it back
		// yields an empty list, so the map loads empty.
		if (!connectionsListNBT.isEmpty())
		{
			nbt.put("connections", connectionsListNBT);
		}
	}

	@Override
	public void loadFromSaveNBT(WrapperCompountNBT nbt)
	{
		super.loadFromSaveNBT(nbt);

		// load connections
		WrapperListNBT connectionsListNBT = nbt.getList("connections");
		// A new map replaces the old one, so connections absent from the NBT are dropped rather
		// than merged.
		HashMap<ConnectionType, ArrayList<BlockPos>> connections = new HashMap<>();
		for (int i = 0; i < connectionsListNBT.size(); i++)
		{
			// load connection of type
			WrapperCompountNBT connectionsOfTypeNBT = connectionsListNBT.getCompound(i);

			ConnectionType type = null;
			try
			{
				type = ConnectionType.valueOf(connectionsOfTypeNBT.getString("connectionType"));
			}
			catch (IllegalArgumentException iae)
			{
				iae.printStackTrace();
				continue;
			}

			// load connection type list
			ArrayList<BlockPos> connectionsOfType = new ArrayList<>();
			WrapperListNBT connectionsOfTypeListNBT = connectionsOfTypeNBT.getList("connectionList");
			for (int j = 0; j < connectionsOfTypeListNBT.size(); j++)
			{
				connectionsOfType.add(BlockPos.of(connectionsOfTypeListNBT.getCompound(j).getLong("position")));
			}

			connections.put(type, connectionsOfType);
		}
		this.connections = connections;
	}

	public boolean addConnection(BlockPos pos, ConnectionType type)
	{
		ArrayList<BlockPos> connectionsOfType = getConnectionsOfType(type);
		// Duplicates are rejected without marking the tile changed, so each position appears at
		// most once per type.
		if (connectionsOfType.contains(pos))
		{
			return false;
		}

		connectionsOfType.add(pos);

		setChanged();

		return true;
	}

	public boolean removeConnection(BlockPos pos, ConnectionType type)
	{
		if (getConnectionsOfType(type).remove(pos))
		{
			setChanged();

			return true;
		}
		return false;
	}

	/**
	 * Returns the list stored in the map, creating and storing an empty one if needed, so changes
	 * to it change this tile's connections directly.
	 */
	public ArrayList<BlockPos> getConnectionsOfType(ConnectionType type)
	{
		ArrayList<BlockPos> list = connections.get(type);
		if (list == null)
		{
			list = new ArrayList<>();
			connections.put(type, list);
		}
		return list;
	}

	public HashMap<ConnectionType, ArrayList<BlockPos>> getConnections()
	{
		return connections;
	}

	@Override
	public String getName()
	{
		return "destination";
	}
}
