/*
 * Converts data objects to and from JSON by routing each class to a TypeTranslator held in one
 * shared static map. init() fills that map with fixed translators for strings, primitives and
 * their boxed forms, item stacks, the two TEST classes and five data object types. Any other
 * non-generic, non-array class gets a FastTypeTranslator created on first lookup and cached. The
 * hand-written translators nest through writeObject and readObject, which look up the translator
 * for a field's class. Several read methods need a leading field ("type", "data_type" or "id") to
 * arrive first, because it decides how the rest of the object is read.
 */
package com.synotor.trafficsim.json;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.json.CMFJsonReader;
import com.synotor.cmf.json.CMFJsonWriter;
import com.synotor.trafficsim.client.animation.AnimInstructionType;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.BlockPosVehicleTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleItemTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTask;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.VehicleTaskWait;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DisplayPowerSequenceDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SoundPropertiesDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TransformDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehiclePartConfigurationDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehicleTaskDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.animations.AnimInstructionDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramCacheDataType;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramCacheEntryDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramInterpreterDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableStateDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allows us to convert objects to JSON using the {@link com.synotor.cmf.json.CMFJsonWriter writer} and back using the
 * {@link com.synotor.cmf.json.CMFJsonReader reader}.
 */
@SuppressWarnings("rawtypes")
public final class JsonTypeTranslators
{

    /**
     * Only static members are used; the private constructor stops instances from being made.
     */
    private JsonTypeTranslators() {}

    /**
     * Data type translator map to convert data files to json via CMF.
     */
    private static final Map<Class, TypeTranslator> TYPE_TRANSLATOR_MAP = new HashMap<>();

    /**
     * Retrieve the translator for the provided class.
     *
     * @param clazz The {@link Class class} of the object.
     * @return The {@link TypeTranslator translator}.
     */
    public static TypeTranslator getTranslator(Class clazz)
    {
        // Rejects arrays and any class that declares type variables, so List.class, Map.class and
        // ArrayList.class all fail here even though fields of those types exist.
        if (clazz.isArray() || clazz.getTypeParameters().length > 0) throw new IllegalArgumentException("Attempted to get type translator for a parameterized class or array. This is not supported.");

        // Any class init() did not register gets a FastTypeTranslator, created once and cached, so
        // later lookups of the same class return that same instance.
        if (!TYPE_TRANSLATOR_MAP.containsKey(clazz)) TYPE_TRANSLATOR_MAP.put(clazz, new FastTypeTranslator(clazz));

        return TYPE_TRANSLATOR_MAP.get(clazz);
    }

