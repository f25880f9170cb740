/*
 * Describes one display type loaded from a pack. It keeps the pack it came from, an identifier, a
 * display name, a folder prefix, a model stack, a texture location and its list of Display
 * entries. Two instances are equal when they share both pack and identifier, and the hash follows
 * the same pair.
 */
package com.synotor.trafficsim.simulation.canvas.display;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.configreaders.PackContent;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DisplayType implements PackContent, SimpleFolderItem {
    private String pack;
    private String identifier;

    /**
     * Placeholder name used until setName is called.
     */
    private String name = "Display";

    public String folder = "";
    public ModelStack model = new ModelStack();
    public String textureLocation = "";

    private List<Display> displays = new ArrayList<>();

    public DisplayType(String pack) {
        this.pack = pack;
    }

    /**
     * A type counts as valid only after setIdentifier has supplied a non-null identifier.
     */
    public boolean isValid() {
        return identifier != null;
    }

    public List<Display> getDisplays() {
        return displays;
    }

    public void setDisplays(List<Display> displays) {
        this.displays = displays;
    }

    @Override
    public String getPack() {
        return pack;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The name is passed through cleanseName before it is stored, so getName and getEntirePath
        // return the cleansed form.
        this.name = cleanseName(name);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DisplayType)) return false;
        if (obj == this) return true;
        DisplayType other = (DisplayType) obj;
        // Matching identifiers from different packs still make unequal types.
        return pack.equals(other.pack) && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pack, identifier);
    }

    @Override
    public String getEntirePath() {
        // Folder and name are joined with no separator added, so folder "signs/" and name "Exit"
        // give "signs/Exit".
        return folder + name;
    }

    /**
     * The argument is ignored; the path changes only through folder and name.
     */
    @Override
    public void setEntirePath(String entirePath) {
        // Not allowed.
    }

}
