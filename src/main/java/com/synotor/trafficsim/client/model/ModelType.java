/*
 * Kinds of model part, resolved from a string or a renderable object's name, with NONE as the
 * fallback for anything unrecognised.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.client.obj.RenderableObject;

public enum ModelType {
    
    NONE, FORK, GATE_BASE, GATE_ARM;

    public static ModelType of(String s) {
        try {
            // Matching ignores case, so "gate_arm" gives GATE_ARM. An unknown name throws
            // IllegalArgumentException, which maps to NONE.
            return valueOf(s.toUpperCase());
        } catch (IllegalArgumentException iae) {
            return ModelType.NONE;
        }
    }

    public static ModelType byRenderableObject(RenderableObject renderableObject) {
        // Case-sensitive here, unlike of(), so "Fork" gives NONE.
        switch(renderableObject.name) {
            case "fork":
                return ModelType.FORK;
            case "gate_base":
                return ModelType.GATE_BASE;
            case "gate_arm":
                return ModelType.GATE_ARM;
            default:
                return ModelType.NONE;
        }
    }
}
