/*
 * Gives translators token-by-token access to JSON: CMFJsonMapper wraps each Gson JsonReader it
 * opens in one and hands it to the translator's readObject. Calls must follow the input's
 * structure, for example beginObject, then nextName and one value per entry while hasNext is true,
 * then endObject; any mismatch raises from the Gson reader.
 */
package com.synotor.cmf.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Class that copies the Gson JsonReader methods.
 * This is not meant to be used with anything
 * other than the Gson library.
 */
public class CMFJsonReader {

    /**
     * Package-private so MCJsonExtend can parse a whole value straight from the underlying reader.
     */
    final JsonReader reader;

    CMFJsonReader(JsonReader reader) {
        this.reader = reader;
    }

    public void beginObject() throws Exception {
        reader.beginObject();
    }

    public void endObject() throws Exception {
        reader.endObject();
    }

    public void beginArray() throws Exception {
        reader.beginArray();
    }

    public void endArray() throws Exception {
        reader.endArray();
    }

    public String nextName() throws Exception {
        return reader.nextName();
    }

    public String nextString() throws Exception {
        return reader.nextString();
    }

    public boolean nextBoolean() throws Exception {
        return reader.nextBoolean();
    }

    /**
     * Reads an int and keeps only its low 8 bits, so 300 comes back as 44 instead of failing.
     */
    public byte nextByte() throws Exception {
        return (byte)reader.nextInt();
    }

    /**
     * Narrowed the same way: 70000 comes back as 4464.
     */
    public short nextShort() throws Exception {
        return (short)reader.nextInt();
    }

    public int nextInt() throws Exception {
        return reader.nextInt();
    }

    public float nextFloat() throws Exception {
        return (float)reader.nextDouble();
    }

    public double nextDouble() throws Exception {
        return reader.nextDouble();
    }

    public long nextLong() throws Exception {
        return reader.nextLong();
    }

    /**
     * Only peeks, so a null still has to be consumed with nextNull before the next token can be
     * read.
     */
    public boolean isNextNull() throws Exception {
        return reader.peek() == JsonToken.NULL;
    }

    public void nextNull() throws Exception {
        reader.nextNull();
    }

    public boolean hasNext() throws Exception {
        return reader.hasNext();
    }

    public void skipValue() throws Exception {
        reader.skipValue();
    }

}
