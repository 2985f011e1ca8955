package com.bellemex.internal.capability;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

class RecordAudioCapability extends Capability {
    public RecordAudioCapability() {
        setId(4);
        setMapName(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context context, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        // Starts denied and is only set by a successful check.
        boolean isPermitted = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // <= 22
            isPermitted = context.getPackageManager().checkPermission(getMapName(), context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else { // >= 23
            // check permission using ContextCompat. It will work for all API versions
            int result = ContextCompat.checkSelfPermission(context, getMapName());

            if (result == PackageManager.PERMISSION_GRANTED){
                isPermitted = true;
            }
        }
        // the caller decides whether the permission popup is shown.
        if (isPermissionRequestPopupBeShownForMarshMallowDevices && !isPermitted) {
            // Request user to grant permission only when it's specified in manifest
            if (isAvailableInPackageInfo(context)) {
                requestPermission(context);
            }
        }
        // Permission granted and microphone hardware present.
        return isPermitted && isAvailable(context);
    }

    public boolean isAvailable(Context applicationContext) {
        return applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
