package mobileclient.gintel.com.msgclient.types;

/**
 * Base of every answer from the server. code holds the HTTP-like status (200, 401, 403, 404).
 */
public class Response {

    protected int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
