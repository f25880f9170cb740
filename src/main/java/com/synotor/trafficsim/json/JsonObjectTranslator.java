package com.synotor.trafficsim.json;

import com.synotor.cmf.json.CMFJsonObjectTranslator;
import com.synotor.cmf.json.CMFJsonReader;
import com.synotor.cmf.json.CMFJsonWriter;

/**
 * The translator every save file and JSON pack file goes through. Objects are written with the
 * translator of their runtime class and read with the translator of the requested class, both
 * looked up in {@link JsonTypeTranslators}.
 */
public final class JsonObjectTranslator implements CMFJsonObjectTranslator
{

    private static final JsonObjectTranslator INSTANCE = new JsonObjectTranslator();

    private JsonObjectTranslator() {}

    public static JsonObjectTranslator get()
    {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeObject(Object object, CMFJsonWriter jsonWriter) throws Exception
    {
        JsonTypeTranslators.getTranslator(object.getClass()).write(object, jsonWriter);
    }

    @Override
    public Object readObject(Class clazz, CMFJsonReader reader) throws Exception
    {
        return JsonTypeTranslators.getTranslator(clazz).read(reader);
    }
}
