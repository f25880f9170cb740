/*
 * Kinds of task, each with a display title, where next steps through them in declared order and
 * wraps from the last back to the first.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

public enum TaskType {

    DWELL           ("Dwell"),
    PICK_UP_ITEMS   ("Pick-Up Items"),
    DROP_ITEMS      ("Drop Items");

    public final String title;

    private TaskType(String title) {
        this.title = title;
    }

    /**
     * Cycles DWELL to PICK_UP_ITEMS to DROP_ITEMS and back to DWELL.
     */
    public TaskType next() {
        for(int i = 0; i < values().length; i++) {
            if(values()[i] == this) {
                if(i + 1 < values().length) return values()[i + 1];
                else break;
            }
        }
        return values()[0];
    }
}
