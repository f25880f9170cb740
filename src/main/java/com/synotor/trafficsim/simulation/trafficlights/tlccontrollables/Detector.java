/*
 * Turns a list of block positions into hitboxes and, on a throttled schedule, runs a program whose
 * outcome sets a signal strength of 0 or 15. setChanged feeds the check positions through
 * calculateCheckHitboxes and also caches the distance to the farthest position, which
 * areHitboxesIntersecting uses as a cheap range test. tick picks either the custom program or a
 * global one looked up by programId and drives a ProgramInterpreter across calls. It raises
 * signalStrengthChanged whenever the strength differs from the previous update. Callers must call
 * setChanged after editing check positions or zone mode, and must clear the changed flag
 * themselves.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class Detector implements TLCControllable {

    /**
     * In zone mode, consecutive positions pair up as opposite corners of one box, stepping by two;
     * otherwise each position becomes a one-block box. With an odd count in zone mode, the last
     * unpaired position falls to the single-block branch.
     */
    public static Set<AxisAlignedBB> calculateCheckHitboxes(List<BlockPos> checkPositions, boolean isZoneDetection) {
        Set<AxisAlignedBB> result = new HashSet<>();

        int inc = isZoneDetection ? 2 : 1;
        for (int i = 0; i < checkPositions.size(); i += inc) {
            BlockPos checkPos = checkPositions.get(i);

            if (isZoneDetection && i + 1 != checkPositions.size()) {
                BlockPos[] minMax = MathUtil.createMinMax(checkPos, checkPositions.get(i + 1));
                // Adding one on the max side makes the box cover the far block as well as the near
                // one.
                result.add(new AxisAlignedBB(minMax[0].getX(), minMax[0].getY(), minMax[0].getZ(), minMax[1].getX() + 1, minMax[1].getY() + 1, minMax[1].getZ() + 1));
            } else {
                // For example, position (3,4,5) becomes the unit box from (3,4,5) to (4,5,6).
                result.add(new AxisAlignedBB(checkPos.getX(), checkPos.getY(), checkPos.getZ(), checkPos.getX() + 1, checkPos.getY() + 1, checkPos.getZ() + 1));
            }

        }
        return result;
    }

    private List<BlockPos> checkPositions = new ArrayList<>();
    private Set<AxisAlignedBB> checkPositionHitboxes = new HashSet<>();
    /**
     * Largest straight-line distance from the detector's own position to any check position;
     * setChanged refreshes it.
     */
    private double greatestExtend;

    private boolean useCustomProgram = true;
    private Program customProgram = null;
    private String programId = "";

    private boolean zoneDetection = false;

    /*   INTERNAL  */

    private int ticksBeforeNextUpdate = 0;
    /**
     * tick sets this when the strength changes, and it stays set until a caller clears it with
     * setSignalStrengthChanged.
     */
    private boolean signalStrengthChanged = false;
    private int signalStrength = 0;

    private ProgramInterpreter programInterpreter;

    private BlockPos position;
    private String controllableId;

    public Detector(BlockPos position) {
        this.position = position;
        this.controllableId = TLCControllable.defaultControllableId(position);
    }

    /*   TICK  */

    public void tick(TrafficSimulation simulation) {
        // After an update the counter is 5, so the next five calls only count down and the program
        // logic runs on every sixth call.
        if (ticksBeforeNextUpdate > 0) {
            ticksBeforeNextUpdate--;
            return;
        }

        int oldSignalStrength = getSignalStrength();

        // Strength starts each update at 0 and becomes 15 only if the interpreter finishes
        // successfully during this update, so a program that is still running reads as 0.
        signalStrength = 0;

        // The global lookup passes null as its first argument and casts the entry it finds to
        // Program.
        Program programToRun = useCustomProgram ? customProgram : (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, programId);

        // An interpreter that is already running keeps ticking even if the chosen program has
        // changed; the new choice applies only once it has ended. If no program is available any
        // more, the running one is cancelled.
        if (programInterpreter != null) {
            if (programToRun != null) {
                programInterpreter.tick();
            } else {
                stopRunningProgram();
            }
        } else if (programToRun != null) {
            // A new interpreter is bound to this detector through its context, then started and
            // ticked at once. A program that finishes immediately therefore sets the strength in
            // this same update.
            programInterpreter = new ProgramInterpreter(programToRun, new ContextProvider(simulation).setDetector(this));
            programInterpreter.run();
            programInterpreter.tick();
        } else {
            signalStrength = 0;
        }

        if (programInterpreter != null) {
            // A terminated interpreter is dropped so that the next update starts the program
            // afresh. Any exit code other than SUCCESS leaves the strength at 0.
            if (programInterpreter.isTerminated()) {
                signalStrength = 0;
                if (programInterpreter.getExitCode() == ProgramExitCode.SUCCESS) {
                    signalStrength = 15;
                }

                programInterpreter = null;
            }
        }


        if (oldSignalStrength != signalStrength) {
            signalStrengthChanged = true;
        }

        ticksBeforeNextUpdate = 5;
    }


    public void stopRunningProgram() {
        if (programInterpreter != null){
            // Ends the run with CANCELLATION before dropping the reference; does nothing when no
            // program is running.
            programInterpreter.terminate(ProgramExitCode.CANCELLATION);
            programInterpreter = null;
        }
    }

    public ProgramInterpreter getProgramInterpreter() {
        return programInterpreter;
    }

    /*   UTIL   */

    public boolean areHitboxesIntersecting(@Nullable Vector3d origin, double greatestExtend, Collection<AxisAlignedBB> hitboxes) {
        // Null or empty hitboxes never count as intersecting.
        if (hitboxes == null || hitboxes.isEmpty()) return false;

        if (origin != null) {
            // Coarse range check: if the origin is farther from the detector than both extents
            // plus a margin of 5, no box can touch. For example, an entity extent of 2 and a
            // detector extent of 10 reject origins beyond 17. A null origin skips this check. The
            // parameter greatestExtend is the caller's extent, while this.greatestExtend is the
            // detector's.
            if (origin.distanceTo(new Vector3d(position)) > (greatestExtend + this.greatestExtend + 5)) {
                return false;
            }
        }

        // One intersecting pair of a check box and a given hitbox is enough to return true.
        for (AxisAlignedBB bb : checkPositionHitboxes) {
            for (AxisAlignedBB hitbox : hitboxes) {
                if (hitbox.intersects(bb)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isEntityOfRegistryNameInZone(WrapperWorld world, Predicate<String> isMatchingRegistryName) {
        // Scans every entity inside a large fixed box whose registry name passes the predicate.
        // Each entity is tested with its bounding box, using the box's longest edge as its extent.
        for (WrapperEntity entity : world.getEntities(null, AxisAlignedBB.LARGE_EXTENT_AABB, e -> isMatchingRegistryName.test(e.getEntityTypeRegistryName()))) {
                if (areHitboxesIntersecting(entity.position(), entity.getBoundingBox().getLongestEdge(), Arrays.asList(entity.getBoundingBox()))) {
                    return true;
                }
        }

        return false;
    }


    /*   GETTERS/SETTERS   */

    public BlockPos getPosition() {
        return position;
    }

    @Override
    public BlockPos getBlockPosition() {
        return getPosition();
    }


    public int getSignalStrength() {
        return signalStrength;
    }

    public boolean isSignalStrengthChanged() {
        return signalStrengthChanged;
    }

    public void setSignalStrengthChanged(boolean signalStrengthChanged) {
        this.signalStrengthChanged = signalStrengthChanged;
    }

    public List<BlockPos> getCheckPositions() {
        return checkPositions;
    }

    public void setChanged() {
        // Rebuilds the hitboxes from the current positions and zone mode; without this call after
        // either changes, detection keeps using the old boxes.
        checkPositionHitboxes.clear();
        checkPositionHitboxes = calculateCheckHitboxes(checkPositions, isZoneDetection());

        greatestExtend = 0d;
        for (BlockPos pos : checkPositions) {
            // distSqr gives the squared distance, so the root is taken; for example, position
            // (0,0,0) and check position (3,4,0) give 5.
            double extend = Math.sqrt(pos.distSqr(position));
            if (extend > greatestExtend) {
                greatestExtend = extend;
            }
        }
    }

    public boolean isZoneDetection() {
        return zoneDetection;
    }

    public void setZoneDetection(boolean zoneDetection) {
        this.zoneDetection = zoneDetection;
    }


    /*   INTERFACE METHODS   */

    @Override
    public String getControllableId() {
        return controllableId;
    }

    public void setControllableId(String controllableId) {
        // Null is ignored and the previous id is kept.
        if (controllableId == null) return;
        this.controllableId = controllableId;
    }

    @Override
    public TLCControllableState createDefaultState() {
        // Detector states carry no data, and setState below ignores any state passed in.
        return new DetectorState();
    }

    @Override
    public TLCControllableDataObject createDataObject() {
        return new DetectorDataObject(this);
    }

    @Override
    public void setState(TLCControllableState state) {
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        if (programId == null) return;
        this.programId = programId;
    }

    public boolean isUseCustomProgram() {
        return useCustomProgram;
    }

    public void setUseCustomProgram(boolean useCustomProgram) {
        this.useCustomProgram = useCustomProgram;
    }

    public Program getCustomProgram() {
        return customProgram;
    }

    public void setCustomProgram(Program customProgram) {
        this.customProgram = customProgram;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity rests on the controllable id alone, so two detectors with the same id are equal
        // whatever their position or program.
        return TLCControllable.equals(this, obj);
    }

    @Override
    public int hashCode() {
        return TLCControllable.hashCode(this);
    }
}
