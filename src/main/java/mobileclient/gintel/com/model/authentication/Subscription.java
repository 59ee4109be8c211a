/*
 * Links a subscription to at most one Product.
 */
package mobileclient.gintel.com.model.authentication;

public class Subscription {

    protected Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Prints the product id, or null when no product is set, for example Subscription[product=3].
     */
    @Override
    public String toString() {
        return "Subscription[product=" + (product == null ? "null" : Integer.toString(product.getId())) + "]";
    }
}
