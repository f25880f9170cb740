/*
 * Base for devices placed at a block position whose settings are exposed as named properties.
 * Subclass constructors set the title and fill the property list. createNBT and encode store only
 * the position and the concrete class name. readFromNBT and decode rebuild the object by
 * reflectively calling that class's public BlockPos constructor, so the title and properties come
 * back as the constructor sets them.
 */
package com.synotor.trafficsim.simulation.trafficlights.controllable;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BoxControllable {

	/**
	 * Linear scan that returns the first property whose name equals the given one, so with
	 * duplicate names the earliest added wins. A null or empty collection, or no match, gives
	 * null.
	 */
	public static BoxControllableProperty getProperty(Collection<BoxControllableProperty> properties, String name) {
		if (properties == null || properties.isEmpty()) {
			return null;
		}
		for (BoxControllableProperty property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	protected String title = "";

	protected final BlockPos blockPos;
	/**
	 * getProperties hands out this list itself, so changes callers make to it apply to this
	 * controllable.
	 */
	protected final List<BoxControllableProperty> properties = new ArrayList<>();

	protected BoxControllable(BlockPos blockPos) {
		this.blockPos = blockPos;
	}

	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putLong("blockPos", blockPos.asLong());
		nbt.putString("class", getClass().getCanonicalName());
		return nbt;
	}

	public static BoxControllable readFromNBT(WrapperCompountNBT nbt) {
		BlockPos blockPos = BlockPos.of(nbt.getLong("blockPos"));
		String className = nbt.getString("class");
		try {
			// only subclasses may be instantiated from stored class names
			Class<?> constuctedClass = Class.forName(className).asSubclass(BoxControllable.class);
			// Requires a public constructor taking exactly a BlockPos. A missing class, a class
			// outside this hierarchy or a failing constructor lands in the catch, which prints the
			// trace and returns null.
			Constructor<?> constructor = constuctedClass.getConstructor(BlockPos.class);
			return (BoxControllable) constructor.newInstance(blockPos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void encode(PacketBuffer buffer) {
		buffer.writeBlockPos(blockPos);
		buffer.writeUTF(getClass().getCanonicalName());
	}

	public static BoxControllable decode(PacketBuffer buffer) {
		// Reads the position and then the class name, the order encode writes them.
		BlockPos blockPos = buffer.readBlockPos();
		String className = buffer.readUTF();
		try {
			// only subclasses may be instantiated from received class names
			Class<?> constuctedClass = Class.forName(className).asSubclass(BoxControllable.class);
			Constructor<?> constructor = constuctedClass.getConstructor(BlockPos.class);
			return (BoxControllable) constructor.newInstance(blockPos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getTitle() {
		return title;
	}

	public List<BoxControllableProperty> getProperties() {
		return properties;
	}

	public BlockPos getBlockPos() {
		return blockPos;
	}

}
