package com.bellemex.adframework;

import android.content.Context;

/**
 * The process-wide ad framework, set up once from the first AdSpace's context.
 */
public class FrameworkController {

    private static FrameworkController instance;

    private Context applicationContext;

    /**
     * Synchronized, so first calls made at the same time still create one instance.
     */
    public static synchronized FrameworkController sharedInstance() {
        if (instance == null) {
            instance = new FrameworkController();
        }
        return instance;
    }

    /**
     * Only the first context counts. Keeping its application context means no activity is held.
     */
    public synchronized void initialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }
}
