/*
 * Mutable holder pairing an integer index with a string value, plus an optional name and an active
 * flag. Each accessor reads or writes one field directly, with no validation or copying.
 */
package mobileclient.gintel.com.model.namevalue;

public class ListEntry {
    private int idx;
    private String value;
    private boolean active;
    private String name;

    public ListEntry(){}

    /**
     * Leaves name null and active false, so an entry built this way is unnamed and inactive until
     * the setters are called.
     */
    public ListEntry(int idx, String value){
        this.idx = idx;
        this.value = value;
    }
    public ListEntry(boolean active, int idx, String name, String value) {
        this.active = active;
        this.idx = idx;
        this.name = name;
        this.value = value;
    }

    public boolean isActive() {
        return active;
    }

    public int getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
