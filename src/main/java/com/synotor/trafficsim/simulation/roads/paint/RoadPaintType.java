/*
 * Describes one kind of road paint loaded from a pack: its identity, display name, allowed
 * textures, shape design and render layer, with equality based on pack and identifier.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.configreaders.PackContent;

public class RoadPaintType implements PackContent {

    public static final float RENDER_LAYER_HEIGHT = 1f / 32f;

    //
    // content
    //

    public String pack;
    public String identifier;
    public String name;

    /** Which textures are valid for this object. */
    public TSTexture[] textures;

    public PaintDesign design;
    public float renderLayer = 0f;

    //
    // api
    //

    /**
     * Create a new paint type.
     */
    public RoadPaintType(String pack) {
        this.pack = pack;
    }

    /**
     * Valid only with an identifier, textures and a design that itself reports valid; pack and
     * name are not checked.
     */
    public boolean isValid() {
        return this.identifier != null
                && this.textures != null
                && this.design != null && this.design.isValid();
    }

    /**
     * object
     */

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RoadPaintType) {
            RoadPaintType other = (RoadPaintType) obj;
            // Two types are the same when pack and identifier match, whatever their name, textures
            // or design.
            return pack.equals(other.pack) && identifier.equals(other.identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated pack and identifier, so types that are equal by equals also hash
        // alike.
        return (this.pack + this.identifier).hashCode();
    }

    /**
     * getter/setter
     */

    @Override
    public String getPack() {
        return this.pack;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getIdentifier() {
        return identifier;
    }

}
