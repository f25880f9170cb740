/*
 * Carries an inspection, made of a subject and a list of entries, between the simulation's
 * Inspection and a binary form. encode writes the subject first through
 * InspectionSubjectDataObject, then an entry count and each entry's encoding, and decode reads
 * them in that same order. Entries are collected from the values of the inspection's entry map,
 * and toInspection feeds them back through putEntry.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.inspection;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InspectionDataObject implements TSDataObject {

    public InspectionSubjectDataObject subject;
    public List<InspectionEntryDataObject> entries = new ArrayList<>();

    public InspectionDataObject() {
    }

    public InspectionDataObject(Inspection inspection) {
        this.subject = new InspectionSubjectDataObject(inspection.getSubject());
        // The list order follows the iteration order of the map returned by getEntries.
        for (InspectionEntry entry : inspection.getEntries().values()) {
            this.entries.add(new InspectionEntryDataObject(entry));
        }
    }

    public InspectionDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // encode calls the subject's encode without a check, so subject must be set first.
        this.subject.encode(dataOut);
        dataOut.writeInt(this.entries.size());
        for (InspectionEntryDataObject dO : this.entries) {
            dO.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // The subject has no presence flag, so decode reads it before the entry count.
        this.subject = new InspectionSubjectDataObject(dataIn);
        int entriesSize = dataIn.readInt();
        for (int i = 0; i < entriesSize; i++) {
            this.entries.add(new InspectionEntryDataObject(dataIn));
        }
    }

    public Inspection toInspection() {
        Inspection inspection = new Inspection(this.subject.toInspectionSubject());
        for (InspectionEntryDataObject dO : this.entries) {
            inspection.putEntry(dO.toInspectionEntry());
        }
        return inspection;
    }
}
