/*
 * Holds a task route schedule as a list of entry data objects and converts between
 * TaskRouteSchedule and a size-prefixed binary form. The schedule constructor wraps each entry in
 * order. encode and decode write and read the count followed by each entry, and
 * toTaskRouteSchedule builds a new schedule from the stored entries.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tasks;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteSchedule;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskRouteScheduleDataObject implements TSDataObject {

    @JsonValue(name="entries")
    public List<TaskRouteScheduleEntryDataObject> entries = new ArrayList<>();

    public TaskRouteScheduleDataObject() {}

    public TaskRouteScheduleDataObject(TaskRouteSchedule schedule) {
        for(TaskRouteSchedule.Entry entry : schedule.getEntriesMutable())
            this.entries.add(new TaskRouteScheduleEntryDataObject(entry));
    }

    public TaskRouteScheduleDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The count comes first so that decode reads exactly that many entries; an empty schedule
        // writes only a zero count.
        dataOut.writeInt(this.entries.size());
        for(TaskRouteScheduleEntryDataObject dataObject : this.entries)
            dataObject.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // Entries are appended, so this relies on the list starting empty.
        int entriesSize = dataIn.readInt();
        for(int i=0; i<entriesSize; i++)
            this.entries.add(new TaskRouteScheduleEntryDataObject(dataIn));
    }

    public TaskRouteSchedule toTaskRouteSchedule() {
        TaskRouteSchedule schedule = new TaskRouteSchedule();
        for(TaskRouteScheduleEntryDataObject entry : this.entries)
            schedule.getEntriesMutable().add(entry.toTaskRouteScheduleEntry());
        return schedule;
    }

}
