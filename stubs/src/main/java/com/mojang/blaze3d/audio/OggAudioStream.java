// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.audio.OggAudioStream); not the real game class.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;

/**
 * Decodes an Ogg Vorbis stream to 16-bit signed PCM through LWJGL's stb_vorbis, as the game does.
 * The whole stream is read when the object is made.
 */
public class OggAudioStream implements AutoCloseable {
    private static final int SAMPLES_PER_READ = 4096;

    private long handle;
    private final AudioFormat audioFormat;
    private final InputStream input;
    private final ByteBuffer encoded;

    public OggAudioStream(InputStream input) throws IOException {
        this.input = input;
        // The whole input is decoded from one memory buffer with stb_vorbis_open_memory, unlike
        // the game's class, which feeds stb_vorbis's push-data decoder from the stream in chunks
        // as it reads.
        byte[] bytes = input.readAllBytes();
        this.encoded = BufferUtils.createByteBuffer(bytes.length);
        this.encoded.put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            this.handle = STBVorbis.stb_vorbis_open_memory(this.encoded, error, null);
            if (this.handle == 0L) {
                throw new IOException("stb_vorbis cannot open the file, error " + error.get(0));
            }
            STBVorbisInfo info = STBVorbisInfo.malloc(stack);
            STBVorbis.stb_vorbis_get_info(this.handle, info);
            this.audioFormat = new AudioFormat((float) info.sample_rate(), 16, info.channels(), true, false);
        }
    }

    /** getFormat */
    public AudioFormat m_6206_() {
        return this.audioFormat;
    }

    /** readAll: the whole stream as interleaved 16-bit samples in native byte order */
    public ByteBuffer m_83764_() throws IOException {
        if (this.handle == 0L) {
            throw new IOException("The stream has been closed");
        }
        int channels = this.audioFormat.getChannels();
        ShortBuffer chunk = BufferUtils.createShortBuffer(SAMPLES_PER_READ * channels);
        ByteBuffer result = ByteBuffer.allocateDirect(SAMPLES_PER_READ * channels * 2 * 4).order(ByteOrder.nativeOrder());
        while (true) {
            chunk.clear();
            int framesRead = STBVorbis.stb_vorbis_get_samples_short_interleaved(this.handle, channels, chunk);
            if (framesRead <= 0) {
                break;
            }
            int shorts = framesRead * channels;
            if (result.remaining() < shorts * 2) {
                ByteBuffer bigger = ByteBuffer.allocateDirect(Math.max(result.capacity() * 2, result.position() + shorts * 2)).order(ByteOrder.nativeOrder());
                result.flip();
                bigger.put(result);
                result = bigger;
            }
            for (int i = 0; i < shorts; i++) {
                result.putShort(chunk.get(i));
            }
        }
        result.flip();
        return result;
    }

    @Override
    public void close() throws IOException {
        if (this.handle != 0L) {
            STBVorbis.stb_vorbis_close(this.handle);
            this.handle = 0L;
        }
        this.input.close();
    }
}
