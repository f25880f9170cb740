/*
 * Implements DataCoder by forwarding each typed write and read to a wrapped FriendlyByteBuf, and
 * adds item stack and NBT transfer that DataCoder lacks. Composite values are flattened into
 * primitives: a color becomes four floats, a block position one long, and a string collection a
 * count followed by the strings.
 */
package com.synotor.cmf.network;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public class PacketBuffer implements DataCoder
{
	private final FriendlyByteBuf instance;

	public PacketBuffer(FriendlyByteBuf packetBuffer)
	{
		this.instance = packetBuffer;
	}

	public void writeItemStack(WrapperItemStack itemStack, boolean limitedTag)
	{
		instance.writeItemStack(itemStack.self(), limitedTag);
	}

	public WrapperItemStack readItemStack()
	{
		return new WrapperItemStack(instance.m_130267_());
	}
	
	public void writeNBT(WrapperCompountNBT nbt)
	{
		instance.m_130079_(nbt.self());
	}
	
	public WrapperCompountNBT readNBT()
	{
		return new WrapperCompountNBT(instance.m_130260_());
	}

	/**
	 * Writes red, green, blue and alpha as four floats, 16 bytes in all; readColor4f must take
	 * them in that same order.
	 */
	@Override
	public void writeColor4f(Color4f color4f) {
		this.writeFloat(color4f.getRed());
		this.writeFloat(color4f.getGreen());
		this.writeFloat(color4f.getBlue());
		this.writeFloat(color4f.getAlpha());
	}

	@Override
	public Color4f readColor4f() {
		float red = this.readFloat();
		float green = this.readFloat();
		float blue = this.readFloat();
		float alpha = this.readFloat();
		return new Color4f(red, green, blue, alpha);
	}

	@Override
	public void writeByteArray(byte[] byteArray) {
		instance.m_130087_(byteArray);
	}

	@Override
	public byte[] readByteArray() {
		return instance.m_130052_();
	}

	@Override
	public void writeShort(short s) {
		instance.writeShort(s);
	}

	@Override
	public short readShort() {
		return instance.readShort();
	}

	@Override
	public void writeByte(byte b) {
		instance.writeByte(b);
	}

	@Override
	public byte readByte() {
		return instance.readByte();
	}

	@Override
	public void writeBoolean(boolean b) {
		instance.writeBoolean(b);
	}

	@Override
	public boolean readBoolean() {
		return instance.readBoolean();
	}

	@Override
	public void writeLong(long l) {
		instance.writeLong(l);
	}

	@Override
	public long readLong() {
		return instance.readLong();
	}
	
	/**
	 * The position is packed into one long via asLong and restored with BlockPos.of, so it always
	 * costs 8 bytes.
	 */
	@Override
	public void writeBlockPos(BlockPos pos) {
		instance.writeLong(pos.asLong());
	}

	@Override
	public BlockPos readBlockPos() {
		return BlockPos.of(instance.readLong());
	}

	@Override
	public void writeInt(int i) {
		instance.writeInt(i);
	}

	@Override
	public int readInt() {
		return instance.readInt();
	}

	@Override
	public void writeDouble(double d) {
		instance.writeDouble(d);
	}

	@Override
	public double readDouble() {
		return instance.readDouble();
	}

	@Override
	public void writeFloat(float f) {
		instance.writeFloat(f);
	}

	@Override
	public float readFloat() {
		return instance.readFloat();
	}

	/**
	 * Strings here, in writeStringCollection and in CMFPacket's class name all go through this
	 * same buffer call pair.
	 */
	@Override
	public void writeUTF(String utf) {
		instance.m_130070_(utf);
	}

	@Override
	public String readUTF() {
		return instance.m_130277_();
	}

	/**
	 * Writes a four-byte count and then each string; for example, ["a", "b"] becomes the int 2
	 * followed by the two strings.
	 */
	@Override
	public void writeStringCollection(Collection<String> strings) {
		instance.writeInt(strings.size());
		for(String s : strings)
		{
			instance.m_130070_(s);
		}
	}

	@Override
	public List<String> readStringCollection() {
		List<String> list = new ArrayList<String>();
		// The count comes from the sender; zero or a negative value leaves the loop unrun and
		// returns an empty list.
		int size = instance.readInt();
		for(int i = 0; i < size; i++)
		{
			list.add(instance.m_130277_());
		}
		return list;
	}	
}
