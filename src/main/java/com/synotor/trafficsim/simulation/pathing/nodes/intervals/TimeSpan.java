/*
 * A pair of Dates that bounds a window of time. It can be tested against in-game ticks or against
 * the wall clock, and timeSpanType tells TimeSpanController which of the two isWithin overloads to
 * call. Any negative field in either Date leaves that side of the window open.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.intervals;

public class TimeSpan {
    private Date firstDate = new Date();
    private Date secondDate = new Date();

    private DateType timeSpanType = DateType.MINECRAFT_TICKS;

    public TimeSpan() {}

    public TimeSpan(Date firstDate, Date secondDate) {
        this.firstDate = firstDate;
        this.secondDate = secondDate;
    }

    /**
     * Both tick bounds must be set, and both ends are inclusive. The window does not wrap past the
     * end of the day, so first 20000 with second 2000 matches no tick.
     */
    public boolean isWithin(int timeOfDay) {
        return firstDate.getTicks() >= 0 && secondDate.getTicks() >= 0 && timeOfDay >= firstDate.getTicks() && timeOfDay <= secondDate.getTicks();
    }

    /**
     * Minutes, day and month are each checked on their own, and an unset bound is skipped. For
     * example, minutes 480 to 1020 with no days or months set matches 08:00 to 17:00 on any date.
     * Because the parts are compared separately, a day range of 25 to 5 matches nothing.
     */
    public boolean isWithin(java.util.Date date) {
        int rlDay = date.getDate();
        // java.util.Date months are 0-based, so 1 is added to line them up with the 1-based month
        // in Date.
        int rlMonth = date.getMonth() + 1;
        // This is minutes since midnight in the JVM's local time zone, which is the zone the
        // java.util.Date getters use.
        int rlMinutes = date.getHours() * 60 + date.getMinutes();

        if(this.firstDate.getMinutes() >= 0 && rlMinutes < this.firstDate.getMinutes()) {
            return false;
        }

        if(this.secondDate.getMinutes() >= 0 && this.secondDate.getMinutes() < rlMinutes) {
            return false;
        }

        if(this.firstDate.getDay() >= 0 && rlDay < this.firstDate.getDay()) {
            return false;
        }

        if(this.secondDate.getDay() >= 0 && this.secondDate.getDay() < rlDay) {
            return false;
        }

        if(this.firstDate.getMonth() >= 0 && rlMonth < this.firstDate.getMonth()) {
            return false;
        }

        if(this.secondDate.getMonth() >= 0 && this.secondDate.getMonth() < rlMonth) {
            return false;
        }

        return true;
    }

    //<editor-fold desc="Getters and Setters">
    public Date getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(Date firstDate) {
        this.firstDate = firstDate;
    }

    public Date getSecondDate() {
        return secondDate;
    }

    public void setSecondDate(Date secondDate) {
        this.secondDate = secondDate;
    }

    public DateType getTimeSpanType() {
        return timeSpanType;
    }

    public void setTimeSpanType(DateType timeSpanType) {
        this.timeSpanType = timeSpanType;
    }
    //</editor-fold>
}
