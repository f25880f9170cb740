/*
 * Takes the first renderable object of each of six named groups, so each body part can be drawn on
 * its own.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.client.obj.RenderableObject;

import java.util.Map;

public class PersonModel {
    public final RenderableObject head;
    public final RenderableObject body;
    public final RenderableObject leftArm;
    public final RenderableObject rightArm;
    public final RenderableObject leftLeg;
    public final RenderableObject rightLeg;

    /**
     * Each of the six names must map to a group holding at least one object. Otherwise a lookup
     * throws, no model is built, and Models catches the error and leaves PERSON null.
     */
    public PersonModel(Map<String, ModelGroup> groupMap){
        this.head = groupMap.get("head").getRenderableObjects().get(0);
        this.body = groupMap.get("body").getRenderableObjects().get(0);
        this.leftArm = groupMap.get("left_arm").getRenderableObjects().get(0);
        this.rightArm = groupMap.get("right_arm").getRenderableObjects().get(0);
        this.leftLeg = groupMap.get("left_leg").getRenderableObjects().get(0);
        this.rightLeg = groupMap.get("right_leg").getRenderableObjects().get(0);
    }
}
