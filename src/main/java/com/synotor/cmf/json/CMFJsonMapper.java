package com.synotor.cmf.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.synotor.trafficsim.json.JsonObjectTranslator;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Basic implementation for converting Objects into Json Files
 * @see JsonObjectTranslator
 */
public class CMFJsonMapper {

    /**
     * One Gson instance is kept per mapper and is used only to create stream readers and writers.
     */
    private final Gson gson;

    public CMFJsonMapper() {
        this.gson = new Gson();
    }

    /**
     * Write out an object to a given file
     * @param translator A translator implementation to convert the object to Json
     * @param prettyWrite Whether or not to write the file with indent (essentially pretty print or not)
     * @param file File to write to
     * @param object The object passed into the translator
     * @throws Exception Whatever exception is thrown by translator or when file writing fails
     */
    public void writeObject(JsonObjectTranslator translator, boolean prettyWrite, File file, Object object) throws Exception {
        // The file is created or truncated before the try block, so if opening fails there is
        // nothing to close.
        FileWriter fileWriter = new FileWriter(file);
        JsonWriter jsonWriter = gson.newJsonWriter(fileWriter);
        try {
            translator.writeObject(object, new CMFJsonWriter(jsonWriter, prettyWrite));
        } finally {
            // Closing the JsonWriter also closes the FileWriter under it, so the file handle is
            // released even when the translator throws. Whatever was written before the failure
            // stays in the file.
            jsonWriter.close();
        }
    }

    /**
     * Read Json file to an Object instance for a given File
     * @param translator A translator implementation to convert the object from Json
     * @param file File to read from
     * @param clazz A class instance for the object return type
     * @return An instance of Object read from the Json
     * @param <T> The object return type
     * @throws Exception Whatever exception is thrown by translator or when file reading fails
     */
    public <T> T readObject(JsonObjectTranslator translator, File file, Class clazz) throws Exception {
        // This reader is closed by the finally block of the Reader overload.
        FileReader reader = new FileReader(file);
        return readObject(translator, reader, clazz);
    }

    /**
     * Read Json file to an Object instance for an InputStream
     * @param translator A translator implementation to convert the object from Json
     * @param inputStream The stream to read the json file from
     * @param clazz A class instance for the object return type
     * @return An instance of Object read from the Json
     * @param <T> The object return type
     * @throws Exception Whatever exception is thrown by translator or when file reading fails
     */
    public <T> T readObject(JsonObjectTranslator translator, InputStream inputStream, Class clazz) throws Exception {
        // No charset is given, so the platform default is used. The caller's stream is closed once
        // reading ends.
        Reader reader = new InputStreamReader(inputStream);
        return readObject(translator, reader, clazz);
    }

    /**
     * Read Json to an Object instance for a given Reader
     * @param translator A translator implementation to convert the object from Json
     * @param reader The reader to read from
     * @param clazz A class instance for the object return type
     * @return An instance of Object read from the Json
     * @param <T> The object return type
     * @throws Exception Whatever exception is thrown by translator or when file reading fails
     */
    public <T> T readObject(JsonObjectTranslator translator, Reader reader, Class clazz) throws Exception {
        try {
            JsonReader jsonReader = gson.newJsonReader(reader);
            Object obj = translator.readObject(clazz, new CMFJsonReader(jsonReader));

            // A null result becomes an exception, so callers never receive null.
            if (obj == null) throw new NullPointerException("Object from Json reader is null!");

            // This is an unchecked cast. A mismatched T only fails later, with a
            // ClassCastException at the caller's assignment.
            return (T)obj;
        } finally {
            // The source reader is closed on both success and failure.
            reader.close();
        }
    }

}
