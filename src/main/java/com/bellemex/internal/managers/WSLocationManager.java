package com.bellemex.internal.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

/**
 * 
 * Location manager which will be used to get the location of the user.
 * 
 *
 */
public final class WSLocationManager {
    public static final String TAG = WSLocationManager.class.getSimpleName();
    /**
     * Updates arrive at most every ten minutes (600000 ms) and after moving at least 1000 metres.
     */
    private static final long LOCATION_MIN_UPDATE_TIME = 1000 * 60 * 10;
    private static final long LOCATION_MIN_UPDATE_DISTANCE = 1000;
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private LocationManager locationManager;

    private WSLocationListener wsLocationListener;
    /**
     * The best location is static, so it is shared by every instance and cleared by any one
     * instance's cleanUp().
     */
    private static Location currentBestLocation;
    // A criteria for selecting a location provider
    private Criteria criteria;
    private Context locationContext;

    public WSLocationManager(Context context) {
        locationContext = context;
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
    }
    
    public void requestLocationUpdate() {
        // A provider name to obtain a location fix
        String locationProvider = null;
        Location lastKnownLocation = null;
        // Get the system location service
        locationManager = (LocationManager) locationContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            boolean isNetworkLocationProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSLocationProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            
            // GPS is tried first and the network provider only when GPS gives no last known fix; a
            // SecurityException here is swallowed.
            if (isGPSLocationProviderEnabled) {
                try {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    locationProvider = LocationManager.GPS_PROVIDER;
                } catch (Exception e) {
                }
            }
            if ((lastKnownLocation == null) && (isNetworkLocationProviderEnabled)) {
                try {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } catch (Exception e) {
                }
            }
            if (locationProvider == null) {
                // With neither provider usable, the Criteria of medium accuracy and low power
                // chooses among the enabled providers.
                locationProvider = locationManager.getBestProvider(criteria, true);
            }
            if (locationProvider != null) {
                // Any earlier registration is removed first, so repeated calls never register the
                // same listener twice.
                cancelLocationUpdates();
                locationManager.requestLocationUpdates(locationProvider, LOCATION_MIN_UPDATE_TIME, LOCATION_MIN_UPDATE_DISTANCE, locationUpdateListener);
            }
            // if a last known location was found, inform the listener
            if (lastKnownLocation != null && wsLocationListener != null) {
                wsLocationListener.onLocationChanged(lastKnownLocation);
                currentBestLocation = lastKnownLocation;
            }
        }
    }

    public void cancelLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationUpdateListener);
        }
    }
    
    public void setLocationListener(WSLocationListener wsLocationListener) {
        this.wsLocationListener = wsLocationListener;
    }
    
    public void cleanUp(){
        cancelLocationUpdates();
        setLocationListener(null);
        locationManager = null;
        currentBestLocation = null;
        locationContext = null;
    }

    // Listener for location updates.
    private WSLocationListener locationUpdateListener = new WSLocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            // Updates are compared with currentBestLocation but never stored into it, so later
            // fixes are still judged against the last known location.
            if (wsLocationListener != null && newLocation != null && isBetterLocation(newLocation, currentBestLocation)) {
                wsLocationListener.onLocationChanged(newLocation);
            }
        }
    };

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Times are in milliseconds, so TWO_MINUTES is 120000.
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;
        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    // Check whether two providers are the same
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
