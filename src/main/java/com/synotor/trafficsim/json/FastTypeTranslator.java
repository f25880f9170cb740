package com.synotor.trafficsim.json;

import com.synotor.cmf.json.CMFJsonReader;
import com.synotor.cmf.json.CMFJsonWriter;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Translator built by reflection for a class without a hand-written one.
 * <p>
 * A class is written as a JSON object holding its {@link JsonValue} fields (those of its
 * superclasses first) under their JsonValue names. Null fields and read-only fields are left out;
 * read-only fields are still read, so legacy values in old files reach the object. Reading needs a
 * no-argument constructor, and fields missing from the file keep the values that constructor set.
 * A name that matches no field fails the read unless the class carries
 * {@link JsonIgnoreUnknownValues}.
 * <p>
 * An enum is written as the JsonValue name of its constant, or its plain name when the constant has
 * none.
 * <p>
 * Field values are written by their declared generic type: lists and sets as arrays, arrays as
 * arrays, maps as objects whose names are the keys as text, everything else with the translator of
 * the value's runtime class.
 */
class FastTypeTranslator<T> extends TypeTranslator<T>
{

    private final Class<T> clazz;

    /**
     * JsonValue name to field, superclass fields first. Empty for enums.
     */
    private final Map<String, Field> fields = new LinkedHashMap<>();

    private final boolean ignoreUnknownValues;

    FastTypeTranslator(Class<T> clazz)
    {
        this.clazz = clazz;
        this.ignoreUnknownValues = clazz.isAnnotationPresent(JsonIgnoreUnknownValues.class);

        if (!clazz.isEnum()) collectFields(clazz);
    }

    private void collectFields(Class<?> c)
    {
        if (c == null || c == Object.class) return;

        collectFields(c.getSuperclass());

        for (Field field : c.getDeclaredFields())
        {
            JsonValue jsonValue = field.getAnnotation(JsonValue.class);
            if (jsonValue == null || Modifier.isStatic(field.getModifiers())) continue;

            field.setAccessible(true);
            fields.put(jsonValue.name(), field);
        }
    }

    @Override
    void write(T object, CMFJsonWriter writer) throws Exception
    {
        if (clazz.isEnum())
        {
            writer.writeString(null, enumName((Enum<?>) object));
            return;
        }

        writer.beginObject();

        for (Map.Entry<String, Field> entry : fields.entrySet())
        {
            Field field = entry.getValue();
            if (field.getAnnotation(JsonValue.class).readOnly()) continue;

            Object value = field.get(object);
            if (value == null) continue;

            writer.writeName(entry.getKey());
            writeValue(field.getGenericType(), value, writer);
        }

        writer.endObject();
    }

    @SuppressWarnings("unchecked")
    @Override
    T read(CMFJsonReader reader) throws Exception
    {
        if (clazz.isEnum()) return (T) enumByName(clazz, reader.nextString());

        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T object = constructor.newInstance();

        reader.beginObject();

        while (reader.hasNext())
        {
            String name = reader.nextName();
            Field field = fields.get(name);

            if (field == null)
            {
                if (!ignoreUnknownValues) throw new IllegalArgumentException("Unknown json value '" + name + "' for " + clazz.getName());
                reader.skipValue();
                continue;
            }

            Object value = readValue(field.getGenericType(), reader);

            // A null cannot go into a primitive field, which then keeps its default.
            if (value != null || !field.getType().isPrimitive()) field.set(object, value);
        }

        reader.endObject();

        return object;
    }

