/*
 * Turns one ReedSheppPath, with segment lengths in turning radii, into world positions from a
 * start location, and carries it over the network. locationAtProgress walks the segments from the
 * start. Turns rotate about a centre minRadius to one side, straights move along the heading, and
 * the segment's gear sets the direction. The constructor and __SET__START__ cache samples of this
 * walk in locationsAtInterval. moveBy advances progress by world distance, cutAt builds a new
 * instruction holding a leading part of the path, and _encode and _decode must keep the same field
 * order.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.reedsshepp;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.PathingInstruction;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Another implementation of the standard reedsshepp instruction
 * which allows gears along the routes
 */
public class ReedsSheppInstruction implements PathingInstruction {

    /**
     * Carries the gear of the first segment, or 0 for an empty path, which getGear reports.
     */
    private GLocation start;
    private final ReedSheppPath path;
    /**
     * Sum of segment lengths in turning radii; length() converts it to world units.
     */
    private final double pathLength;

    private final float minRadius;

    /**
     * Fraction of the path covered, from 0 to 1.
     */
    private double progress = 0;

    private List<GLocation> locationsAtInterval = new ArrayList<>();

    /**
     * Construct an instruction of a reeds sheep path
     *
     * @param start original location on the path
     * @param path  the navigation path
     */
    ReedsSheppInstruction(Location start, ReedSheppPath path , float minRadius) {

        this.start = new GLocation((byte)(!path.isEmpty() ? path.elements.get(0).gear : 0), start);
        this.path = path;
        this.minRadius = minRadius;
        this.pathLength = path.length();

        // The LinkedHashSet keeps sampling order and drops locations that are equal under
        // GLocation's equals; samples are taken every 1/pathLength, one per turning radius, so a
        // length of 4 gives progress 0, 0.25, 0.5, 0.75 and 1.
        LinkedHashSet<GLocation> locationsAtInterval = new LinkedHashSet<>();

        if (pathLength > 0) {
            for (double progress = 0; progress <= 1; progress += (1 / pathLength))
                locationsAtInterval.add(locationAtProgress(progress));
        }

        this.locationsAtInterval = new ArrayList<>(locationsAtInterval);
    }

    @Override
    public GLocation moveBy(final double meters) {

        //Falls back to full progress when the path has no length
        double newProgress = MathUtil.divide(meters , length() , 1);
        // For example, a length() of 20 and 5 metres adds 0.25; progress is capped at 1.
        progress = Math.min(1d, progress + newProgress);

        //Calculate the location at provided progress
        return locationAtProgress(progress);
    }

    @Override
    public PathingInstruction cutAt(double progress) {

        //Full Path
        if(progress >= 1) return new ReedsSheppInstruction(start, path , minRadius);

        //Nullify Path
        if(progress <= 0 || locationsAtInterval.isEmpty()) return new ReedsSheppInstruction(start , new ReedSheppPath() , minRadius);

        // Segments are copied until the running length passes progress × pathLength, and the
        // crossing segment is shortened; segments 1, 2, 1 cut at 0.5 give 1 and 1. The new
        // instruction starts at progress 0.
        ReedSheppPath newPath = new ReedSheppPath();
        double targetDistance = progress * pathLength;
        double currentDistance = 0;

        for(ReedSheppPathElement e : path.elements) {

            currentDistance+=e.value;

            if (currentDistance > targetDistance) {

                newPath.addElement(e.value - (float) (currentDistance - targetDistance), e.steering, e.gear);
                break;
            }else {
                newPath.addElement(e.value, e.steering, e.gear);

                // An exact landing on a segment end stops without adding a zero-length piece.
                if (currentDistance == targetDistance) break;
            }
        }

        return new ReedsSheppInstruction(start, newPath , minRadius);
    }

