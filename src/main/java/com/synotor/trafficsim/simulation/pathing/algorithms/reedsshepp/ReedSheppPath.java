package com.synotor.trafficsim.simulation.pathing.algorithms.reedsshepp;

import java.util.ArrayList;
import java.util.List;

class ReedSheppPath {

    List<ReedSheppPathElement> elements = new ArrayList<ReedSheppPathElement>();

    public ReedSheppPath() {
    }

    void addElement(float value , int steering , int gear){

        //Negative lengths are stored as positive lengths with the opposite gear
        if (value >= 0) {
            elements.add(new ReedSheppPathElement(value , steering , gear));
            return;
        }

        elements.add(new ReedSheppPathElement(-value , steering , -gear));
    }

    /**
     * return timeflip transforamtion of path, i.e. change in direction of travel
     */
    ReedSheppPath timeflip(){

        ReedSheppPath newPath = new ReedSheppPath();

        for(ReedSheppPathElement e : elements)
          newPath.addElement(e.value , e.steering , -e.gear);

        return newPath;
    }

    /**
     * return reflection of path, i.e. left/right reversed
     */
    ReedSheppPath reflect(){

        ReedSheppPath newPath = new ReedSheppPath();

        for(ReedSheppPathElement e : elements)
            newPath.addElement(e.value , -e.steering , e.gear);

        return newPath;
    }

    /**
     * return total path length
     */
    public double length() {
        double length = 0;

        for (ReedSheppPathElement element : elements) {
            length += Math.abs(element.value);
        }
        return length;
    }

    /**
     * return total forward drive path length
     */
    public double lengthForward(){
        double length = 0;

        for(ReedSheppPathElement element : elements)
            if(element.gear == 1)
                length += Math.abs(element.value);

        return length;
    }

    /**
     * return total reverse path length
     */
    public double lengthBackward(){
        double length = 0;

        for(ReedSheppPathElement element : elements)
            if(element.gear == -1)
                length += Math.abs(element.value);

        return length;
    }

    /**
     * check if elements has a size of 0 and is therefore empty
     */
    public boolean isEmpty() {
        return elements.isEmpty();
    }
}
