/*
 * Three text alignments, each giving a display name that Lang.guiGeneral returns for its own key.
 */
package com.synotor.trafficsim.util.text;

import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.java.CycleEnum;

public enum TextAlignment implements CycleEnum<TextAlignment> {

    CENTER, LEFT, RIGHT;

    public String getName() {
        if (this == CENTER)
            return Lang.guiGeneral("center");
        if (this == LEFT)
            return Lang.guiGeneral("left");
        // RIGHT is the fallback: any constant other than CENTER or LEFT lands here.
        return Lang.guiGeneral("right");
    }

}
