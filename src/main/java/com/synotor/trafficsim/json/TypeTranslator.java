/*
 * Converts one type to CMF JSON and back; read must consume exactly what write emits.
 */
package com.synotor.trafficsim.json;

import com.synotor.cmf.json.CMFJsonReader;
import com.synotor.cmf.json.CMFJsonWriter;

abstract class TypeTranslator<T>
{
    abstract void write(T object, CMFJsonWriter writer) throws Exception;

    abstract T read(CMFJsonReader reader) throws Exception;
}
