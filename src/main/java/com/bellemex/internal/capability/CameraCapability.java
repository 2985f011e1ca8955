package com.bellemex.internal.capability;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class CameraCapability extends Capability {
    public CameraCapability() {
        setId(9);
        setMapName(Manifest.permission.CAMERA);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context applicationContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        // Starts denied and is only set by a successful check.
        boolean isPermitted = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // <= 22
            isPermitted = applicationContext.getPackageManager().checkPermission(getMapName(), applicationContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else { // >= 23
            // check permission using ContextCompat. It will work for all API versions
            int result = ContextCompat.checkSelfPermission(applicationContext, getMapName());

            if (result == PackageManager.PERMISSION_GRANTED){
                isPermitted = true;
            }
        }

        if (isPermissionRequestPopupBeShownForMarshMallowDevices && !isPermitted) {
            // Request user to grant permission only when it's specified in manifest
            if (isAvailableInPackageInfo(applicationContext)) {
                requestPermission(applicationContext);
            }
        }

        // Permission granted and camera hardware present.
        return isPermitted && isAvailable(applicationContext);
    }

    /**
     * Checks the device has a camera.
     * @param applicationContext - application context used for getting PackageManager
     * @return true if has a camera
     */
    public boolean isAvailable(Context applicationContext) {
        return applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
