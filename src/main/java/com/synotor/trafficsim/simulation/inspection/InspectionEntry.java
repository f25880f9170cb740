/*
 * One typed piece of an inspection, made of an ordered list of arbitrary data values.
 */
package com.synotor.trafficsim.simulation.inspection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InspectionEntry {

    private final InspectionEntryType type;
    private final List<Object> data = new ArrayList<>();

    public InspectionEntry(InspectionEntryType type, Object... data){
        this.type = type;
        for(Object d : data){
            this.data.add(d);
        }
    }

    public InspectionEntry(InspectionEntryType type, Collection<Object> data){
        this.type = type;
        this.data.addAll(data);
    }

    /**
     * Unchecked cast: a wrong T is not caught here but throws a ClassCastException where the
     * result is used; an index outside the list throws from the list.
     */
    public <T> T asObject(int index){
        return (T) data.get(index);
    }

    /**
     * Uses toString, so a null value at that index throws.
     */
    public String asString(int index){
        return data.get(index).toString();
    }

    public InspectionEntry addData(Object data){
        this.data.add(data);
        return this;
    }

    public int getDataSize() {
        return data.size();
    }

    /**
     * Returns a copy, so changes to it do not reach this entry.
     */
    public List<Object> getData() {
        return new ArrayList<>(data);
    }

    public InspectionEntryType getType() {
        return type;
    }
}
