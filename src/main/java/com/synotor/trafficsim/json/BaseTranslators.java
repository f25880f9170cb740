package com.synotor.trafficsim.json;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.json.CMFJsonReader;
import com.synotor.cmf.json.CMFJsonWriter;
import com.synotor.cmf.json.MCJsonExtend;

/**
 * Translators for the plain value types. Each writes one bare JSON value (no name) and reads
 * exactly that value back.
 */
final class BaseTranslators
{

    private BaseTranslators() {}

    /**
     * Writes one bare value (no name) with the writer's method for its type.
     */
    private interface ValueWriter<T>
    {
        void write(CMFJsonWriter writer, T object) throws Exception;
    }

    /**
     * Reads one bare value with the reader's method for its type.
     */
    private interface ValueReader<T>
    {
        T read(CMFJsonReader reader) throws Exception;
    }

    private static <T> TypeTranslator<T> translator(ValueWriter<T> valueWriter, ValueReader<T> valueReader)
    {
        return new TypeTranslator<T>()
        {
            @Override
            void write(T object, CMFJsonWriter writer) throws Exception
            {
                valueWriter.write(writer, object);
            }

            @Override
            T read(CMFJsonReader reader) throws Exception
            {
                return valueReader.read(reader);
            }
        };
    }

    static final TypeTranslator<String> STRING_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeString(null, object), CMFJsonReader::nextString);

    static final TypeTranslator<Boolean> BOOLEAN_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeBoolean(null, object), CMFJsonReader::nextBoolean);

    static final TypeTranslator<Byte> BYTE_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeByte(null, object), CMFJsonReader::nextByte);

    static final TypeTranslator<Short> SHORT_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeShort(null, object), CMFJsonReader::nextShort);

    static final TypeTranslator<Integer> INTEGER_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeInt(null, object), CMFJsonReader::nextInt);

    static final TypeTranslator<Long> LONG_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeLong(null, object), CMFJsonReader::nextLong);

    static final TypeTranslator<Float> FLOAT_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeFloat(null, object), CMFJsonReader::nextFloat);

    static final TypeTranslator<Double> DOUBLE_TYPE_TRANSLATOR = translator((writer, object) -> writer.writeDouble(null, object), CMFJsonReader::nextDouble);

    /**
     * Item stacks are written in the game's own JSON form of a stack.
     */
    static final TypeTranslator<WrapperItemStack> ITEM_STACK_TRANSLATOR = translator((writer, object) -> MCJsonExtend.writeItemStack(writer, null, object), MCJsonExtend::nextItemStack);
}
