/*
 * Records, for one obstacle, its identifier, which motion states apply to it, and vehicle details
 * when the obstacle is a vehicle, and moves all of this through a DataCoder. The first constructor
 * works out the states from the simulation's observer, and the DataCoder constructor rebuilds an
 * instance by decoding. encode and decode must keep the same field order.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.MotionState;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ObstacleInspectionData {

    private String obstacleId;
    private Map<MotionState, Boolean> motionStateMap = new HashMap<>();

    private VehicleInspectionData vehicleInspectionData;

    public ObstacleInspectionData(Obstacle obstacle, TrafficSimulation simulation){
        obstacleId = obstacle.getObstacleIdentifier();
        boolean isMotionless = CollisionHandler.isObstacleLikelyToStayMotionless(simulation.getObserver(), obstacle, false);
        // The indefinite check runs only when the obstacle is motionless at all, so "motionless
        // indefinitely" implies "motionless".
        boolean isMotionlessIndefinitely = isMotionless && CollisionHandler.isObstacleLikelyToStayMotionless(simulation.getObserver(), obstacle, true);
        boolean isStoppingForTrafficLight = CollisionHandler.deepSearchIsObstacleStoppingForTrafficLight(simulation.getObserver(), obstacle);
        motionStateMap.put(MotionState.MOTIONLESS, isMotionless);
        motionStateMap.put(MotionState.MOTIONLESS_INDEFINITELY, isMotionlessIndefinitely);
        motionStateMap.put(MotionState.STOPPING_FOR_TRAFFIC_LIGHT, isStoppingForTrafficLight);
        if(obstacle instanceof Vehicle)
            vehicleInspectionData = new VehicleInspectionData((Vehicle) obstacle);
    }

    public ObstacleInspectionData(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(obstacleId);
        // The count comes first so decode knows how many pairs to read; each state is then written
        // as its ordinal in one byte, followed by whether it applies.
        dataOut.writeInt(motionStateMap.size());
        for(MotionState state : motionStateMap.keySet()){
            dataOut.writeByte((byte) state.ordinal());
            dataOut.writeBoolean(motionStateMap.get(state));
        }
        // A flag comes before the optional vehicle data so decode knows whether to read it.
        dataOut.writeBoolean(vehicleInspectionData != null);
        if(vehicleInspectionData != null)
            vehicleInspectionData.encode(dataOut);
    }

    public void decode(DataCoder dataIn) throws IOException {
        obstacleId = dataIn.readUTF();
        int motionStateMapSize = dataIn.readInt();
        for(int i = 0; i < motionStateMapSize; i++){
            // The ordinal is mapped back through the enum's declared order, so both sides need
            // MotionState constants in the same order.
            MotionState state = MotionState.values()[dataIn.readByte()];
            boolean applies = dataIn.readBoolean();
            motionStateMap.put(state, applies);
        }
        if(dataIn.readBoolean())
            vehicleInspectionData = new VehicleInspectionData(dataIn);
    }

    public String getObstacleId() {
        return obstacleId;
    }

    public boolean hasMotionState(MotionState motionState){
        // A state missing from the map counts as false, and that false is stored in the map on the
        // first query.
        return motionStateMap.computeIfAbsent(motionState, k -> false);
    }

    @Nullable
    public VehicleInspectionData getVehicleInspectionData() {
        return vehicleInspectionData;
    }
}
