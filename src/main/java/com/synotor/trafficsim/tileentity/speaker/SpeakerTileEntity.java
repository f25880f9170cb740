/*
 * Plays a configured sound at a speaker block on the client and saves the speaker's settings with
 * the block. Each client tick decides whether the speaker is active, either because its state says
 * playing or because the block is powered. It starts the sound once when the speaker becomes
 * active, keeps it alive while active, and fades it out when it becomes inactive. The speaker
 * object is created lazily by getOrCreateSpeaker, which most methods use. Its playing state comes
 * from a connected traffic light controller when one is found, and otherwise defaults to not
 * playing; update packets reuse the save format after first refreshing that state.
 */
package com.synotor.trafficsim.tileentity.speaker;

import com.synotor.cmf.client.audio.MultiSoundSource;
import com.synotor.cmf.client.audio.Sound;
import com.synotor.cmf.client.audio.SoundManager;
import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.SpeakerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SoundPropertiesDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableStateDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperSpeakerDataObject;

public class SpeakerTileEntity extends WrapperTileEntity
{
    /**
     * Built lazily by getOrCreateSpeaker; holds the sound name, offset, sound properties and
     * state, and is replaced whole on load or by setSpeaker.
     */
    private WrapperSpeaker speaker;
    /**
     * Whether the previous client tick had the speaker active; comparing it with the current tick
     * finds the start and stop edges, so the sound is started and faded once per change.
     */
    private boolean lastPlaying;
    /**
     * Controller found on the last lookup, passed back to the simulation on the next lookup in
     * getOrCreateState; null when none was found.
     */
    private TrafficLightController connectedController;

    public SpeakerTileEntity()
    {
        super(null);
    }

    @Override
    public void tick()
    {
        // Sound is client only, so on the server this method does nothing.
        if(!getWorld().isClientSide)
        {
            return;
        }
        BlockPos pos = getPosition();
        // Active when a sound name is set and either the speaker state is playing or the block is
        // powered, so power alone can sound it without a controller.
        if(!this.getOrCreateSpeaker().getSoundName().isEmpty() && (this.getOrCreateSpeaker().getState().isPlaying() || getBlockState().isPowered()))
        {
            if(!lastPlaying)
            {
                // The speaker field is non-null here because the condition above created it. The
                // name is expected as pack:file: mypack:horn.ogg splits into mypack and horn.ogg,
                // giving /assets/mypack/sound/horn.ogg. Any other number of parts plays nothing,
                // yet lastPlaying still becomes true below, so no new attempt is made until the
                // speaker goes inactive.
                String[] split = this.speaker.getSoundName().split(":");
                if(split.length == 2)
                {
                    Sound sound = new Sound(split[0], "/assets/" + split[0] + "/sound/" + split[1], "sound");
                    // Block centre, 0.5 added on each axis, shifted by the speaker's configured
                    // offset.
                    Vector3d position = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5).add(this.getOrCreateSpeaker().getOffset().offsetToVector());
                    soundSource(pos).playSoundFromBeginning(sound, position, getOrCreateSpeaker().getSoundProperties());
                    soundSource(pos).updateSound("sound");
                }
            }
            // Runs on every active tick, including the start tick, for this block's source.
            soundSource(pos).keepAlive();
            lastPlaying = true;
        }
        else
        {
            if(lastPlaying)
            {
                // Looks up the sound under the same "sound" key used to start it; when this
                // returns null nothing is faded.
                SoundProperties sp = soundSource(pos).getPlayingSound("sound");
                if(sp != null)
                {
                    sp.fade(0F, 0.33F, true);
                }
            }
            lastPlaying = false;
        }
    }

    private MultiSoundSource soundSource(BlockPos pos)
    {
        // One source per block, keyed by its coordinates: a block at 10, 64, -3 uses
        // speaker_10_64_-3, so repeated calls for a position return the source kept under that
        // key.
        return SoundManager.getOrCreateMultiSoundSource("speaker_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ());
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbtTagCompound)
    {
        // Stores the current state, which may come from a controller, on the speaker before
        // serialising, so clients receive whether it is playing; plain save writes skip this
        // refresh.
        getOrCreateSpeaker().setState(getOrCreateState());
        this.writeToSaveNBT(nbtTagCompound);
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbtTagCompound)
    {
        this.loadFromSaveNBT(nbtTagCompound);
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbtTagCompound)
    {
        super.writeToSaveNBT(nbtTagCompound);
        // All speaker data goes under the data key, which loadFromSaveNBT reads back.
        nbtTagCompound.put("data", new WrapperSpeakerDataObject(getOrCreateSpeaker()).createNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbtTagCompound)
    {
        super.loadFromSaveNBT(nbtTagCompound);
        WrapperSpeakerDataObject speakerDataObject = new WrapperSpeakerDataObject(nbtTagCompound.getCompound("data"));
        // Top-level pack and identifier keys select a pack-defined speaker in place of the stored
        // data object.
        if(nbtTagCompound.contains("pack") && nbtTagCompound.contains("identifier"))
        {
            //The following data is needed for the loader to find the correct object.
            //Other data is omitted and set to default.
            speakerDataObject.pack = nbtTagCompound.getString("pack");
            speakerDataObject.identifier = nbtTagCompound.getString("identifier");
            speakerDataObject.state = new TLCControllableStateDataObject(new SpeakerState(false));
            speakerDataObject.soundProperties = new SoundPropertiesDataObject(new SoundProperties());
            speaker = speakerDataObject.toTLCControllable();
            if(speaker.getSpeakerType() != null)
            {
                // Sound name becomes pack:sound from the resolved type, the same form tick splits
                // on the colon.
                speaker.setSoundName(speaker.getSpeakerType().pack + ":" + speaker.getSpeakerType().sound);
            }
        }
        else
        {
            speaker = speakerDataObject.toTLCControllable();
        }
    }

    public SpeakerState getOrCreateState()
    {
        // Re-queried on every call, passing the previously found controller together with this
        // block's position.
        connectedController = TrafficSimulation.get(getWorld()).findTrafficLightControllerConnectedTo(connectedController, getPosition());

        if(connectedController != null)
        {
            TLCControllableState state = connectedController.getCurrentState(getOrCreateSpeaker().getControllableId());
            // A controller state of any other kind is ignored, and the speaker's own state is used
            // instead.
            if(state instanceof SpeakerState)
            {
                // Returned without being stored on the speaker; writeToUpdateNBT does that.
                return (SpeakerState) state;
            }
        }
        // Guarantees a non-null result, defaulting to not playing.
        if(getOrCreateSpeaker().getState() == null)
        {
            getOrCreateSpeaker().setState(new SpeakerState(false));
        }
        return getOrCreateSpeaker().getState();
    }

    public WrapperSpeaker getOrCreateSpeaker()
    {
        if(speaker == null)
        {
            speaker = new WrapperSpeaker(getPosition());
        }
        // The position is reset from the block on every call, so a speaker given through
        // setSpeaker or loaded from data takes this block's position once read here.
        speaker.setPosition(getPosition());
        return speaker;
    }

    public void setSpeaker(WrapperSpeaker speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public String getName()
    {
        return "speaker";
    }

    @Override
    public Double getViewDistance()
    {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
