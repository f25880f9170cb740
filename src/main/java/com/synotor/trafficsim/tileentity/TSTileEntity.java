/*
 * Base for tile entities that store a TSDataObject inside NBT as a raw byte array under a
 * caller-chosen tag. writeDataObjectToNBT encodes the object through a DataStreamCoder that has
 * only an output stream. readDataObjectFromNBT reverses this by reflectively calling the class's
 * public constructor that takes a DataCoder, passing an input-only DataStreamCoder. Any class read
 * this way therefore needs that constructor, and both sides must use the same tag.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.trafficsim.util.worldSavedData.DataStreamCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.annotation.Nullable;

public abstract class TSTileEntity extends WrapperTileEntity {

    public TSTileEntity() {
        super(null);
    }

    public void writeDataObjectToNBT(WrapperCompountNBT nbt, TSDataObject dataObject, String tag) {
        ByteArrayOutputStream byteDataOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteDataOut);

        try {
            dataObject.encode(new DataStreamCoder(null, dataOut));
            // Closing flushes the stream before the bytes are taken; if encoding throws, nothing
            // is put under the tag.
            dataOut.close();
            nbt.putByteArray(tag, byteDataOut.toByteArray());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Nullable
    public <T extends TSDataObject> T readDataObjectFromNBT(WrapperCompountNBT nbt, Class<T> dataObjectClass, String tag) {
        byte[] ba = nbt.getByteArray(tag);
        // An empty array counts as absent and yields null without constructing anything.
        if (ba.length > 0) {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(ba);
            DataInputStream inputStream = new DataInputStream(byteInputStream);

            try {
                Constructor<T> constructor = dataObjectClass.getConstructor(DataCoder.class);
                return constructor.newInstance(new DataStreamCoder(inputStream, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
