/*
 * Capability for the INTERNET permission, id 91.
 */
package com.bellemex.internal.capability;

import android.Manifest;
import android.content.Context;

class InternetCapability extends Capability {
    public InternetCapability() {
        setId(91);
        setMapName(Manifest.permission.INTERNET);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context applicationContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        // No extra condition, so the one-argument check rests only on the base class's grant or
        // manifest test.
        return true;
    }
}
