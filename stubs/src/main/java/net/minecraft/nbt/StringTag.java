// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.StringTag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A string value. */
public class StringTag implements Tag {
    private final String data;

    public StringTag(String data) {
        this.data = java.util.Objects.requireNonNull(data, "A string tag needs a string");
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public static StringTag read(DataInput in) throws IOException {
        return new StringTag(in.readUTF());
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public String getAsString() {
        return data;
    }

    @Override
    public String toString() {
        return quoteAndEscape(data);
    }

    public static String quoteAndEscape(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof StringTag && ((StringTag) o).data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
