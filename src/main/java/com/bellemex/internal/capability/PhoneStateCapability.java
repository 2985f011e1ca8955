package com.bellemex.internal.capability;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

class PhoneStateCapability extends Capability {
    public PhoneStateCapability() {
        setId(6);
        setMapName(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context applicationContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        // Starts granted and is only cleared by a failed check.
        boolean isPermitted = true;

        // Based on the device SDK version we will take decision.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // <= 22
            isPermitted = applicationContext.getPackageManager().checkPermission(getMapName(), applicationContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else { // >= 23
            // check permission using ContextCompat. It will work for all API versions
            int result = ContextCompat.checkSelfPermission(applicationContext, getMapName());

            if (result != PackageManager.PERMISSION_GRANTED){
                isPermitted = false;
            }
        }

        // The return value is the state before any popup is requested.
        if (isPermissionRequestPopupBeShownForMarshMallowDevices && !isPermitted) {
            // Request user to grant permission only when it's specified in manifest
            if (isAvailableInPackageInfo(applicationContext)) {
                requestPermission(applicationContext);
            }
        }

        return isPermitted;
    }
}
