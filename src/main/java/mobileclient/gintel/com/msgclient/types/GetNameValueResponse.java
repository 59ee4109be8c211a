/*
 * Reply holding one value string, null until setValue is called.
 */
package mobileclient.gintel.com.msgclient.types;

public class GetNameValueResponse extends Response {

    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
