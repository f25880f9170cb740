// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtIo): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The binary NBT format: a named root compound, optionally gzip-compressed (as the game's .dat files). */
public class NbtIo {
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("The file does not start with a compound tag");
        in.readUTF();
        return CompoundTag.read(in, 0);
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        try {
            write(tag, dos);
        } finally {
            dos.close();
        }
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(dis);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readCompressed(in);
        }
    }

    static Tag readTagPayload(byte type, DataInput in, int depth) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.read(in);
            case Tag.TAG_SHORT: return ShortTag.read(in);
            case Tag.TAG_INT: return IntTag.read(in);
            case Tag.TAG_LONG: return LongTag.read(in);
            case Tag.TAG_FLOAT: return FloatTag.read(in);
            case Tag.TAG_DOUBLE: return DoubleTag.read(in);
            case Tag.TAG_BYTE_ARRAY: return ByteArrayTag.read(in);
            case Tag.TAG_STRING: return StringTag.read(in);
            case Tag.TAG_LIST: return ListTag.read(in, depth);
            case Tag.TAG_COMPOUND: return CompoundTag.read(in, depth);
            case Tag.TAG_INT_ARRAY: return IntArrayTag.read(in);
            case Tag.TAG_LONG_ARRAY: return LongArrayTag.read(in);
            default: throw new IOException("No tag type " + type);
        }
    }
}
