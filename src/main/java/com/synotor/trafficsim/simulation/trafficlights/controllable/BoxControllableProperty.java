/*
 * Base for a named setting of a controllable, serialized in two steps. createNBT and encode write
 * the name and concrete class name, and subclasses append their own payload. The static
 * readFromNBT and decode build the class reflectively through its public String constructor, then
 * hand the remaining data to _readFromNBT or _decode.
 */
package com.synotor.trafficsim.simulation.trafficlights.controllable;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;

import java.lang.reflect.Constructor;

public abstract class BoxControllableProperty {

	protected final String name;

	public BoxControllableProperty(String name) {
		this.name = name;
	}

	public abstract BoxControllableProperty copy();

	public abstract void nextState();

	public abstract String getTitle();

	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putString("name", name);
		nbt.putString("class", getClass().getCanonicalName());
		return nbt;
	}

	protected abstract void _readFromNBT(WrapperCompountNBT nbt);

	/**
	 * Any failure, such as an unknown class, one outside this hierarchy or a missing String
	 * constructor, is printed and yields null.
	 */
	public static BoxControllableProperty readFromNBT(WrapperCompountNBT nbt) {
		String name = nbt.getString("name");
		String className = nbt.getString("class");
		try {
			// only subclasses may be instantiated from stored class names
			Class<?> constuctedClass = Class.forName(className).asSubclass(BoxControllableProperty.class);
			Constructor<?> constructor = constuctedClass.getConstructor(String.class);
			BoxControllableProperty property = (BoxControllableProperty) constructor.newInstance(name);
			property._readFromNBT(nbt);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void encode(PacketBuffer buffer) {
		buffer.writeUTF(name);
		buffer.writeUTF(getClass().getCanonicalName());
	}

	protected abstract void _decode(PacketBuffer buffer);

	public static BoxControllableProperty decode(PacketBuffer buffer) {
		// Reads the name and then the class name, matching encode, so the subclass _decode starts
		// right where the subclass encode wrote its payload.
		String name = buffer.readUTF();
		String className = buffer.readUTF();
		try {
			// only subclasses may be instantiated from received class names
			Class<?> constuctedClass = Class.forName(className).asSubclass(BoxControllableProperty.class);
			Constructor<?> constructor = constuctedClass.getConstructor(String.class);
			BoxControllableProperty property = (BoxControllableProperty) constructor.newInstance(name);
			property._decode(buffer);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public abstract Object getValue();

	public abstract void setValue(Object value);

	public String getName() {
		return name;
	}

}
