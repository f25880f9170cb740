/*
 * Chooses which comparison a two-way condition block edits, saves and labels; NONE selects none of
 * them.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

public enum ComparingType {

    NONE, TRUE_FALSE, NUMERICAL, TEXT

}
