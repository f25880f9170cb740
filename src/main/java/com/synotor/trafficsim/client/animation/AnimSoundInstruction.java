/*
 * Animation step that fades sound properties between two SoundProperties and names the sound to
 * play. AnimationPlayer reads the name and the interpolated properties into AnimState.
 * Animation.getCurrentInstructions leaves sound steps out of dead-zone holding, so a sound step
 * applies only while its own tick range covers the current tick.
 */
package com.synotor.trafficsim.client.animation;

import com.synotor.cmf.client.audio.SoundProperties;

public class AnimSoundInstruction extends AnimInstruction<SoundProperties>
{
    private String soundName = "";

    public AnimSoundInstruction (SoundProperties startState, SoundProperties endState, int durationTicks)
    {
        super(startState, endState, durationTicks);
    }

    public AnimSoundInstruction (SoundProperties startState, SoundProperties endState, int durationTicks, AnimMotion animationMovement)
    {
        super(startState, endState, durationTicks, animationMovement);
    }

    @Override
    public AnimSoundInstruction copy ()
    {
        // The start and end properties are copied with SoundProperties.copy(), and the sound name
        // is copied as well, because applyBaseCopyData only handles the shared timing fields.
        AnimSoundInstruction copy = new AnimSoundInstruction (this.getStartState().copy(), this.getEndState().copy(), this.getDurationTicks());
        copy.setSoundName(new String(this.soundName));
        this.applyBaseCopyData(copy);
        return copy;
    }

    @Override
    public SoundProperties calculateState (int currentTick)
    {
        // Volume, pitch and both distances are interpolated linearly by the eased progress. For
        // example, volume going from 0.2 to 1.0 gives 0.6 at progress 0.5.
        float dynamicProgress = getDynamicProgress(currentTick);
        SoundProperties start = this.getStartState();
        SoundProperties end = this.getEndState();

        SoundProperties properties = new SoundProperties();
        properties.volume = start.volume + (end.volume - start.volume) * dynamicProgress;
        properties.pitch = start.pitch + (end.pitch - start.pitch) * dynamicProgress;
        properties.maxDistanceFullVolume = start.maxDistanceFullVolume + (end.maxDistanceFullVolume - start.maxDistanceFullVolume) * dynamicProgress;
        properties.maxDistance = start.maxDistance + (end.maxDistance - start.maxDistance) * dynamicProgress;
        // Looping is not interpolated: the start value holds until eased progress reaches 1, then
        // the end value takes over.
        properties.isLooping = dynamicProgress < 1f ? start.isLooping : end.isLooping;

        return properties;
    }

    public String getSoundName ()
    {
        return this.soundName;
    }

    public void setSoundName (String soundName)
    {
        this.soundName = soundName;
    }

    @Override
    public AnimInstructionType getType ()
    {
        return AnimInstructionType.SOUND;
    }
}
