/*
 * Adds a spawn group id, an interval length in seconds and a vehicle limit to the time span data
 * of one schedule entry. The entry constructor lets the superclass copy the time span part before
 * it copies these three fields. encode and decode handle the superclass data first and then these
 * fields in the same order. toTaskRouteScheduleEntry builds a new entry from the inherited dates
 * and type plus these fields.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tasks;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRouteSchedule;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TimeSpanDataObject;

import java.io.IOException;

public class TaskRouteScheduleEntryDataObject extends TimeSpanDataObject {

    @JsonValue(name="spawn_group_id")
    public String spawnGroupId;

    @JsonValue(name="interval_length")
    public int intervalLengthSeconds;

    @JsonValue(name="vehicle_limit")
    public int vehicleLimit;

    public TaskRouteScheduleEntryDataObject() {}

    public TaskRouteScheduleEntryDataObject(TaskRouteSchedule.Entry entry) {
        super(entry);
        this.spawnGroupId = entry.getSpawnGroupId();
        this.intervalLengthSeconds = entry.getIntervalLengthSeconds();
        this.vehicleLimit = entry.getVehicleLimit();
    }

    public TaskRouteScheduleEntryDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Superclass fields are written first, so decode must call super.decode before it reads
        // the three fields below.
        super.encode(dataOut);
        dataOut.writeUTF(this.spawnGroupId);
        dataOut.writeInt(this.intervalLengthSeconds);
        dataOut.writeInt(this.vehicleLimit);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        super.decode(dataIn);
        this.spawnGroupId = dataIn.readUTF();
        this.intervalLengthSeconds = dataIn.readInt();
        this.vehicleLimit = dataIn.readInt();
    }

    public TaskRouteSchedule.Entry toTaskRouteScheduleEntry() {
        TaskRouteSchedule.Entry entry = new TaskRouteSchedule.Entry();
        // firstDate, secondDate and timeSpanType are inherited fields, filled by the superclass
        // constructor or by super.decode.
        entry.setFirstDate(this.firstDate.toDate());
        entry.setSecondDate(this.secondDate.toDate());
        entry.setTimeSpanType(this.timeSpanType);
        entry.setSpawnGroupId(this.spawnGroupId);
        entry.setIntervalLengthSeconds(this.intervalLengthSeconds);
        entry.setVehicleLimit(this.vehicleLimit);
        return entry;
    }

}
