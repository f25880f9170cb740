/*
 * Holds one point in time in two forms: a tick count within the game day, or minutes of the day
 * with an optional day and month. Each field starts at -1, meaning unset. The packet and tag
 * methods write and read the four fields in the same fixed order. toString picks the tick form or
 * the clock form from the given span type.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;

public class Date {

	private static final String[] months = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

	/**
	 * -1 means unset: toString shows "/" for unset ticks, shows 00:00 for unset minutes, and
	 * leaves out an unset day or month.
	 */
	private int ticks = -1;
	private int minutes = -1;
	private byte day = -1;
	private byte month = -1;

	/**
	 * The buffer holds no field names, so decode must read ticks, minutes, day and month in
	 * exactly this order.
	 */
	public void encode(PacketBuffer buffer) {

		buffer.writeInt(this.ticks);
		buffer.writeInt(this.minutes);
		buffer.writeByte(this.day);
		buffer.writeByte(this.month);

	}

	public static Date decode(PacketBuffer buffer) {

		Date date = new Date();

		date.ticks = buffer.readInt();
		date.minutes = buffer.readInt();
		date.day = buffer.readByte();
		date.month = buffer.readByte();

		return date;

	}

	public WrapperCompountNBT createNBT() {

		WrapperCompountNBT dateNBT = new WrapperCompountNBT();

		dateNBT.putInt("ticks", this.ticks);
		dateNBT.putInt("minutes", this.minutes);
		dateNBT.putByte("day", this.day);
		dateNBT.putByte("month", this.month);

		return dateNBT;

	}

	public static Date readFromNBT(WrapperCompountNBT nbt) {

		Date date = new Date();

		date.ticks = nbt.getInt("ticks");
		date.minutes = nbt.getInt("minutes");
		date.day = nbt.getByte("day");
		date.month = nbt.getByte("month");

		return date;

	}

	/**
	 * Example: minutes 605, day 3, month 2 gives hours 10 and minutes 5, then "3. " plus "of "
	 * plus "February ", so the result is "3. of February 10:05".
	 */
	public String toString(TimeSpanType timeSpanType) {

		if(timeSpanType == TimeSpanType.MINECRAFT_TICKS) {
			return this.ticks >= 0 ? ""+this.ticks : "/";
		}

		int hours = this.minutes / 60;
		int minutes = this.minutes % 60;

		// A negative value would give a negative hour and remainder, so the clock falls back to
		// 00:00.
		if(this.minutes < 0) {

			minutes = 0;
			hours = 0;

		}

		String dayMonth = "";

		if(this.day >= 0) {
			dayMonth += this.day + ". ";
		}

		// Month is stored 1-based. Values outside 1..12 are skipped, and the name lookup shifts to
		// a 0-based index.
		if(this.month >= 1 && this.month <= months.length) {

			if(this.day >= 0) dayMonth += "of ";

			dayMonth += this.getMonthName(this.month - 1) + " ";

		}

		return dayMonth + (hours < 10 ? "0"+hours : hours) + ":" + (minutes < 10 ? "0"+minutes : minutes);

	}

	/**
	 * Takes a 0-based index. Anything outside 0..11 throws ArrayIndexOutOfBoundsException.
	 */
	public String getMonthName(int monthNumber) {

		return months[monthNumber];

	}

	public int getTicks() {
		return this.ticks;
	}

	public void setTicks(int ticks) {
		this.ticks = ticks;
	}

	public int getMinutes() {
		return this.minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public byte getDay() {
		return this.day;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	public byte getMonth() {
		return this.month;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

}
