/*
 * Stores one stop of a task route, namely the node position and the vehicle tasks attached to it,
 * and converts between TaskRouteStop and a binary form. The stop constructor wraps the position
 * and each task in order. encode writes the position, then a task count, then the tasks, and
 * decode reads them back in that sequence. toTaskRouteStop builds a new stop at the stored
 * position with the converted tasks.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tasks;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteStop;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehicleTaskDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskRouteStopDataObject implements TSDataObject {

    @JsonValue(name="node_position")
    public Vector3iDataObject nodePosition;

    @JsonValue(name="tasks")
    public List<VehicleTaskDataObject> tasks = new ArrayList<>();

    public TaskRouteStopDataObject() {}

    public TaskRouteStopDataObject(TaskRouteStop routeStop) {
        this.nodePosition = new Vector3iDataObject(routeStop.getNodePosition());
        for(VehicleTask task : routeStop.getTasksMutable())
            this.tasks.add(new VehicleTaskDataObject(task));
    }

    public TaskRouteStopDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The position comes before the task count, and decode reads in the same order, so
        // changing the order on one side breaks the stream.
        this.nodePosition.encode(dataOut);
        dataOut.writeInt(this.tasks.size());
        for(VehicleTaskDataObject dataObject : this.tasks)
            dataObject.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.nodePosition = new Vector3iDataObject(dataIn);
        int tasksSize = dataIn.readInt();
        // Tasks are appended to a list that starts empty on a new object.
        for(int i=0; i<tasksSize; i++)
            this.tasks.add(new VehicleTaskDataObject(dataIn));
    }

    public TaskRouteStop toTaskRouteStop() {
        // The position is fixed when the stop is built, and the tasks are added afterwards through
        // the stop's mutable list in stored order.
        TaskRouteStop stop = new TaskRouteStop(this.nodePosition.toVector3i());
        for(VehicleTaskDataObject dataObject : this.tasks)
            stop.getTasksMutable().add(dataObject.toVehicleTask());
        return stop;
    }

}
