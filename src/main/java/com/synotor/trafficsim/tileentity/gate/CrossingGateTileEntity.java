/*
 * A block entity that animates one crossing gate arm. Each tick it advances a GateRotationHandler
 * toward the arm's target angle. On the client it also starts random weather bounces while the
 * gate is open. The open or closed state comes from redstone power or from a connected traffic
 * light controller, and it is resolved only when update NBT is written, which also sets the
 * handler's target angle. Loading rebuilds the gate data and merges the stored angles into the
 * existing handler rather than replacing it, so an animation in progress can carry on.
 */
package com.synotor.trafficsim.tileentity.gate;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.CrossingGateState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperCrossingGateDataObject;

public class CrossingGateTileEntity extends WrapperTileEntity {
    /**
     * Created lazily by getOrCreateCrossingGate and replaced whenever NBT is loaded.
     */
    private WrapperCrossingGate crossingGate;
    private GateRotationHandler rotationHandler = new GateRotationHandler();

    /**
     * The controller found by the last state query, passed back into the next lookup.
     */
    private TrafficLightController connectedController;

    public CrossingGateTileEntity() {
        super(null);
    }

    @Override
    public void tick() {
        // Without arm properties there is nothing to animate, and targetAngleFromOpen would fall
        // back to 0.
        if(getOrCreateCrossingGate().getGateArmProperties() == null) return;
        WrapperWorld world = getWorld();
        rotationHandler.tick(getOrCreateCrossingGate().getGateArmProperties(), world.isClientSide);
        // Bounces start only on the client, only while the gate is open, and only when no bounce
        // is running, so a running bounce is not restarted every tick.
        if(world.isClientSide && getOrCreateCrossingGate().getState().isOpen() &&
                !rotationHandler.isBouncing()){
            // Thunder is checked before rain, so it takes precedence when both hold.
            if(world.isThundering()){
                rotationHandler.startBounce(MathUtil.randomInt(200, 100),
                        (float) MathUtil.randomDouble(0.75, 0.25),
                        (float) MathUtil.randomDouble(1, 0.4));
            } else if(world.isRaining()){
                rotationHandler.startBounce(MathUtil.randomInt(300, 140),
                        (float) MathUtil.randomDouble(0.5, 0.15),
                        (float) MathUtil.randomDouble(0.6, 0.3));
            }
        }
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        // This is the only place the gate state is refreshed and the target angle is derived from
        // it; tick never queries power or the controller.
        getOrCreateCrossingGate().setState(getOrCreateState());
        rotationHandler.setTargetAngle(targetAngleFromOpen(getOrCreateCrossingGate().getState().isOpen()));
        writeToSaveNBT(nbt);
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        loadFromSaveNBT(nbt);
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbt) {
        super.writeToSaveNBT(nbt);
        // Gate data goes under "data" and the handler's angles under "rotation_handler";
        // loadFromSaveNBT reads the same keys.
        nbt.put("data", new WrapperCrossingGateDataObject(getOrCreateCrossingGate()).createNBT());
        nbt.put("rotation_handler", rotationHandler.createNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        super.loadFromSaveNBT(nbt);
        // A top-level "closeAngle" key marks the older layout, where the gate fields sit directly
        // in the compound; the position is then taken from this block entity.
        if(nbt.contains("closeAngle")){
            WrapperCrossingGateDataObject dO = new WrapperCrossingGateDataObject(nbt);
            dO.position = new Vector3iDataObject(getPosition());
            crossingGate = dO.toTLCControllable();
        } else {
            WrapperCrossingGateDataObject dO = new WrapperCrossingGateDataObject(nbt.getCompound("data"));
            crossingGate = dO.toTLCControllable();
        }
        GateRotationHandler newRotationHandler = GateRotationHandler.fromNBT(nbt.getCompound("rotation_handler"));

        rotationHandler.setTargetAngle(newRotationHandler.getTargetAngle());

        // The stored current angle is adopted only when it is within 10 of the local one. For
        // example, local 20 and stored 25 snaps to 25, but stored 60 keeps 20 and lets the handler
        // rotate toward the target.
        if(Math.abs(newRotationHandler.getCurAngle() - rotationHandler.getCurAngle()) < 10)
        rotationHandler.setCurAngle(newRotationHandler.getCurAngle());
    }

    private float targetAngleFromOpen(boolean open){
        GateArmProperties armProperties = getOrCreateCrossingGate().getGateArmProperties();
        // Falls back to 0 when the gate has no arm properties.
        if(armProperties == null) return 0;
        return open ? armProperties.openAngle : armProperties.closeAngle;
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();
        float gateArmLength = getOrCreateCrossingGate().getGateArmProperties() != null ?
                getOrCreateCrossingGate().getGateArmProperties().length : 1;
        // A cube that reaches the arm length along every axis from the block position. For
        // example, length 5 at (10, 64, 10) gives 5..15, 59..69 and 5..15. It uses 1 when there
        // are no properties.
        return new AxisAlignedBB( pos.getX()-gateArmLength, pos.getY()-gateArmLength, pos.getZ()-gateArmLength,
                                pos.getX()+gateArmLength, pos.getY()+gateArmLength, pos.getZ()+gateArmLength);
    }

    public CrossingGateState getOrCreateState(){
        WrapperWorld world = getWorld();
        // Redstone power forces the gate open, whatever the controller says.
        if(world.getBlockState(getPosition()).isPowered()) return new CrossingGateState(true);
        connectedController = TrafficSimulation.get(world).findTrafficLightControllerConnectedTo(connectedController, getPosition());
        if(connectedController != null) {
            TLCControllableState state = connectedController.getCurrentState(getOrCreateCrossingGate().getControllableId());
            // A controller state of any other type, or no controller at all, falls through to
            // closed.
            if (state instanceof CrossingGateState) return (CrossingGateState) state;
        }
        return new CrossingGateState(false);
    }

    public WrapperCrossingGate getOrCreateCrossingGate(){
        if(crossingGate == null) crossingGate = new WrapperCrossingGate(getPosition());
        // The position is refreshed on every call, so a gate that was created or loaded elsewhere
        // takes this block's position.
        crossingGate.setPosition(getPosition());
        return crossingGate;
    }

    public void setCrossingGate(WrapperCrossingGate crossingGate) {
        this.crossingGate = crossingGate;
    }

    public GateRotationHandler getRotationHandler() {
        return rotationHandler;
    }

    @Override
    public String getName() {
        return "crossing_gate";
    }

    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
