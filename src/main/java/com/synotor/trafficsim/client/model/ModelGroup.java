/*
 * A named list of renderable objects loaded from a model file. Three reserved names mark special
 * parts, and NON_SPECIAL_FILTER keeps every group whose name is none of them; the controller
 * renderer uses it to draw only the plain body.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.client.obj.RenderableObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModelGroup {
    public static final String FORK = "fork";
    public static final String GATE_BASE = "gate_base";
    public static final String GATE_ARM = "gate_arm";

    public static final Predicate<ModelGroup> NON_SPECIAL_FILTER = (modelGroup) -> !modelGroup.name.equals(FORK) && !modelGroup.name.equals(GATE_BASE) && !modelGroup.name.equals(GATE_ARM);

    private final String name;
    private List<RenderableObject> renderableObjects = new ArrayList<>();

    public ModelGroup(String name){
        this.name = name;
    }

    public List<RenderableObject> getRenderableObjects() {
        // Returns the list itself, not a copy, so anything a caller adds or removes changes the
        // group.
        return renderableObjects;
    }

    public String getName() {
        return name;
    }
}
