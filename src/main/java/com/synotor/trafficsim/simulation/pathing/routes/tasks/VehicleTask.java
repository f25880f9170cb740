package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.trafficsim.simulation.vehicles.Vehicle;

/** Task type classes should HAVE an empty constructor. */
public abstract class VehicleTask {

    /**
     * Executes the behaviour
     * 
     * @return true if it should move on to the next task.
     */
    public abstract boolean execute(Vehicle vehicle, TaskTracker taskTracker);

    /** If this task can be skipped. */
    public abstract boolean canSkipTask(TaskTracker taskTracker);

    /** Use to identify this type of task. */
    public abstract Type getType();

    /** Creates a new instance of this task, retaining all relevant data. */
    public final VehicleTask copy() {
        // The new instance comes from getType(), so a subclass must return its own Type or the
        // copy will be the wrong class; applyCopyData then fills in its fields.
        VehicleTask task = getType().createInstance();
        applyCopyData(task);
        return task;
    }

    /**
     * If the implementation requires extra params to be retained when copying, override this.
     * 
     * @param copy
     *            The new instance to apply values to
     */
    protected void applyCopyData(VehicleTask copy) {

    }

    public static enum Type {
        // Non-leading commands
        WAIT(0, "Wait", false),
        BUS_STOP(1, "Bus Stop", false),
        LOAD_ITEMS(2, "Load Items", false),
        UNLOAD_ITEMS(3, "Unload Items", false);

        public final int id;
        public final String name;
        public final boolean isLeading;

        private Type(int id, String name, boolean isLeading) {
            this.id = id;
            this.name = name;
            this.isLeading = isLeading;
        }

        @SuppressWarnings("null")
        public VehicleTask createInstance() {
            // Every Type constant needs a branch here, or copy() throws at runtime for tasks of
            // that type.
            if (this == WAIT) { return new VehicleTaskWait(); }
            else if (this == BUS_STOP) { return new VehicleTaskBusStop(); }
            else if (this == LOAD_ITEMS) { return new VehicleTaskLoadItems(); }
            else if (this == UNLOAD_ITEMS) { return new VehicleTaskUnloadItems(); }

            throw new RuntimeException("Missing case: " + toString());
        }

        /**
         * Returns {u0, v0, u1, v1} for a 0.078125-square icon on a row starting at v 0.1875; e.g.
         * BUS_STOP spans u 0.078125 to 0.15625, and WAIT starts at u 0.
         */
        public float[] getIconUV() {
            float[] uv = new float[4];
            uv[1] = 0.1875f;
            if (this == WAIT) {
            } else if (this == BUS_STOP) {
                uv[0] = 0.078125F;
            } else if (this == LOAD_ITEMS) {
                uv[0] = 0.15625F;
            } else if (this == UNLOAD_ITEMS) {
                uv[0] = 0.234375F;
            }

            uv[2] = uv[0] + 0.078125f;
            uv[3] = uv[1] + 0.078125f;
            return uv;
        }

        /**
         * Returns null for an unknown id, so callers must check.
         */
        public static Type byId(int id) {
            for (Type t : Type.values()) {
                if (t.id == id) { return t; }
            }
            return null;
        }
    }
}
