package com.synotor.cmf.client.audio;

import com.synotor.cmf.util.Vector3d;

import org.lwjgl.openal.AL10;

/**
 * Essentially a wrapper for a source. It contains all related logic
 * and mirrors all of the properties that its source have within OpenAL.
 * If a value is ever set, it is automatically updated within OpenAL.
 * Thus, it is preferred to work with this class instead of {@link AL10}.
 *
 * @see AL10
 */
class SoundSource
{
    private SoundProperties properties;
    /**
     * Stays 0 until init runs. Every OpenAL call below uses it, so init must come first.
     */
    private int id;

    private Vector3d position = new Vector3d(0, 0, 0);
    private Vector3d velocity = new Vector3d(0, 0, 0);

    SoundSource(Vector3d position, SoundProperties properties)
    {
        this.position = position;
        this.properties = properties;
    }

    /**
     * Initializes the source with the given ID and updates its properties.
     * @param id the id to use
     */
    void init(int id)
    {
        this.id = id;
        update();
    }

    /**
     * @return whether the sound is currently playing
     */
    boolean isPlaying()
    {
        return this.getState() == AL10.AL_PLAYING;
    }

    /**
     * @return whether the sound is currently stopped
     */
    boolean isStopped()
    {
        return this.getState() == AL10.AL_STOPPED;
    }

    /**
     * @return whether the sound is currently paused
     */
    boolean isPaused()
    {
        return this.getState() == AL10.AL_PAUSED;
    }

    /**
     * @return the current state of the source
     */
    private int getState()
    {
        // A source that has never been played reports AL_INITIAL, so isPlaying, isStopped and
        // isPaused all return false for it.
        return AL10.alGetSourcei(id, AL10.AL_SOURCE_STATE);
    }

    /**
     * Updates all of the source's OpenAL properties to reflect the properties
     * of its {@link SoundProperties} instance.
     */
    void update()
    {
        // Update base properties
        AL10.alSourcef(id, AL10.AL_MIN_GAIN, properties.minVolume);
        AL10.alSourcef(id, AL10.AL_MAX_GAIN, properties.maxVolume);
        AL10.alSourcef(id, AL10.AL_PITCH, properties.pitch);
        AL10.alSourcei(id, AL10.AL_LOOPING, properties.isLooping ? AL10.AL_TRUE : AL10.AL_FALSE);
        // A rolloff factor of 0 turns off distance attenuation, so the volume does not fall with
        // distance from the listener.
        AL10.alSourcef(id, AL10.AL_ROLLOFF_FACTOR, 0);
    }

    /**
     * Plays a given sound
     * @param soundBufferID the id of the sound to play
     */
    void playSound(int soundBufferID)
    {
        // The buffer is attached before playing so that alSourcePlay starts this sound and not the
        // one attached earlier.
        AL10.alSourcei(id, AL10.AL_BUFFER, soundBufferID);
        AL10.alSourcePlay(id);
    }

    /**
     * Stops any playing sounds
     */
    void stopPlaying()
    {
        AL10.alSourceStop(id);
    }

    /**
     * Discards the sound source
     */
    void discard()
    {
        // The id is kept afterwards, so no other method may be called once this has run.
        AL10.alDeleteSources(id);
    }

    /**
     * @return the {@link SoundProperties} of the source
     */
    public SoundProperties getProperties() {
        return properties;
    }

    /**
     * Sets the {@link SoundProperties}
     * @param properties the properties to set
     */
    public void setProperties(SoundProperties properties) {
        // Only swaps the reference. OpenAL keeps the old values until update() is called.
        this.properties = properties;
    }

    /**
     * @return the position of the source as a {@link Vector3d}
     */
    public Vector3d getPosition() {
        return position;
    }

    /**
     * Sets the position of the source to the specified {@link Vector3d}
     * @param position the position to set as a {@link Vector3d}
     */
    public void setPosition(Vector3d position) {
        this.position = position;
        // Sent as floats, so large coordinates are rounded. Only this setter pushes the position
        // to OpenAL; the constructor and init do not.
        AL10.alSource3f(id, AL10.AL_POSITION, (float) position.getX(), (float) position.getY(), (float) position.getZ());
    }

    /**
     * @return the velocity of the source as a {@link Vector3d}
     */
    public Vector3d getVelocity() {
        return velocity;
    }

    /**
     * Sets the velocity of the source to the specified {@link Vector3d}
     * @param velocity the velocity to set as a {@link Vector3d}
     */
    public void setVelocity(Vector3d velocity) {
        this.velocity = velocity;
        AL10.alSource3f(id, AL10.AL_VELOCITY, (float) velocity.getX(), (float) velocity.getY(), (float) velocity.getZ());
    }

    /**
     * @return the id of the source
     */
    public int getId() {
        return id;
    }
}
