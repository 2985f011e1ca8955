/*
 * Reports Wi-Fi as usable when the device has the Wi-Fi feature and Wi-Fi is switched on; the
 * request flag is ignored.
 */
package com.bellemex.internal.capability;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

class WifiCapability extends Capability {
    
    public WifiCapability() {
        setId(7);
        setMapName(android.Manifest.permission.ACCESS_WIFI_STATE);
    }
    
    @Override
    public boolean isExtraConditionsSatisfied(Context ctx, boolean request) {
        // The feature check runs first, so isEnabled is skipped on devices without Wi-Fi.
        return isAvailable(ctx) && isEnabled(ctx);
    }

    public boolean isEnabled(Context ctx) {
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE); 
        return wifiManager.isWifiEnabled(); 
    }

    public boolean isAvailable(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
