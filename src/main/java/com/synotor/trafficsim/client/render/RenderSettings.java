/*
 * Holds the render toggles for one preset and converts them to and from a string of six
 * comma-separated booleans. The static helpers join MAX_PRESETS such strings with ':' separators.
 * The default is "true,true,true,true,true,false" repeated three times.
 */
package com.synotor.trafficsim.client.render;

import java.util.function.Function;

public final class RenderSettings {
    public static final int MAX_PRESETS = 3;

    public static String defaultConfigSaveString() {
        return buildConfigSaveString(i -> "true,true,true,true,true,false");
    }

    /**
     * The supplier is called with indices 0 to MAX_PRESETS - 1, and no colon follows the last
     * entry.
     */
    public static String buildConfigSaveString(Function<Integer, String> saveStringSupplier) {
        String s = "";

        for (int i = 0; i < MAX_PRESETS; i++) {
            s += saveStringSupplier.apply(i);

            if (i + 1 < MAX_PRESETS) s += ":";
        }

        return s;
    }

    public boolean requireCorrectItem = true;
    public boolean renderLaneExpanse = true;
    public boolean renderLaneCenterLine = true;
    public boolean renderTrafficLightControllerConnections = true;
    public boolean renderNodeConnections = true;
    public boolean renderAdvancedInspectionData = false;

    public String toSaveString() {
        return requireCorrectItem + ","
                + renderLaneExpanse + ","
                + renderLaneCenterLine + ","
                + renderTrafficLightControllerConnections + ","
                + renderNodeConnections + ","
                + renderAdvancedInspectionData;
    }

    /**
     * Fewer than five fields, or a null string, throws inside the try and returns false. Fields
     * parsed before the failure keep their new values. Any text other than a case-insensitive
     * "true" reads as false.
     */
    public boolean readFromString(String s) {
        try {
            String[] split = s.split(",");

            requireCorrectItem = Boolean.parseBoolean(split[0]);
            renderLaneExpanse = Boolean.parseBoolean(split[1]);
            renderLaneCenterLine = Boolean.parseBoolean(split[2]);
            renderTrafficLightControllerConnections = Boolean.parseBoolean(split[3]);
            renderNodeConnections = Boolean.parseBoolean(split[4]);

            // When the sixth field is absent, the current value of renderAdvancedInspectionData is
            // kept.
            if (split.length > 5) {
                renderAdvancedInspectionData = Boolean.parseBoolean(split[5]);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
