package com.soltebex.util;

import android.util.Log;

/**
 * The adapters' log, on Android's log.
 */
public final class MNGDebugLog {

    /**
     * No level or build filtering here: every message goes straight to Android's log.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
