/*
 * Something that owns an AnimationPlayer and is asked to refresh its animations.
 */
package com.synotor.trafficsim.client.animation;

public interface AnimationProvider
{
    public abstract void updateAnimations ();

    public abstract AnimationPlayer getAnimationPlayer ();
}
