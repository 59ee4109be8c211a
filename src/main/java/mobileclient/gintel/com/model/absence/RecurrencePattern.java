package mobileclient.gintel.com.model.absence;

import java.util.Date;

/**
 * Every field is a boxed type and there is no constructor, so each field starts as null. null
 * stands for a value that was never set.
 */
public class RecurrencePattern {

    protected Integer dayOfMonth;
    protected Integer dayOfWeekMask;
    /**
     * Stored by reference. A Date changed after it is set changes this pattern too.
     */
    protected Date endTime;
    protected Integer instance;
    protected Integer interval;
    protected Integer monthOfYear;
    /**
     * A Boolean rather than a boolean, so it can be null as well as true or false.
     */
    protected Boolean noEndDate;
    protected Integer occurrences;
    protected Integer type;

    /**
     * Gets the value of the dayOfMonth property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Sets the value of the dayOfMonth property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setDayOfMonth(Integer value) {
        this.dayOfMonth = value;
    }

    /**
     * Gets the value of the dayOfWeekMask property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getDayOfWeekMask() {
        return dayOfWeekMask;
    }

    /**
     * Sets the value of the dayOfWeekMask property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setDayOfWeekMask(Integer value) {
        this.dayOfWeekMask = value;
    }

    /**
     * Gets the value of the endTime property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     *
     * @param value allowed object is
     *              {@link Date }
     *
     */
    public void setEndTime(Date value) {
        this.endTime = value;
    }

    /**
     * Gets the value of the instance property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getInstance() {
        return instance;
    }

    /**
     * Sets the value of the instance property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setInstance(Integer value) {
        this.instance = value;
    }

    /**
     * Gets the value of the interval property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setInterval(Integer value) {
        this.interval = value;
    }

    /**
     * Gets the value of the monthOfYear property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getMonthOfYear() {
        return monthOfYear;
    }

    /**
     * Sets the value of the monthOfYear property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setMonthOfYear(Integer value) {
        this.monthOfYear = value;
    }

    /**
     * Gets the value of the noEndDate property.
     *
     * @return possible object is
     *         {@link Boolean }
     *
     */
    public Boolean isNoEndDate() {
        // May return null. Using the result directly in a condition then throws
        // NullPointerException during unboxing.
        return noEndDate;
    }

    /**
     * Sets the value of the noEndDate property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     *
     */
    public void setNoEndDate(Boolean value) {
        this.noEndDate = value;
    }

    /**
     * Gets the value of the occurrences property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getOccurrences() {
        // Returns null until set. Like every getter here, it must be null-checked before being
        // unboxed to an int.
        return occurrences;
    }

    /**
     * Sets the value of the occurrences property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setOccurrences(Integer value) {
        this.occurrences = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setType(Integer value) {
        this.type = value;
    }

}
