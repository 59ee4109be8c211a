/*
 * Mutable holder for one queue's settings: a string service number, an integer id and name, and
 * seven integer limits and intervals. Each getter returns its field, and each setter overwrites it
 * with no checks. A fresh instance therefore has null strings and zero numbers until every setter
 * is called.
 */
package mobileclient.gintel.com.model.queue;

public class Queue {
    private String serviceNumber;
    /**
     * The id is an int here, but QueueStatus keeps a cid as a String and Skill keeps queueCid as a
     * short. Matching them needs explicit conversion; for example, 40000 fits here but exceeds the
     * short maximum of 32767.
     */
    private int cid;
    private String name;
    /**
     * All numeric settings default to 0 and setters never validate, so a caller that skips one
     * leaves it at 0.
     */
    private int maxPositions;
    private int maxTime;
    private int checkFrequency;
    private int kickoutTime;
    private int kickoutNoAgents;
    private int displayUpdateFrequency;
    /**
     * A plain int with no enumerated set, so any value is accepted, including the default 0.
     */
    private int type;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxPositions() {
        return maxPositions;
    }

    public void setMaxPositions(int maxPositions) {
        this.maxPositions = maxPositions;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getCheckFrequency() {
        return checkFrequency;
    }

    public void setCheckFrequency(int checkFrequency) {
        this.checkFrequency = checkFrequency;
    }

    public int getKickoutTime() {
        return kickoutTime;
    }

    public void setKickoutTime(int kickoutTime) {
        this.kickoutTime = kickoutTime;
    }

    public int getKickoutNoAgents() {
        return kickoutNoAgents;
    }

    public void setKickoutNoAgents(int kickoutNoAgents) {
        this.kickoutNoAgents = kickoutNoAgents;
    }

    public int getDisplayUpdateFrequency() {
        return displayUpdateFrequency;
    }

    public void setDisplayUpdateFrequency(int displayUpdateFrequency) {
        this.displayUpdateFrequency = displayUpdateFrequency;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
