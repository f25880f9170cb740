/*
 * Holds one traffic light type loaded from a content pack: its model, textures, bulb displays,
 * named bulb presets and GUI layout overrides. Displays are appended with addDisplay and looked up
 * by index or by identifier. The largest extent across all display edges is computed once and
 * cached. The entire path is folder plus name, and setEntirePath does not change it.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.configreaders.PackContent;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TrafficLightType implements PackContent, SimpleFolderItem {

    public String name = "";
    public String identifier;
    public String pack;

    public ModelStack model = new ModelStack();

    public List<TSTexture> textureLocations = new ArrayList<>();

    private List<TrafficLightDisplay> displays = new ArrayList<>();

    /**
     * A negative value means not yet computed; after the first call the value is kept, so displays
     * added later do not change it.
     */
    private float greatestExtent = -1F;

    public String folder = "";
    public boolean isLegacy;

    /**
     * Keyed by the preset's entire path ("default" when the pack line names none).
     */
    private final Map<String, TrafficLightBulbPreset> bulbPresets = new HashMap<>();

    /**
     * Bulb id to its GUI rectangle {x, y, width, height}.
     */
    private final Map<String, float[]> bulbGuiPositions = new HashMap<>();
    private final Map<String, Color4f> bulbGuiBackgroundColors = new HashMap<>();
    private Color4f overrideGuiBackboardColor;
    private boolean overrideAllGuiBulbPositions;

    public TrafficLightType(String pack){
        this.pack = pack;
    }

    /**
     * The consumer runs once for every display whose identifier matches, which may be zero or
     * several times.
     */
    public void callOnDisplay(String displayId, Consumer<TrafficLightDisplay> displayConsumer){
        for(TrafficLightDisplay display : displays){
            if(!displayId.equals(display.getIdentifier()))
                continue;
            displayConsumer.accept(display);
        }
    }

    public float getOrCalculateGreatestExtent() {
        // Takes the largest side of the bounding box around all display edges; for example, edges
        // spanning 2 in x, 3 in y and 1 in z give 3.
        if(greatestExtent < 0){
            List<Vector3d> allBulbPositions = new ArrayList<>();
            for(TrafficLightDisplay display : displays)
                for(Vector3d edge : display.getEdges())
                    allBulbPositions.add(edge);
            Vector3d[] minMax = MathUtil.createMinMax(allBulbPositions);
            Vector3d min = minMax[0];
            Vector3d max = minMax[1];
            greatestExtent = (float)Math.max(Math.max(max.x - min.x, max.y - min.y), max.z - min.z);
        }
        return greatestExtent;
    }

    public void addDisplay(TrafficLightDisplay display) { displays.add(display); }

    /**
     * The entire path splits into the preset's folder and its id, e.g. "city/night" gives folder
     * "city/" and id "night".
     */
    public TrafficLightBulbPreset getOrCreateBulbPreset(String entirePath) {
        // Repeated calls with the same path return the same preset instance.
        return bulbPresets.computeIfAbsent(entirePath, p -> new TrafficLightBulbPreset(
                SimpleFolderItem.itemNameFromEntirePath(p), SimpleFolderItem.foldersFromEntirePath(p)));
    }

    public void putBulbGUIPos(String bulbId, float[] guiPosition) { bulbGuiPositions.put(bulbId, guiPosition); }

    public void putBulbGuiBackgroundColor(String bulbId, Color4f color) { bulbGuiBackgroundColors.put(bulbId, color); }

    public void setOverrideGuiBackboardColor(Color4f color) { this.overrideGuiBackboardColor = color; }

    public void setOverrideAllGuiBulbPositions(boolean overrideAllGuiBulbPositions) { this.overrideAllGuiBulbPositions = overrideAllGuiBulbPositions; }

    public List<TrafficLightDisplay> getDisplays() { return displays; }

    public TrafficLightDisplay getDisplay(int index){
        // An out-of-range index returns a new placeholder named "NULL" instead of null; its
        // brightness, fade and step values are all zero.
        if(index < 0 || index >= displays.size())
            return new TrafficLightDisplay("NULL");
        return displays.get(index);
    }

    public float getDisplayBrightness(int displayIndex, boolean on) {
        TrafficLightDisplay display = getDisplay(displayIndex);
        if(display == null)
            return on ? 1 : 0;
        // For example, index 5 with 3 displays reaches the placeholder and gives 0 whether on is
        // true or false.
        return on ? display.getMaxBrightness() : display.getMinBrightness();
    }

    /**
     * A type counts as valid once its identifier has been set.
     */
    public boolean isValid(){ return identifier != null; }

    /**
     * Counts one bulb per display.
     */
    public int getNumberBulbs() { return displays.size(); }

    @Override
    public String getPack() { return pack; }

    @Override
    public String getName() { return name; }

    @Override
    public Object getIdentifier() { return identifier; }

    @Override
    public String getEntirePath() { return folder + name; }

    @Override
    public void setEntirePath(String entirePath) {
        // Not allowed.
    }

    /**
     * Where the bulbs of a traffic light are drawn in a GUI, one rectangle per bulb in display
     * order.
     */
    public static class TrafficLightGuiRenderInfo {
        public final List<BulbPosition> bulbPositions;

        public TrafficLightGuiRenderInfo(List<BulbPosition> bulbPositions) {
            // The list is kept as given, without a copy.
            this.bulbPositions = bulbPositions;
        }
    }
}
