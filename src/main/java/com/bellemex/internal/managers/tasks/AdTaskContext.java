/*
 * Bundles what the ad tasks built on one AdManager share: the manager with its Context and
 * DeviceInfo, plus a performance timer and a file cache made once per context. Each AdTask reads
 * the manager from here in its constructor, and every task given the same context uses the same
 * timer and cache.
 */
package com.bellemex.internal.managers.tasks;

import android.content.Context;

import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.managers.AdManager;
import com.bellemex.internal.managers.FileCacheManager;
import com.bellemex.internal.managers.PerformanceMeasurementManager;

/**
 * What the ad tasks of one AdManager share.
 */
public class AdTaskContext {

    private final AdManager adManager;
    private final Context context;
    private final DeviceInfo deviceInfo;
    /**
     * Created along with the context, so every task given this context times its requests in the
     * same list.
     */
    private final PerformanceMeasurementManager performanceMeasurer = new PerformanceMeasurementManager();
    private final FileCacheManager fileCacheManager;

    public AdTaskContext(AdManager adManager, Context context, DeviceInfo deviceInfo) {
        this.adManager = adManager;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.fileCacheManager = new FileCacheManager(context, deviceInfo);
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public Context getAdManagerContext() {
        return context;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public PerformanceMeasurementManager getPerformanceMeasurer() {
        return performanceMeasurer;
    }

    public FileCacheManager getFileCacheManager() {
        return fileCacheManager;
    }
}
