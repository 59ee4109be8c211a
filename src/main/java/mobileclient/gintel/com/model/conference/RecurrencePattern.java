/*
 * Holds the settings of a recurrence rule as nullable wrapper values, so each field can be left
 * unset (null) instead of defaulting to 0 or false. The class declares no constructor, so a new
 * instance starts with every field null and callers fill only the fields that apply.
 */
package mobileclient.gintel.com.model.conference;

import java.util.Date;

public class RecurrencePattern {

    protected Integer dayOfMonth;
    protected Integer dayOfWeekMask;
    /**
     * The Date is kept by reference, so later changes to the object passed in also show up here.
     */
    protected Date endTime;
    protected Integer instance;
    protected Integer interval;
    protected Integer monthOfYear;
    protected Boolean noEndDate;
    protected Integer occurrences;
    protected Integer type;

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public Integer getDayOfWeekMask() {
        return dayOfWeekMask;
    }

    public void setDayOfWeekMask(Integer dayOfWeekMask) {
        this.dayOfWeekMask = dayOfWeekMask;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getInstance() {
        return instance;
    }

    public void setInstance(Integer instance) {
        this.instance = instance;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Integer getMonthOfYear() {
        return monthOfYear;
    }

    public void setMonthOfYear(Integer monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    /**
     * Returns a Boolean that may be null. Using the result directly in an if or with ! unboxes it
     * and throws NullPointerException when the value was never set, so compare with Boolean.TRUE
     * instead.
     */
    public Boolean isNoEndDate() {
        return noEndDate;
    }

    public void setNoEndDate(Boolean noEndDate) {
        this.noEndDate = noEndDate;
    }

    public Integer getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(Integer occurrences) {
        this.occurrences = occurrences;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
