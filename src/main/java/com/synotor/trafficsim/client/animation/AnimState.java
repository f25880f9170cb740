/*
 * Mutable result for one tag at one moment, filled in by AnimationPlayer.applyAnimInstruction. The
 * last and current offsets are the transforms one tick apart, and getRenderState blends between
 * them. The sound fields stay null until a sound step has been applied.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.Transform;

public class AnimState
{
    /**
     * Transform at the previous tick; getRenderState blends from it to curOffset by partialTicks.
     */
    private Transform lastOffset = new Transform();
    private Transform curOffset = new Transform();
    private Vector3d rotationPoint = new Vector3d(0, 0, 0);
    private SoundProperties soundProperties = null;
    private String soundName = null;

    public Vector3d getRotationPoint ()
    {
        return rotationPoint;
    }

    public void setRotationPoint (Vector3d rotationPoint)
    {
        this.rotationPoint = rotationPoint;
    }

    public Transform getLastOffset ()
    {
        return lastOffset;
    }

    public void setLastOffset (Transform lastOffset)
    {
        this.lastOffset = lastOffset;
    }

    public Transform getCurOffset ()
    {
        return curOffset;
    }

    public void setCurOffset (Transform curOffset)
    {
        this.curOffset = curOffset;
    }

    public SoundProperties getSoundProperties ()
    {
        return soundProperties;
    }

    public void setSoundProperties (SoundProperties soundProperties)
    {
        this.soundProperties = soundProperties;
    }

    public String getSoundName ()
    {
        return soundName;
    }

    public void setSoundName (String soundName)
    {
        this.soundName = soundName;
    }
}