    /* *****************************************************************
     * Values by declared type
     ******************************************************************/

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void writeValue(Type type, Object value, CMFJsonWriter writer) throws Exception
    {
        if (value == null)
        {
            // Only reached inside arrays and maps; a null field is not written at all.
            writer.writeString(null, null);
            return;
        }

        Class<?> raw = rawClass(type);

        if (Collection.class.isAssignableFrom(raw))
        {
            Type elementType = typeArgument(type, 0);
            writer.beginArray();
            for (Object element : (Collection<?>) value) writeValue(elementType, element, writer);
            writer.endArray();
        }
        else if (Map.class.isAssignableFrom(raw))
        {
            Type valueType = typeArgument(type, 1);
            writer.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                writer.writeName(keyToString(entry.getKey()));
                writeValue(valueType, entry.getValue(), writer);
            }
            writer.endObject();
        }
        else if (raw.isArray())
        {
            Type componentType = componentType(type);
            writer.beginArray();
            for (int i = 0; i < Array.getLength(value); i++) writeValue(componentType, Array.get(value, i), writer);
            writer.endArray();
        }
        else
        {
            // An enum constant with its own body has an anonymous class; its enum is the declaring class.
            Class<?> runtimeClass = value instanceof Enum<?> e ? e.getDeclaringClass() : value.getClass();
            TypeTranslator translator = JsonTypeTranslators.getTranslator(runtimeClass);
            translator.write(value, writer);
        }
    }

    private static Object readValue(Type type, CMFJsonReader reader) throws Exception
    {
        if (reader.isNextNull())
        {
            reader.nextNull();
            return null;
        }

        Class<?> raw = rawClass(type);

        if (Collection.class.isAssignableFrom(raw))
        {
            Type elementType = typeArgument(type, 0);
            Collection<Object> collection = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) collection.add(readValue(elementType, reader));
            reader.endArray();
            return collection;
        }
        else if (Map.class.isAssignableFrom(raw))
        {
            Class<?> keyType = rawClass(typeArgument(type, 0));
            Type valueType = typeArgument(type, 1);
            Map<Object, Object> map = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext())
            {
                Object key = stringToKey(reader.nextName(), keyType);
                map.put(key, readValue(valueType, reader));
            }
            reader.endObject();
            return map;
        }
        else if (raw.isArray())
        {
            Type componentType = componentType(type);
            List<Object> elements = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) elements.add(readValue(componentType, reader));
            reader.endArray();

            Object array = Array.newInstance(rawClass(componentType), elements.size());
            for (int i = 0; i < elements.size(); i++) Array.set(array, i, elements.get(i));
            return array;
        }

        return JsonTypeTranslators.getTranslator(raw).read(reader);
    }

    private static Class<?> rawClass(Type type)
    {
        if (type instanceof Class<?> c) return c;
        if (type instanceof ParameterizedType p) return (Class<?>) p.getRawType();
        if (type instanceof GenericArrayType g) return Array.newInstance(rawClass(g.getGenericComponentType()), 0).getClass();
        throw new IllegalArgumentException("Unsupported json field type " + type);
    }

    private static Type typeArgument(Type type, int index)
    {
        if (type instanceof ParameterizedType p) return p.getActualTypeArguments()[index];
        throw new IllegalArgumentException("Collections and maps need type arguments to be translated: " + type);
    }

    private static Type componentType(Type type)
    {
        if (type instanceof GenericArrayType g) return g.getGenericComponentType();
        return ((Class<?>) type).getComponentType();
    }

    /* *****************************************************************
     * Map keys and enums
     ******************************************************************/

    private static String keyToString(Object key)
    {
        if (key instanceof Enum<?> e) return enumName(e);
        return String.valueOf(key);
    }

    private static Object stringToKey(String name, Class<?> keyType)
    {
        if (keyType == String.class) return name;
        if (keyType == Integer.class) return Integer.valueOf(name);
        if (keyType == Long.class) return Long.valueOf(name);
        if (keyType == Short.class) return Short.valueOf(name);
        if (keyType == Byte.class) return Byte.valueOf(name);
        if (keyType == Double.class) return Double.valueOf(name);
        if (keyType == Float.class) return Float.valueOf(name);
        if (keyType == Boolean.class) return Boolean.valueOf(name);
        if (keyType.isEnum()) return enumByName(keyType, name);
        throw new IllegalArgumentException("Unsupported json map key type " + keyType.getName());
    }

    private static String enumName(Enum<?> constant)
    {
        try
        {
            JsonValue jsonValue = constant.getDeclaringClass().getField(constant.name()).getAnnotation(JsonValue.class);
            return jsonValue != null ? jsonValue.name() : constant.name();
        }
        catch (NoSuchFieldException e)
        {
            return constant.name();
        }
    }

    private static Object enumByName(Class<?> enumClass, String name)
    {
        for (Object constant : enumClass.getEnumConstants())
        {
            if (enumName((Enum<?>) constant).equals(name)) return constant;
        }
        throw new IllegalArgumentException("No constant '" + name + "' in " + enumClass.getName());
    }
}
