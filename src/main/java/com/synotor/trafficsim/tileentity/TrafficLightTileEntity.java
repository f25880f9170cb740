/*
 * Syncs one traffic light from the server simulation to clients and animates its bulbs there.
 * writeToUpdateNBT refreshes the light's state from the simulation, then encodes a
 * TrafficLightDataObject into a byte array under one NBT key; loadFromUpdateNBT decodes it into
 * the field that the client reads. Each client tick walks the bulbs of the light's type, moving
 * each stored brightness toward its max by fadeIn or toward its min by fadeOut. It also toggles
 * the block's lit property when the brightest light-emitting bulb crosses 0.5. getBulbBrightness
 * falls back to a value derived from the lit state until a tick has stored one for that bulb.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class TrafficLightTileEntity extends WrapperTileEntity {
    /**
     * Per-bulb brightness keyed by bulb index and filled only by client ticks; entries are never
     * removed here, so indices left from an earlier type stay until they are overwritten.
     */
    private HashMap<Integer, Float> bulbBrightness = new HashMap<>();

    /**
     * Decoded snapshot of the light, null until a non-empty update NBT is loaded or the setter is
     * called.
     */
    private TrafficLightDataObject trafficLightDataObject;

    public TrafficLightTileEntity() {
        super(null);
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        if(getWorld() == null){ return; }
        TrafficLight trafficLight = TrafficSimulation.get(getWorld()).getTrafficLight(getPosition());
        if(trafficLight == null){ return; }
        // findState runs before the snapshot is taken, so the encoded state reflects the
        // simulation at this moment.
        trafficLight.findState(TrafficSimulation.get(getWorld()));
        ByteArrayOutputStream byteDataOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteDataOut);

        // This local snapshot shadows the field, so the write path never changes the field.
        TrafficLightDataObject trafficLightDataObject = new TrafficLightDataObject(trafficLight);

        try {
            trafficLightDataObject.encode(new DataStreamCoder(null, dataOut));
            dataOut.close();
            nbt.putByteArray("trafficLightDataObject", byteDataOut.toByteArray());
        } catch (IOException ioe){
            ioe.printStackTrace();
        }
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        byte[] bytes = nbt.getByteArray("trafficLightDataObject");
        // An empty array keeps the previous snapshot, and a decode error is printed and also keeps
        // it.
        if(bytes.length > 0){
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
            DataInputStream inputStream = new DataInputStream(byteInputStream);
            try {
                trafficLightDataObject = new TrafficLightDataObject(new DataStreamCoder(inputStream, null));
            } catch (IOException ioe){
                ioe.printStackTrace();
            }
        }
    }

    @Override
    public void tick() {
        WrapperWorld world = getWorld();
        // Animation runs only on the client, and only after a snapshot has arrived; on the server
        // this tick does nothing.
        if(world.isClientSide && trafficLightDataObject != null){
            // A snapshot whose light has no type is skipped, since both the bulb count and the
            // fade values come from the type.
            if(trafficLightDataObject.createTrafficLightIfAbsent().getType() != null){
                TrafficLight trafficLight = trafficLightDataObject.createTrafficLightIfAbsent();
                // The block counts as lit when any light-emitting bulb is at half brightness or
                // more; for example, a bulb at 0.6 lights it, while a single bulb at 0.4 does not.
                boolean isAnyBulbLitClientSide = getHighestBulbBrightness() >= 0.5;
                if(isAnyBulbLitClientSide != getBlockState().isLit()){
                    // The block state is written only when the lit flag differs, so an unchanged
                    // state is not rewritten on every tick.
                    getWorld().setBlock(getPosition(), getBlockState().setLit(isAnyBulbLitClientSide), 0);
                }
                for(int i = 0; i< trafficLight.getType().getNumberBulbs(); i++){
                    TrafficLightDisplay bulb = trafficLight.getType().getDisplay(i);
                    // On a bulb's first tick the starting value comes from getBulbBrightness's
                    // fallback, because nothing is stored for that index yet.
                    float currentBrightness = getBulbBrightness(i, trafficLight.getStoredState());
                    float maxBrightness = bulb.getMaxBrightness();
                    float minBrightness = bulb.getMinBrightness();
                    float fadeIn = bulb.getFadeIn();
                    float fadeOut = bulb.getFadeOut();
                    boolean isBulbOn = trafficLight.getStoredState().isBulbLitClientSide(i);
                    if(isBulbOn){
                        // Brightness rises by fadeIn per tick and is clamped at max; for example,
                        // starting at 0.2 with fadeIn 0.3 and max 1.0 it reads 0.5, 0.8, then 1.0.
                        currentBrightness = Math.min(maxBrightness, currentBrightness + fadeIn);
                    } else{
                        // Dimming mirrors this and is clamped at min, so a bulb whose min is above
                        // zero never goes fully dark.
                        currentBrightness = Math.max(minBrightness, currentBrightness - fadeOut);
                    }
                    bulbBrightness.put(i, currentBrightness);
                }
            }
        }
    }

    public float getBlockRotation(){
        WrapperBlockState blockState = getBlockState();
        WrapperDirection blockFacing = blockState.getDirection();
        int newRotation = blockState.getRotation();

        // Rotation 0 on a block not facing north uses the facing alone: the yaw is the XZ angle
        // from north (0,0,-1) to the facing's step vector. Otherwise, including north with
        // rotation 0, the stored rotation is converted through TrafficNodeBlock and offset by 180
        // degrees.
        if(newRotation == 0 && blockFacing != WrapperDirection.NORTH){
            return MathUtil.angleXZDegrees(new Vector3d(0.0,0.0,-1.0),
                    new Vector3d(blockFacing.getStepX(),blockFacing.getStepY(),blockFacing.getStepZ()));
        } else {
            return TrafficNodeBlock.blockRotationToYaw(newRotation) - 180.0F;
        }
    }

    private float getHighestBulbBrightness(){
        // This is called only from tick after the type check, so the type is not null here.
        TrafficLight trafficLight = trafficLightDataObject.createTrafficLightIfAbsent();
        // Starting at 0 means a light with no light-emitting bulbs reports 0 and counts as unlit.
        float result = 0;
        for(int i = 0; i< trafficLight.getType().getNumberBulbs(); i++) {
            if (trafficLight.getType().getDisplay(i).emitsLight()) {
                result = Math.max(result, getBulbBrightness(i, trafficLight.getStoredState()));
            }
        }
        return result;
    }

    public float getBulbBrightness(int bulbIndex, TrafficLightState state){
        Float brightness = bulbBrightness.get(bulbIndex);
        // Fallback used before a tick has stored a value: full or zero brightness when there is no
        // snapshot or no type, otherwise the type's display brightness for the lit state.
        if(brightness == null){
            boolean isBulbLit = state.isBulbLitClientSide(bulbIndex);
            if(trafficLightDataObject == null){
                return isBulbLit ? 1.0F : 0.0F;
            }
            if(trafficLightDataObject.createTrafficLightIfAbsent().getType() == null){
                return isBulbLit ? 1.0F : 0.0F;
            }
            return trafficLightDataObject.createTrafficLightIfAbsent().getType().getDisplayBrightness(bulbIndex, isBulbLit);
        } else{
            return brightness;
        }
    }

    @Override
    public String getName() {
        return "traffic_light";
    }

    @Override
    public Double getViewDistance() {
        // Uses the decorational view distance setting, unlike the control box, which uses the
        // functional one.
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }

    public TrafficLightDataObject getTrafficLightDataObject() {
        return trafficLightDataObject;
    }

    /**
     * Replaces the snapshot directly; stored brightness values are kept, so the next client tick
     * fades from them toward the new state.
     */
    public void setTrafficLightDataObject(TrafficLightDataObject trafficLightDataObject) {
        this.trafficLightDataObject = trafficLightDataObject;
    }
}
