/*
 * Flags that tell how a previewed block or item is placed. They are set by chaining setters that
 * return this, and only code in this package can create instances.
 */
package com.synotor.trafficsim.client.preview;

public class PlaceState {
    public boolean flip = false;
    public boolean hasOffset = false;
    public boolean hasBlockRotation = false;
    public boolean stickToBlock = false;
    public float stickToBlockDistance = 0;
    public boolean useBlockRotationWithOffset = false;
    /**
     * The block's yaw is turned the other way round (r becomes -r - 180) before a schematic moves it.
     */
    public boolean invertYRotation = false;

    /**
     * All flags start false and the distance starts at zero.
     */
    PlaceState(){

    }

    public PlaceState setFlip(boolean flip) {
        this.flip = flip;
        return this;
    }

    public PlaceState setHasOffset(boolean hasOffset) {
        this.hasOffset = hasOffset;
        return this;
    }

    public PlaceState setHasBlockRotation(boolean hasBlockRotation) {
        this.hasBlockRotation = hasBlockRotation;
        return this;
    }

    /**
     * The flag and its distance are set together in one call, so a distance is never set without
     * its flag.
     */
    public PlaceState setStickToBlock(boolean stickToBlock, float stickToBlockDistance) {
        this.stickToBlock = stickToBlock;
        this.stickToBlockDistance = stickToBlockDistance;
        return this;
    }

    /**
     * No setter sets invertYRotation; it can only be assigned directly through its public field.
     */
    public PlaceState setUseBlockRotationWithOffset(boolean useBlockRotationWithOffset) {
        this.useBlockRotationWithOffset = useBlockRotationWithOffset;
        return this;
    }
}
