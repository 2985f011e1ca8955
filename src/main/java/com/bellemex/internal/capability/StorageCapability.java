/*
 * Reports external storage as usable only when write permission is granted and the storage is
 * mounted, read-only mounts included. Up to API 22 the grant is read from the package manager,
 * later from the runtime check; if asked, it requests the declared but ungranted permission.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

public class StorageCapability extends Capability {

    public StorageCapability() {
        setId(5);
        setMapName(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context ctx, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        boolean isPermitted;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            isPermitted = ctx.getPackageManager().checkPermission(getMapName(), ctx.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            isPermitted = ContextCompat.checkSelfPermission(ctx, getMapName()) ==
                    PackageManager.PERMISSION_GRANTED;
        }

        // The request cannot change this call's result, since isPermitted was read before it; a
        // grant only shows on a later call.
        if (isPermissionRequestPopupBeShownForMarshMallowDevices && !isPermitted && isAvailableInPackageInfo(ctx)) {
            requestPermission(ctx);
        }

        return isPermitted && isAvailable(ctx);
    }

    public boolean isAvailable(Context ctx) {
        String sdStatus = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdStatus)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus);
    }
}
