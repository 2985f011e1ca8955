package com.bellemex.internal.capability;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;

abstract class Capability {
    // capability id.
    private int id;
    private String mapName;
    private PermissionRequestCallback permissionRequestCallback;

    /**
     * On API 22 and below this needs the granted permission plus the subclass checks; from API 23
     * it only tests that the manifest declares the permission, not that it is granted.
     */
    public boolean isPermitted(Context requestContext) {
        boolean isPermitted = false;
        // Based on the device SDK version we will take decision.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // <= 22
            // check permission using PackageManager
            if (requestContext.getPackageManager().checkPermission(getMapName(), requestContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // specific check for each capability.
                if (isExtraConditionsSatisfied(requestContext, false)) {
                    isPermitted = true;
                }
            } else {
                isPermitted = false;
            }
        } else {
            isPermitted = isAvailableInPackageInfo(requestContext);
        }
        return isPermitted;
    }
    /**
     * Reports whether the app's manifest requests this permission, whatever its granted state.
     */
    protected boolean isAvailableInPackageInfo(Context requestContext) {
        boolean isAvailableInPackageInfo;

        try {
            Context applicationContext = requestContext;
            String packageName = applicationContext.getPackageName();
            PackageInfo packageInfo;
            // Get application's package info. GET_PERMISSIONS is the flag which indicates to retrieve permissions.
            PackageManager packageManager = applicationContext.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            // Determine if permission is specified in Manifest file
            isAvailableInPackageInfo = Arrays.asList(packageInfo.requestedPermissions).contains(getMapName());


        } catch (PackageManager.NameNotFoundException e) {
            isAvailableInPackageInfo = false;
        }

        return isAvailableInPackageInfo;
    }

    /**
     * @param isPermissionRequestPopupBeShownForMarshMallowDevices - if the capability require user to grant access (like Calendar)
     * @return true if the capability is permitted and also the system like specific check per capability is satisfied:
     * for example checking if GPS is enabled.
     */
    public boolean isPermitted(Context requestContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {

       return isExtraConditionsSatisfied(requestContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
    }

    /**
     * @param isPermissionRequestPopupBeShownForMarshMallowDevices - if the capability require user to grant access (like Calendar)
     * for some capabilities there are other conditions to check
     * for example if GPS is enabled or video camera is available
     * This method should be implemented by the specific implementing class.
     */
    public abstract boolean isExtraConditionsSatisfied(Context applicationContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setPermissionRequestCallback(PermissionRequestCallback callback) {
        permissionRequestCallback = callback;
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws here. When a rationale
     * should be shown no request is made at all.
     */
    public void requestPermission(Context activityContext) {
        // on Marshmallow we request permission from the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) activityContext, getMapName())) {
            // The callback runs before the system dialog is requested, so listeners see the
            // request as started.
            if (permissionRequestCallback != null) {
                permissionRequestCallback.onRequestPermission(true);
            }
            // The capability id doubles as the request code, letting results be matched back to a
            // capability.
            ActivityCompat.requestPermissions((Activity)activityContext, new String[]{getMapName()}, getId());
        }
    }

}
