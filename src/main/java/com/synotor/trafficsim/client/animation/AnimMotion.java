/*
 * Lists the two animation motion styles; each has a fixed numeric id, so the value can be looked
 * up again by that id, and a localized display title.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.java.CycleEnum;
import com.synotor.trafficsim.util.java.IdentifiableEnum;

public enum AnimMotion implements IdentifiableEnum, CycleEnum<AnimMotion> {

    LINEAR(0),
    EASE_IN_OUT(1);

    private final int id;

    AnimMotion(int id) {
        this.id = id;
    }

    public String getTitle() {
        // Only LINEAR is checked, so every other constant gets the ease-in-out title.
        if (this == LINEAR)
            return Lang.gui("animation.motionlinear");
        return Lang.gui("animation.motioneaseinout");
    }

    @Override
    public int getId() {
        return id;
    }

    public static AnimMotion byId(int id) {
        for (AnimMotion animMotion : values()) {
            if (animMotion.id == id)
                return animMotion;
        }
        // Callers get null for an id that matches no constant, such as 2.
        return null;
    }
}
