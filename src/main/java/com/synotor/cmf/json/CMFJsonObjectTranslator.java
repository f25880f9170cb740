package com.synotor.cmf.json;

/**
 * Interface to convert any object to and from a Json format.
 */
public interface CMFJsonObjectTranslator {

    /**
     * Given a json writer, write an object instance to that Json file
     * @param jsonWriter json writer to write to
     */
    void writeObject(Object object, CMFJsonWriter jsonWriter) throws Exception;

    /**
     * Given a json reader create an object instance with the data from the json file
     * @param reader json reader to read from
     * @return An object instance with the data from the json reader
     */
    Object readObject(Class clazz, CMFJsonReader reader) throws Exception;

}
