package com.bellemex.internal.capability;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

class CoarseLocationCapability extends Capability {
    public CoarseLocationCapability() {
        setId(1);
        setMapName(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context applicationContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        boolean isPermitted = false;
        // Based on the device SDK version we will take decision.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // <= 22
            isPermitted = applicationContext.getPackageManager().checkPermission(getMapName(), applicationContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else { // >= 23
            // check permission using ContextCompat. It will work for all API versions
            int result = ContextCompat.checkSelfPermission(applicationContext, getMapName());

            if (result == PackageManager.PERMISSION_GRANTED){
                isPermitted = true;
            }
        }

        // the caller decides whether the permission popup is shown.
        if (isPermissionRequestPopupBeShownForMarshMallowDevices && !isPermitted) {
            // Request user to grant permission only when it's specified in manifest
            if (isAvailableInPackageInfo(applicationContext)) {
                requestPermission(applicationContext);
            }
        }

        // Requires the permission, network location hardware, and the network provider being
        // switched on.
        return isPermitted && isAvailable(applicationContext) && isEnabled(applicationContext);
    }

    public boolean isEnabled(Context applicationContext) {
        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isAvailable(Context applicationContext) {
        return applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }
}
