/*
 * Describes one traffic light bulb preset, with an id, a display name derived from that id, a
 * folder, and default image id arrays stored per bulb id.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class TrafficLightBulbPreset implements SimpleFolderItem {
    private final String id;
    private final String name;
    private final String folder;

    /**
     * Putting a bulb id that is already present replaces its array, and looking up an unknown bulb
     * id returns null.
     */
    private final Map<String, String[]> bulbIdToUnifiedImageIdMap = new HashMap<>();
    public TrafficLightBulbPreset(String id, String folder) {
        this.id = id;
        this.name = cleanseName(StringUtil.getDefaultEnumTitle(id));
        this.folder = folder;
    }

    public void addDefaultImage(String bulbId, String[] unifiedImg) {
        this.bulbIdToUnifiedImageIdMap.put(bulbId, unifiedImg);
    }

    public String[] getDefaultImage(String bulbId) {
        return bulbIdToUnifiedImageIdMap.get(bulbId);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getEntirePath() {
        // Joins the two strings with no separator, so a folder of "lights/" and a name of "Red"
        // give "lights/Red".
        return folder + name;
    }

    @Override
    public void setEntirePath(String entirePath) {

    }
}
