package com.bellemex.adspace.helpers;

/**
 * Holds the site id (sid) the ad space requests ads for.
 */
public class SidHelper {

    private String sid;

    public SidHelper(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    /**
     * The sid may be replaced at any time; getSid returns the latest value.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }
}
