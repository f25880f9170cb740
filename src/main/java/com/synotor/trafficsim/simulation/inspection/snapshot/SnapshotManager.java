/*
 * Takes copies of the vehicles near a point and keeps the latest ten, oldest first. A capture is
 * taken on demand, or on every tenth tick call while autoSnapshotsFrom has set a point. Each
 * capture filters vehicles by x/z distance and copies them through one shared Kryo instance. That
 * instance's serializer factory decides per class whether fields are deep-copied, shared or left
 * null.
 */
package com.synotor.trafficsim.simulation.inspection.snapshot;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.SerializerFactory;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.objenesis.strategy.StdInstantiatorStrategy;

public class SnapshotManager {

    private class SnapshotPos {
        private final Vector3d pos;
        private final double distance;

        private SnapshotPos(Vector3d pos, double distance) {
            this.pos = pos;
            this.distance = distance;
        }
    }

    private final int snapShotLimit = 10;
    /**
     * A null value means automatic capture is off; otherwise it holds the centre and radius used
     * on each interval.
     */
    private SnapshotPos snapshotPos = null;

    private final int snapShotIntervalTicks = 10;
    /**
     * Counts tick calls since the last interval boundary and stays between 0 and 9 between calls.
     */
    private int currentTick = 0;

    private final LinkedList<Snapshot> snapshots = new LinkedList<>();
    private final TrafficSimulation simulation;

    /**
     * The factory reads the two class sets below only when it builds a serializer during a copy,
     * so their later initialization is already done by then.
     */
    private static final Kryo kryo = createFilteredKryo();
    private static final Set<Class<?>> deepCopyClasses = createDeepCopyClasses();
    private static final Set<Class<?>> shallowCopyClasses = createShallowCopyClasses();

    public SnapshotManager(TrafficSimulation simulation) {
        this.simulation = simulation;
    }

    public void tick() {
        // The counter advances even while automatic capture is off, so the first capture after
        // enabling can come in fewer than ten ticks.
        currentTick++;
        if (currentTick >= 10) {
            currentTick = 0;
            if (snapshotPos != null) takeSnapshot(snapshotPos.pos, snapshotPos.distance);
        }
    }

    public void clearSnapshots() {
        snapshots.clear();
    }

    public void takeSnapshot(Vector3d pos, double radius) {
        // Evicting before adding caps the list at ten; an eleventh capture drops the first one
        // taken.
        if (snapshots.size() >= 10) snapshots.removeFirst();
        Snapshot snapshot = createSnapshot(pos, radius);
        snapshots.add(snapshot);
    }

    private Snapshot createSnapshot(Vector3d pos, double radius) {
        Snapshot snapshot = new Snapshot();
        for (Vehicle vehicle : simulation.getVehicles()) {
            // Only x and z are compared, so height is ignored, and a vehicle exactly at the radius
            // is kept.
            if (!isInRad(vehicle.getLocation(), pos, radius)) continue;
            snapshot.vehicles.add(kryo.copy(vehicle));
        }
        return snapshot;
    }

    private boolean isInRad(Vector3d p1, Vector3d p2, double radius) {
        return MathUtil.distance(p1.x,p1.z,p2.x,p2.z) <= radius;
    }

    public void loadSnapshot() {

    }

    public void autoSnapshotsFrom(Vector3d pos, double distance) {
        snapshotPos = new SnapshotPos(pos, distance);
    }

    public void stopAutoSnapshots() {
        snapshotPos = null;
    }

    private static Set<Class<?>> createDeepCopyClasses() {
        Set<Class<?>> deep = new HashSet<>();
        deep.add(Vehicle.class);
        return deep;
    }

    private static Set<Class<?>> createShallowCopyClasses() {
        return new HashSet<>();
    }

    private static Kryo createFilteredKryo() {
        Kryo kryo = new Kryo();
        // With reference tracking, an object reached twice within one copy, or through a cycle,
        // maps to a single copy.
        kryo.setReferences(true);
        kryo.setRegistrationRequired(false);
        // Tries a no-arg constructor first and falls back to Objenesis, so classes without one can
        // still be created.
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));

        // Copy returns the original instance, so a snapshot shares such objects with the live
        // simulation.
        Serializer<Object> shallowCopySerializer = new Serializer<>() {
            @Override
            public void write(Kryo k, Output o, Object obj) {
            }

            @Override
            public Object read(Kryo kryo, Input input, Class<?> aClass) {
                return null;
            }

            @Override
            public Object copy(Kryo k, Object original) {
                return original;
            }
        };

        // Copy yields null, so fields of any class not routed elsewhere are empty in the copied
        // vehicle.
        Serializer<Object> ignoreSerializer = new Serializer<>() {
            @Override
            public void write(Kryo k, Output o, Object obj) {
            }

            @Override
            public Object read(Kryo kryo, Input input, Class<?> aClass) {
                return null;
            }

            @Override
            public Object copy(Kryo k, Object original) {
                return null;
            }
        };

        SerializerFactory routingFactory = new SerializerFactory() {
            private final SerializerFactory defaultDeepCopyFactory = new SerializerFactory.FieldSerializerFactory();

            @Override
            public boolean isSupported(Class type) {
                return true;
            }

            @Override
            public Serializer newSerializer(Kryo k, Class type) {
                // Set lookups match the exact class, so a subclass of Vehicle falls to the ignore
                // branch and copies as null.
                if (type.isPrimitive() || type.getName().startsWith("java.")) {
                    // Let Kryo's default handle primitives & standard Java types
                    return defaultDeepCopyFactory.newSerializer(k, type);
                } else if (deepCopyClasses.contains(type)) {
                    return defaultDeepCopyFactory.newSerializer(k, type);
                } else if (shallowCopyClasses.contains(type)) {
                    return shallowCopySerializer;
                } else {
                    return ignoreSerializer;
                }
            }
        };

        // Makes the routing factory the fallback for classes without a more specific default
        // serializer.
        kryo.setDefaultSerializer(routingFactory);
        return kryo;
    }
}
