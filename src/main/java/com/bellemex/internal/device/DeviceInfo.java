/*
 * Collects what the SDK reports about the device: screen size and density, platform and build,
 * operator, connection type, app identity, nearby cells and Wi-Fi networks, and the advertising
 * id. The constructor starts a background thread that fills the volatile advertising fields; until
 * it finishes, getAdvertisingId returns null and isGooglePlayAvailable false. Cell and Wi-Fi lists
 * are built on first request and cached under the instance lock until their clear method is
 * called.
 */
package com.bellemex.internal.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.bellemex.internal.util.TelephonyUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * What the SDK reports about the device: screen, platform, network, identifiers. The advertising
 * id is read off the main thread when this is created; until then, and without Google Play
 * services, the Android id stands in for it.
 */
public class DeviceInfo {

    private static final String OS_PLATFORM = "android";

    private final Context context;
    /**
     * Only stored and returned here; nothing in this class reads it to change what is reported.
     */
    private boolean regulatedMode;
    /**
     * Volatile because the fetch thread writes these three fields while other threads read them;
     * each is read independently, so a reader may see some updated and others not yet.
     */
    private volatile boolean googlePlayAvailable;
    private volatile String advertisingId;
    private volatile boolean limitAdTrackingEnabled;
    /**
     * Cached results, null until first computed; an empty string is a cached result, not a miss.
     */
    private String availableCellInfo;
    private String availableWifiInfo;

