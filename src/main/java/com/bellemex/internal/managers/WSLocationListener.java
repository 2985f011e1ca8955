/*
 * Location updates reach the subclass's onLocationChanged, while the status, enable and disable
 * callbacks do nothing here, so a subclass that needs those events must override them itself.
 */
package com.bellemex.internal.managers;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Empty status and provider callbacks let subclasses implement only onLocationChanged.
 */
public abstract class WSLocationListener implements LocationListener {

    @Override
    public abstract void onLocationChanged(Location location);

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
