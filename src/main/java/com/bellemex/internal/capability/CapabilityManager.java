/*
 * Answers permission questions for the ad SDK through static state shared by every instance: each
 * query builds a fresh Capability and asks it, and the two-argument forms may also trigger a
 * runtime permission request. The first such request sets isPermissionRequested through the
 * callback installed by configureCapability, which also pauses every registered, still-reachable
 * AdSpace and stops later calls from asking again. Fine-location answers are further gated by a
 * publisher GPS switch, and getDisabledDeviceCapabilities reports the ids of the listed
 * capabilities that fail.
 */
package com.bellemex.internal.capability;

import android.content.Context;

import com.bellemex.AdSpace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CapabilityManager implements PermissionResultListener {
    private static boolean isGPSEnabledByPublisher = false;
    private static ArrayList<Capability> capabilities = null;
    /**
     * Set only by the callback from configureCapability, which Capability.requestPermission calls
     * with true, so once a request is made it stays true.
     */
    private static boolean isPermissionRequested;
    private static PermissionResultCallBlock resultCallBlock = null;
    /**
     * Weak references let ad spaces be collected while still registered; the list is created on
     * first registration.
     */
    private static List<WeakReference<AdSpace>> registeredWeakAdSpaceReference;

    static {
        // Insertion order here sets the order of ids in getDisabledDeviceCapabilities; the network
        // and internet checks are not in this list.
        capabilities = new ArrayList<Capability>();

        capabilities.add(new PhoneStateCapability());

        capabilities.add(new CalendarCapability());

        capabilities.add(new StorageCapability());

        capabilities.add(new FineLocationCapability());
        capabilities.add(new CoarseLocationCapability());

        capabilities.add(new WifiCapability());
        capabilities.add(new RecordAudioCapability());
        capabilities.add(new CameraCapability());
    }
    public CapabilityManager() {
        AdSpace.setRequestListener(this);
    }

    public static void registerAdSpace(AdSpace adSpace) {
        if (registeredWeakAdSpaceReference == null ) {
            registeredWeakAdSpaceReference = new ArrayList<WeakReference<AdSpace>>();
        }

        // No duplicate check: registering the same ad space twice adds two entries.
        registeredWeakAdSpaceReference.add(new WeakReference<AdSpace>(adSpace));
    }
    public static void unregisterAdSpace(AdSpace adSpace) {
        // search for the AdSpace in list and remove it
        WeakReference<AdSpace> adSpaceWeakReferenceToRemove = null;
        if (registeredWeakAdSpaceReference != null && registeredWeakAdSpaceReference.size() > 0) {
            // Compares by identity and keeps the last match, so one call removes one entry;
            // cleared references are skipped and stay in the list.
            for (WeakReference<AdSpace> weakReference : registeredWeakAdSpaceReference) {
                AdSpace adSpaceObject = weakReference.get();
                if (adSpaceObject!=null) {
                    if (adSpaceObject == adSpace) {
                        adSpaceWeakReferenceToRemove = weakReference;
                    }
                }
            }
        }
        if (adSpaceWeakReferenceToRemove != null){
            registeredWeakAdSpaceReference.remove(adSpaceWeakReferenceToRemove);
        }
    }

    public static boolean hasMandatoryCapabilities(Context context) {
        boolean hasMandatoryCaps = true;

        // && short-circuits, so the internet check runs only if the network-state check passed; on
        // API 23 and up the one-argument check only looks for the manifest declaration.
        Capability c = new NetworkCapability();
        hasMandatoryCaps = hasMandatoryCaps && c.isPermitted(context);

        c = new InternetCapability();
        hasMandatoryCaps = hasMandatoryCaps && c.isPermitted(context);

        return hasMandatoryCaps;
    }

    public static boolean isCalendarCapabilityPermitted(Context applicationContext) {
        Capability c = new CalendarCapability();
        return c.isPermitted(applicationContext);
    }

    public static boolean isCalendarCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        resultCallBlock = callBlock;
        Capability c = new CalendarCapability();
        // After the first request, true & !true is false, so later calls pass false and only check
        // the permission.
        isPermissionRequestPopupBeShownForMarshMallowDevices &= !isPermissionRequested;
        configureCapability(c);
        // The two-argument form goes straight to the capability's own check, which reads the
        // runtime grant and may request it while the flag is still true.
        return c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
    }

    public static boolean isStorageCapabilityPermitted(Context applicationContext) {
        Capability c = new StorageCapability();
        return c.isPermitted(applicationContext);
    }

    public static boolean isStorageCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        resultCallBlock = callBlock;
        Capability c = new StorageCapability();
        isPermissionRequestPopupBeShownForMarshMallowDevices &= !isPermissionRequested;
        configureCapability(c);
        return c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
    }


    public static boolean isFineLocationCapabilityPermitted(Context requestContext) {
        Capability c = new FineLocationCapability();
        boolean isPermitted = c.isPermitted(requestContext);
        // Also false unless the publisher enabled GPS through setGPSEnabledByPublisher; the flag
        // starts false.
        return isPermitted && isGPSEnabledByPublisher;
    }

    public static boolean isFineLocationCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock,boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        resultCallBlock = callBlock;
        Capability c = new FineLocationCapability();
        isPermissionRequestPopupBeShownForMarshMallowDevices &= !isPermissionRequested;
        configureCapability(c);
        boolean isPermitted = c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
        return isPermitted && isGPSEnabledByPublisher;
    }

    public static boolean isCoarseLocationCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        resultCallBlock = callBlock;
        Capability c = new CoarseLocationCapability();
        isPermissionRequestPopupBeShownForMarshMallowDevices &= !isPermissionRequested;
        configureCapability(c);
        return c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
    }

    public static boolean isWifiCapabilityPermitted(Context requestContext) {
        Capability c = new WifiCapability();
        return c.isPermitted(requestContext);
    }

    public static boolean isRecordAudioCapabilityPermitted(Context requestContext) {
        Capability c = new RecordAudioCapability();
        return c.isPermitted(requestContext);
    }

    public static boolean isCameraCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        resultCallBlock = callBlock;
        Capability c = new CameraCapability();
        isPermissionRequestPopupBeShownForMarshMallowDevices &= !isPermissionRequested;
        configureCapability(c);
        return c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
    }

    public static String getDisabledDeviceCapabilities(Context context) {
        StringBuilder ddc = new StringBuilder();
        boolean isPermitted;
        for (Capability capability : capabilities) {
            isPermitted = capability.isPermitted(context);
            // Fine location counts as disabled whenever the publisher GPS flag is false, whatever
            // the permission state.
            if(capability instanceof FineLocationCapability){
                isPermitted = isGPSEnabledByPublisher && isPermitted;
            }
            // Example: if only calendar (3) and camera (9) fail, the result is "3,9"; with nothing
            // failing it is empty.
            if (!isPermitted) {
                if (ddc.length() == 0) {
                    ddc.append(capability.getId());
                } else {
                        ddc.append("," + capability.getId());
                }
            }
        }
        return ddc.toString();
    }

    private static void configureCapability(Capability capability) {
        // Installs the callback only while no request has happened; afterwards the caller has
        // already cleared the popup flag.
        if (!isPermissionRequested) {
            // used for granting/rejecting capability
            capability.setPermissionRequestCallback(
                new PermissionRequestCallback() {
                    @Override
                    public void onRequestPermission(boolean isRequested) {
                        // Capability.requestPermission calls this before
                        // ActivityCompat.requestPermissions, so ad spaces pause before the system
                        // dialog is requested.
                        isPermissionRequested = isRequested;
                        pauseAdSpace();
                    }
                }
            );
        }
    }

    private static void pauseAdSpace() {
        if (registeredWeakAdSpaceReference!=null && registeredWeakAdSpaceReference.size()>0) {
            for (WeakReference<AdSpace> referenceAdSpace : registeredWeakAdSpaceReference) {
                AdSpace adSpace =  referenceAdSpace.get();
                // Skips collected references and ad spaces that already report being paused.
                if (adSpace!=null && !adSpace.isPaused()) {
                    adSpace.pause();
                }
            }
        }
    }

    public void setGPSEnabledByPublisher(boolean gpsIsEnabled)
    {
        // An instance setter writing static state, so it changes the fine-location answers and the
        // disabled list for every caller.
        isGPSEnabledByPublisher = gpsIsEnabled;
    }
}
