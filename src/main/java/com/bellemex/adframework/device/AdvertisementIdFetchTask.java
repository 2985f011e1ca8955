/*
 * Fetches the advertising id on AsyncTask's background thread and hands the id, or the failure, to
 * the callback on the main thread.
 */
package com.bellemex.adframework.device;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id off the main thread and reports it on the main thread.
 */
public class AdvertisementIdFetchTask extends AsyncTask<Void, Void, String> {

    public interface AdvertisementIdFetcherCallback {
        void didReceiveAdvertisementId(String advertisementId, Exception exception);
    }

    private final AdvertisementIdFetcherCallback callback;
    private final Context context;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null after a success.
     */
    private Exception exception;

    public AdvertisementIdFetchTask(AdvertisementIdFetcherCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            exception = e;
            // On any failure the callback gets a null id together with the caught exception.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String advertisementId) {
        callback.didReceiveAdvertisementId(advertisementId, exception);
    }
}
