/*
 * Maps the current mobile network type reported by the telephony service to a short readable label
 * such as "LTE" or "HSPA+", and falls back to "Unknown" whenever the type is not listed or cannot
 * be read.
 */
package com.bellemex.internal.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The Class TelephonyUtil, for helping out the telephony calls.
 */
public class TelephonyUtil {

    /**
     * @param context
     * @return a readable name of the current mobile network type
     */
    public static String getTelephoneNetworkConnectionString(Context context) {
        // "Unknown" is set before the try, so it is also the result when anything inside the try
        // throws.
        String connectionType = "Unknown";
        try {
            // If getSystemService returns null, the call in the switch throws a
            // NullPointerException, and the catch below leaves the label as "Unknown".
            TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Each case only assigns a label and breaks, so exactly one label is chosen per call;
            // for example, NETWORK_TYPE_LTE yields "LTE".
            switch (teleManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    connectionType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    connectionType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    connectionType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    connectionType = "eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    connectionType = "EVDO rev. 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    connectionType = "EVDO rev. A";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    connectionType = "EVDO rev. B";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    connectionType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    connectionType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    connectionType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    // The constant's name and its label differ here: NETWORK_TYPE_HSPAP is
                    // reported as "HSPA+".
                    connectionType = "HSPA+";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    connectionType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    connectionType = "iDen";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectionType = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    connectionType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    connectionType = "Unknown";
                    break;
                // Any type code not listed above, including ones from newer platform releases,
                // gets the same label as NETWORK_TYPE_UNKNOWN.
                default:
                    connectionType = "Unknown";
                    break;
            }

        }
        catch (Exception ex) {
        }
        // The result is never null; it is one of the labels above.
        return connectionType;
    }

}
