/*
 * Reply holding one number string beside the inherited code, null until setNumber is called.
 */
package mobileclient.gintel.com.msgclient.types;

public class GetAcdGroupNumberNumberResponse extends Response {

    protected String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
