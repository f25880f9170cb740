/*
 * Static helpers for sending packets and for writing and reading positional data in a fixed field
 * order. The send helpers go through Network, and the area variants filter the world's players by
 * squared distance before sending. Each write method has a matching read method that must consume
 * the same fields in the same order and with the same types. Locations carry an optional gear
 * byte, so the caller must pass the same withGear flag on both sides. Nodes are written as name,
 * block position, speed limit, flagged offset transform, counted yield-node and traffic-light
 * lists, and then the pathing-ban matcher.
 */
package com.synotor.trafficsim.network;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.Network;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.simulation.program.TSMatcher;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSMatcherDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldNodeDataObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

public class TSNetwork {

    public static void sendTo(IPacket packet, WrapperPlayer player) {
        Network.sendTo(packet, player);
    }

    public static void sendToServer(IPacket packet) {
        Network.sendToServer(packet);
    }

    public static void sendToAllAround(IPacket packet, WrapperWorld world, double x, double y, double z, double radius) {
        for (WrapperPlayer player : world.players()) {
            // The squared distance is compared with radius * radius so no square root is needed.
            // For example, radius 16 gives 256, and a player 20 blocks away (400) is skipped.
            if (player.distanceToSqr(x, y, z) > radius * radius) {
                continue;
            }

            sendTo(packet, player);
        }
    }

    public static void sendToAllAround2d(IPacket packet, WrapperWorld world, double x, double z, double radius) {
        for (WrapperPlayer player : world.players()) {
            // The player's own Y is passed, so the vertical difference is zero and only horizontal
            // distance counts. A player high above the point still receives the packet if they are
            // within radius on X and Z.
            if (player.distanceToSqr(x, player.getY(), z) > radius * radius) {
                continue;
            }

            sendTo(packet, player);
        }
    }

    /**
     * Field order is x, y, z as doubles, then yaw and pitch as floats, then the gear byte only
     * when withGear is set. When withGear is true, loc must be a GLocation or the cast throws.
     */
    public static void writeLocation(Location loc, boolean withGear, DataCoder buffer) {
        try {
            buffer.writeDouble(loc.x);
            buffer.writeDouble(loc.y);
            buffer.writeDouble(loc.z);
            buffer.writeFloat(loc.getYaw());
            buffer.writeFloat(loc.getPitch());
            if (withGear) {
                buffer.writeByte(((GLocation)loc).getGear());
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static Location readLocation(boolean withGear, DataCoder buffer) {
        // The constructor arguments are only initial values, because every field is overwritten by
        // the reads below. A GLocation is created only when a gear byte follows.
        Location loc = withGear ? new GLocation((byte) 1, 0, 0, 0) : new Location(0, 0, 0);

        try {
            loc.x = buffer.readDouble();
            loc.y = buffer.readDouble();
            loc.z = buffer.readDouble();
            loc.setYaw(buffer.readFloat());
            loc.setPitch(buffer.readFloat());

            if (withGear) {
                ((GLocation)loc).setGear(buffer.readByte());
            }
        } catch (IOException ioe) {
            // Any read failure is rethrown unchecked, so callers never receive a partly filled
            // location.
            throw new UncheckedIOException(ioe);
        }

        return loc;
    }

    @Deprecated
    public static void writeNode(Node node, DataCoder buffer) throws IOException {
        buffer.writeUTF(node.getName());

        buffer.writeInt(node.getBlockX());
        buffer.writeInt(node.getBlockY());
        buffer.writeInt(node.getBlockZ());

        buffer.writeDouble(node.getSpeedLimitKMH());

        //write the offset
        buffer.writeBoolean(node.getOffset() instanceof SMTransform);
        // The boolean written just before tells readNode whether to decode the offset with
        // SMTransform.decode or Transform.decode.
        node.getOffset().encode(buffer);

        //node to yield to
        int nodesToYieldToSize = node.getNodesToYieldTo().size();
        // Each list is preceded by its size so readNode loops exactly that many times. An empty
        // list writes just 0.
        buffer.writeInt(nodesToYieldToSize);
        for (YieldNode yieldNode : node.getNodesToYieldTo()) {
            new YieldNodeDataObject(yieldNode).encode(buffer);
        }

        //traffic lights to yield to
        int trafficLightsToYieldToSize = node.getTrafficLightsToYieldTo().size();
        buffer.writeInt(trafficLightsToYieldToSize);
        for (BlockPos pos : node.getTrafficLightsToYieldTo()) {
            buffer.writeBlockPos(pos);
        }

        //pathing ban matcher
        new TSMatcherDataObject(node.getPathingBanMatcher()).encode(buffer);
    }

    @Deprecated
    public static Node readNode(DataCoder buffer) throws IOException {
        String name = buffer.readUTF();

        int x = buffer.readInt();
        int y = buffer.readInt();
        int z = buffer.readInt();

        double speedLimit = buffer.readDouble();

        boolean isSmTransform = buffer.readBoolean();
        // This must follow the speed limit and come before the yield-node count, mirroring
        // writeNode.
        Transform offset = isSmTransform ? SMTransform.decode(buffer) : Transform.decode(buffer);

        int nodesToYieldToSize = buffer.readInt();
        ArrayList<YieldNode> nodesToYieldTo = new ArrayList<>();
        for (int i = 0; i < nodesToYieldToSize; i++) {
            nodesToYieldTo.add(new YieldNodeDataObject(buffer).toYieldNode());
        }

        int trafficLightsToYieldToSize = buffer.readInt();
        ArrayList<BlockPos> trafficLightsToYieldTo = new ArrayList<>();
        for (int i = 0; i < trafficLightsToYieldToSize; i++) {
            trafficLightsToYieldTo.add(buffer.readBlockPos());
        }

        TSMatcher pathingBanMatcher = new TSMatcherDataObject(buffer).toTSMatcher();

        // The node is built from its block position and offset, and the remaining decoded fields
        // are then applied through setters.
        Node node = new Node(x, y, z, offset);

        node.setName(name);
        node.setSpeedLimitKMH(speedLimit);
        node.setNodesToYieldTo(nodesToYieldTo);
        node.setTrafficLightsToYieldTo(trafficLightsToYieldTo);
        node.setPathingBanMatcher(pathingBanMatcher);

        return node;
    }

    public static void writeVector3i(Vector3i vector3i, DataCoder buffer) throws IOException {
        buffer.writeInt(vector3i.getX());
        buffer.writeInt(vector3i.getY());
        buffer.writeInt(vector3i.getZ());
    }

    public static Vector3i readVector3i(DataCoder buffer) throws IOException {
        int x = buffer.readInt();
        int y = buffer.readInt();
        int z = buffer.readInt();
        return new Vector3i(x, y, z);
    }

    /**
     * Unlike the DataCoder helpers above, the Vector3d pair works on PacketBuffer and declares no
     * IOException.
     */
    public static void writeVector3d(Vector3d vector3d, PacketBuffer buffer) {
        buffer.writeDouble(vector3d.x);
        buffer.writeDouble(vector3d.y);
        buffer.writeDouble(vector3d.z);
    }

    public static Vector3d readVector3d(PacketBuffer buffer) {
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        return new Vector3d(x, y, z);
    }
}