    /**
     * Must run before the built-in types are translated: without it, lookups for String or Integer
     * fall through to the lazy FastTypeTranslator path in getTranslator. Calling it again just
     * puts the same entries again.
     */
    public static void init()
    {
        TYPE_TRANSLATOR_MAP.put(TESTDataFile.class, testTranslator);
        TYPE_TRANSLATOR_MAP.put(TESTDataFileB.class, testTranslatorB);

        TYPE_TRANSLATOR_MAP.put(String.class, BaseTranslators.STRING_TYPE_TRANSLATOR);

        // Primitive and boxed classes share one translator because writeObject looks up
        // object.getClass(), which for an autoboxed value is Boolean.class, while readers may ask
        // for boolean.class.
        TYPE_TRANSLATOR_MAP.put(boolean.class, BaseTranslators.BOOLEAN_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Boolean.class, BaseTranslators.BOOLEAN_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(byte.class, BaseTranslators.BYTE_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Byte.class, BaseTranslators.BYTE_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(short.class, BaseTranslators.SHORT_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Short.class, BaseTranslators.SHORT_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(int.class, BaseTranslators.INTEGER_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Integer.class, BaseTranslators.INTEGER_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(long.class, BaseTranslators.LONG_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Long.class, BaseTranslators.LONG_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(float.class, BaseTranslators.FLOAT_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Float.class, BaseTranslators.FLOAT_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(double.class, BaseTranslators.DOUBLE_TYPE_TRANSLATOR);
        TYPE_TRANSLATOR_MAP.put(Double.class, BaseTranslators.DOUBLE_TYPE_TRANSLATOR);

        TYPE_TRANSLATOR_MAP.put(WrapperItemStack.class, BaseTranslators.ITEM_STACK_TRANSLATOR);

        // Hand-written translators are used for data objects whose JSON layout depends on a type
        // or id field, in place of the reflection-based FastTypeTranslator.
        TYPE_TRANSLATOR_MAP.put(AnimInstructionDataObject.class, animInstructionTranslator);
        TYPE_TRANSLATOR_MAP.put(ProgramCacheEntryDataObject.class, programCacheEntryTranslator);
        TYPE_TRANSLATOR_MAP.put(TLCControllableStateDataObject.class, tlcControllableStateTranslator);
        TYPE_TRANSLATOR_MAP.put(VehiclePartConfigurationDataObject.class, vehiclePartConfigTranslator);
        TYPE_TRANSLATOR_MAP.put(VehicleTaskDataObject.class, vehicleTaskTranslator);
    }

    /**
     * Writes the name and the object.
     *
     * @param writer The {@link CMFJsonWriter writer}.
     * @param name   The name of the object.
     * @param object The object to write.
     * @throws Exception Thrown if we fail to write for whatever reason.
     */
    @SuppressWarnings("unchecked")
    static void writeObject(CMFJsonWriter writer, String name, Object object) throws Exception
    {
        // The name is emitted before the value, so the value lands under that name in the
        // enclosing object; a null object throws NullPointerException at getClass() after the name
        // has already been written.
        writer.writeName(name);
        // The lookup uses the runtime class, so a subclass instance is written with its own
        // class's translator rather than the one for the declared field type.
        getTranslator(object.getClass()).write(object, writer);
    }

    /**
     * Reads the object.
     *
     * @param reader The {@link CMFJsonReader reader}.
     * @param clazz  The {@link Class class} of the object.
     * @return The value.
     * @throws Exception Thrown if we fail to read for whatever reason.
     */
    static <T> T readObject(CMFJsonReader reader, Class clazz) throws Exception
    {
        // The cast is unchecked: T comes from the caller's assignment, so a translator that
        // returns some other type fails only with a ClassCastException at that assignment.
        T data = (T) getTranslator(clazz).read(reader);

        return data;
    }

    /**
     * TEST data file type translator for JSON.
     */
    public static final TypeTranslator testTranslator = new FastTypeTranslator(TESTDataFile.class);

    /**
     * TEST data file B type translator for JSON.
     */
    public static final TypeTranslator testTranslatorB = new FastTypeTranslator(TESTDataFileB.class);

    /**
     * Writes the shared animation fields, then only the fields of the instruction kind named by
     * type: two transforms and a rotation point for MOVE, two sound property sets and a sound name
     * for SOUND, and nothing more for any other type.
     */
    private static final TypeTranslator animInstructionTranslator = new TypeTranslator<AnimInstructionDataObject>()
    {

        @Override
        void write(AnimInstructionDataObject object, CMFJsonWriter writer) throws Exception
        {
            writer.beginObject();

            writer.writeInt("anim_motion", object.animMotion);
            writer.writeInt("duration_ticks", object.durationTicks);
            writer.writeInt("start_tick", object.startTick);
            writer.writeString("tag", object.tag);
            writer.writeInt("type", object.type);

            // Type is written before these fields, and the reader depends on that order: it
            // recognises start_state, end_state, rotation_point and sound_name only through the
            // type value it has already read.
            if (object.type == AnimInstructionType.MOVE.getId())
            {
                writeObject(writer, "start_state", object.moveInstructionStartState);
                writeObject(writer, "end_state", object.moveInstructionEndState);
                writeObject(writer, "rotation_point", object.moveInstructionRotationPoint);
            }
            else if (object.type == AnimInstructionType.SOUND.getId())
            {
                writeObject(writer, "start_state", object.soundInstructionStartState);
                writeObject(writer, "end_state", object.soundInstructionEndState);
                // The sound name goes through writeObject and so uses the translator mapped to
                // String.class, while read() takes it back with nextString.
                writeObject(writer, "sound_name", object.soundInstructionSoundName);
            }

            writer.endObject();
        }

        @Override
        AnimInstructionDataObject read(CMFJsonReader reader) throws Exception
        {
            AnimInstructionDataObject dataObject = new AnimInstructionDataObject();

            reader.beginObject();

            // Fields may come in any order, but start_state and end_state decode to different
            // classes depending on type. They are read against the type value seen so far, and
            // before "type" appears that is whatever value the new object starts with.
            while(reader.hasNext())
            {
                String name = reader.nextName();

                if (name.equals("anim_motion")) dataObject.animMotion = reader.nextInt();
                else if (name.equals("duration_ticks")) dataObject.durationTicks = reader.nextInt();
                else if (name.equals("start_tick")) dataObject.startTick = reader.nextInt();
                else if (name.equals("tag")) dataObject.tag = reader.nextString();
                else if (name.equals("type")) dataObject.type = reader.nextInt();
                else if (dataObject.type == AnimInstructionType.MOVE.getId())
                {
                    if (name.equals("start_state")) dataObject.moveInstructionStartState = readObject(reader, TransformDataObject.class);
                    else if (name.equals("end_state")) dataObject.moveInstructionEndState = readObject(reader, TransformDataObject.class);
                    else if (name.equals("rotation_point")) dataObject.moveInstructionRotationPoint = readObject(reader, Vector3dDataObject.class);
                }
                else if (dataObject.type == AnimInstructionType.SOUND.getId())
                {
                    if (name.equals("start_state")) dataObject.soundInstructionStartState = readObject(reader, SoundPropertiesDataObject.class);
                    else if (name.equals("end_state")) dataObject.soundInstructionEndState = readObject(reader, SoundPropertiesDataObject.class);
                    else if (name.equals("sound_name")) dataObject.soundInstructionSoundName = reader.nextString();
                }
                else reader.skipValue();
            }

            reader.endObject();

            return dataObject;
        }
    };

    /**
     * Program cache entry type translator for JSON.
     */
    private static final TypeTranslator programCacheEntryTranslator = new TypeTranslator<ProgramCacheEntryDataObject>()
    {
        @Override
        void write(ProgramCacheEntryDataObject object, CMFJsonWriter writer) throws Exception
        {
            // The data type picks both the JSON key and the cast below; for example, an INT entry
            // wrapping 5 is written as data_type with INT's id, followed by INT's key holding 5.
            ProgramCacheDataType dataType = object.getDataType();
            Object data = object.getWrappedData();

            writer.beginObject();

            // data_type must be the first field, because read() checks the first name and uses its
            // value to decide how to decode the second field.
            writer.writeInt("data_type", dataType.getId());

            // Each cast unboxes the wrapped value, so data whose class does not match its declared
            // data type throws ClassCastException; a VEHICLE value is also written as a long.
            if (dataType == ProgramCacheDataType.BOOLEAN)
                writer.writeBoolean(ProgramCacheDataType.BOOLEAN.getKey(), (boolean) data);

            else if (dataType == ProgramCacheDataType.BYTE)
                writer.writeByte(ProgramCacheDataType.BYTE.getKey(), (byte) data);

            else if (dataType == ProgramCacheDataType.SHORT)
                writer.writeShort(ProgramCacheDataType.SHORT.getKey(), (short) data);

            else if (dataType == ProgramCacheDataType.INT)
                writer.writeInt(ProgramCacheDataType.INT.getKey(), (int) data);

            else if (dataType == ProgramCacheDataType.LONG)
                writer.writeLong(ProgramCacheDataType.LONG.getKey(), (long) data);

            else if (dataType == ProgramCacheDataType.FLOAT)
                writer.writeFloat(ProgramCacheDataType.FLOAT.getKey(), (float) data);

            else if (dataType == ProgramCacheDataType.DOUBLE)
                writer.writeDouble(ProgramCacheDataType.DOUBLE.getKey(), (double) data);

            else if (dataType == ProgramCacheDataType.STRING)
                writer.writeString(ProgramCacheDataType.STRING.getKey(), (String) data);

            else if (dataType == ProgramCacheDataType.PROGRAM_INTERPRETER)
                writeObject(writer, ProgramCacheDataType.PROGRAM_INTERPRETER.getKey(), data);

            else if (dataType == ProgramCacheDataType.VEHICLE)
                writer.writeLong(ProgramCacheDataType.VEHICLE.getKey(), (long) data);

            writer.endObject();
        }

        @Override
        ProgramCacheEntryDataObject read(CMFJsonReader reader) throws Exception
        {
            reader.beginObject();

            // The layout is fixed at two fields, data_type first and the value second, matching
            // write(); any other first field throws.
            String fieldName = reader.nextName();

            if (!fieldName.equals("data_type"))
                throw new IllegalArgumentException("Failed to deserialize program cache entry object. Expected 'id'. Found '" + fieldName + "'");

            ProgramCacheDataType dataType = ProgramCacheDataType.byId(reader.nextInt());

            // An id with no matching ProgramCacheDataType throws here, before any decoder is
            // chosen for the value.
            if (dataType == null) throw new IllegalArgumentException("Failed to deserialize program cache entry object. Data type not found.");

            // The value's field name is consumed but not checked; the data type alone decides how
            // the value is read.
            reader.nextName();

            ProgramCacheEntryDataObject dataObject;

            // Boolean, string, interpreter and vehicle values are handled first. The switch below
            // boxes every remaining numeric kind, so an INT value of 5 becomes an Integer 5 stored
            // with the INT type.
            if (dataType == ProgramCacheDataType.BOOLEAN)
                dataObject = new ProgramCacheEntryDataObject(reader.nextBoolean(), ProgramCacheDataType.BOOLEAN);

            else if (dataType == ProgramCacheDataType.STRING)
                dataObject = new ProgramCacheEntryDataObject(reader.nextString(), ProgramCacheDataType.STRING);

            else if (dataType == ProgramCacheDataType.PROGRAM_INTERPRETER)
                dataObject = new ProgramCacheEntryDataObject(readObject(reader, ProgramInterpreterDataObject.class), ProgramCacheDataType.PROGRAM_INTERPRETER);

            else if (dataType == ProgramCacheDataType.VEHICLE)
                dataObject = new ProgramCacheEntryDataObject(reader.nextLong(), dataType);

            else
            {
                Object number = null;

                switch (dataType)
                {
                    case BYTE:
                        number = reader.nextByte();
                        break;
                    case SHORT:
                        number = reader.nextShort();
                        break;
                    case INT:
                        number = reader.nextInt();
                        break;
                    case LONG:
                        number = reader.nextLong();
                        break;
                    case FLOAT:
                        number = reader.nextFloat();
                        break;
                    case DOUBLE:
                        number = reader.nextDouble();
                        break;
                    // Reached only for a data type that neither the branches above nor these cases
                    // handle.
                    default:
                        throw new IllegalArgumentException("Failed to deserialize program cache object");
                }

                dataObject = new ProgramCacheEntryDataObject(number, dataType);
            }

            // The object is closed right after its single value, so the reader expects no fields
            // beyond the two that write() emits.
            reader.endObject();

            return dataObject;
        }
    };

    /**
     * TLC Controllable State {@link TypeTranslator type translator} for JSON.
     */
    private static final TypeTranslator tlcControllableStateTranslator = new TypeTranslator<TLCControllableStateDataObject>()
    {

        @Override
        void write(TLCControllableStateDataObject object, CMFJsonWriter writer) throws Exception
        {
            writer.beginObject();

            // id selects the state variant and is always written first, because read() requires it
            // as the first field; ids other than 0 to 3 write only the id.
            writer.writeInt("id", object.id);

            // Variant 0 needs a non-null bulbStates list; each entry is written as an array
            // element by the translator for its runtime class.
            if (object.id == 0) // bulb states
            {
                writer.writeName("bulb_states");
                writer.beginArray();

                for (DisplayPowerSequenceDataObject sequence : object.bulbStates)
                    getTranslator(sequence.getClass()).write(sequence, writer);

                writer.endArray();

                // A missing response is written as -1, so this field is always present for variant
                // 0.
                writer.writeInt("overwrite_response", object.overwriteResponse != null ? object.overwriteResponse.getId() : -1);
            }
            else if (object.id == 1)
                writer.writeBoolean("open", object.open);

            else if (object.id == 3)
            {
                // The map is flattened into one array of alternating keys and values in keySet
                // order, for example {a=x, b=y} becomes ["a","x","b","y"]; switchStates must be
                // non-null for this variant.
                writer.writeName("switch_states");
                writer.beginArray();

                for (String key : object.switchStates.keySet())
                {
                    String value = object.switchStates.get(key);

                    // Names are null because array elements carry no name.
                    writer.writeString(null, key);
                    writer.writeString(null, value);
                }

                writer.endArray();
            }
            else if (object.id == 2)
                writer.writeBoolean("playing", object.playing);

            writer.endObject();
        }

        @Override
        TLCControllableStateDataObject read(CMFJsonReader reader) throws Exception
        {
            reader.beginObject();

            // id must come first, because it decides which fields the loops below accept.
            String idFieldName = reader.nextName();

            if (!idFieldName.equals("id")) throw new IllegalArgumentException("Couldn't deserialize TLC Controllable State. Expected 'id'. Found '" + idFieldName + "'");

            int id = reader.nextInt();

            TLCControllableStateDataObject stateDataObject = new TLCControllableStateDataObject();
            stateDataObject.id = id;

            // Each branch loops over the remaining fields and skips unknown ones. For an id
            // outside 0 to 3 no loop runs, so endObject follows the id directly, which matches
            // write() emitting only the id for those.
            if (id == 0) // bulb states
            {
                while(reader.hasNext())
                {
                    String fieldName = reader.nextName();

                    if (fieldName.equals("bulb_states"))
                    {
                        reader.beginArray();

                        stateDataObject.bulbStates = new ArrayList<>();

                        while (reader.hasNext())
                            stateDataObject.bulbStates.add(readObject(reader, DisplayPowerSequenceDataObject.class));

                        reader.endArray();
                    }
                    else if (fieldName.equals("overwrite_response"))
                        stateDataObject.overwriteResponse = BulbResponse.byId(reader.nextInt());

                    else reader.skipValue();
                }
            }
            else if (id == 1)
            {
                while(reader.hasNext())
                {
                    String fieldName = reader.nextName();

                    if (fieldName.equals("open")) stateDataObject.open = reader.nextBoolean();
                    else reader.skipValue();
                }
            }
            else if (id == 3)
            {
                while(reader.hasNext())
                {
                    String fieldName = reader.nextName();

                    if (fieldName.equals("switch_states"))
                    {
                        reader.beginArray();

                        stateDataObject.switchStates = new HashMap<>();

                        // Strings are read back in pairs, key then value, so the array must hold
                        // an even number of strings; a repeated key keeps its last value.
                        while(reader.hasNext())
                        {
                            String key = reader.nextString();
                            String value = reader.nextString();

                            stateDataObject.switchStates.put(key, value);
                        }

                        reader.endArray();
                    }
                    else reader.skipValue();
                }
            }
            else if (id == 2)
            {
                while(reader.hasNext())
                {
                    String fieldName = reader.nextName();

                    if (fieldName.equals("playing")) stateDataObject.playing = reader.nextBoolean();
                    else reader.skipValue();
                }
            }

            reader.endObject();

            return stateDataObject;
        }
    };

    /**
     * Vehicle Part Configuration {@link TypeTranslator type translator} for JSON.
     */
    private static final TypeTranslator vehiclePartConfigTranslator = new TypeTranslator<VehiclePartConfigurationDataObject>()
    {

        @Override
        void write(VehiclePartConfigurationDataObject object, CMFJsonWriter writer) throws Exception
        {
            writer.beginObject();
            writer.writeString("part_id", object.partId);
            // canvas is left out when null, and read() then leaves the field as the new object has
            // it.
            if (object.canvas != null) writeObject(writer, "canvas", object.canvas);
            writer.endObject();
        }

        @Override
        VehiclePartConfigurationDataObject read(CMFJsonReader reader) throws Exception
        {
            VehiclePartConfigurationDataObject dataObject = new VehiclePartConfigurationDataObject();

            reader.beginObject();
            while(reader.hasNext())
            {
                String fieldName = reader.nextName();

                // Fields are matched by name in any order, and unknown ones are skipped.
                if (fieldName.equals("part_id")) dataObject.partId = reader.nextString();
                else if (fieldName.equals("canvas")) dataObject.canvas = readObject(reader, TSCanvasDataObject.class);

                else reader.skipValue();
            }

            reader.endObject();

            return dataObject;
        }
    };

    /**
     * Vehicle Task {@link TypeTranslator type translator} for JSON.
     */
    private static final TypeTranslator vehicleTaskTranslator = new TypeTranslator<VehicleTaskDataObject>()
    {

        @Override
        void write(VehicleTaskDataObject object, CMFJsonWriter writer) throws Exception
        {
            // A task instance is built only to test its class, and the instanceof checks below
            // choose which fields get written. The checks are independent, so a task class
            // matching several of them writes the fields of each.
            VehicleTask.Type type = VehicleTask.Type.byId(object.typeId);
            VehicleTask instance = type.createInstance();

            writer.beginObject();

            writer.writeInt("type", object.typeId);

            if (instance instanceof VehicleTaskWait) writer.writeInt("wait_ticks", object.waitTicks);

            if (instance instanceof VehicleItemTask) writer.writeString("item_name_regex", object.itemNameRequirementRegex);

            // block_positions is written as an object that maps each key to an array of positions;
            // each position is written by the translator for its runtime class.
            if (instance instanceof BlockPosVehicleTask)
            {
                writer.writeName("block_positions");
                writer.beginObject();

                for (String key : object.blockPositionsMap.keySet())
                {
                    writer.writeName(key);
                    writer.beginArray();

                    for (Vector3iDataObject position : object.blockPositionsMap.get(key))
                        getTranslator(position.getClass()).write(position, writer);

                    writer.endArray();
                }

                writer.endObject();
            }

            writer.endObject();
        }

        @Override
        VehicleTaskDataObject read(CMFJsonReader reader) throws Exception
        {
            VehicleTaskDataObject dataObject = new VehicleTaskDataObject();

            reader.beginObject();

            // The first field's name is discarded and its value is taken as the type id, relying
            // on write() putting type first.
            reader.nextName();
            dataObject.typeId = reader.nextInt();

            // Unlike write(), this loop never looks at the type: any of the three fields is
            // accepted whenever it is present.
            while(reader.hasNext())
            {
                String fieldName = reader.nextName();

                if (fieldName.equals("wait_ticks")) dataObject.waitTicks = reader.nextInt();

                else if (fieldName.equals("item_name_regex")) dataObject.itemNameRequirementRegex = reader.nextString();

                else if (fieldName.equals("block_positions"))
                {
                    reader.beginObject();

                    while(reader.hasNext())
                    {
                        // A fresh list is made for each key, and a key repeated in the JSON
                        // replaces the earlier list in blockPositionsMap.
                        List<Vector3iDataObject> blockPositions = new ArrayList<>();

                        String key = reader.nextName();

                        reader.beginArray();

                        while (reader.hasNext())
                            blockPositions.add(readObject(reader, Vector3iDataObject.class));

                        reader.endArray();

                        dataObject.blockPositionsMap.put(key, blockPositions);
                    }

                    reader.endObject();
                }
                else reader.skipValue();
            }

            reader.endObject();

            return dataObject;
        }
    };
}
