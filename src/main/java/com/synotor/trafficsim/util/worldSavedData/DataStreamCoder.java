/*
 * Adapts a Java data input and output stream to the DataCoder interface. Each write method has a
 * read counterpart that consumes exactly the bytes it wrote, so values must be read back in the
 * same order and with the same types. Composite values are built from primitives: a color is four
 * floats, a block position is one long, and byte arrays and string collections are an int count
 * followed by their elements.
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Either stream may be null when only one direction is used; calling a method of the missing
 * direction then throws NullPointerException.
 */
public class DataStreamCoder implements DataCoder {
	
	private final DataInputStream dataIn;
	private final DataOutputStream dataOut;
	
	public DataStreamCoder(DataInputStream dataIn, DataOutputStream dataOut) {
		this.dataIn = dataIn;
		this.dataOut = dataOut;
	}

	@Override
	public void writeColor4f(Color4f color4f) throws IOException {
		writeFloat(color4f.getRed());
		writeFloat(color4f.getGreen());
		writeFloat(color4f.getBlue());
		writeFloat(color4f.getAlpha());
	}

	@Override
	public Color4f readColor4f() throws IOException {
		float red = readFloat();
		float green = readFloat();
		float blue = readFloat();
		float alpha = readFloat();
		return new Color4f(red, green, blue, alpha);
	}

	@Override
	public void writeBlockPos(BlockPos blockPos) throws IOException {
		// The position travels as the single long from asLong and is rebuilt by BlockPos.of.
		writeLong(blockPos.asLong());
	}

	@Override
	public BlockPos readBlockPos() throws IOException {
		return BlockPos.of(readLong());
	}

	@Override
	public void writeByteArray(byte[] bytes) throws IOException {
		// The length prefix tells readByteArray how many bytes follow; an empty array writes only
		// a zero int.
		dataOut.writeInt(bytes.length);
		for(int i = 0; i < bytes.length; i++) {
			dataOut.writeByte(bytes[i]);
		}
	}

	@Override
	public byte[] readByteArray() throws IOException {
		int length = dataIn.readInt();
		if(length < 0) {
			throw new IOException("Invalid byte array length: " + length);
		}
		// The buffer is capped at 8192 bytes so a large claimed length is not allocated up front.
		// For length 20000 the loop reads chunks of 8192, 8192 and 3616; a stream that ends early
		// makes readFully throw EOFException, and length 0 returns an empty array.
		byte[] buffer = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(buffer.length);
		int remaining = length;
		while(remaining > 0) {
			int chunk = Math.min(remaining, buffer.length);
			dataIn.readFully(buffer, 0, chunk);
			bytes.write(buffer, 0, chunk);
			remaining -= chunk;
		}
		return bytes.toByteArray();
	}

	@Override
	public void writeShort(short s) throws IOException {
		dataOut.writeShort(s);
	}

	@Override
	public short readShort() throws IOException {
		return dataIn.readShort();
	}

	@Override
	public void writeByte(byte b) throws IOException {
		dataOut.writeByte(b);
	}

	@Override
	public byte readByte() throws IOException {
		return dataIn.readByte();
	}
	
	@Override
	public void writeBoolean(boolean b) throws IOException {
		dataOut.writeBoolean(b);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return dataIn.readBoolean();
	}

	@Override
	public void writeLong(long l) throws IOException {
		dataOut.writeLong(l);
	}

	@Override
	public long readLong() throws IOException {
		return dataIn.readLong();
	}

	@Override
	public void writeInt(int i) throws IOException {
		dataOut.writeInt(i);
	}

	@Override
	public int readInt() throws IOException {
		return dataIn.readInt();
	}
	
	@Override
	public void writeDouble(double d) throws IOException {
		dataOut.writeDouble(d);
	}

	@Override
	public double readDouble() throws IOException {
		return dataIn.readDouble();
	}
	
	@Override
	public void writeFloat(float f) throws IOException {
		dataOut.writeFloat(f);
	}

	@Override
	public float readFloat() throws IOException {
		return dataIn.readFloat();
	}
	
	@Override
	public void writeUTF(String utf) throws IOException {
		// Uses DataOutputStream's modified UTF-8 with a two-byte length prefix, so an encoded
		// string over 65535 bytes raises UTFDataFormatException.
		dataOut.writeUTF(utf);
	}

	@Override
	public String readUTF() throws IOException {
		return dataIn.readUTF();
	}
	
	@Override
	public void writeStringCollection(Collection<String> strings) throws IOException {
		dataOut.writeInt(strings.size());
		for(String s : strings) {
			dataOut.writeUTF(s);
		}
	}
	
	@Override
	public List<String> readStringCollection() throws IOException {
		// Returns a new ArrayList whatever collection type was written; a negative count yields an
		// empty list.
		List<String> list = new ArrayList<>();
		int size = dataIn.readInt();
		for(int i = 0; i < size; i++) {
			list.add(dataIn.readUTF());
		}
		return list;
	}

}
