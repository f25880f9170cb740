/*
 * Binds a crossing gate's position to its gate type, arm properties, controllable id, offset and
 * current CrossingGateState. The single-argument constructor leaves type and arm properties null
 * and starts with the same state that createDefaultState builds. Equality and hashing are
 * delegated to the TLCControllable helpers, and createDataObject wraps this object for saving.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.gate.GateArmProperties;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperCrossingGateDataObject;

public class WrapperCrossingGate implements TLCControllable {


    private BlockPos position; // The position of the gate
    private CrossingGateType crossingGateType;
    private String controllableId;
    private SMTransform offset;
    private GateArmProperties gateArmProperties;
    private CrossingGateState state;

    /**
     * Creates a gate at the given position with a default state and offset.
     * @param position The position of the gate
     */
    public WrapperCrossingGate(BlockPos position) {
        // Passing a null id makes the full constructor derive the default id from the position.
        this(position, null, null, null, new CrossingGateState(false), new SMTransform());
    }

    public WrapperCrossingGate(
            BlockPos pos,
            CrossingGateType crossingGateType,
            GateArmProperties gateArmProperties,
            String controllableId,
            CrossingGateState state,
            SMTransform offset
    ) {
        this.position = pos;
        this.crossingGateType = crossingGateType;
        this.gateArmProperties = gateArmProperties;
        // This reads the field position, assigned from pos just above, so that assignment must
        // stay first or the default id would be built from null.
        this.controllableId = (controllableId != null) ? controllableId : TLCControllable.defaultControllableId(position);
        this.state = state;
        this.offset = offset;
    }

    @Override
    public TLCControllableDataObject createDataObject() {
        return new WrapperCrossingGateDataObject(this);
    }

    @Override
    public TLCControllableState createDefaultState() {
        return new CrossingGateState(false);
    }

    public GateArmProperties getGateArmProperties() {
        return gateArmProperties;
    }

    public void setGateArmProperties(GateArmProperties gateArmProperties) {
        this.gateArmProperties = gateArmProperties;
    }

    public CrossingGateType getCrossingGateType() {
        return crossingGateType;
    }

    public void setCrossingGateType(CrossingGateType crossingGateType) {
        this.crossingGateType = crossingGateType;
    }

    public CrossingGateState getState() {
        return state;
    }

    @Override
    public void setState(TLCControllableState state) {
        // A state of any other type is ignored silently, leaving the current state in place.
        if (state instanceof CrossingGateState) {
            this.state = (CrossingGateState)state;
        }
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }

    public BlockPos getPosition() {
        return position;
    }

    @Override
    public BlockPos getBlockPosition() {
        return getPosition();
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    @Override
    public String getControllableId() {
        return controllableId;
    }

    /**
     * Unlike the controller and speaker setters, this accepts null, after which getControllableId
     * returns null.
     */
    public void setControllableId(String controllableId) {
        this.controllableId = controllableId;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is whatever TLCControllable.equals decides, so two wrappers can be equal
        // without being the same object.
        return TLCControllable.equals(this, obj);
    }

    @Override
    public int hashCode() {
        return TLCControllable.hashCode(this);
    }
}
