/*
 * Stores a traffic light cycle for saving, both as JSON and as a DataCoder stream: its title,
 * folder, id, ordered phases, documentation and default program settings. Each cycle is saved as
 * one file named by its id. The constructor copies a live TrafficLightCycle, and
 * toTrafficLightCycle builds a new one, under either the stored id or a given one.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.documentation.DocumentationDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class TrafficLightCycleDataObject implements TSDataFileObject {

    @JsonValue(name = "title")
    public String title;
    /**
     * Has a default so a cycle loaded without a folder still has a value; toTrafficLightCycle
     * applies the folder only when it is non-null.
     */
    @JsonValue(name = "folder")
    public String folder = "";
    /**
     * Used for both the identifier and the file name, so it also decides where the cycle is saved.
     */
    @JsonValue(name = "id")
    public String id;

    /**
     * Phases stay in list order, and toTrafficLightCycle adds them back to the cycle in the same
     * order.
     */
    @JsonValue(name = "phases")
    public List<TrafficLightPhaseDataObject> phases = new ArrayList<>();

    @JsonValue(name = "documentation")
    public DocumentationDataObject documentation;

    @JsonValue(name = "default_program")
    public String defaultProgram;

    @JsonValue(name = "default_program_args")
    public String defaultProgramArgs;

    public TrafficLightCycleDataObject() { }

    public TrafficLightCycleDataObject(TrafficLightCycle trafficLightCycle) {
        this.title = trafficLightCycle.getTitle();
        this.folder = trafficLightCycle.getFolder();
        this.id = trafficLightCycle.getGlobalDataID();

        for(TrafficLightPhase phase : trafficLightCycle.getPhases()) {
            this.phases.add(new TrafficLightPhaseDataObject(phase));
        }

        this.documentation = new DocumentationDataObject(trafficLightCycle.getDocumentation());

        this.defaultProgram = trafficLightCycle.getDefaultProgram();
        this.defaultProgramArgs = trafficLightCycle.getDefaultProgramArgs();
    }

    public TrafficLightCycleDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public String getIdentifier() {
        return "TRAFFIC_LIGHT_CYCLE_" + this.id;
    }

    @Override
    public String getFolderName() {
        return TSSaveData.TRAFFIC_LIGHT_CYCLES_FOLDER.getFirst();
    }

    @Override
    public String getFileName() {
        return "" + this.id;
    }

    @Override
    public boolean isSavedInDimension() { return TSSaveData.TRAFFIC_LIGHT_CYCLES_FOLDER.getSecond(); }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // This order must match decode: title, folder, id, the counted phases, documentation, then
        // the default program and its arguments.
        dataOut.writeUTF(this.title);
        dataOut.writeUTF(this.folder);
        dataOut.writeUTF(this.id);
        // A count prefix lets decode know how many phases to read before the documentation begins.
        dataOut.writeInt(this.phases.size());
        for(TrafficLightPhaseDataObject phase : this.phases) {
            phase.encode(dataOut);
        }
        this.documentation.encode(dataOut);
        dataOut.writeUTF(this.defaultProgram);
        dataOut.writeUTF(this.defaultProgramArgs);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.title = dataIn.readUTF();
        this.folder = dataIn.readUTF();
        this.id = dataIn.readUTF();
        int phasesSize = dataIn.readInt();
        for(int i = 0; i < phasesSize; i++) {
            this.phases.add(new TrafficLightPhaseDataObject(dataIn));
        }
        this.documentation = new DocumentationDataObject(dataIn);
        this.defaultProgram = dataIn.readUTF();
        this.defaultProgramArgs = dataIn.readUTF();
    }

    /**
     * Builds the cycle under the given id instead of the stored one. Phases are added in their
     * stored order. Folder and documentation are set only when they are present, while the default
     * program and its arguments are passed on even when null.
     */
    public TrafficLightCycle toTrafficLightCycle(String id) {
        TrafficLightCycle cycle = new TrafficLightCycle(id);
        if(folder != null)
            cycle.setFolder(folder);
        cycle.setTitle(title);
        for(TrafficLightPhaseDataObject dO : this.phases) {
            cycle.addPhase(dO.toTrafficLightPhase());
        }
        if(this.documentation != null)
            cycle.setDocumentation(this.documentation.toDocumentation());
        cycle.setDefaultProgram(this.defaultProgram);
        cycle.setDefaultProgramArgs(this.defaultProgramArgs);
        return cycle;
    }

    /**
     * Shortcut that keeps the stored id.
     */
    public TrafficLightCycle toTrafficLightCycle() {
        return toTrafficLightCycle(this.id);
    }

}
