/*
 * Profile id and name pair; the id is a primitive int, so an unset id reads as 0, never null.
 */
package mobileclient.gintel.com.model.configuration;

public class EndUserProfile {

    protected int id;
    protected String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
