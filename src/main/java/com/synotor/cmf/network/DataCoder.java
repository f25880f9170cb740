/*
 * Declares matched write and read pairs for typed values, so packet code can serialize fields
 * without touching the platform buffer; PacketBuffer is the implementation shown.
 */
package com.synotor.cmf.network;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Each value must be read back with the matching read call, in the order it was written, since no
 * field tags are stored beyond what each pair writes itself.
 */
public interface DataCoder
{
	public void writeColor4f(Color4f color4f) throws IOException;

	public Color4f readColor4f() throws IOException;
	
	public void writeBlockPos(BlockPos pos) throws IOException;

	public BlockPos readBlockPos() throws IOException;
	
	public void writeByteArray(byte[] byteArray) throws IOException;

	public byte[] readByteArray() throws IOException;
	
	public void writeShort(short s) throws IOException;

	public short readShort() throws IOException;

	public void writeByte(byte b) throws IOException;
	
	public byte readByte() throws IOException;

	public void writeBoolean(boolean b) throws IOException;

	public boolean readBoolean() throws IOException;

	public void writeLong(long l) throws IOException;

	public long readLong() throws IOException;

	public void writeInt(int i) throws IOException;

	public int readInt() throws IOException;

	public void writeDouble(double d) throws IOException;

	public double readDouble() throws IOException;

	public void writeFloat(float f) throws IOException;

	public float readFloat() throws IOException;

	public void writeUTF(String string) throws IOException;

	public String readUTF() throws IOException;

	/**
	 * Any collection can be written, but it comes back as a List in the sender's iteration order.
	 */
	public void writeStringCollection(Collection<String> c) throws IOException;

	public List<String> readStringCollection() throws IOException;
}
