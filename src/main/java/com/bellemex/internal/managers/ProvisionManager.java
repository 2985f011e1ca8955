/*
 * Fetches provisioning settings for the app from the engine, stores selected values from the JSON
 * reply, and tells registered listeners when it succeeds. provision moves the state from
 * UNPROVISIONED or FAILED to IN_PROGRESS and starts a background task. That task makes a GET
 * through HttpManager, and parseJson fills the key map and sets DONE or FAILED; onPostExecute then
 * calls the listeners on the main thread only after DONE. Readers such as isSdkEnabled use the
 * stored map and give null or false until a reply has been parsed. A try counter counts started
 * attempts so callers can stop retrying after ten.
 */
package com.bellemex.internal.managers;

import android.os.AsyncTask;

import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.interfaces.ProvisionCompletionListener;
import com.bellemex.internal.util.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * Handles fetching provisioning data from server.
 * It is singleton and sharedInstance method should be used to get its instance
 * 
 * After provisioning request is finished successfully it notifies its listeners.
 * 
 *
 */
public class ProvisionManager {
    private static final String URL_PARAMETER_APP_VERSION = "appVersion";
    private static final String URL_PARAMETER_OS_PLATFORM = "platform";
    private static final String URL_PARAMETER_SDK_VERSION = "sdkVer";
    private static final String URL_PARAMETER_APP_ID = "appId";
    private static final String SDK_ENABLED = "isSDKEnabled";
    private static final String SESSION_KEY_INDEX = "sessionKeyIndex";
    private static final String SESSION_CRYPTO_KEY = "sessionCryptoKey";
    private static final String BASE_URL = "https://engine.bellemex.com/map/provisioning";

    /**
     * Written by the background task and read on the calling thread. While it is IN_PROGRESS or
     * DONE, provision starts nothing.
     */
    private ProvisionState provisionState = ProvisionState.UNPROVISIONED;
    private List<ProvisionCompletionListener> completeListenerList;
    private static ProvisionManager self = null;
    private DeviceInfo deviceInfo;
    private HttpManager httpManager;
    /**
     * Created lazily by storeKey, so it stays null, and readKey returns null for every key, until
     * a reply parses.
     */
    private HashMap<String, Object> provisionDataContainer;
    private static final int MAX_PROVISION_COUNT = 10;
    /**
     * Incremented for each attempt that provision starts, and reset only by
     * isMaxProvisionerTryReached.
     */
    private int provisionTryCount = 0;

    public enum ProvisionState {
        UNPROVISIONED,
        IN_PROGRESS,
        DONE, FAILED
    }

    private ProvisionManager(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        httpManager = new HttpManager(); 
        completeListenerList = new ArrayList<ProvisionCompletionListener>();
        provisionState = ProvisionState.UNPROVISIONED;
        provisionTryCount = 0;
    }

