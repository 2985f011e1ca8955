/*
 * Reports whether the activity behind a context declares that it handles orientation changes
 * itself, read from the configChanges bits of its manifest entry.
 */
package com.bellemex.internal.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The Class WSActivityInfo.
 */
public class WSActivityInfo {

    /**
     * Checks if is activity handle orientation config changes.
     * 
     * @param activityContext
     *            the activity context
     * @return true, if is activity handle orientation config changes
     */
    public static boolean isActivityHandleOrientationConfigChanges(Context activityContext) {
        // The result stays false for a null or non-Activity context, a missing component, or a
        // missing flag.
        boolean isOrientationConfigChangesHandled = false;
        if (activityContext != null && activityContext instanceof Activity) {
            try {
                Activity activity = (Activity) activityContext;
                PackageManager pm = activity.getPackageManager();
                ComponentName cn = activity.getComponentName();
                ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                // Both the keyboardHidden and orientation bits must be set; having only one of
                // them gives false.
                if (((info.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == ActivityInfo.CONFIG_KEYBOARD_HIDDEN)
                        && ((info.configChanges & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION)) {
                    // On API levels above HONEYCOMB_MR1, the screenSize bit is also required. For
                    // example, orientation|keyboardHidden alone on API 21 returns false at the
                    // next line.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                        if ((info.configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) != ActivityInfo.CONFIG_SCREEN_SIZE) {
                            return isOrientationConfigChangesHandled;
                        }
                    }
                    // This is reached only when every required bit for the running API level is
                    // present.
                    isOrientationConfigChangesHandled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                /*
                 * Package Name not found in package Manager, silently ignoring
                 */
            }
        }
        return isOrientationConfigChangesHandled;
    }
}
