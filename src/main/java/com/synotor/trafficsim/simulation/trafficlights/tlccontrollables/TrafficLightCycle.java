/*
 * Named global data item, filed in a folder, that holds an ordered list of traffic light phases
 * along with documentation, a default program name and a default argument string. Phases are
 * looked up by id, inserted or removed by index, or replaced by copies from another cycle. The
 * path used for folder display is folder plus title.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TrafficLightCycle implements SimpleFolderItem, GlobalData {

    /**
     * Accepts 1 to 32 characters, each a hyphen, space, word character or Unicode letter; for
     * example, "North-South 2" passes, while an empty string or "A/B" fails.
     */
    public static final Predicate<String> TITLE_VALIDATOR = (string) -> string.matches("[- \\w\\p{L}]{1,32}");

    private String title = "Cycle";
    private String folder = "";

    private final String id;
    private List<TrafficLightPhase> phases = new ArrayList<>();

    private Documentation documentation;

    private String defaultProgram = "";
    private String defaultProgramArgs = "";

    public TrafficLightCycle(String id) {
        this.id = id;
        // The documentation is titled from the id; for example, id "c1" gives "Cycle c1".
        this.documentation = new Documentation("Cycle " + id);
    }

    /**
     * Only the phases are copied, each keeping its id. The title, folder, documentation and
     * default program stay this cycle's own.
     */
    public void copyFrom(TrafficLightCycle other) {
        phases.clear();

        for (TrafficLightPhase phase : other.phases) {
            phases.add(phase.copy(phase.getId()));
        }
    }

    /*   PHASES   */

    public TrafficLightPhase getPhase(String id) {
        // The first phase with a matching id wins; the result is null when none matches.
        for (TrafficLightPhase phase : phases) {
            if (phase.getId().equals(id)) {
                return phase;
            }
        }

        return null;
    }

    public List<TrafficLightPhase> getPhases() {
        // Returns a new list, so callers cannot reorder or resize the cycle's own list, though the
        // phase objects are shared.
        return new ArrayList<>(phases);
    }

    public void setPhases(List<TrafficLightPhase> phases) {
        // The given list is stored itself, not a copy.
        this.phases = phases;
    }

    public void addPhase(int index, TrafficLightPhase phase) {
        phases.add(index, phase);
    }

    public void addPhase(TrafficLightPhase phase) {
        phases.add(phase);
    }


    public void removePhase(int index) {
        // Out-of-range indices are ignored instead of throwing.
        if (index < 0 || index >= phases.size()) return;

        phases.remove(index);
    }

    /*   GETTERS/SETTERS   */

    public Documentation getDocumentation() {
        return documentation;
    }

    public void setDocumentation(Documentation documentation) {
        // Null is ignored here and the previous value kept, as in the default program setters,
        // while setTitle and setFolder accept any value.
        if (documentation == null) return;

        this.documentation = documentation;
    }


    @Override
    public String getGlobalDataID() {
        return id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getDefaultProgram() {
        return defaultProgram;
    }

    public void setDefaultProgram(String defaultProgram) {
        if (defaultProgram == null) return;

        this.defaultProgram = defaultProgram;
    }

    public String getDefaultProgramArgs() {
        return defaultProgramArgs;
    }

    public void setDefaultProgramArgs(String defaultProgramArgs) {
        if (defaultProgramArgs == null) return;

        this.defaultProgramArgs = defaultProgramArgs;
    }

    @Override
    public String getEntirePath() {
        // Folder and title are joined with no separator added here; setEntirePath splits a path
        // back into the two using the SimpleFolderItem helpers.
        return folder + title;
    }

    @Override
    public void setEntirePath(String entireString) {
        folder = SimpleFolderItem.foldersFromEntirePath(entireString);
        title = SimpleFolderItem.itemNameFromEntirePath(entireString);
    }

    @Override
    public GlobalDataType getGlobalDataType() {
        return GlobalDataType.TRAFFIC_LIGHT_CYCLE;
    }
}
