/*
 * Contract for objects that serialize themselves field by field through a DataCoder, with helpers
 * to produce a whole-object byte array and to write nullable nested objects behind a boolean
 * presence flag.
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.cmf.network.DataCoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

public interface TSDataObject {
	
	static byte[] toByteArray(TSDataObject dataObject) throws IOException {
		// The coder has no input stream, so encode may only write; closing flushes the data stream
		// before the bytes are taken.
		ByteArrayOutputStream byteDataOut = new ByteArrayOutputStream();
    	DataOutputStream dataOut = new DataOutputStream(byteDataOut);
		dataObject.encode(new DataStreamCoder(null, dataOut));
    	dataOut.close();
		return byteDataOut.toByteArray();
	}
	
	public void encode(DataCoder dataOut) throws IOException;
	
	public void decode(DataCoder dataIn) throws IOException;
	
	public default void encodeOrNull(DataCoder dataOut, @Nullable TSDataObject dataObject) throws IOException {
		dataOut.writeBoolean(dataObject != null);
		if(dataObject != null) {
			dataObject.encode(dataOut);
		}
	}
	
	@Nullable
	public default <T extends TSDataObject> T decodeOrNull(DataCoder dataIn, Callable<T> objProvider) throws IOException {
		// Only the flag is read here, so the provider must read the object's own bytes from the
		// same coder.
		if(dataIn.readBoolean()) {
			try {
				return objProvider.call();
			} catch (IOException ioe) {
				throw ioe;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Unexpected non IOException!");
			}
		}
		return null;
	}

}
