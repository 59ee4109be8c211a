/*
 * Pairs an integer log type with an untyped payload object, and both are fixed at construction
 * because the class has no setters.
 */
package mobileclient.gintel.com.model.calllog;

import java.io.Serializable;

public class LogItem implements Serializable {

    public static final int END_USER_LOG = 0;
    public static final int SERVICE_NUMBER_LOG = 1;
    public static final int SECTION_ITEM = 3;

    private int logType;
    /**
     * Serializing a LogItem succeeds only if this payload is Serializable too.
     */
    private Object logObject;

    public LogItem(int logType, Object logObject) {
        this.logType = logType;
        this.logObject = logObject;
    }

    public int getLogType() {
        return logType;
    }

    public Object getLogObject() {
        return logObject;
    }
}
