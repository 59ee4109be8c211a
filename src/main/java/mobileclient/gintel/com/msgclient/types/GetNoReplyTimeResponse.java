/*
 * Reply holding the no-reply time as an int, which reads 0 until setNoReplyTime runs.
 */
package mobileclient.gintel.com.msgclient.types;

public class GetNoReplyTimeResponse extends Response {

    protected int noReplyTime;

    public int getNoReplyTime() {
        return noReplyTime;
    }

    public void setNoReplyTime(int noReplyTime) {
        this.noReplyTime = noReplyTime;
    }
}
