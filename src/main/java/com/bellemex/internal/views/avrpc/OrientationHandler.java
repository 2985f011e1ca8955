/*
 * Locks an Activity to the orientation it is currently shown in, and later restores the
 * orientation it had requested before. lockRotation stores the previous requested orientation in
 * one static field and returns the ActivityInfo constant it locked to. unlockOrientation puts the
 * stored value back, so calls must pair up: a second lock before an unlock overwrites the saved
 * value.
 */
package com.bellemex.internal.views.avrpc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

public class OrientationHandler {

    /**
     * Shared by all activities and holds only the value from the latest lockRotation.
     */
    private static int savedOrientation;

    @SuppressLint({"InlinedApi", "NewApi"})
    public static int lockRotation(Activity context) {
        int returnValue;
        savedOrientation = context.getRequestedOrientation();
        // Chooses by the current configuration, then by display rotation to tell normal from
        // reverse.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Before FROYO the rotation is not read, and the plain orientation is locked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    returnValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    int rotation = context
                            .getWindowManager()
                            .getDefaultDisplay().getRotation();
                    // A display rotated by 90 or 180 degrees is locked to reverse portrait
                    boolean reversePortrait = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180);
                    if (reversePortrait) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

                        returnValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        returnValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    returnValue = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    int rotation = context.getWindowManager().getDefaultDisplay()
                            .getRotation();
                    // A display rotated by 0 or 90 degrees is locked to landscape,
                    // any other rotation to reverse landscape
                    boolean naturalLandscape = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90);
                    if (naturalLandscape) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        returnValue = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        returnValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                }
                break;
            default:
                // For a square or undefined configuration nothing is locked and portrait is
                // returned, though the saved orientation has already been overwritten.
                returnValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return returnValue;
    }

    @SuppressLint("WrongConstant")
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(savedOrientation);
    }
}
