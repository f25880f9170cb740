/*
 * Plays a vehicle's client-side sounds each tick and keeps them positioned: the running engine,
 * brakes, brake release and sounds attached to animated model parts. tick() drives everything.
 * Each play method picks a sound through findSoundIndex and starts it on the MultiSoundSource
 * shared by the parent vehicle. It then records the sound's trailer index and offset in
 * relativeSoundPositions, so later ticks can move the sound with the vehicle and drop it once it
 * stops playing. When the engine sound changes, the new sound fades in and the old one fades out
 * ten ticks later.
 */
package com.synotor.trafficsim.entity;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MultiSoundSource;
import com.synotor.cmf.client.audio.Sound;
import com.synotor.cmf.client.audio.SoundManager;
import com.synotor.cmf.client.audio.SoundProperties;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.animation.AnimState;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.client.sound.SoundType;
import com.synotor.trafficsim.client.sound.TSSound;
import com.synotor.trafficsim.client.sound.TSSoundProperties;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class VehicleSoundHandler {
    private final VehicleEntity vehicleEntity;
    /**
     * Only sounds that started successfully are added, and tick() removes an entry as soon as the
     * source no longer reports that sound as playing.
     */
    private Map<String, Tuple2d<Integer, Vector3d>> relativeSoundPositions = new HashMap<>(); // Map<SoundName, Tuple<VehicleIndex, PositionPoint>>

    /**
     * Starts empty rather than null, so the first engine sound started always counts as a change
     * and goes through the fade-in setup in playEngineSound.
     */
    private String currentEngineSound = "";
    private String lastEngineSound = null;
    /**
     * Counts down once per tick while positive; reaching zero fades out lastEngineSound.
     */
    private int ticksUntilFadingOldEngineSound = 0;

    /**
     * Number of consecutive ticks the vehicle has reported being stopped; it is handed to
     * playBrakeReleaseSound when the vehicle moves again.
     */
    private int ticksStopped = 0;

    VehicleSoundHandler(VehicleEntity vehicleEntity) {
        this.vehicleEntity = vehicleEntity;
    }

    void tick() {
        // Without a vehicle type or model there is nothing to take sounds from, and the keep-alive
        // call below is skipped too.
        if (vehicleEntity.vehicleType == null) return;
        if (vehicleEntity.vehicleType.model == null) return;

        MultiSoundSource soundSource = soundSource();
        soundSource.keepAlive();

        // Iterates over a copy of the key set because entries are removed inside the loop;
        // removing through the live key set while iterating it would throw
        // ConcurrentModificationException.
        for (String soundName : new HashSet<>(this.relativeSoundPositions.keySet())) {
            if (soundSource.getPlayingSound(soundName) == null) {
                this.relativeSoundPositions.remove(soundName);
                continue;
            }
            Tuple2d<Integer, Vector3d> t = this.relativeSoundPositions.get(soundName);
            // Recomputes the world position from the stored trailer index and offset, since the
            // vehicle may have moved or turned since the sound started.
            soundSource.setSoundPosition(soundName, this.getSoundPosition(t.getFirst(), t.getSecond()));
        }

        if (this.ticksUntilFadingOldEngineSound > 0) {
            this.ticksUntilFadingOldEngineSound--;
            if (this.ticksUntilFadingOldEngineSound == 0) {
                if (this.lastEngineSound != null) killLastEngineSound();
            }
        }

        if (this.vehicleEntity.isEngineRunning()) {
            this.playEngineSound();
        }

        if (this.vehicleEntity.isStopped()) {
            this.ticksStopped++;
        } else if (this.ticksStopped != 0) {
            this.playBrakeReleaseSound(this.ticksStopped);
            this.ticksStopped = 0;
        }

        if (this.vehicleEntity.isSlowingDown()) {
            this.playBrakeSound();
        }

        // Runs every tick regardless of engine state, so part sounds also play while the engine is
        // off.
        this.playAnimSounds();
    }

    /**
     * Plays the first matching BRAKE sound while slowing down. The instance name is
     * "<trailer>_brake_<sound>", for example "1_brake_0" for the first brake sound of entry 1, so
     * each tick uses the same name and the position map keeps one entry per sound.
     */
    private void playBrakeSound() {
        Tuple2d<Integer, Integer> soundIndexTuple = findSoundIndex(SoundType.BRAKE);
        if (soundIndexTuple == null) return;

        MultiSoundSource soundSource = soundSource();
        TSSound brakeSound = this.vehicleEntity.getWithTrailers().get(soundIndexTuple.getFirst()).getVehicleType().getSounds(SoundType.BRAKE).get(soundIndexTuple.getSecond());
        Sound brakeSoundInstance = new Sound(brakeSound.getPack(), "/assets/" + brakeSound.getPack() + "/sound/" + brakeSound.getName(), soundIndexTuple.getFirst() + "_brake_" + soundIndexTuple.getSecond());
        SoundProperties soundProperties = soundSource.playSound(brakeSoundInstance, this.getSoundPosition(soundIndexTuple.getFirst(), brakeSound.getPosition()), brakeSound.findSoundProperties());
        if (soundProperties != null) {
            this.relativeSoundPositions.put(brakeSoundInstance.getName(), new Tuple2d<>(soundIndexTuple.getFirst(), brakeSound.getPosition()));
            soundSource.updateSound(brakeSoundInstance.getName());
        }
    }

    private void playBrakeReleaseSound(int ticksStoppedFor) {
        // Only stops of at least 100 ticks get a release sound; a stop of 99 ticks plays nothing.
        if (ticksStoppedFor < 100) return;

        Tuple2d<Integer, Integer> soundIndexTuple = findSoundIndex(SoundType.BRAKE_RELEASE);
        if (soundIndexTuple == null) return;

        MultiSoundSource soundSource = soundSource();
        TSSound brakeSound = this.vehicleEntity.getWithTrailers().get(soundIndexTuple.getFirst()).getVehicleType().getSounds(SoundType.BRAKE_RELEASE).get(soundIndexTuple.getSecond());
        Sound brakeSoundInstance = new Sound(brakeSound.getPack(), "/assets/" + brakeSound.getPack() + "/sound/" + brakeSound.getName(), soundIndexTuple.getFirst() + "_brake_release_" + soundIndexTuple.getSecond());
        SoundProperties soundProperties = soundSource.playSound(brakeSoundInstance, this.getSoundPosition(soundIndexTuple.getFirst(), brakeSound.getPosition()), brakeSound.findSoundProperties());
        if (soundProperties != null) {
            this.relativeSoundPositions.put(brakeSoundInstance.getName(), new Tuple2d<>(soundIndexTuple.getFirst(), brakeSound.getPosition()));
            soundSource.updateSound(brakeSoundInstance.getName());
        }
    }

    /**
     * Plays or stops a sound for every non-special model group of each entry in getWithTrailers(),
     * based on that group's current animation state.
     */
    private void playAnimSounds() {
        List<List<ModelGroup>> allModelGroups = new ArrayList<>();
        for (Movable m : VehicleSoundHandler.this.vehicleEntity.getWithTrailers()) {
            if (m.getVehicleType() == null || m.getVehicleType().model == null) {
                // The empty list keeps every later entry's position equal to its index in
                // getWithTrailers(), which trailerIndex relies on.
                allModelGroups.add(new ArrayList<>());
                continue;
            }
            allModelGroups.add(m.getVehicleType().model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER));
        }

        int trailerIndex = -1;
        for (List<ModelGroup> modelPartList : allModelGroups) {
            trailerIndex++;
            for (ModelGroup modelPart : modelPartList) {
                AnimState animState = this.vehicleEntity.getAnimState(modelPart.getName());

                MultiSoundSource soundSource = soundSource();
                String soundName = animState != null ? (trailerIndex + "_" + modelPart.getName() + "_" + animState.getSoundName()) : null;

                // A part without an animation state, a sound name or sound properties has its
                // sound stopped, if a name could be built.
                if (animState == null || animState.getSoundName() == null || animState.getSoundProperties() == null) {
                    if (soundName != null) {
                        soundSource.stopSound(soundName);
                    }
                    continue;
                }

                // The animation sound name must have the form "pack:name"; "a:b" plays
                // "/assets/a/sound/b", while a name with no colon or with more than one is
                // skipped.
                String[] split = animState.getSoundName().split(":");
                if (split.length != 2) continue;

                SoundProperties soundProperties = soundSource.playSound(new Sound(split[0], "/assets/" + split[0] + "/sound/" + split[1], soundName), this.getSoundPosition(trailerIndex, animState.getCurOffset().offsetToVector()), animState.getSoundProperties());
                if (soundProperties != null) {
                    this.relativeSoundPositions.put(soundName, new Tuple2d<>(trailerIndex, animState.getCurOffset().offsetToVector()));
                    // The animation state's properties are reapplied on every tick the sound
                    // plays, so changes to them take effect while it runs.
                    soundProperties.apply(animState.getSoundProperties());

                    soundSource.updateSound(soundName);
                }
            }
        }
    }

    /**
     * Called once per tick, and only while the engine is running.
     */
    private void playEngineSound() {
        Tuple2d<Integer, Integer> soundIndexTuple = findSoundIndex(SoundType.ENGINE_RUNNING);
        if (soundIndexTuple == null) return;

        MultiSoundSource soundSource = soundSource();
        TSSound engineSound = this.vehicleEntity.getWithTrailers().get(soundIndexTuple.getFirst()).getVehicleType().getSounds(SoundType.ENGINE_RUNNING).get(soundIndexTuple.getSecond());
        TSSoundProperties tsSoundProperties = engineSound.findSoundProperties();
        Sound engineSoundInstance = new Sound(engineSound.getPack(), "/assets/" + engineSound.getPack() + "/sound/" + engineSound.getName(), soundIndexTuple.getFirst() + "_engine_running_" + soundIndexTuple.getSecond());
        SoundProperties soundProperties = soundSource.playSound(engineSoundInstance, this.getSoundPosition(soundIndexTuple.getFirst(), engineSound.getPosition()), tsSoundProperties);
        if (soundProperties == null) return;

        float speedIntervalSize = tsSoundProperties.maxSpeedValue - tsSoundProperties.minSpeedValue;
        // Pitch rises linearly from 1.0 at minSpeedValue to 1.15 at maxSpeedValue; with min 0, max
        // 1 and a speed coefficient of 0.5, pitch = 1 + (0.5 / 1) * 0.15 = 1.075.
        soundProperties.pitch = 1f + (((this.calculateVehicleSpeedCoefficient() - tsSoundProperties.minSpeedValue) / speedIntervalSize) * 0.15f);

        // A different name means findSoundIndex picked another engine sound for the current speed
        // and view than on the previous call.
        if (!engineSoundInstance.getName().equals(this.currentEngineSound)) {
            // If an earlier switch is still inside its ten-tick window, that older sound is faded
            // out now so it is not lost when lastEngineSound is overwritten.
            if (this.lastEngineSound != null && this.ticksUntilFadingOldEngineSound > 0) {
                killLastEngineSound();
            }

            this.lastEngineSound = this.currentEngineSound;
            this.ticksUntilFadingOldEngineSound = 10;
            this.currentEngineSound = engineSoundInstance.getName();

            soundProperties.apply(tsSoundProperties);
            // The new engine sound starts silent and fades up to full volume in steps of 0.025
            // while looping, and the previous one keeps playing until the countdown ends.
            soundProperties.volume = 0f;
            soundProperties.isLooping = true;
            soundProperties.fade(1f, 0.025f, false);

            soundSource.updateSoundGain(engineSoundInstance.getName());
        }

        this.relativeSoundPositions.put(engineSoundInstance.getName(), new Tuple2d<>(soundIndexTuple.getFirst(), engineSound.getPosition()));
        soundSource.updateSound(engineSoundInstance.getName());
    }

    /**
     * Takes the highest value in the client speed history, divides it by the type's maximum speed
     * and clamps the result to 0..1; a history maximum of 10 with maxSpeed 20 gives 0.5, and 30
     * gives 1.
     */
    private float calculateVehicleSpeedCoefficient() {
        float clientSpeed = 0;
        for (float f : this.vehicleEntity.clientSpeedHistory) {
            clientSpeed = Math.max(clientSpeed, f);
        }
        return (float) MathUtil.clamp(clientSpeed / this.vehicleEntity.vehicleType.maxSpeed, 0D, 1D);
    }

    /**
     * Returns (index into getWithTrailers(), index into that entry's sound list) for the first
     * sound of the given type whose properties say it should play at the current speed and view.
     * Entries are searched in list order and sounds in declared order, and null means nothing
     * matched. Entries without a type and sounds without properties are skipped but still counted,
     * so the returned indices stay valid.
     */
    private Tuple2d<Integer, Integer> findSoundIndex(SoundType soundType) {
        float vehicleSpeedCoefficient = this.calculateVehicleSpeedCoefficient();
        boolean isPlayerInside = this.isPlayerInside();

        int trailerIndex = -1;
        for (Movable movable : VehicleSoundHandler.this.vehicleEntity.getWithTrailers()) {
            trailerIndex++;
            if (movable.getVehicleType() == null) continue;

            int soundNo = -1;
            for (TSSound sound : movable.getVehicleType().getSounds(soundType)) {
                soundNo++;

                TSSoundProperties tsSoundProperties = sound.findSoundProperties();
                if (tsSoundProperties == null) continue;
                if (tsSoundProperties.shouldPlay(vehicleSpeedCoefficient, isPlayerInside)) {
                    return new Tuple2d<>(trailerIndex, soundNo);
                }
            }
        }
        return null;
    }

    /**
     * True only when the local player is in first person and riding exactly this entity.
     */
    private boolean isPlayerInside() {
        WrapperPlayer player = ClientHelper.getPlayer();
        return player != null && ClientHelper.isInFirstPerson() && player.getVehicle() == this.vehicleEntity;
    }

    /**
     * Fades the previous engine sound to zero in steps of 0.025 and clears both the countdown and
     * the name, so each switch fades out at most once.
     */
    private void killLastEngineSound() {
        this.ticksUntilFadingOldEngineSound = 0;
        SoundProperties sp = soundSource().getPlayingSound(this.lastEngineSound);
        if (sp != null) {
            sp.fade(0f, 0.025f, true);
        }
        this.lastEngineSound = null;
    }

    /**
     * The source is keyed by the parent vehicle id, so every entity sharing that id uses the same
     * source and the same sound names.
     */
    private MultiSoundSource soundSource() {
        return SoundManager.getOrCreateMultiSoundSource("vehicle_" + this.vehicleEntity.getParentVehicleId());
    }

    /**
     * Rotates the offset by the entry's pitch around X, then by its negated yaw around Y, and adds
     * it to the entry's location; with pitch and yaw both 0 the offset is added unchanged.
     */
    private Vector3d getSoundPosition(int trailerIndex, Vector3d posOnVehicle) {
        Location pos = this.vehicleEntity.getWithTrailers().get(trailerIndex).getLocation();
        return pos.add(posOnVehicle.rotateX((float) -Math.toRadians(pos.getPitch())).rotateY((float) Math.toRadians(-pos.getYaw())));
    }
}