    public DeviceInfo(Context context) {
        // Holding the application context keeps a passed Activity from being retained by this
        // object or its fetch thread.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Each instance starts its own thread, since the advertising id fetch talks to Play
        // services and must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(DeviceInfo.this.context);
                    advertisingId = info.getId();
                    limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                    googlePlayAvailable = true;
                } catch (Exception | LinkageError e) {
                    googlePlayAvailable = false;
                }
            }
        }, "AdvertisingIdFetch").start();
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public String getDeviceWidth() {
        return String.valueOf(getDeviceWidthInInteger());
    }

    public String getDeviceHeight() {
        return String.valueOf(getDeviceHeightInInteger());
    }

    public int getDeviceWidthInInteger() {
        return metrics().widthPixels;
    }

    public int getDeviceHeightInInteger() {
        return metrics().heightPixels;
    }

    public int getStatusBarHeight() {
        // The height comes from the system's own dimension resource; 0 when the platform has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public int getContentDisplayWidth() {
        return getDeviceWidthInInteger();
    }

    public int getContentDisplayHeight() {
        // Screen height minus the status bar, e.g. 1920 - 63 = 1857 pixels.
        return getDeviceHeightInInteger() - getStatusBarHeight();
    }

    public float getDeviceScalingFactorForDIP() {
        return metrics().density;
    }

    public HashMap<String, Integer> getViewPortSizeInDIP() {
        HashMap<String, Integer> viewport = new HashMap<String, Integer>();
        // Pixels divided by density and rounded: a 1080 x 1920 screen at density 2.625 gives 411 x
        // 731 dip.
        viewport.put("width", Math.round(getDeviceWidthInInteger() / getDeviceScalingFactorForDIP()));
        viewport.put("height", Math.round(getDeviceHeightInInteger() / getDeviceScalingFactorForDIP()));
        return viewport;
    }

    public String getDeviceUserAgent() {
        // The WebView user agent is preferred; when WebView cannot be loaded the JVM's http.agent
        // property is used, which may be null.
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent");
        }
    }

    /**
     * Same value as getDevicePlatformID: the Android id, not a generated UUID.
     */
    public String getDeviceUUID() {
        return getDevicePlatformID();
    }

    public String getDevicePlatformID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setRegulatedMode(boolean regulatedMode) {
        this.regulatedMode = regulatedMode;
    }

    public boolean isRegulatedMode() {
        return regulatedMode;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    public String getDeviceOSPlatform() {
        return OS_PLATFORM;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getDeviceOperator() {
        TelephonyManager telephonyManager = telephony();
        // Empty when the device has no telephony service.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    public String getDeviceCountryCode() {
        TelephonyManager telephonyManager = telephony();
        return telephonyManager != null ? telephonyManager.getNetworkCountryIso() : "";
    }

    /**
     * "WIFI" on Wi-Fi, else the mobile network's type; "" when the state may not be read or there
     * is no connection.
     */
    public String getDeviceConnectionType() {
        // getActiveNetworkInfo would throw without this permission.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any connected network that is not Wi-Fi is described by TelephonyUtil.
        return TelephonyUtil.getTelephoneNetworkConnectionString(context);
    }

    public boolean isGooglePlayAvailable() {
        return googlePlayAvailable;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    public String getDeviceAppId() {
        return context.getPackageName();
    }

    public String getDeviceAppVersion() {
        try {
            // versionName is returned as declared and may be null; only a missing package gives
            // "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Neighbour cells as "mcc,mnc,lac,cid" separated by ";", "" when they may not be read.
     */
    public synchronized String getAvailableCellInfo() {
        // Built once and cached, even when empty, so a permission granted later shows only after
        // clearAvailableCellInfo; synchronized so concurrent callers share one result.
        if (availableCellInfo == null) {
            StringBuilder cells = new StringBuilder();
            try {
                // A null list or missing service throws NullPointerException and a refused
                // permission SecurityException; both are RuntimeExceptions, caught below, leaving
                // the cells gathered so far.
                List<CellInfo> cellInfos = telephony().getAllCellInfo();
                for (CellInfo cellInfo : cellInfos) {
                    String cell = null;
                    if (cellInfo instanceof CellInfoGsm) {
                        CellIdentityGsm id = ((CellInfoGsm) cellInfo).getCellIdentity();
                        cell = id.getMccString() + "," + id.getMncString() + "," + id.getLac() + "," + id.getCid();
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellIdentityWcdma id = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        cell = id.getMccString() + "," + id.getMncString() + "," + id.getLac() + "," + id.getCid();
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellIdentityLte id = ((CellInfoLte) cellInfo).getCellIdentity();
                        // LTE has no LAC or CID, so its tracking area code and cell identity fill
                        // those slots; other cell types are skipped.
                        cell = id.getMccString() + "," + id.getMncString() + "," + id.getTac() + "," + id.getCi();
                    }
                    if (cell != null) {
                        // Separator only between entries, giving e.g.
                        // "310,260,100,200;310,260,101,201".
                        cells.append(cells.length() > 0 ? ";" : "").append(cell);
                    }
                }
            } catch (RuntimeException e) {
                // No telephony, or no location permission: no cells are reported.
            }
            availableCellInfo = cells.toString();
        }
        return availableCellInfo;
    }

    public synchronized void clearAvailableCellInfo() {
        availableCellInfo = null;
    }

    /**
     * Visible Wi-Fi networks as "bssid,level" separated by ";", "" when they may not be read.
     */
    public synchronized String getAvailableWifiInfo() {
        // Cached like the cell list, also when empty, until clearAvailableWifiInfo; the last scan
        // results are read and no new scan is started.
        if (availableWifiInfo == null) {
            StringBuilder wifis = new StringBuilder();
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                for (ScanResult result : wifiManager.getScanResults()) {
                    // Each entry is the access point's BSSID and its signal level in dBm, such as
                    // "-55".
                    wifis.append(wifis.length() > 0 ? ";" : "").append(result.BSSID).append(",").append(result.level);
                }
            } catch (RuntimeException e) {
                // No Wi-Fi, or no permission to read it: no networks are reported.
            }
            availableWifiInfo = wifis.toString();
        }
        return availableWifiInfo;
    }

    public synchronized void clearAvailableWifiInfo() {
        availableWifiInfo = null;
    }
}
