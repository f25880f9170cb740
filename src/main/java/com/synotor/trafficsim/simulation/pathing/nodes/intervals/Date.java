/*
 * Holds one point in time in one of two forms: a tick count, or minutes past midnight with an
 * optional day and month. Every field uses -1 to mean unset, and both toString and
 * TimeSpan.isWithin skip negative fields. The value can be written to and read from a DataCoder
 * buffer through DateDataObject, or to and from an NBT compound. It is rendered as text in the
 * form that a DateType selects.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.intervals;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DateDataObject;

import java.io.IOException;

public class Date {
    /**
     * Indexed 0 to 11, while the month field is 1-based, so callers pass month - 1.
     */
    private static final String[] months = new String[] {"January","February","March","April","May","June","July","August","September","October","November","December"};

    /**
     * All four fields start at -1, so a new Date is fully unset and a TimeSpan built from it puts
     * no bound on that side.
     */
    private int ticks = -1;
    private int minutes = -1;
    private byte day = -1;
    private byte month = -1;

    public Date() {}

    /*
     *  Methods
     */

    public void encode(DataCoder buffer) {
        // An IOException is printed and swallowed, so the caller cannot tell whether anything was
        // written.
        try {
            new DateDataObject(this).encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static Date decode(DataCoder buffer) {
        // Returns null when decoding fails, so callers must handle a missing Date.
        try {
            return new DateDataObject(buffer).toDate();
        }catch(IOException ioe) {
            ioe.printStackTrace();

            return null;
        }
    }

    /**
     * These key names must match the ones read in readFromNBT, or values come back as whatever
     * getInt and getByte return for missing keys.
     */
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
     * In tick mode this gives the tick count, or "/" when unset. Otherwise it builds "D. of Month
     * HH:MM"; for example, minutes 605, day 3 and month 2 give "3. of February 10:05".
     */
    public String toString(DateType timeSpanType) {
        if(timeSpanType == DateType.MINECRAFT_TICKS) {
            return this.ticks >= 0 ? "" + ticks : "/";
        }else{
            int hours = this.minutes / 60;
            int minutes = this.minutes % 60;

            // Java's remainder keeps the sign, so an unset -1 would otherwise print as "00:0-1".
            // Unset minutes show as "00:00" instead.
            if(this.minutes < 0) {
                minutes = 0;
                hours = 0;
            }

            String dayMonth = "";

            if(this.day >= 0)
                dayMonth += this.day + ". ";

            if(this.month >= 0) {
                if(this.day >= 0)
                    dayMonth += "of ";

                // The month is stored 1-based, so 1 maps to index 0, "January".
                dayMonth += this.getMonthName(this.month - 1) + " ";
            }

            return dayMonth + (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes);
        }

    }

    /**
     * There is no range check, so any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String getMonthName(int monthNumber) {
        return months[monthNumber];
    }

    //<editor-fold desc="Getters and Setters">
    public int getTicks() {
        return ticks;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }
    //</editor-fold>
}
