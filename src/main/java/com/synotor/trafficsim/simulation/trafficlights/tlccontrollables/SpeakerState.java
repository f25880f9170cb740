/*
 * Records whether a speaker is playing. Two speaker states match when their playing flags are
 * equal, and copy produces an independent state with the same flag.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

public class SpeakerState extends TLCControllableState {

    private boolean playing;

    /**
     * The constructor argument becomes the initial playing flag.
     */
    public SpeakerState(boolean justStarted) {
        this.playing = justStarted;
    }

    @Override
    public boolean isSameAs(TLCControllableState state) {
        if (!(state instanceof SpeakerState)) return false;
        SpeakerState otherState = (SpeakerState) state;

        return playing == otherState.playing;
    }

    @Override
    public SpeakerState copy(){
        return new SpeakerState(playing);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getId() {
        return TLCControllableState.ID_SPEAKER;
    }
}
