package com.bellemex.internal.capability;

import android.content.Context;

import com.bellemex.AdSpace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CapabilityManager implements PermissionResultListener {
    private static boolean isGPSEnabledByPublisher = false;
    /**
     * Order here sets the order of ids in getDisabledDeviceCapabilities.
     */
    private static ArrayList<Capability> mCapabilities = null;
    private static boolean isPermissionRequested;
    private static PermissionResultCallBlock resultCallBlock = null;
    /**
     * Weak references let registered AdSpaces be collected without unregistering; cleared entries
     * stay in the list.
     */
    private static List<WeakReference<AdSpace>> registeredWeakAdSpaceReference;

    static {
        mCapabilities = new ArrayList<Capability>();

        mCapabilities.add(new PhoneStateCapability());

        mCapabilities.add(new CalendarCapability());

        mCapabilities.add(new StorageCapability());

        mCapabilities.add(new FineLocationCapability());
        mCapabilities.add(new CoarseLocationCapability());

        mCapabilities.add(new WifiCapability());
        mCapabilities.add(new RecordAudioCapability());
        mCapabilities.add(new CameraCapability());
    }
    public CapabilityManager() {
        AdSpace.setRequestListener(this);
    }

    public static void registerAdSpace(AdSpace adSpace) {
        if (registeredWeakAdSpaceReference == null ) {
            registeredWeakAdSpaceReference = new ArrayList<WeakReference<AdSpace>>();
        }

        registeredWeakAdSpaceReference.add(new WeakReference<AdSpace>(adSpace));
    }
    /**
     * Compared by identity; cleared references are skipped and never removed.
     */
    public static void unregisterAdSpace(AdSpace adSpace) {
        // search for the AdSpace in list and remove it
        WeakReference<AdSpace> adSpaceWeakReferenceToRemove = null;
        if (registeredWeakAdSpaceReference != null && registeredWeakAdSpaceReference.size() > 0) {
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

    /**
     * Both network state and internet must pass; the second check is skipped once the first fails.
     */
    public static boolean hasMandatoryCapabilities(Context context) {
        boolean hasMandatoryCaps = true;

        Capability c = new NetworkCapability();
        hasMandatoryCaps = hasMandatoryCaps && c.isPermitted(context);

        c = new InternetCapability();
        hasMandatoryCaps = hasMandatoryCaps && c.isPermitted(context);

        return hasMandatoryCaps;
    }

    public static boolean isCalendarCapabilityPermitted(Context applicationContext) {
        Capability c = new CalendarCapability();
        boolean isPermitted = c.isPermitted(applicationContext);

        return isPermitted;
    }

    public static boolean isCalendarCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallwinowDevices) {
        resultCallBlock = callBlock;
        Capability c = new CalendarCapability();
        // After any permission request has started, no further popup is allowed from these checks.
        isPermissionRequestPopupBeShownForMarshMallwinowDevices  &=  (isPermissionRequested==false);
        configureCapability(c);
        boolean isPermitted = c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallwinowDevices);
        return isPermitted;
    }

    public static boolean isStorageCapabilityPermitted(Context applicationContext) {
        Capability c = new StorageCapability();
        boolean isPermitted = c.isPermitted(applicationContext);
        return isPermitted;
    }

    public static boolean isStorageCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallwinowDevices) {
        resultCallBlock = callBlock;
        Capability c = new StorageCapability();
        isPermissionRequestPopupBeShownForMarshMallwinowDevices &= (isPermissionRequested==false);
        configureCapability(c);
        boolean isPermitted = c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallwinowDevices);
        return isPermitted;
    }


    public static boolean isFineLocationCapabilityPermitted(Context requestContext) {
        Capability c = new FineLocationCapability();
        boolean isPermitted = c.isPermitted(requestContext);
        // Fine location also requires the publisher to have enabled GPS.
        return isPermitted && isGPSEnabledByPublisher;
    }

    public static boolean isFineLocationCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock,boolean isPermissionRequestPopupBeShownForMarshMallwinowDevices) {
        resultCallBlock = callBlock;
        Capability c = new FineLocationCapability();
        isPermissionRequestPopupBeShownForMarshMallwinowDevices &= (isPermissionRequested==false);
        configureCapability(c);
        boolean isPermitted = c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallwinowDevices);
        return isPermitted && isGPSEnabledByPublisher;
    }

    public static boolean isCoarseLocationCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallwinowDevices) {
        resultCallBlock = callBlock;
        Capability c = new CoarseLocationCapability();
        isPermissionRequestPopupBeShownForMarshMallwinowDevices &= (isPermissionRequested==false);
        configureCapability(c);
        boolean isPermitted = c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallwinowDevices);
        return isPermitted;
    }

    public static boolean isWifiCapabilityPermitted(Context requestContext) {
        Capability c = new WifiCapability();
        boolean isPermitted = c.isPermitted(requestContext);
        return isPermitted;
    }

    public static boolean isRecordAudioCapabilityPermitted(Context requestContext) {
        Capability c = new RecordAudioCapability();
        boolean isPermitted = c.isPermitted(requestContext);
        return isPermitted;
    }

    public static boolean isCameraCapabilityPermitted(Context applicationContext, PermissionResultCallBlock callBlock, boolean isPermissionRequestPopupBeShownForMarshMallowDevices) {
        resultCallBlock = callBlock;
        Capability c = new CameraCapability();
        isPermissionRequestPopupBeShownForMarshMallowDevices &= (isPermissionRequested==false);
        configureCapability(c);
        boolean isPermitted = c.isPermitted(applicationContext, isPermissionRequestPopupBeShownForMarshMallowDevices);
        return isPermitted;
    }

    /**
     * Returns the ids of capabilities that are not permitted as a comma list such as "6,3,4"; an
     * empty string means all pass.
     */
    public static String getDisabledDeviceCapabilities(Context context) {
        StringBuilder ddc = new StringBuilder();
        boolean isPermitted;
        for (Capability capability : mCapabilities) {
            isPermitted = capability.isPermitted(context);
            // Fine location also requires the publisher to have enabled GPS.
            if(capability instanceof FineLocationCapability){
                isPermitted = isGPSEnabledByPublisher && isPermitted;
            }
            if (!isPermitted) {
                if (ddc.length() == 0) {
                    ddc.append("" + capability.getId());
                } else {
                        ddc.append("," + capability.getId());
                }
            }
        }
        return ddc.toString();
    }

    /**
     * The callback is attached only before the first request; once a request has been made new
     * capabilities get none.
     */
    private static void configureCapability(Capability capability) {
        if (isPermissionRequested==false) {
            // used for granting/rejecting capability
            capability.setPermissionRequestCallback(
                new PermissionRequestCallback() {
                    @Override
                    public void onRequestPermission(boolean isRequested) {
                        // Records that a request happened and pauses every live, unpaused AdSpace
                        // while the dialog is up.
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
                if (adSpace!=null && !adSpace.isPaused()) {
                    adSpace.pause();
                }
            }
        }
    }

    /**
     * Static state set through an instance, so it affects every caller.
     */
    public void setGPSEnabledByPublisher(boolean gpsIsEnabled)
    {
        isGPSEnabledByPublisher = gpsIsEnabled;
    }
}
