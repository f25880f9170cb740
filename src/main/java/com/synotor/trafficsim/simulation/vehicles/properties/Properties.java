/*
 * Defines the conditions used to test whether a vehicle or entity matches. Each condition is a
 * Property subclass that keeps its settings in an insertion-ordered key/value map, along with an
 * inverted flag. createProperty turns a PropertyType, or its byte id, into a fresh instance. Lists
 * of properties are saved with each entry's id next to its own fields, and they are rebuilt by
 * creating an instance from that id and then calling readFromNBT. Subclasses call super first in
 * encode, decode and the NBT methods, so the inverted flag always comes before the type-specific
 * fields and both sides must keep that order.
 */
package com.synotor.trafficsim.simulation.vehicles.properties;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class Properties
{
	public static final int HIGHEST_VALUE_COUNT = 1;

	public enum PropertyType
	{
		ANY_VEHICLE("Any Vehicle", (byte) 0, true),
		SPAWNED_AT_HOME_NODE("Spawned at Home Node", (byte) 1, true),
		VEHICLE_TYPE("Vehicle Type", (byte) 2, true),
		ENTITY_TYPE("Entity Type", (byte) 3, false),
		MIN_SPEED("Min Speed", (byte) 4, true);

		public final String name;
		/**
		 * Byte written under "id" by writePropertiesToNBT and matched by createProperty(byte), so
		 * each constant needs a distinct value.
		 */
		public final byte id;

		/**
		 * False only for ENTITY_TYPE, the one type whose applies tests a WrapperEntity rather than
		 * a Vehicle.
		 */
		public final boolean isVehicleProperty;

		PropertyType(String name, byte id, boolean vehicleProperty)
		{
			this.name = name;
			this.id = id;

			isVehicleProperty = vehicleProperty;
		}
	}

	/**
	 * Abstract class that provides the fundamental structure for objects
	 * that check a single object for a certain property in the applies method.
	 * The property's values are stored by key.
	 */
	public static abstract class Property
	{
		public final PropertyType type;

		/**
		 * Insertion order matters because the index-based getValue and setValue resolve keys by
		 * their position in this map. Each subclass here puts at most one key in its constructor,
		 * so index 0 is the only usable index, and Any and HomeNodeOrigin have none.
		 */
		protected final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

		/**
		 * Whether the match of this property is inverted.
		 */
		private boolean inverted = false;

		public Property(PropertyType type)
		{
			this.type = type;
		}

		/**
		 * Writes the property specific variables to the given buffer.
		 */
		public void encode(PacketBuffer buffer)
		{
			buffer.writeBoolean(inverted);
		}

		/**
		 * Reads the property specific variables from the given buffer.
		 */
		public void decode(PacketBuffer buffer)
		{
			// Must read exactly what encode wrote and in the same order; subclasses read their own
			// fields after this call.
			inverted = buffer.readBoolean();
		}

		/**
		 * Writes all property specific variables to the given nbt tag.
		 */
		public void writeToNBT(WrapperCompountNBT nbt)
		{
			nbt.putBoolean("inverted", inverted);
		}

		/**
		 * Reads all property specific variables from the given nbt tag.
		 * Gets called after instance creation via the default constructor.
		 */
		public void readFromNBT(WrapperCompountNBT nbt)
		{
			inverted = nbt.getBoolean("inverted");
		}

		/**
		 * @return a value that determines how well this property
		 * applies, 1 is full match and 0 is no match.
		 */
		public abstract float applies(Object object);

		/**
		 * Returns the live key view of the map, so its iteration order is the order the keys were
		 * inserted.
		 */
		public Set<String> getValues()
		{
			return values.keySet();
		}

		public Object getValue(String value)
		{
			return values.get(value);
		}

		public Object getValue(int valueIndex)
		{
			// Copies the keys into a list to pick the n-th one; an index outside that range throws
			// IndexOutOfBoundsException.
			return values.get(new ArrayList<>(values.keySet()).get(valueIndex));
		}

		/**
		 * The base version ignores every key, so Any and HomeNodeOrigin cannot be changed through
		 * it. Subclasses override it to accept only their own key.
		 */
		public void setValue(String value, Object v)
		{
		}

		public final void setValue(int valueIndex, Object v)
		{
			// Final so that index-based edits always go through the subclass's validating
			// setValue(String).
			setValue(new ArrayList<String>(values.keySet()).get(valueIndex), v);
		}

		public boolean isInverted()
		{
			return inverted;
		}

		public void setInverted(boolean inverted)
		{
			this.inverted = inverted;
		}
	}

	/**
	 * Attempts to create the correct {@link Property} object
	 * based on a given {@link PropertyType}.
	 */
	public static Property createProperty(PropertyType type)
	{
		switch (type)
		{
			case ANY_VEHICLE:
				return new Any();
			case SPAWNED_AT_HOME_NODE:
				return new HomeNodeOrigin();
			case VEHICLE_TYPE:
				return new VehicleType();
			case ENTITY_TYPE:
				return new EntityType();
			case MIN_SPEED:
				return new MinSpeed();
			default:
				return null;
		}
	}

	/**
	 * Attempts to create the correct {@link Property} based on the given ID.
	 */
	public static Property createProperty(byte id)
	{
		for (PropertyType type : PropertyType.values())
		{
			// Linear scan over the constants; an id that matches no constant falls through to
			// return null.
			if (type.id == id)
			{
				return createProperty(type);
			}
		}
		return null;
	}

	private Properties()
	{
		// disable instance creation
	}

	public static void writePropertiesToNBT(List<Property> properties, WrapperCompountNBT nbt)
	{
		WrapperListNBT propertiesListNBT = new WrapperListNBT();
		for (Property property : properties)
		{
			WrapperCompountNBT propertyNBT = new WrapperCompountNBT();

			// The id is stored before the type-specific fields so the reader can create the right
			// subclass before calling readFromNBT.
			propertyNBT.putByte("id", property.type.id);
			property.writeToNBT(propertyNBT);

			propertiesListNBT.add(propertyNBT);
		}
		nbt.put("vehicleProperties", propertiesListNBT);
	}

	public static List<Property> readPropertiesFromNBT(WrapperCompountNBT nbt)
	{
		List<Property> properties = new ArrayList<>();
		WrapperListNBT propertiesListNBT = nbt.getList("vehicleProperties");
		for (int i = 0; i < propertiesListNBT.size(); i++)
		{
			WrapperCompountNBT propertyNBT = propertiesListNBT.getCompound(i);

			byte id = propertyNBT.getByte("id");
			// Builds a default instance first; readFromNBT then overwrites its inverted flag and
			// values.
			Property property = Properties.createProperty(id);
			property.readFromNBT(propertyNBT);

			properties.add(property);
		}
		return properties;
	}

	public static class Any extends Property
	{
		public Any()
		{
			super(PropertyType.ANY_VEHICLE);
		}

		@Override
		public float applies(Object object)
		{
			// Returns 0 for non-vehicles even when inverted, so inversion only flips the result
			// for vehicles.
			if (!(object instanceof Vehicle))
			{
				return 0f;
			}
			return isInverted() ? 0f : 1f;
		}
	}

	/**
	 * Checks if the vehicle was spawned at a home node.
	 */
	public static class HomeNodeOrigin extends Property
	{
		public HomeNodeOrigin()
		{
			super(PropertyType.SPAWNED_AT_HOME_NODE);
		}

		@Override
		public float applies(Object object)
		{
			if (!(object instanceof Vehicle))
			{
				return 0f;
			}
			// This version has no home nodes, so no vehicle was spawned at one.
			boolean spawnedAtHome = false;

			// Returns 1 only when the flag differs from inverted; with spawnedAtHome false this
			// gives 1 exactly when the property is inverted.
			return spawnedAtHome != isInverted() ? 1f : 0f;
		}
	}

	/**
	 * Checks if the vehicle has the given type name or id.
	 */
	public static class VehicleType extends Property
	{
		protected final String nameOrIdKey = "Name/Id";

		public VehicleType()
		{
			super(PropertyType.VEHICLE_TYPE);
			values.put(nameOrIdKey, "");
		}

		@Override
		public float applies(Object object)
		{
			if (!(object instanceof Vehicle))
			{
				return 0f;
			}
			Vehicle vehicle = (Vehicle) object;
			String nameOrId = (String) values.get(nameOrIdKey);

			// Matches if either the type's name or its identifier equals the stored string
			// exactly, and is case-sensitive. With the default empty value, only a type whose name
			// or identifier is empty matches.
			return (vehicle.getType().name.equals(nameOrId) || vehicle.getType().identifier.equals(nameOrId)) != isInverted() ? 1f : 0f;
		}

		@Override
		public void setValue(String value, Object v)
		{
			if (!value.equals(nameOrIdKey))
			{
				return;
			}
			// Non-string values are ignored, which keeps the String cast in applies and encode
			// valid.
			if (!(v instanceof String))
			{
				return;
			}

			values.put(nameOrIdKey, v);
		}

		@Override
		public void encode(PacketBuffer buffer)
		{
			super.encode(buffer);
			buffer.writeUTF((String) values.get(nameOrIdKey));
		}

		@Override
		public void decode(PacketBuffer buffer)
		{
			super.decode(buffer);
			values.put(nameOrIdKey, buffer.readUTF());
		}

		@Override
		public void writeToNBT(WrapperCompountNBT nbt)
		{
			super.writeToNBT(nbt);

			nbt.putString(nameOrIdKey, (String) values.get(nameOrIdKey));
		}

		@Override
		public void readFromNBT(WrapperCompountNBT nbt)
		{
			super.readFromNBT(nbt);

			values.put(nameOrIdKey, nbt.getString(nameOrIdKey));
		}
	}

	public static class EntityType extends Property
	{
		protected final String typeKey = "Type";

		public EntityType()
		{
			super(PropertyType.ENTITY_TYPE);
			values.put(typeKey, "");
		}

		@Override
		public void setValue(String value, Object v)
		{
			if (!value.equals(typeKey))
			{
				return;
			}
			if (!(v instanceof String))
			{
				return;
			}

			values.put(typeKey, v);
		}

		@Override
		public void encode(PacketBuffer buffer)
		{
			super.encode(buffer);
			buffer.writeUTF((String) values.get(typeKey));
		}

		@Override
		public void decode(PacketBuffer buffer)
		{
			super.decode(buffer);
			values.put(typeKey, buffer.readUTF());
		}

		@Override
		public void writeToNBT(WrapperCompountNBT nbt)
		{
			super.writeToNBT(nbt);

			nbt.putString(typeKey, (String) values.get(typeKey));
		}

		@Override
		public void readFromNBT(WrapperCompountNBT nbt)
		{
			super.readFromNBT(nbt);

			values.put(typeKey, nbt.getString(typeKey));
		}

		@Override
		public float applies(Object object)
		{
			if (!(object instanceof WrapperEntity))
			{
				return 0f;
			}
			WrapperEntity entity = (WrapperEntity) object;

			String entityRegistryName = entity.getEntityTypeRegistryName();

			String type = (String) values.get(typeKey);
			// a trailing colon matches every entity of that namespace
			if (type.endsWith(":"))
			{
				// For example, a stored "abc:" matches "abc:cow" and "abc:pig", while "abc:cow"
				// matches only that exact name.
				return entityRegistryName.startsWith(type) != isInverted() ? 1f : 0f;
			}
			return entityRegistryName.equals(type) != isInverted() ? 1f : 0f;
		}
	}

	public static class MinSpeed extends Property
	{
		protected final String speedKey = "m/s";

		public MinSpeed()
		{
			super(PropertyType.MIN_SPEED);
			// Stored as a Double in metres per second; encode, the NBT writer and applies all
			// unbox it as a double.
			values.put(speedKey, 0D);
		}

		@Override
		public void setValue(String value, Object v)
		{
			if (!value.equals(speedKey))
			{
				return;
			}
			try
			{
				// Only a String that parses as a double replaces the value. A non-string or
				// unparsable input throws, and the catch leaves the old value unchanged.
				Double minSpeed = Double.parseDouble((String) v);

				values.put(speedKey, minSpeed);
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void encode(PacketBuffer buffer)
		{
			super.encode(buffer);
			buffer.writeDouble((double) values.get(speedKey));
		}

		@Override
		public void decode(PacketBuffer buffer)
		{
			super.decode(buffer);
			values.put(speedKey, buffer.readDouble());
		}

		@Override
		public void writeToNBT(WrapperCompountNBT nbt)
		{
			super.writeToNBT(nbt);
			nbt.putDouble(speedKey, (double) values.get(speedKey));
		}

		@Override
		public void readFromNBT(WrapperCompountNBT nbt)
		{
			super.readFromNBT(nbt);
			values.put(speedKey, nbt.getDouble(speedKey));
		}

		@Override
		public float applies(Object object)
		{
			double minSpeed = (double) values.get(speedKey);
			// speeds are per tick, 20 ticks make a second
			if (object instanceof Vehicle)
			{
				Vehicle vehicle = (Vehicle) object;
				// Relational operators bind tighter than !=, so this reads (speed >= min) !=
				// inverted. For example, with min 5, a per-tick speed of 0.3 gives 6 m/s, which
				// returns 1, or 0 when inverted.
				return vehicle.getSpeed() * 20.0 >= minSpeed != isInverted() ? 1f : 0f;
			}
			if (object instanceof WrapperEntity)
			{
				WrapperEntity entity = (WrapperEntity) object;
				// Speed comes from the displacement since the previous position. For example, a
				// move of (0.3, 0, 0.4) has length 0.5, which is 10 m/s.
				Vector3d movement = new Vector3d(entity.getX() - entity.getXOld(), entity.getY() - entity.getYOld(), entity.getZ() - entity.getZOld());
				return movement.length() * 20.0 >= minSpeed != isInverted() ? 1f : 0f;
			}
			return 0f;
		}
	}
}
