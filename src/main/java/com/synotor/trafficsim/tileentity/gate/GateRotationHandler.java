/*
 * Tracks a gate arm's angle as it moves toward a target at a fixed rate, with an optional start
 * delay. It also drives a damped "bounce" offset, layered on top, for settling and weather
 * effects. tick is called once per game tick. It either advances the current Rotation or, when
 * none is valid, starts a new one, or on the client plays the bounce while the arm sits at its
 * target. Only the current and target angles are saved.
 */
package com.synotor.trafficsim.tileentity.gate;

import com.synotor.cmf.nbt.WrapperCompountNBT;

public class GateRotationHandler {
    /**
     * The active move; null when none is running.
     */
    private Rotation rotation;
    /**
     * prevAngle holds the angle from before the latest tick.
     */
    private float prevAngle, curAngle, targetAngle;

    //bouncing
    private float prevBounceAngle, currentBounceAngle;
    private int maxBounceTicks, bounceTick;
    private float bounceStrength, bounceFrequency;


    public void tick(GateArmProperties armProperties, boolean isClientSide){
        prevAngle = curAngle;
        // A new rotation is needed when none exists, when the target has changed since it began,
        // or when tickRotation reports that it has finished.
        if (rotation == null || rotation.targetAngle != targetAngle || !tickRotation(armProperties)) {
            rotation = null;
            if(isClientSide && curAngle == targetAngle){
                doBounce(armProperties);
            } else startRotation(armProperties, curAngle == armProperties.openAngle ? armProperties.activationDelayTicks : 0);
        }
    }

    /**
     * Rotation progress, the start delay and bounce state are not saved; they restart after
     * loading.
     */
    public WrapperCompountNBT createNBT(){
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putFloat("cur_angle", curAngle);
        nbt.putFloat("target_angle", targetAngle);
        return nbt;
    }

    public static GateRotationHandler fromNBT(WrapperCompountNBT nbt){
        GateRotationHandler handler = new GateRotationHandler();
        handler.curAngle = handler.prevAngle  = nbt.getFloat("cur_angle");
        handler.targetAngle = nbt.getFloat("target_angle");
        return handler;
    }

    private boolean tickRotation(GateArmProperties armProperties){
        // Returns false so that tick discards this rotation.
        if(curAngle == rotation.targetAngle){
            return false;
        }
        else if(rotation.startDelay > 0) {
            rotation.startDelay--;
            return true;
        }
        // Each step is clamped so it never passes the target. For example, 69.5 + 0.875 stops at
        // 70.
        if(rotation.targetAngle > curAngle){
            curAngle = Math.min(rotation.targetAngle,curAngle + rotation.anglePerTickAbs);
        } else {
            curAngle = Math.max(rotation.targetAngle,curAngle - rotation.anglePerTickAbs);
        }

        if(curAngle == rotation.targetAngle) {
            rotation = null;
            // Settle bounce strength is 0.75 × 60 / ticks, capped at 3. For example, 80 ticks
            // gives 0.5625 and 10 ticks gives the cap of 3.
            startBounce(200, Math.min(0.75f * (60f/armProperties.timeForOneRotationTicks), 3f), 0.65f);
            return false;
        }
        return true;
    }

    private void startRotation(GateArmProperties armProperties, int startDelay){
        stopBounce();

        // The speed comes from the full open-to-close swing, not the remaining distance, so a
        // partial move takes proportionally fewer ticks.
        float anglePerTickAbs = Math.abs(armProperties.openAngle - armProperties.closeAngle) / armProperties.timeForOneRotationTicks;
        // Captures the current target, so tick can detect a later change of target.
        rotation = new Rotation(targetAngle, anglePerTickAbs);
        rotation.startDelay = startDelay;
    }

    private void doBounce(GateArmProperties armProperties){
        // After stopBounce, bounceTick is -1, and it is 0 before any bounce, so both cases do
        // nothing.
        if(bounceTick <= 0) return;
        prevBounceAngle = currentBounceAngle;
        // t runs from 0 to 20 over the bounce. For example, with 200 ticks, bounceTick 100 gives t
        // = 10 and an envelope of e^-2.5 ≈ 0.082.
        float t = (1-((float)bounceTick/(float)maxBounceTicks))*20;
        // damped oscillation
        currentBounceAngle = bounceStrength * (float)(Math.pow(Math.E, -0.25f*t)
                * Math.sin(bounceFrequency * Math.PI * 2 * t));
        // The sign is mirrored at the open angle.
        if(curAngle == armProperties.openAngle) currentBounceAngle *= -1;
        bounceTick--;

        if(bounceTick == 0) stopBounce();
    }

    public void stopBounce(){
        bounceTick = -1;
        currentBounceAngle = 0;
        prevBounceAngle = 0;
    }

    /**
     * Overwrites any running bounce and leaves the current bounce angle unchanged.
     */
    public void startBounce(int maxBounceTicks, float bounceStrength, float bounceFrequency){
        bounceTick = maxBounceTicks;
        this.maxBounceTicks = maxBounceTicks;
        this.bounceStrength = bounceStrength;
        this.bounceFrequency = bounceFrequency;
    }

    public boolean isBouncing(){
        return bounceTick > 0;
    }

    public void setTargetAngle(float targetAngle) {
        this.targetAngle = targetAngle;
    }

    public float getTargetAngle() {
        return targetAngle;
    }

    public float getPrevAngle() {
        return prevAngle;
    }

    public float getCurAngle() {
        return curAngle;
    }

    public void setCurAngle(float curAngle) {
        this.curAngle = curAngle;
    }

    public float getCurrentBounceAngle() {
        return currentBounceAngle;
    }

    public float getPrevBounceAngle() {
        return prevBounceAngle;
    }

    /**
     * A non-static inner class; its targetAngle is a snapshot of the handler's target at creation.
     */
    private class Rotation {
        float targetAngle, anglePerTickAbs;
        private int startDelay = 0;
        Rotation(float targetAngle, float anglePerTickAbs){
            this.targetAngle = targetAngle;
            this.anglePerTickAbs = anglePerTickAbs;
        }
    }
}
