/*
 * Holds a set of road segments and their nodes that can be split into size-limited chunks, merged,
 * subtracted and sent as packets. The public vehicle and traffic-light maps sit alongside it and
 * are not used by any method here. Only road segments are written to the wire; decode rebuilds the
 * node map from each segment's two end nodes.
 */
package com.synotor.trafficsim.simulation.districts;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.screen.simulationmap.DSVehicle;
import com.synotor.trafficsim.simulation.data.TrafficSimulationData;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class SharedSimulationData {
    /**
     * Only the road segment list is carried over, into a new list, so later changes to this
     * object's list do not change data's list.
     */
    public static SharedSimulationData of(TrafficSimulationData data) {
        TrafficSimulationData copy = new TrafficSimulationData();
        copy.setRoadSegments(new ArrayList<>(data.getRoadSegments()));

        return new SharedSimulationData(copy);
    }

    private final TrafficSimulationData data;

    public Map<Long, DSVehicle> vehicles = new HashMap<>();
    public Map<Vector3i, TrafficLight> trafficLights = new HashMap<>();

    private SharedSimulationData(TrafficSimulationData data) {
        this.data = data;
    }

    /**
     * Emptiness depends only on road segments; nodes and the public maps are ignored.
     */
    public boolean isEmpty() {
        return this.data.getRoadSegments().isEmpty();
    }

    public SharedSimulationData removeData(SharedSimulationData other) {
        this.data.getRoadSegments().removeAll(other.data.getRoadSegments());
        // A node stays while a remaining segment still ends at it.
        Set<Vector3i> nodesInUse = new HashSet<>();
        for(RoadSegment roadSegment : this.data.getRoadSegments()) {
            nodesInUse.add(roadSegment.getFirstNode());
            nodesInUse.add(roadSegment.getSecondNode());
        }
        for(Vector3i node : other.data.getAllNodes().keySet()) {
            if(!nodesInUse.contains(node)) this.data.getAllNodes().remove(node);
        }
        return this;
    }

    public SharedSimulationData addData(SharedSimulationData other) {
        // Segments are appended without a duplicate check, and other's node entries then overwrite
        // any entries with the same keys.
        for(RoadSegment roadSegment : other.data.getRoadSegments()) {
            this.data.getRoadSegments().add(roadSegment);
        }

        this.data.getAllNodes().remove(other.data.getAllNodes());
        this.data.getAllNodes().putAll(other.data.getAllNodes());
        return this;
    }

    /**
     * Removes up to itemLimit segments from this data, nearest to requestingPosition first when
     * one is given, otherwise in list order. Each taken segment goes into the remove chunk if
     * objectsToRemove holds it, else into the add chunk. Nodes are not moved. With 10 segments and
     * a limit of 3, both chunks hold 3 between them and 7 remain, so repeated calls drain the
     * data. A limit of 0 or less still takes one segment, because the check follows the increment.
     */
    public Tuple2d<SharedSimulationData, SharedSimulationData> cutOffChunk(@Nullable Vector3d requestingPosition, int itemLimit, Set<Object> objectsToRemove) {
        SharedSimulationData chunkToAdd = new SharedSimulationData(new TrafficSimulationData());
        SharedSimulationData chunkToRemove = new SharedSimulationData(new TrafficSimulationData());

        int itemsInChunk = 0;
        List<RoadSegment> roadSegmentList = new ArrayList<>(this.data.getRoadSegments());

        if(requestingPosition != null) {
            Collections.sort(roadSegmentList, (r1, r2) -> Double.compare(r1.getCenter().distanceTo(requestingPosition),
                    r2.getCenter().distanceTo(requestingPosition)));
        }

        for(RoadSegment roadSegment : roadSegmentList) {
            this.data.getRoadSegments().remove(roadSegment);

            if(objectsToRemove.contains(roadSegment)) {
                chunkToRemove.data.getRoadSegments().add(roadSegment);
            }else {
                chunkToAdd.data.getRoadSegments().add(roadSegment);
            }

            itemsInChunk++;
            if(itemsInChunk >= itemLimit) {
                break;
            }
        }

        return new Tuple2d<>(chunkToAdd, chunkToRemove);
    }

    /**
     * Writes the count and then each segment; decode expects that same order. Any failure is
     * printed and rethrown as a RuntimeException.
     */
    public void encode(PacketBuffer buffer) {
        try {
            List<RoadSegment> roadSegments = this.data.getRoadSegments();
            buffer.writeInt(roadSegments.size());

            for(RoadSegment roadSegment : roadSegments) {
                roadSegment.encode(buffer);
            }
        }catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to encode shared simulation data!");
        }
    }

    public static SharedSimulationData decode(PacketBuffer buffer) {
        TrafficSimulationData data = new TrafficSimulationData();

        try {
            int numberRoadSegments = buffer.readInt();

            for(int i = 0; i < numberRoadSegments; i++) {
                RoadSegment roadSegment = RoadSegment.decode(buffer);

                // computeIfAbsent keeps the first node object seen for a key and links each later
                // segment to it, so segments that share an end share one node.
                data.getAllNodes().computeIfAbsent(roadSegment.getFirstNode(), k -> roadSegment.getFirstNode()).addAdjacentRoadSegment(roadSegment);
                data.getAllNodes().computeIfAbsent(roadSegment.getSecondNode(), k -> roadSegment.getSecondNode()).addAdjacentRoadSegment(roadSegment);
                data.addRoadSegment(roadSegment);
            }
        }catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to decode shared simulation data!");
        }

        return new SharedSimulationData(data);
    }

    public TrafficSimulationData getData() {
        return data;
    }
}
