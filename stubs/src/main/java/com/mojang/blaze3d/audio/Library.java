// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.audio.Library); not the real game class.
package com.mojang.blaze3d.audio;

import java.nio.IntBuffer;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.system.MemoryUtil;

/**
 * The sound library: opens the default OpenAL device through LWJGL and makes a context current, as
 * the game's sound engine does. Without a device, sound stays off (the game logs and goes on).
 */
public class Library {
    private long currentDevice;
    private long context;

    /** init: answers whether a device was opened */
    public boolean init() {
        try {
            this.currentDevice = ALC10.alcOpenDevice((java.nio.ByteBuffer) null);
            if (this.currentDevice == 0L) {
                System.out.println("Sound: no OpenAL device could be opened");
                return false;
            }
            ALCCapabilities deviceCapabilities = ALC.createCapabilities(this.currentDevice);
            this.context = ALC10.alcCreateContext(this.currentDevice, (IntBuffer) null);
            ALC10.alcMakeContextCurrent(this.context);
            AL.createCapabilities(deviceCapabilities);
            System.out.println("Sound: OpenAL device " + ALC10.alcGetString(this.currentDevice, ALC10.ALC_DEVICE_SPECIFIER));
            return true;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("Sound: no OpenAL device could be opened: " + e);
            this.currentDevice = 0L;
            return false;
        }
    }

    /** cleanup */
    public void cleanup() {
        if (this.context != 0L) {
            ALC10.alcMakeContextCurrent(MemoryUtil.NULL);
            ALC10.alcDestroyContext(this.context);
            this.context = 0L;
        }
        if (this.currentDevice != 0L) {
            ALC10.alcCloseDevice(this.currentDevice);
            this.currentDevice = 0L;
        }
    }
}