    /**
     * The first call's DeviceInfo is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static ProvisionManager sharedInstance(DeviceInfo deviceInfo) {
        if (self == null) {
            self = new ProvisionManager(deviceInfo);
        }
        return self;
    }
        
    public boolean isSdkEnabled() {
        Object isEnabled = readKey(SDK_ENABLED);
        // Boolean.valueOf accepts "true" in any letter case; any other stored text gives false, as
        // does a missing key.
        boolean isSdkEnabled = (isEnabled != null) && Boolean.valueOf(isEnabled.toString());
        return isSdkEnabled;
    }

    public String getSessionKeyIndex() {
        // The cast holds because parseJson stores only strings. Returns null before a reply is
        // parsed.
        return (String) readKey(SESSION_KEY_INDEX);
    }

    public boolean isProvisioned() {
        return provisionState == ProvisionState.DONE;
    }

    public Object readKey(String key) {
        Object value = null;
        if (provisionDataContainer != null) {
            value = provisionDataContainer.get(key);
        }
        return value;
    }

    public synchronized void addProvisionCompleteListener(ProvisionCompletionListener provisionCompletionListener) {
        if (completeListenerList != null) {
            completeListenerList.add(provisionCompletionListener);
        }
    }

    public synchronized void removeProvisionCompleteListener(ProvisionCompletionListener provisionCompletionListener) {
        if (completeListenerList != null && !completeListenerList.isEmpty()) {
            completeListenerList.remove(provisionCompletionListener);
        }
    }

    public void provision() {
        // Only an idle or failed manager starts a request, so repeated calls while one is running
        // do nothing.
        if ((provisionState == ProvisionState.UNPROVISIONED) || (provisionState == ProvisionState.FAILED)) {
            provisionState = ProvisionState.IN_PROGRESS;
            new ProvisionSDKTask().execute(createProvisionUrl());
            // Counted when the task is started, not when it succeeds. For example, three failed
            // runs followed by a success leave the count at four.
            provisionTryCount++;
        }
    }

    public boolean isMaxProvisionerTryReached() {
        boolean isReached = false;
        // Reaching the limit also resets the count to zero. After ten started attempts this
        // returns true once, then false until ten more have started.
        if (provisionTryCount >= MAX_PROVISION_COUNT) {
            provisionTryCount = 0;
            isReached = true;
        } 
        return isReached;
    }

    public ProvisionState getProvisionState() {
        return provisionState;
    }

    private String createProvisionUrl() {
        // The four values are concatenated into the query as they come from DeviceInfo, in the
        // order appId, appVersion, platform, sdkVer.
        return BASE_URL + "?" + URL_PARAMETER_APP_ID + "=" + deviceInfo.getDeviceAppId() + "&" + URL_PARAMETER_APP_VERSION + "="
                + deviceInfo.getDeviceAppVersion() + "&" + URL_PARAMETER_OS_PLATFORM + "=" + deviceInfo.getDeviceOSPlatform() + "&" + URL_PARAMETER_SDK_VERSION
                + "=" + "4.7.1";
    }

    private class ProvisionSDKTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // This is a blocking network call, which runs here on the task's background
                // thread. A null user agent is passed.
                byte[] responses = httpManager.getResponseFromHttpRequest(params[0], null);
                if (responses != null) {
                    parseJson(IOUtils.convertByteArrayToString(responses));
                }
            } catch (Exception e) {
                // Any network, status or decoding failure marks FAILED so a later provision call
                // can retry. No listener is told.
                provisionState = ProvisionState.FAILED;
            } 
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread after doInBackground has finished, and a FAILED state ends
            // here silently.
            if (provisionState == ProvisionState.DONE) {
                provisionCompleted();
            } 
        }
    }


    private void parseJson(String jsonResponse) {
        try {
            JSONObject rawProvisionObject = new JSONObject(jsonResponse);
            
            // optString yields an empty string rather than null for a missing field, so a missing
            // sdkEnabled is still stored, as text that isSdkEnabled reads as false.
            String rawSDKEnabled = rawProvisionObject.optString("sdkEnabled");
            if (rawSDKEnabled != null) {
                storeKey(SDK_ENABLED, rawSDKEnabled);
            } 

            // Session values are stored only when a sessionInfo object is present. Otherwise any
            // values stored earlier stay.
            JSONObject rawSessionInfo = rawProvisionObject.optJSONObject("sessionInfo");
            if (rawSessionInfo != null) {
                String rawSessionCryptoKey = rawSessionInfo.optString("key");
                if (rawSessionCryptoKey != null) {
                    storeKey(SESSION_CRYPTO_KEY, rawSessionCryptoKey);
                } 

                String rawSessionKeyIndex = rawSessionInfo.optString("keyIndex");
                if (rawSessionKeyIndex != null) {
                    storeKey(SESSION_KEY_INDEX, rawSessionKeyIndex);
                } 
            }
            // Reached whenever the reply is a valid JSON object, whatever fields it holds.
            provisionState = ProvisionState.DONE;
        } catch (Exception e) {
            // A reply that is not a JSON object marks FAILED, and keys already stored by this call
            // stay in the map.
            provisionState = ProvisionState.FAILED;
        }
    }

    private void storeKey(String key, Object value) {
        if (provisionDataContainer == null) {
            provisionDataContainer = new HashMap<String, Object>();
        }

        // A later reply overwrites earlier values under the same key.
        provisionDataContainer.put(key, value);
    }

    private void provisionCompleted() {
        // The loop iterates over a copy, so a listener can add or remove listeners in its callback
        // without disturbing it. Removing from the copy leaves the registered list unchanged.
        List<ProvisionCompletionListener> completeListenerListForIterate = new ArrayList<ProvisionCompletionListener>();
        completeListenerListForIterate.addAll(completeListenerList);
        Iterator<ProvisionCompletionListener> completeListenerIterator = completeListenerListForIterate.iterator();
        while (completeListenerIterator.hasNext()) {
            ProvisionCompletionListener completeListener = completeListenerIterator.next();
            completeListener.onProvisionComplete();
            completeListenerIterator.remove();
        }
    }
}
