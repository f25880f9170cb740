/*
 * Converts a TaskRoute to and from a form that can be saved, holding its id, name, folder, color,
 * stops and schedules, with each stop and schedule wrapped in its own data object. The route
 * constructor copies a live route. encode writes a binary stream that decode reads back in the
 * same order, and toTaskRoute builds a new TaskRoute from the stored fields. The id drives both
 * the identifier and the file name, while the folder name and the dimension flag come from the
 * TSSaveData.TASK_ROUTES_FOLDER pair.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tasks;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteSchedule;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteStop;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Color4fDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskRouteDataObject implements TSDataFileObject {

    @JsonValue(name="id")
    public String id;

    @JsonValue(name="name")
    public String name;

    @JsonValue(name="folder")
    public String folder;

    @JsonValue(name="color")
    public Color4fDataObject color;

    /**
     * Starts empty so that the route constructor and decode can append to it; stops keep the order
     * the route's mutable list yields them in.
     */
    @JsonValue(name="stops")
    public List<TaskRouteStopDataObject> stops = new ArrayList<>();

    @JsonValue(name="schedules")
    public List<TaskRouteScheduleDataObject> schedules = new ArrayList<>();

    public TaskRouteDataObject() {}

    public TaskRouteDataObject(TaskRoute taskRoute) {
        this.id = taskRoute.getGlobalDataID();
        this.name = taskRoute.getName();
        this.folder = taskRoute.getFolder();
        this.color = new Color4fDataObject(taskRoute.getColor());
        // Stops and schedules are wrapped in the order the route's mutable lists return them, so
        // the saved order matches the route.
        for(TaskRouteStop stop : taskRoute.getStopsMutable())
            this.stops.add(new TaskRouteStopDataObject(stop));
        for(TaskRouteSchedule schedule : taskRoute.getSchedulesMutable())
            this.schedules.add(new TaskRouteScheduleDataObject(schedule));
    }

    public TaskRouteDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public String getIdentifier() {
        // For example, id "r1" gives "TASK_ROUTE_r1" here, while getFileName gives "r1".
        return "TASK_ROUTE_" + this.id;
    }

    @Override
    public String getFolderName() {
        // The first element of the pair is the folder name; the second is the dimension flag
        // returned by isSavedInDimension.
        return TSSaveData.TASK_ROUTES_FOLDER.getFirst();
    }

    @Override
    public String getFileName() {
        return "" + this.id;
    }

    @Override
    public boolean isSavedInDimension() {
        return TSSaveData.TASK_ROUTES_FOLDER.getSecond();
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.id);
        dataOut.writeUTF(this.name);
        dataOut.writeUTF(this.folder);
        this.color.encode(dataOut);
        // Each list is preceded by its size so that decode knows how many entries to read. The
        // field order here must match decode exactly, or later fields are misread.
        dataOut.writeInt(this.stops.size());
        for(TaskRouteStopDataObject dataObject : this.stops)
            dataObject.encode(dataOut);
        dataOut.writeInt(this.schedules.size());
        for(TaskRouteScheduleDataObject dataObject : this.schedules)
            dataObject.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.id = dataIn.readUTF();
        this.name = dataIn.readUTF();
        this.folder = dataIn.readUTF();
        this.color = new Color4fDataObject(dataIn);
        // Entries are appended to lists that start empty on a new object, so decode is meant for a
        // newly built instance.
        int stopsSize = dataIn.readInt();
        for(int i=0; i<stopsSize; i++)
            this.stops.add(new TaskRouteStopDataObject(dataIn));
        int schedulesSize = dataIn.readInt();
        for(int i=0; i<schedulesSize; i++)
            this.schedules.add(new TaskRouteScheduleDataObject(dataIn));
    }

    public TaskRoute toTaskRoute() {
        // The id goes to the constructor and the other fields go through setters; stops and
        // schedules are added to the new route's mutable lists in stored order.
        TaskRoute taskRoute = new TaskRoute(this.id);
        taskRoute.setName(this.name);
        taskRoute.setFolder(this.folder);
        taskRoute.setColor(this.color.toColor4f());
        for(TaskRouteStopDataObject dataObject : this.stops)
            taskRoute.getStopsMutable().add(dataObject.toTaskRouteStop());
        for(TaskRouteScheduleDataObject dataObject : this.schedules)
            taskRoute.getSchedulesMutable().add(dataObject.toTaskRouteSchedule());
        return taskRoute;
    }

}
