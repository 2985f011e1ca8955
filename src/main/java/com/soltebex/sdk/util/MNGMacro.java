package com.soltebex.sdk.util;

/**
 * The placeholders an ad's URLs and markup may hold, each written "[NAME]".
 */
public enum MNGMacro {
    ADID, CLICK, GENDER, AGE, ZIP, LAT, LAN, DEVICEID, LOCAL, OSVERSION, OS, PACKAGE_NAME, PLACEMENT_ID, CONNEXION, CARRIER;

    /**
     * Not Enum.name(): this returns the bracketed form, e.g. "[ADID]" for ADID.
     */
    public String getName() {
        return "[" + name() + "]";
    }
}
