/*
 * Stores one byte per bulb of a traffic light: 0 for off, 1 for on, and 2 to 5 for four flashing
 * states. From these bytes it works out the response vehicles should give and whether each bulb
 * looks lit on the client. Reading past the end of the array counts as off, and setting past the
 * end grows it, so the state never has to be sized to the bulb list in advance. The array is saved
 * to NBT as a byte array and sent over the network as an int length followed by the bytes.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.event.OnClientTick;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class TrafficLightState
{
	/**
	 * The highest state value. nextBulbState wraps past it back to off.
	 */
	public static final byte MAX_BULB_STATE = 5;

	/**
	 * For each element in bulbStates, there is a corresponding bulbType of the same index that
	 * represents a traffic light bulb. The value at the index of this element represents whether
	 * the bulb is on, off, or flashing.
	 */
	private byte[] bulbStates = new byte[0];

	/**
	 * Copies the bytes one by one, so changing the copy leaves this state untouched.
	 */
	public TrafficLightState copy()
	{
		TrafficLightState copy = new TrafficLightState();
		byte[] bulbStates = new byte[this.bulbStates.length];
		for(int i = 0; i < this.bulbStates.length; i++)
		{
			bulbStates[i] = this.bulbStates[i];
		}
		copy.bulbStates = bulbStates;
		return copy;
	}

	public void encode(PacketBuffer buffer)
	{
		buffer.writeInt(bulbStates.length);
		for(byte b : bulbStates)
		{
			buffer.writeByte(b);
		}
	}

	/**
	 * Reads into this instance and returns it. A negative length is rejected before any byte is
	 * read.
	 */
	public TrafficLightState decode(PacketBuffer buffer)
	{
		int length = buffer.readInt();
		if(length < 0)
		{
			throw new IllegalArgumentException("Invalid bulb state count: " + length);
		}
		ByteArrayOutputStream states = new ByteArrayOutputStream();
		for(int i = 0; i < length; i++)
		{
			states.write(buffer.readByte());
		}
		this.bulbStates = states.toByteArray();
		return this;
	}

	public WrapperCompountNBT createNBT()
	{
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putByteArray("bulbStates", bulbStates);
		return nbt;
	}

	public TrafficLightState readFromNBT(WrapperCompountNBT nbt)
	{
		this.bulbStates = nbt.getByteArray("bulbStates");
		return this;
	}

	public void setAllBulbStatesOff()
	{
		for(int i = 0; i < this.bulbStates.length; i++)
		{
			this.bulbStates[i] = getBulbStateOff();
		}
	}

	public byte getBulbState(int bulbIndex)
	{
		// An index past the end reads as off instead of throwing.
		if(this.bulbStates.length <= bulbIndex) return getBulbStateOff();
		return this.bulbStates[bulbIndex];
	}

	public void setBulbState(int bulbIndex, byte state)
	{
		// Setting a bulb past the end grows the array to bulbIndex + 1, keeps the old values and
		// fills the gap with off. For example, with length 2, setBulbState(4, 1) gives the old two
		// bytes, then 0, 0, 1.
		if(this.bulbStates.length <= bulbIndex)
		{
			byte[] newBulbStates = new byte[bulbIndex + 1];
			for(int i = 0; i < newBulbStates.length; i++)
			{
				if(i < bulbStates.length)
				{
					newBulbStates[i] = bulbStates[i];
				}
				else if(i == bulbIndex)
				{
					newBulbStates[i] = state;
				}
				else
				{
					newBulbStates[i] = getBulbStateOff();
				}
			}
			bulbStates = newBulbStates;
		}
		else
		{
			this.bulbStates[bulbIndex] = state;
		}
	}

	/**
	 * Two states are equal only when their arrays match in length and in every byte. A state with
	 * extra trailing off bulbs is therefore unequal, even though every getBulbState call returns
	 * the same value.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this) return true;
		if(!(obj instanceof TrafficLightState))
		{
			return false;
		}
		TrafficLightState state = (TrafficLightState) obj;
		if(state.bulbStates.length != this.bulbStates.length)
		{
			return false;
		}
		for(int i = 0; i < this.bulbStates.length; i++)
		{
			if(state.bulbStates[i] != this.bulbStates[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans bulbs in list order and stops at the first active one. For an on bulb it returns that
	 * bulb's response. For a flashing bulb it returns the flashing response, or the plain response
	 * if none is set. With no active bulb the result is GO. For example, states 0 and 3 use bulb
	 * 1's flashing response.
	 */
	public BulbType.BulbResponse getAppropriateResponse(List<BulbType> bulbTypes)
	{
		for(int i = 0; i < bulbTypes.size(); i++)
		{
			BulbType bulbType = bulbTypes.get(i);
			byte state = getBulbState(i);
			if(state == getBulbStateOn())
			{
				return bulbType.response;
			}
			else if(isAnyFlashingBulbState(state))
			{
				return bulbType.flashingResponse != null ? bulbType.flashingResponse : bulbType.response;
			}
		}
		return BulbType.BulbResponse.GO;
	}

	public static byte nextBulbState(byte currentBulbState)
	{
		// Counts 0 through 5 and then wraps; for example, 5 gives 0.
		return (byte) (currentBulbState + 1 <= MAX_BULB_STATE ? currentBulbState + 1 : 0);
	}

	public static byte getBulbStateOff()
	{ return 0; }

	public static byte getBulbStateOn()
	{ return 1; }

	public static byte getBulbStateFlashingA()
	{ return 2; }

	public static byte getBulbStateFlashingB()
	{ return 3; }

	public static byte getBulbStateFlashingC()
	{ return 4; }

	public static byte getBulbStateFlashingD()
	{ return 5; }

	public static boolean isAnyFlashingBulbState(byte state)
	{ return state >= 2 && state <= 5; }

	public boolean isBulbActive(int bulbIndex)
	{
		return getBulbState(bulbIndex) != getBulbStateOff();
	}

	/**
	 * An on bulb is always lit. Flashing A and B go dark on opposite results of
	 * OnClientTick.isBulbOn(20), and C and D on opposite results of isBulbOn(10), so the two bulbs
	 * in each pair blink against each other.
	 */
	public boolean isBulbLit(int bulbIndex)
	{
		boolean isLit = isBulbActive(bulbIndex);
		byte state = getBulbState(bulbIndex);

		if(isLit)
		{
			if((state == TrafficLightState.getBulbStateFlashingA() && OnClientTick.isBulbOn(20)) || (state == TrafficLightState.getBulbStateFlashingB() && !OnClientTick.isBulbOn(20)) || (state == TrafficLightState.getBulbStateFlashingC() && OnClientTick.isBulbOn(10)) || (state == TrafficLightState.getBulbStateFlashingD() && !OnClientTick.isBulbOn(10)))
			{
				isLit = false;
			}
		}
		return isLit;
	}
}
