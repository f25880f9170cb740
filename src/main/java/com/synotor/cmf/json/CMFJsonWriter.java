/*
 * Lets translators emit JSON through a Gson JsonWriter, switching its indent to shape the layout:
 * with prettyWrite set, names and closing object braces get a two-space indent and array contents
 * none; without it the indent is never touched.
 */
package com.synotor.cmf.json;

import com.google.gson.stream.JsonWriter;

import javax.annotation.Nullable;

/**
 * Class that copies the Gson JsonWriter methods.
 * This is not meant to be used with anything
 * other than the Gson library.
 */
public class CMFJsonWriter {

    /**
     * Package-private so MCJsonExtend can stream a whole element into it.
     */
    final JsonWriter writer;
    private final boolean prettyWrite;

    CMFJsonWriter(JsonWriter writer, boolean prettyWrite) {
        this.writer = writer;
        this.prettyWrite = prettyWrite;
    }
    
    /**
     * Gson breaks lines and indents before later tokens only while the indent is non-empty, so the
     * empty string from noIndent gives compact output.
     */
    public void indent() {
        writer.setIndent("  ");
    }
    
    public void noIndent() {
        writer.setIndent("");
    }
    
    public void beginObject() throws Exception {
        this.writer.beginObject();
    }
    
    /**
     * Indenting first puts the closing brace on its own line; clearing it afterwards keeps what
     * follows compact until writeName or endObject indents again.
     */
    public void endObject() throws Exception {
        if (prettyWrite) indent();
        this.writer.endObject();
        if (prettyWrite) noIndent();
    }
    
    public void beginArray() throws Exception {
        this.writer.beginArray();
        // Cleared after the bracket so the array's elements stay on one line.
        if (prettyWrite) noIndent();
    }
    
    public void endArray() throws Exception {
        if (prettyWrite) noIndent();
        this.writer.endArray();
    }
    
    /**
     * Only this method turns the indent on before a name; the typed write methods below pass names
     * straight to Gson and keep whatever indent is current.
     */
    public void writeName(String name) throws Exception {
        if (prettyWrite) indent();
        this.writer.name(name);
    }
    
    public void writeBoolean(@Nullable String name, boolean b) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(b);
    }
    
    public void writeString(@Nullable String name, String string) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(string);
    }
    
    public void writeInt(@Nullable String name, int i) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(i);
    }
    
    public void writeLong(@Nullable String name, long l) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(l);
    }
    
    public void writeDouble(@Nullable String name, double d) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(d);
    }
    
    public void writeFloat(@Nullable String name, float f) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(f);
    }
    
    public void writeByte(@Nullable String name, byte b) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(b);
    }
    
    public void writeShort(@Nullable String name, short s) throws Exception {
        if (name != null) this.writer.name(name);
        this.writer.value(s);
    }
    
}
