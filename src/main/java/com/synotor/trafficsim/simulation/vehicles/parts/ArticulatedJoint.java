/*
 * Describes an articulated joint between vehicle sections, read from a pack definition line. It
 * carries a size, a flag for whether it joins a trailer, a texture and a floor height and floor
 * colour. The values are fixed once the static factory has built the joint, and only getters are
 * exposed.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

public class ArticulatedJoint extends VehiclePart {

    private String texture = null;

    /**
     * Until a pack line sets it, the floor colour has zero in its first three components and one
     * in its fourth.
     */
    private Color4f floorColor = new Color4f(0, 0, 0, 1);

    private float floorHeight = 0;

    /**
     * Width and height both start at 2 and are replaced by the pack values in fromPackLine.
     */
    private float width = 2, height = 2;

    private boolean connectsToTrailer = true;

    public ArticulatedJoint(String id, double x, double y, double z) {
        super(id, VehiclePartType.ARTICULATED_JOINT, x, y, z);
    }

    /**
     * Reads a split pack line. Index 0 is not read; indexes 1 to 3 are the position, 4 and 5 are
     * width and height, 6 is the trailer flag, 7 is the texture, 8 is the floor height and 9 to 12
     * are the colour components. Fewer than 13 elements throws ArrayIndexOutOfBoundsException, and
     * a bad number throws NumberFormatException. Boolean.parseBoolean gives false for any text
     * other than a case-insensitive "true". The id comes from the vehicle type, so each joint of a
     * type gets a new id.
     */
    public static ArticulatedJoint fromPackLine(VehicleType type, String[] elements) {
        double x = Double.parseDouble(elements[1]);
        double y = Double.parseDouble(elements[2]);
        double z = Double.parseDouble(elements[3]);
        float width = Float.parseFloat(elements[4]);
        float height = Float.parseFloat(elements[5]);
        boolean connectsToTrailer = Boolean.parseBoolean(elements[6]);
        String texture = elements[7];
        float floorHeight = Float.parseFloat(elements[8]);
        Color4f floorColor = new Color4f(Float.parseFloat(elements[9]), Float.parseFloat(elements[10]), Float.parseFloat(elements[11]), Float.parseFloat(elements[12]));

        ArticulatedJoint joint = new ArticulatedJoint(type.generateNewPartId(VehiclePartType.ARTICULATED_JOINT), x, y, z);
        joint.width = width;
        joint.height = height;
        joint.connectsToTrailer = connectsToTrailer;
        joint.texture = texture;
        joint.floorHeight = floorHeight;
        joint.floorColor = floorColor;
        return joint;
    }

    //Getters

    public String getTexture() {
        return texture;
    }

    public Color4f getFloorColor() {
        return floorColor;
    }

    public float getFloorHeight() {
        return floorHeight;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isConnectsToTrailer() {
        return connectsToTrailer;
    }

}
