/*
 * Holds one gate variant from a pack: where its arm sits and pivots, pole reach, model, texture
 * and arm properties. The variant counts as valid only once an identifier has been set.
 */
package com.synotor.trafficsim.tileentity.gate;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.model.ModelStack;

public class CrossingGateType {
    public String pack;
    public String identifier;
    public String name;
    public Vector3d armPosition = new Vector3d(0,0,0);
    public Vector3d rotationPoint = new Vector3d(0,0,0);
    public float poleReach = 6/16F;
    public ModelStack model = new ModelStack();
    public String textureLocation = "";
    /**
     * Always non-null, with the default values from GateArmProperties.
     */
    private GateArmProperties armProperties = new GateArmProperties();

    public CrossingGateType(String pack){
        this.pack = pack;
    }

    public GateArmProperties getArmProperties() {
        return armProperties;
    }

    public boolean isValid(){
        return identifier != null;
    }
}
