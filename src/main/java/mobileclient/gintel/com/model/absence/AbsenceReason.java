/*
 * Holds one absence reason as plain mutable fields: an id, a display value, a color, image data
 * and a default duration.
 */
package mobileclient.gintel.com.model.absence;

public class AbsenceReason {

    protected int id;
    protected String value;
    protected String color;
    protected String imageData;
    /**
     * Minutes an absence with this reason lasts by default; 0 means until it is ended.
     */
    protected int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * There is no range check, so a negative value is stored as given.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
