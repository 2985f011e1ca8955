/*
 * Capability for the ACCESS_NETWORK_STATE permission, id 90.
 */
package com.bellemex.internal.capability;

import android.Manifest;
import android.content.Context;

class NetworkCapability extends Capability {
    public NetworkCapability() {
        setId(90);
        setMapName(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public boolean isExtraConditionsSatisfied(Context applicationContext, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        // No extra condition, so the one-argument check rests only on the base class's grant or
        // manifest test.
        return true;
    }
}
