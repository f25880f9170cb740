/*
 * A node that keeps, for each ConnectionType, a list of block positions it connects to.
 * getConnectionsOfType creates missing lists on demand, and addConnection and removeConnection
 * both work through it on the live lists stored in the map.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Destination extends Node {

    private HashMap<ConnectionType, ArrayList<BlockPos>> connections = new HashMap<>();

    public Destination(int blockX, int blockY, int blockZ, int rotation, double offsetX, double offsetY, double offsetZ) {
        super(blockX, blockY, blockZ, rotation, offsetX, offsetY, offsetZ);
    }

    public void addConnection(BlockPos connection, ConnectionType type) {
        ArrayList<BlockPos> connectionsOfType = getConnectionsOfType(type);
        // Duplicates are skipped using the list's equals-based contains.
        if (connectionsOfType.contains(connection)) return;
        connectionsOfType.add(connection);
    }

    /**
     * Removes only the first entry that MathUtil.isSameAs matches, and reports whether one was
     * removed.
     */
    public boolean removeConnection(BlockPos connection, ConnectionType type) {
        ArrayList<BlockPos> connectionsOfType = getConnectionsOfType(type);
        for (int i = 0; i < connectionsOfType.size(); i++) {
            if (MathUtil.isSameAs(connectionsOfType.get(i), connection)) {
                connectionsOfType.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Even a read stores an empty list under a new key, so later adds to the returned list stay in
     * the map.
     */
    public ArrayList<BlockPos> getConnectionsOfType(ConnectionType type) {
        ArrayList<BlockPos> list = connections.get(type);
        if (list == null) {
            list = new ArrayList<>();
            connections.put(type, list);
        }
        return list;
    }

    public HashMap<ConnectionType, ArrayList<BlockPos>> getConnections() {
        return connections;
    }

    public void setConnections(HashMap<ConnectionType, ArrayList<BlockPos>> connections) {
        this.connections = connections;
    }

    @Override
    public NodeType getType() {
        return NodeType.DESTINATION;
    }
}
