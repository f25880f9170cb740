/*
 * Binds a speaker's position to its id, speaker type, sound name, sound properties, offset and
 * current SpeakerState. The single-argument constructor starts with an empty sound name, looping
 * sound properties, a null type and the same state that createDefaultState builds. Equality and
 * hashing are delegated to the TLCControllable helpers, and createDataObject wraps this object for
 * saving.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperSpeakerDataObject;

/**
 * A wrapper for a speaker, used to play sound.
 *
 */
public class WrapperSpeaker implements TLCControllable {

    private BlockPos position;
    private String controllableId;
    private SpeakerType speakerType;
    private String soundName;
    private SoundProperties soundProperties;
    private SMTransform offset;
    private SpeakerState state;

    public WrapperSpeaker(BlockPos position) {
        this(position, null, null, "", new SoundProperties(), new SMTransform(), new SpeakerState(false));
        // After the delegated constructor runs, the field holds the new SoundProperties, so
        // looping is switched on for that object; the full constructor leaves the given properties
        // as they are.
        soundProperties.isLooping = true;
    }

    public WrapperSpeaker(
            BlockPos position,
            String controllableId,
            SpeakerType speakerType,
            String soundName,
            SoundProperties soundProperties,
            SMTransform offset,
            SpeakerState state
    ) {
        this.position = position;
        // A null id is replaced by one derived from the position at construction; a later
        // setPosition does not change it.
        this.controllableId = (controllableId != null) ? controllableId : TLCControllable.defaultControllableId(position);
        this.speakerType = speakerType;
        this.soundName = soundName;
        this.soundProperties = soundProperties;
        this.offset = offset;
        this.state = state;
    }

    @Override
    public TLCControllableDataObject createDataObject() {
        return new WrapperSpeakerDataObject(this);
    }

    @Override
    public TLCControllableState createDefaultState() {
        // Matches the state the single-argument constructor starts with.
        return new SpeakerState(false);
    }

    public BlockPos getPosition() {
        return position;
    }

    @Override
    public BlockPos getBlockPosition() {
        return getPosition();
    }

    @Override
    public String getControllableId() {
        return controllableId;
    }

    public void setControllableId(String controllableId) {
        // Null is ignored so the id cannot become null through this setter.
        if (controllableId == null) return;
        this.controllableId = controllableId;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    public SpeakerType getSpeakerType() {
        return speakerType;
    }

    public void setSpeakerType(SpeakerType speakerType) {
        this.speakerType = speakerType;
    }

    public SoundProperties getSoundProperties() {
        return soundProperties;
    }

    public void setSoundProperties(SoundProperties soundProperties) {
        this.soundProperties = soundProperties;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }

    public SpeakerState getState() {
        return state;
    }

    @Override
    public void setState(TLCControllableState state) {
        // A state of any other type is ignored silently, leaving the current state in place.
        if (state instanceof SpeakerState) {
            this.state = (SpeakerState)state;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return TLCControllable.equals(this, obj);
    }

    @Override
    public int hashCode() {
        return TLCControllable.hashCode(this);
    }
}
