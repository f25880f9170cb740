/*
 * Snapshot of inspection data about one subject, holding at most one entry per entry type.
 */
package com.synotor.trafficsim.simulation.inspection;

import java.util.HashMap;
import java.util.Map;

public class Inspection {

    private final InspectionSubject subject;
    private final Map<InspectionEntryType, InspectionEntry> entries = new HashMap<>();

    public Inspection(InspectionSubject subject){
        this.subject = subject;
    }

    /**
     * The entry's type is the key, so putting a second entry of the same type replaces the first.
     */
    public void putEntry(InspectionEntry entry){
        this.entries.put(entry.getType(), entry);
    }

    public InspectionEntry getEntry(InspectionEntryType entryType){
        return this.entries.get(entryType);
    }

    public boolean hasEntryOfType(InspectionEntryType entryType){
        return entries.containsKey(entryType);
    }

    /**
     * Returns a copy of the map; the entry objects themselves are shared.
     */
    public Map<InspectionEntryType, InspectionEntry> getEntries() {
        return new HashMap<>(entries);
    }

    public InspectionSubject getSubject() {
        return subject;
    }
}
