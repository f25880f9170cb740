/*
 * Adds a perceived density and a list of spawn group names to the time span fields of
 * TimeSpanDataObject. Over a DataCoder these are sent after the parent's fields.
 * toDistrictInterval copies the two dates, the span type, the density and the groups into a new
 * DistrictInterval.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class DistrictIntervalDataObject extends TimeSpanDataObject {

    /**
     * In JSON this value sits under the key "capacity", although the field and the domain object
     * call it perceived density.
     */
    @JsonValue(name = "capacity")
    public int perceivedDensity;

    @JsonValue(name = "spawn groups")
    public List<String> spawnGroups = new ArrayList<>();

    public DistrictIntervalDataObject() {
        
    }

    public DistrictIntervalDataObject(DistrictInterval interval) {
        super(interval);

        this.perceivedDensity = interval.getPerceivedDensity();

        // Copies each name into this object's own list, so the interval's list is not shared.
        for (String group : interval.getSpawningGroups()) {
            this.spawnGroups.add(group);
        }
    }

    public DistrictIntervalDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException
    {
        // The parent's fields go first and decode reads them first too. The density and the
        // count-prefixed group names follow.
        super.encode(dataOut);

        dataOut.writeInt(perceivedDensity);

        dataOut.writeInt(this.spawnGroups.size());
        for (String group : this.spawnGroups) {
            dataOut.writeUTF(group);
        }

    }

    @Override
    public void decode(DataCoder dataIn) throws IOException
    {
        super.decode(dataIn);

        this.perceivedDensity = dataIn.readInt();

        int vehicleSpawnGroupsSize = dataIn.readInt();

        for (int i = 0; i < vehicleSpawnGroupsSize; i++) {
            // Appends to the current list, so the entries already present are kept.
            this.spawnGroups.add(dataIn.readUTF());
        }

    }

    public DistrictInterval toDistrictInterval() {
        DistrictInterval interval = new DistrictInterval();
        // firstDate and secondDate come from the parent class and must be set before this
        // conversion.
        interval.setFirstDate(this.firstDate.toDate());
        interval.setSecondDate(this.secondDate.toDate());
        interval.setTimeSpanType(timeSpanType);
        interval.setPerceivedDensity(perceivedDensity);

        for (String group : this.spawnGroups) {
            interval.getSpawningGroups().add(group);
        }

        return interval;
    }

}
