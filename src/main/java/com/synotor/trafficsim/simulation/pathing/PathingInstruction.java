/*
 * A path step that a mover advances through by distance or by a progress fraction from 0 to 1,
 * with a self-describing wire format. encode writes the implementing class's canonical name and
 * then hands the buffer to _encode. decode reads that name, loads the class reflectively and
 * builds it with a public no-argument constructor. It then lets _decode read the rest of the
 * fields.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.network.PacketBuffer;

import java.lang.reflect.Constructor;
import java.util.List;

public interface PathingInstruction {

    public static void encode(PathingInstruction pi, PacketBuffer buffer) {
        buffer.writeUTF(pi.getClass().getCanonicalName());
        pi._encode(buffer);
    }

    public static PathingInstruction decode(PacketBuffer buffer) {
        String className = buffer.readUTF();

        try {
            Class<? extends PathingInstruction> type = Class
                    .forName(className, false, PathingInstruction.class.getClassLoader())
                    .asSubclass(PathingInstruction.class);
            Constructor<? extends PathingInstruction> constructor = type.getConstructor();
            PathingInstruction pi = constructor.newInstance();
            // The object returned by _decode is the result, not the freshly constructed instance,
            // so an implementation may return itself or another object.
            return pi._decode(buffer);
        } catch (Exception e) {
            // Any exception, such as an unknown class name, a missing public no-argument
            // constructor, a class that is not a PathingInstruction or a failure inside _decode,
            // is printed and turned into null. Callers must handle a null result.
            e.printStackTrace();
            return null;
        }
    }

    // Is completed
    default boolean isCompleted() {
        // Progress above 1 also counts as completed.
        return getProgress() >= 1;
    }

    void setCompleted();

    // Move
    GLocation moveBy(double distance);

    // Get GLocation at progress. 0 -> 1
    GLocation locationAtProgress(double progress);

    // Get progress. 0 -> 1
    double getProgress();

    // Length of this PathingInstruction
    double length();

    List<? extends GLocation> locationsAtInterval();

    PathingInstruction cutAt(double progress);

    public void _encode(PacketBuffer buffer);

    public PathingInstruction _decode(PacketBuffer buffer);

    byte getGear();
}
