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

    static final TypeTranslator<String> STRING_TYPE_TRANSLATOR = new TypeTranslator<String>()
    {
        @Override
        void write(String object, CMFJsonWriter writer) throws Exception
        {
            writer.writeString(null, object);
        }

        @Override
        String read(CMFJsonReader reader) throws Exception
        {
            return reader.nextString();
        }
    };

    static final TypeTranslator<Boolean> BOOLEAN_TYPE_TRANSLATOR = new TypeTranslator<Boolean>()
    {
        @Override
        void write(Boolean object, CMFJsonWriter writer) throws Exception
        {
            writer.writeBoolean(null, object);
        }

        @Override
        Boolean read(CMFJsonReader reader) throws Exception
        {
            return reader.nextBoolean();
        }
    };

    static final TypeTranslator<Byte> BYTE_TYPE_TRANSLATOR = new TypeTranslator<Byte>()
    {
        @Override
        void write(Byte object, CMFJsonWriter writer) throws Exception
        {
            writer.writeByte(null, object);
        }

        @Override
        Byte read(CMFJsonReader reader) throws Exception
        {
            return reader.nextByte();
        }
    };

    static final TypeTranslator<Short> SHORT_TYPE_TRANSLATOR = new TypeTranslator<Short>()
    {
        @Override
        void write(Short object, CMFJsonWriter writer) throws Exception
        {
            writer.writeShort(null, object);
        }

        @Override
        Short read(CMFJsonReader reader) throws Exception
        {
            return reader.nextShort();
        }
    };

    static final TypeTranslator<Integer> INTEGER_TYPE_TRANSLATOR = new TypeTranslator<Integer>()
    {
        @Override
        void write(Integer object, CMFJsonWriter writer) throws Exception
        {
            writer.writeInt(null, object);
        }

        @Override
        Integer read(CMFJsonReader reader) throws Exception
        {
            return reader.nextInt();
        }
    };

    static final TypeTranslator<Long> LONG_TYPE_TRANSLATOR = new TypeTranslator<Long>()
    {
        @Override
        void write(Long object, CMFJsonWriter writer) throws Exception
        {
            writer.writeLong(null, object);
        }

        @Override
        Long read(CMFJsonReader reader) throws Exception
        {
            return reader.nextLong();
        }
    };

    static final TypeTranslator<Float> FLOAT_TYPE_TRANSLATOR = new TypeTranslator<Float>()
    {
        @Override
        void write(Float object, CMFJsonWriter writer) throws Exception
        {
            writer.writeFloat(null, object);
        }

        @Override
        Float read(CMFJsonReader reader) throws Exception
        {
            return reader.nextFloat();
        }
    };

    static final TypeTranslator<Double> DOUBLE_TYPE_TRANSLATOR = new TypeTranslator<Double>()
    {
        @Override
        void write(Double object, CMFJsonWriter writer) throws Exception
        {
            writer.writeDouble(null, object);
        }

        @Override
        Double read(CMFJsonReader reader) throws Exception
        {
            return reader.nextDouble();
        }
    };

    /**
     * Item stacks are written in the game's own JSON form of a stack.
     */
    static final TypeTranslator<WrapperItemStack> ITEM_STACK_TRANSLATOR = new TypeTranslator<WrapperItemStack>()
    {
        @Override
        void write(WrapperItemStack object, CMFJsonWriter writer) throws Exception
        {
            MCJsonExtend.writeItemStack(writer, null, object);
        }

        @Override
        WrapperItemStack read(CMFJsonReader reader) throws Exception
        {
            return MCJsonExtend.nextItemStack(reader);
        }
    };
}
