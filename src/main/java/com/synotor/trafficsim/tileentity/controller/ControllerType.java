/*
 * Describes a controller model read from a pack: its identifier, display name, model and texture,
 * the switches that can be pressed and each switch's default state ids. greatestSwitchExtend
 * computes how far any switch reaches from the block origin once and then returns the cached
 * value, which the controller block entity uses to size its render box. A type counts as valid
 * only once an identifier has been set.
 */
package com.synotor.trafficsim.tileentity.controller;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.configreaders.PackContent;
import com.synotor.trafficsim.simulation.canvas.display.Display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ControllerType implements PackContent {

    private String pack;
    private String identifier;
    private String name = "Controller";
    private List<Display> switches = new ArrayList<>();
    /*
     * Map Key: The id of a switch. A switch is a field on the controller model that can be pressed.
     *
     * Map Value: The ids of the states of this switch
     */
    private Map<String, Set<String>> switchDefaultStates = new HashMap<>();
    /**
     * -1 means not yet computed; once another value is stored, it is returned even if the switch
     * list changes later.
     */
    private double greatestSwitchExtend = -1D;
    private ModelStack model = new ModelStack();
    private String textureLocation = "";

    public ControllerType(String pack) {
        this.pack = pack;
    }

    public double greatestSwitchExtend() {
        if (greatestSwitchExtend != -1D) {
            return greatestSwitchExtend;
        }

        // Each switch reaches its center's distance from the origin plus its larger side in blocks
        // (pixels / 16); a switch at (0.3, 0.4, 0) sized 16x8 pixels reaches 0.5 + 1.0 = 1.5.
        for (Display s : switches) {
            Vector3d switchPos = new Vector3d(s.getX(), s.getY(), s.getZ());
            this.greatestSwitchExtend = Math.max(greatestSwitchExtend, switchPos.length()
                    + Math.max((s.getWidthPixels() / 16.0F), (s.getHeightPixels() / 16.0F)));
        }

        return greatestSwitchExtend;
    }

    /**
     * Linear search by identifier; returns null when no switch matches.
     */
    public Display getSwitch(String id) {
        for (Display display : switches) {
            if (display.getIdentifier().equals(id)) {
                return display;
            }
        }
        return null;
    }

    /**
     * Identifier is the only field checked, so a type with no switches or model still counts as
     * valid.
     */
    public boolean isValid() {
        return identifier != null;
    }

    public ModelStack getModel() {
        return model;
    }

    public void setModel(ModelStack model) {
        this.model = model;
    }

    public String getTextureLocation() {
        return textureLocation;
    }

    public void setTextureLocation(String textureLocation) {
        this.textureLocation = textureLocation;
    }

    public List<Display> getSwitches() {
        return switches;
    }

    public Map<String, Set<String>> getSwitchDefaultStates() {
        return switchDefaultStates;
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
        this.name = name;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


}
