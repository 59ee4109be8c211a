/*
 * Mutable record of one group's settings: two flags, a name and two integer times. Setters store
 * values unchecked, and the fields are protected, so subclasses and classes in the same package
 * can reach them without the accessors.
 */
package mobileclient.gintel.com.model.queue;

public class GroupMembership{

    protected boolean blocked;
    protected boolean deactivated;
    protected String groupName;
    /**
     * Starts at 0, and no unit or range is enforced, so negative values are stored as given.
     */
    protected int noReplyTime;
    protected int wrapupTime;


    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean value) {
        this.blocked = value;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean value) {
        this.deactivated = value;
    }

    public String getGroupName() {
        return groupName;
    }


    public void setGroupName(String value) {
        this.groupName = value;
    }


    public int getNoReplyTime() {
        return noReplyTime;
    }

    public void setNoReplyTime(int value) {
        this.noReplyTime = value;
    }


    public int getWrapupTime() {
        return wrapupTime;
    }


    public void setWrapupTime(int value) {
        this.wrapupTime = value;
    }
}
