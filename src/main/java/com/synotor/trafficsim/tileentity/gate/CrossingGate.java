/*
 * Plain data holder for one crossing gate belonging to a pack: its names, arm and rotation
 * positions, pole reach, model, texture and arm properties.
 */
package com.synotor.trafficsim.tileentity.gate;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.model.ModelStack;

public class CrossingGate {

    public String pack;
    public String identifier;
    public String name;

    public Vector3d armPosition = new Vector3d(0, 0, 0);
    public Vector3d rotationPoint = new Vector3d(0, 0, 0);
    public float poleReach = 3.0f / 8.0f;

    public ModelStack model = new ModelStack();
    public String textureLocation = "";

    private GateArmProperties armProperties = new GateArmProperties();

    public CrossingGate(String pack) {
        this.pack = pack;
    }

    public GateArmProperties getArmProperties() {
        return this.armProperties;
    }

    /**
     * A gate counts as valid only once an identifier has been set, since the constructor leaves it
     * null.
     */
    public boolean isValid() {
        return identifier != null;
    }

}