    @Override
    public GLocation locationAtProgress(final double progress) {
           GLocation loc = start;

        // Turn values are arc angles in radians, because the path was solved with radius 1;
        // straight values are lengths in radii.
        double distanceTravelled = pathLength * MathUtil.clamp(progress, 0, 1),
                currentDistance = 0;

        for (ReedSheppPathElement e : path.elements) {

            final double elementLength = Math.abs(e.value),
                    progressOnElement = Math.min(1, (distanceTravelled - currentDistance) / elementLength);

            if (e.steering == -1) {
                // The turn centre lies minRadius to the yaw + 90 side; the yaw change is the arc
                // angle in degrees, with its sign set by gear so reversing turns the other way.
                Vector3d viewVecLeft = MathUtil.calculateViewVector(0, loc.getYaw() + 90).normalize().multiply(minRadius);
                Vector3d rotationCenter = loc.add(viewVecLeft);

                float rotation = (float) (Math.toDegrees(e.value) * e.gear * progressOnElement);
                Vector3d newLoc = loc.rotateYOrigin(rotationCenter.x,rotationCenter.y,rotationCenter.z,rotation);

                loc = new GLocation((byte)e.gear, newLoc.x, newLoc.y, newLoc.z, loc.getYaw() + rotation, loc.getPitch());
            }else if (e.steering == 1) {
                // Steering 1 uses the opposite side and the negated gear.
                Vector3d viewVecLeft = MathUtil.calculateViewVector(0, loc.getYaw() - 90).normalize().multiply(minRadius);
                Vector3d rotationCenter = loc.add(viewVecLeft);

                float rotation = (float) (Math.toDegrees(e.value) * -e.gear * progressOnElement);
                Vector3d newLoc = loc.rotateYOrigin(rotationCenter.x,rotationCenter.y,rotationCenter.z,rotation);

                loc = new GLocation((byte)e.gear, newLoc.x, newLoc.y, newLoc.z, loc.getYaw() + rotation, loc.getPitch());

            } else {
                // Moves value × minRadius along the heading, backwards when gear is -1.
                Vector3d v = MathUtil.calculateViewVector(0, loc.getYaw()).normalize().multiply(e.gear * elementLength * minRadius * progressOnElement);
                Vector3d newLoc = loc.add(v);
                loc = new GLocation((byte)e.gear, newLoc.x, newLoc.y, newLoc.z, loc.getYaw(), loc.getPitch());

            }

            currentDistance+=elementLength;

            if(progressOnElement < 1) break;
        }
        return loc;
    }

    public int __GEAR_AT__(double progress){

        // Returns the gear of the first segment whose end is at or beyond the distance; with no
        // segments it returns ReedsShepp.FORWARD.
        double distanceTravelled = pathLength * MathUtil.clamp(progress, 0, 1),
                currentDistance = 0;

        for (ReedSheppPathElement e : path.elements){

            final double elementLength = Math.abs(e.value),
                    progressOnElement = (distanceTravelled - currentDistance) / elementLength;

            currentDistance+=elementLength;

            if(progressOnElement <= 1) return e.gear;
        }

        return ReedsShepp.FORWARD;
    }

    @Override
    public void _encode(final PacketBuffer buffer) {
        TSNetwork.writeLocation(start ,true,  buffer);

        // The count comes before the elements so _decode knows how many float-byte-byte entries
        // follow.
        buffer.writeInt(path.elements.size());

        for (ReedSheppPathElement e : path.elements) {
            buffer.writeFloat(e.value);
            buffer.writeByte((byte) e.steering);
            buffer.writeByte((byte) e.gear);
        }

        // minRadius is written as a double and narrowed back to float on decode.
        buffer.writeDouble(minRadius);
    }

    @Override
    public PathingInstruction _decode(final PacketBuffer buffer) {

        // Reads in the order _encode wrote: start, count, elements, minRadius.
        final GLocation start = (GLocation) TSNetwork
                .readLocation(true , buffer);

        final ReedSheppPath path = new ReedSheppPath();
        int pathElementsSize = buffer.readInt(),
                count = 0;

        while(count < pathElementsSize){
            // addElement would store a negative length as positive with the gear flipped.
            path.addElement(buffer.readFloat() ,
                    (int)buffer.readByte() ,
                    (int)buffer.readByte() );

            count++;
        }

        double minRadius = buffer.readDouble();

        return new ReedsSheppInstruction(start, path, (float)minRadius);
    }

    @Override
    public double getProgress() {
        return this.progress;
    }

    @Override
    public void setCompleted() {
        this.progress = 1.0d;
    }

    @Override
    public double length() {
        return this.pathLength * minRadius;
    }

    public void __SET__START__(GLocation start) {

        this.start = start;

        //Recalculate and cache locations at intervals
        LinkedHashSet<GLocation> locationsAtInterval = new LinkedHashSet<>();

        // There is no zero-length check here: the step is then infinite and only the progress-0
        // location is sampled; progress itself is left unchanged.
        for (double progress = 0; progress <= 1; progress += (1 / pathLength))
            locationsAtInterval.add(locationAtProgress(progress));

        this.locationsAtInterval = new ArrayList<>(locationsAtInterval);

    }

    public Location getStart() { return start; }

    @Override
    public List<? extends GLocation> locationsAtInterval() { return locationsAtInterval; }

    /**
     * Gear of the start location, which the constructor takes from the first segment.
     */
    @Override
    public byte getGear() { return start.getGear(); }

}
