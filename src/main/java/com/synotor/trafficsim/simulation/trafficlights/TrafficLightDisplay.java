/*
 * Describes one bulb display of a traffic light: Display's placement, size and rotation plus a
 * brightness range, fade-in and fade-out values, and a rotation step per iteration. fromPackLine
 * builds a display from a split pack line. The shorter constructors chain down to the full one and
 * fill the remaining values with defaults.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.trafficsim.simulation.canvas.display.Display;

public class TrafficLightDisplay extends Display {

    /**
     * Expects at least 13 tokens: [1] identifier, [2..4] position, [5..6] width and height in
     * pixels, [7..8] x and y rotation, [9] "max" or "max,min" brightness, [10..11] fade in and
     * fade out, and [12] an integer step; token [0] is not read. Fewer tokens throw
     * ArrayIndexOutOfBoundsException, and non-numeric tokens throw NumberFormatException.
     */
    public static TrafficLightDisplay fromPackLine(String[] split){
        String identifier = split[1];
        float x = Float.parseFloat(split[2]);
        float y = Float.parseFloat(split[3]);
        float z = Float.parseFloat(split[4]);
        float widthPixels = Float.parseFloat(split[5]);
        float heightPixels = Float.parseFloat(split[6]);
        float xRot = Float.parseFloat(split[7]);
        float yRot = Float.parseFloat(split[8]);
        String[] brightnessSplit = split[9].split(",");
        float maxBrightness = Float.parseFloat(brightnessSplit[0]);
        // For example, "0.9" gives max 0.9 and min 0, while "0.9,0.2" gives min 0.2; any values
        // after the second are ignored.
        float minBrightness = brightnessSplit.length > 1 ? Float.parseFloat(brightnessSplit[1]) : 0;
        float fadeIn = Float.parseFloat(split[10]);
        float fadeOut = Float.parseFloat(split[11]);
        int degreesPerIteration = Integer.parseInt(split[12]);
        return new TrafficLightDisplay(identifier, x, y, z, widthPixels, heightPixels, xRot, yRot, maxBrightness, minBrightness, fadeIn, fadeOut, degreesPerIteration);
    }

    /**
     * Both flags default to true and change only through their setters.
     */
    private boolean renderBackground = true;
    private boolean emitsLight = true;

    private float maxBrightness;
    private float minBrightness;
    private float fadeIn;
    private float fadeOut;
    private int degreesPerIteration;

    private String defaultImageId;

    /**
     * Leaves every brightness, fade and step field at zero.
     */
    public TrafficLightDisplay(String identifier) {
        super(identifier);
    }

    public TrafficLightDisplay(String identifier, float x, float y, float z, float widthPixels, float heightPixels, float xRotation, float yRotation, float maxBrightness, float minBrightness, float fadeIn, float fadeOut, int degreesPerIteration) {
        super(identifier, x, y, z, widthPixels, heightPixels, xRotation, yRotation);
        this.maxBrightness = maxBrightness;
        this.minBrightness = minBrightness;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.degreesPerIteration = degreesPerIteration;
    }

    public TrafficLightDisplay(String identifier, float x, float y, float z, float widthPixels, float heightPixels, float xRotation, float yRotation, float maxBrightness, float fadeIn, float fadeOut) {
        // Defaults the minimum brightness and the rotation step to 0.
        this(identifier, x, y, z, widthPixels, heightPixels, xRotation, yRotation, maxBrightness, 0, fadeIn, fadeOut, 0);
    }

    public TrafficLightDisplay(String identifier, float x, float y, float z, float widthPixels, float heightPixels, float xRotation, float yRotation) {
        // Defaults the maximum brightness, fade in and fade out to 1.
        this(identifier, x, y, z, widthPixels, heightPixels, xRotation, yRotation, 1, 1, 1);
    }

    public TrafficLightDisplay(String identifier, float x, float y, float z, float widthPixels, float heightPixels) {
        // Defaults both rotations to 0.
        this(identifier, x, y, z, widthPixels, heightPixels, 0, 0);
    }

    public boolean isRenderBackground() {
        return renderBackground;
    }

    public void setRenderBackground(boolean renderBackground) {
        this.renderBackground = renderBackground;
    }

    public boolean emitsLight() {
        return emitsLight;
    }

    public void setEmitsLight(boolean emitsLight) {
        this.emitsLight = emitsLight;
    }

    public float getMaxBrightness() {
        return maxBrightness;
    }

    public float getMinBrightness() {
        return minBrightness;
    }

    public String getDefaultImageId() {
        return defaultImageId;
    }

    public void setDefaultImageId(String defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public float getFadeIn() {
        return fadeIn;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    public int getDegreesPerIteration() {
        return degreesPerIteration;
    }
}
