/*
 * Enumerates the four path-planning strategies; the constants carry no data.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms;

public enum PathPlanningStrategy {
  NONE,
  STRICT_CUT,
  UNBOUND_AVOID,
  UNBOUND_AVOID_CUT
}
