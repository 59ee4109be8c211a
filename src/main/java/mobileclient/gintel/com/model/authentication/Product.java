/*
 * Holds just the numeric id of a product.
 */
package mobileclient.gintel.com.model.authentication;

public class Product {

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
