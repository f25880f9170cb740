/*
 * Moves along a polyline of geared locations, tracking progress as a fraction from 0 to 1 of the
 * summed segment length fixed at construction. moveBy turns metres into a fraction of that length,
 * advances progress up to 1 and calls locationAtProgress, which walks the segments and
 * interpolates inside the one holding the target distance. cutAt builds a shorter instruction over
 * only the first part of the polyline and rescales progress to the new length. Encoding writes the
 * location count and then each location, but not progress.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.astar;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.PathingInstruction;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pathing instruction that moves along straight segments between a list of locations.
 */
public class LinearPathingInstruction implements PathingInstruction {

  /**
   * Stored as passed in, not copied; pathLength is computed from it once, so later changes to the
   * list do not update pathLength.
   */
  private final List<? extends GLocation> locations;
  private double progress = 0;
  private final double pathLength;

  public LinearPathingInstruction(List<? extends GLocation> locations) {
    double pathLength = 0;
    // Sums consecutive segment lengths; an empty or one-point list gives length 0.
    for(int i = 1; i < locations.size(); i++) {
      pathLength += locations.get(i-1).distanceTo(locations.get(i));
    }
    this.pathLength = pathLength;
    this.locations = locations;
  }

  public LinearPathingInstruction() {
    this(new ArrayList<>());
  }

  @Override
  public PathingInstruction cutAt(double progress) {
    if(locations.isEmpty()) return new LinearPathingInstruction();
    // Cutting at or past the end keeps the whole path: a new instance over the same list with the
    // current progress.
    if(progress >= 1) {
      LinearPathingInstruction lpi = new LinearPathingInstruction(this.locations);
      lpi.progress = this.progress;
      return lpi;
    }
    // Cutting at or before the start keeps only the first point, a zero-length instruction with
    // progress 0.
    if(progress <= 0) return new LinearPathingInstruction(new ArrayList<>(Arrays.asList(this.locations.get(0))));
    List<GLocation> newLocations = new ArrayList<>();
    double targetDistance = this.length()*progress;
    double currentDistance = 0;
    GLocation prevLocation = this.locations.get(0);
    newLocations.add(prevLocation);
    for(int i = 1; i < this.locations.size(); i++) {
      GLocation curLocation = this.locations.get(i);
      double dist = prevLocation.distance(curLocation);
      currentDistance += dist;
      if(currentDistance > targetDistance) {
        // Cut somewhere between two locations. In this case, subtract the amount we're over and calc
        // percent of the way
        // between the two
        double progressBetweenLocs = (dist - (currentDistance - targetDistance)) / dist;
        newLocations.add(
            new GLocation(
                prevLocation.getGear(),
                prevLocation.add(curLocation.subtract(prevLocation).multiply(progressBetweenLocs))));
        break;
      } else {
        newLocations.add(curLocation);
      }
      // An exact hit on a vertex ends the cut there without adding an interpolated point.
      if(currentDistance == targetDistance) break;
      prevLocation = curLocation;
    }
    LinearPathingInstruction lpi = new LinearPathingInstruction(newLocations);
    // Rescales progress by old length over new length so the same travelled distance is kept, e.g.
    // 5 m into a 20 m path (0.25) cut to 10 m becomes 0.5.
    lpi.progress = MathUtil.divide(this.pathLength, lpi.pathLength, 0.0) * this.progress;
    return lpi;
  }

  @Override
  public GLocation moveBy(double meters) {
    // Converts metres to a fraction of the path, e.g. 3 m on a 12 m path adds 0.25.
    double newProgress = MathUtil.divide(meters, this.pathLength, 1.0);
    this.progress = Math.min(1, this.progress + newProgress);
    return this.locationAtProgress(this.progress);
  }

  @Override
  public GLocation locationAtProgress(double progress) {
    double distanceTravelled = this.pathLength * MathUtil.clamp(progress, 0.0, 1.0);
    // Starts at the first location, so at least one location is required here.
    GLocation locAtProgress = this.locations.get(0);
    double currentDistance = 0;
    for(int i = 1; i < this.locations.size(); i++) {
      GLocation currentLoc = this.locations.get(i);
      double distanceBetweenlocs = locAtProgress.distanceTo(currentLoc);
      if(distanceTravelled > currentDistance + distanceBetweenlocs) {
        locAtProgress = currentLoc;
        currentDistance += distanceBetweenlocs;
        continue;
      }
      // Fraction into the segment holding the target; at full progress this is 1, so the last
      // location is returned.
      double progressBetweenLocs =
          MathUtil.divide(distanceTravelled - currentDistance, distanceBetweenlocs, 1.0);
      locAtProgress =
          new GLocation(
              locAtProgress.getGear(),
              locAtProgress.add(currentLoc.subtract(locAtProgress).multiply(progressBetweenLocs)));
      break;
    }
    return locAtProgress;
  }

  @Override
  public void _encode(PacketBuffer buffer) {
    buffer.writeInt(this.locations.size());
    for(GLocation loc : this.locations) {
      TSNetwork.writeLocation(loc, true, buffer);
    }
  }

  @Override
  public PathingInstruction _decode(PacketBuffer buffer) {
    List<GLocation> locations = new ArrayList<>();
    int locationsSize = buffer.readInt();
    for(int i=0; i<locationsSize; i++) {
      locations.add((GLocation)TSNetwork.readLocation(true, buffer));
    }
    // Progress is not part of the encoding, so the decoded instruction restarts at 0.
    return new LinearPathingInstruction(locations);
  }

  @Override
  public void setCompleted() {
    progress = 1;
  }

  @Override
  public double getProgress() {
    return progress;
  }

  @Override
  public double length() {
    return pathLength;
  }

  @Override
  public List<? extends GLocation> locationsAtInterval() {
    return locations;
  }

  @Override
  public byte getGear() {
    // Reports the first location's gear, or 0 for an empty path.
    return !locations.isEmpty() ? locations.get(0).getGear() : 0;
  }
}
