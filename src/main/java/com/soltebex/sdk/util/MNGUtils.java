/*
 * Static helpers an ad SDK uses to read device and network state, check what the device can
 * handle, open click targets and fill macro strings. Probes that need a permission (network,
 * location, Wi-Fi) first call checkCallingOrSelfPermission and return a fixed answer when it is
 * denied. The capability checks build an Intent and pass it to deviceCanHandleIntent, and openUrl
 * launches through startActivity. The advertising id and limit-ad-tracking flag live in static
 * fields that getAdvertisingId fills together, so isLimitAdTrackingEnabled reports false until
 * that call has succeeded once. applyMacro combines request-builder data with build info to
 * replace macro names in a string.
 */
package com.soltebex.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.soltebex.sdk.MNGInAppWebView;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.MNGVideoPlayerActivity;
import com.soltebex.util.MNGDebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MNGUtils {

    private static final String TAG = MNGUtils.class.getSimpleName();
    /**
     * MIME type that isCalendarAvailable puts on an ACTION_INSERT intent to ask whether any app
     * accepts a new calendar event.
     */
    public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";
    /**
     * Cached after the first successful lookup. Null means not fetched yet, so a failed lookup is
     * tried again on the next call.
     */
    private static String mAdvertisingId;
    /**
     * Written in the same step as mAdvertisingId and stays false until a lookup succeeds.
     */
    private static boolean mIsLimitAdTrackingEnabled;

    /**
     * Gives true only when the active network is Wi-Fi or mobile and connected, so any other
     * transport type yields false even when connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cManager.getActiveNetworkInfo();
            if (netInfo != null) {
                int netType = netInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI
                    || netType == ConnectivityManager.TYPE_MOBILE) {
                    available = netInfo.isConnected();
                }
            }
        } else {
            // If the caller does not have permission to check connectivity, assume that it is available
            available = true;
        }
        return available;
    }

    /**
     * Maps the active network to a label: "WIFI", "2G", "3G", "4G", "-" when nothing is connected,
     * and "UNKNOWN" when permission is denied, the mobile subtype is not listed, or the connected
     * network is neither Wi-Fi nor mobile.
     */
    public static String getConnectionType(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile connections the subtype is a TelephonyManager network type
                    // constant, grouped by generation below, e.g. NETWORK_TYPE_HSPAP gives "3G"
                    // and any type not listed falls to "UNKNOWN".
                    int networkType = netInfo.getSubtype();

                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        default:
                            return "UNKNOWN";
                    }
                }
            } else {
                return "-";
            }
        }
        return "UNKNOWN";
    }

    /**
     * Fine permission implies coarse, so both flags are set together. GPS is tried first and needs
     * fine permission, then the network provider with coarse permission. The result is null when
     * permissions are missing, providers are off, or no fresh, accurate fix exists.
     */
    public static Location getLocation(Context context) {
        boolean hasFineLocationPermission = false;
        boolean hasCoarseLocationPermission = false;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            hasCoarseLocationPermission = hasFineLocationPermission = true;
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            hasCoarseLocationPermission = true;
        }
        LocationManager locationManager = (LocationManager) context
            .getSystemService(Context.LOCATION_SERVICE);
        Location l;
        long age;
        if (locationManager != null && hasFineLocationPermission
            && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A missing, stale or imprecise GPS fix falls through to the network check.
            // Math.abs means a fix stamped in the future is aged by its distance from now. It is
            // accepted only if it has an accuracy under 1000 m and is less than 20 * 60 * 1000 =
            // 1,200,000 ms (20 minutes) old.
            age = l != null ? Math.abs(System.currentTimeMillis() - l.getTime()) : 0;
            if (l != null && l.hasAccuracy() && l.getAccuracy() < 1000.0F && age < 20 * 60 * 1000) {
                return l;
            }
        }
        if (locationManager != null && hasCoarseLocationPermission
            && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // With no last network fix the method returns null at once, the same result as falling
            // through.
            if (l == null) {
                return null;
            }
            // Same freshness and accuracy test as for GPS, e.g. a fix taken 25 minutes ago has age
            // 1,500,000 ms, over the 1,200,000 limit, so null is returned.
            age = Math.abs(System.currentTimeMillis() - l.getTime());
            if (l.hasAccuracy() && l.getAccuracy() < 1000.0F && age < 20 * 60 * 1000) {
                return l;
            }
        }
        return null;

    }

    /**
     * Builds a WebKit-style user agent from the build release, model, build id and default locale.
     * The language tag is lower-cased, so language "fr" with country "FR" becomes "fr-fr". An
     * empty country still passes the null check, so the tag then ends in "-".
     */
    @SuppressWarnings("deprecation")
    public static String buildUserAgent() {
        String androidVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String androidBuild = Build.ID;
        String language = "en";
        Locale locale = Locale.getDefault();
        String l = locale.getLanguage();
        if (l != null) {
            language = l.toLowerCase(Locale.getDefault());
            String country = locale.getCountry();
            if (country != null) {
                language += "-" + country.toLowerCase(Locale.getDefault());
            }
        }
        // Positional arguments put the release first, then the language tag, then model, then
        // build id, e.g. "Android 13; en-us; <model> Build/<id>".
        String userAgent = String.format("Mozilla/5.0 (Linux; U; Android %1$s; " + "%2$s; %3$s Build/%4$s)"
                                             + " AppleWebKit/533.1 (KHTML, like Gecko)" + " Version/4.0"
                                             + " Mobile Safari/533.1", androidVersion, language, model, androidBuild);
        return userAgent;
    }

    /**
     * Divides by densityDpi / 160, since DENSITY_DEFAULT is 160. At 480 dpi the factor is 3, so
     * 300 px gives 100 dp. A null context gives 0.
     */
    public static float convertPixelsToDp(float px, Context context) {
        float dp = 0f;
        if (context == null) {
            return dp;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp: at 240 dpi the factor is 1.5, so 10 dp gives 15 px. A null
     * context gives 0.
     */
    public static float convertDpToPixel(float dp, Context context) {
        float px = 0f;
        if (context == null) {
            return px;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and throws when called on the main thread,
     * so callers need a background thread. Catching Throwable means that case, missing Play
     * services or any other error is only logged and "" is returned. The empty result is not
     * cached, so later calls try again.
     */
    public static String getAdvertisingId(final Context context) {
        try {
            if (mAdvertisingId != null) {
                return mAdvertisingId;
            }

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                mAdvertisingId = adInfo.getId();
                mIsLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                return mAdvertisingId;
            }
        } catch (Throwable t) {
            MNGDebugLog.e(TAG, ("error getting AdvertisingId"));
        }

        return "";
    }

    /**
     * The context is unused. The value is the flag cached by getAdvertisingId, false until that
     * call has succeeded.
     */
    public static boolean isLimitAdTrackingEnabled(final Context context) {
        return mIsLimitAdTrackingEnabled;
    }

    /**
     * Reads the manifest label through PackageManager, or returns "unknown" when the package name
     * cannot be found.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final NameNotFoundException e) {
            MNGDebugLog.e(TAG, "NameNotFoundException " + e.toString());
        }
        final String applicationName = (String) (applicationInfo != null ? packageManager
            .getApplicationLabel(applicationInfo) : "unknown");
        return applicationName;
    }

    /**
     * Sends the request on a new thread. Opening the input stream is what performs the default
     * GET, and the body is not read. Errors are only logged, and the caller gets neither a result
     * nor a completion signal.
     */
    public static void callHttpURLBackground(final String url) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL requestUrl = new URL(url);
                    urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    urlConnection.getInputStream();
                } catch (Exception e) {
                    MNGDebugLog.e(TAG, "call Http URL background Exception " + e.toString());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is
     * added to the caller's own intent object. Only ActivityNotFoundException is turned into
     * false; other exceptions propagate.
     */
    public static boolean startActivity(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MNGDebugLog.e(TAG, "make sure Activity was declared in manifest " + e.toString());
        }
        return false;
    }

    /**
     * Returns "" without ACCESS_WIFI_STATE permission; otherwise returns whatever WifiInfo
     * reports.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /**
     * Queries matching activities with no flags and returns true when at least one exists. The
     * tel, sms, calendar and inline video checks below all depend on it.
     */
    public static boolean deviceCanHandleIntent(final Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and a
     * last line with no newline gains one. Decoding uses the platform default charset, and an
     * empty stream gives "". IOException from reading propagates to the caller.
     */
    public static String readStream(InputStream in) throws IOException {
        String htmlContent = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        while ((line = reader.readLine()) != null) {
            htmlContent += line + "\n";
        }
        if (reader != null) {
            reader.close();
        }
        return htmlContent;
    }

    /**
     * A bare "tel:" URI with no number tests only whether some dialer handles the scheme.
     */
    public static boolean isTelAvailable(final Context context) {
        final Intent telIntent = new Intent(Intent.ACTION_DIAL);
        telIntent.setData(Uri.parse("tel:"));
        return deviceCanHandleIntent(context, telIntent);
    }

    /**
     * A bare "sms:" URI tests only whether some app views that scheme.
     */
    public static boolean isSmsAvailable(final Context context) {
        final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        return deviceCanHandleIntent(context, smsIntent);
    }

    /**
     * True only when external storage is mounted and write permission is granted.
     */
    public static boolean isStorePictureSupported(final Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 14 the SDK check fails first and short-circuits the &&, so no PackageManager query
     * is made.
     */
    public static boolean isCalendarAvailable(final Context context) {
        final Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
            .setType(ANDROID_CALENDAR_CONTENT_TYPE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
            && deviceCanHandleIntent(context, calendarIntent);
    }

    /**
     * Below API 12 this returns false. Otherwise the explicit intent resolves only if
     * MNGVideoPlayerActivity is declared in the app manifest. The view argument is not used.
     */
    public static boolean isInlineVideoAvailable(final Context context, final View viewTest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return false;
        }
        Intent mraidVideoIntent = new Intent(context, MNGVideoPlayerActivity.class);
        boolean supportsInline = deviceCanHandleIntent(context, mraidVideoIntent);
        return supportsInline;
    }

    /**
     * Splits the raw encoded query on "&" and "=" and decodes each piece afterwards. A pair is
     * kept only if it splits into exactly two parts: in "a=1&b&c=x=y&d=" only a→1 survives,
     * because "d=" loses its trailing empty piece in split. A repeated key keeps its last value.
     * Opaque URIs such as "mailto:x" throw.
     */
    public static Map<String, String> getParametersFromUri(final Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        String query = uri.getEncodedQuery();
        if (query != null) {
            String[] parameters = query.split("&");
            for (String parameter : parameters) {
                String[] keyValue = parameter.split("=");
                if (keyValue.length == 2) {
                    paramsMap.put(Uri.decode(keyValue[0]), Uri.decode(keyValue[1]));
                }
            }
        }
        return paramsMap;
    }

    /**
     * INAPP opens MNGInAppWebView with the URL in the "extra_url" extra. Every other click type
     * uses ACTION_VIEW, so the system picks a handler. A null clickType throws
     * NullPointerException at the switch.
     */
    public static boolean openUrl(final String pURL, MNGAdClickType clickType, final Context context) {
        MNGDebugLog.d(TAG, "do open Url :" + pURL);
        Intent intent = null;
        switch (clickType) {
            case INAPP:
                intent = new Intent(context, MNGInAppWebView.class);
                intent.putExtra("extra_url", pURL);
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pURL));
                break;
        }
        return startActivity(intent, context);
    }

    /**
     * The dp value is truncated toward zero, e.g. 1080 px at 420 dpi is 1080 / 2.625 = 411.43,
     * returned as 411.
     */
    public static int getScreenWidthDP(final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenWidthDP = (int) convertPixelsToDp(screenWidth, context);
        return screenWidthDP;
    }

    /**
     * Same conversion and truncation as getScreenWidthDP, applied to heightPixels.
     */
    public static int getScreenHeightDP(final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenHeight = displayMetrics.heightPixels;
        final int screenHeightDP = (int) convertPixelsToDp(screenHeight, context);
        return screenHeightDP;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and this method does not
     * catch it.
     */
    public static Drawable decodeBase64(final String pImage, final Context pContext, final int pSize) {
        // The decoded image is scaled to a pSize by pSize square, so the aspect ratio is not kept.
        byte[] decodedByte = Base64.decode(pImage, Base64.DEFAULT);
        Drawable imageDrawable = new BitmapDrawable(pContext.getResources(),
                                                    Bitmap.createScaledBitmap(
                                                        BitmapFactory
                                                            .decodeByteArray(decodedByte, 0, decodedByte.length),
                                                        pSize, pSize, true));
        return imageDrawable;
    }

    /**
     * Rotation alone cannot tell whether the display's natural orientation is portrait or
     * landscape, so it is combined with the configuration orientation.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int deviceOrientation = activity.getResources().getConfiguration().orientation;
        return getScreenOrientationFromRotationAndOrientation(rotation, deviceOrientation);
    }

    /**
     * Portrait with ROTATION_0 or ROTATION_270 gives PORTRAIT, and with ROTATION_90 or
     * ROTATION_180 gives REVERSE_PORTRAIT. Landscape with ROTATION_0 or ROTATION_90 gives
     * LANDSCAPE, and with ROTATION_180 or ROTATION_270 gives REVERSE_LANDSCAPE.
     */
    static int getScreenOrientationFromRotationAndOrientation(int rotation, int orientation) {
        // This initial value is returned only when the orientation is neither portrait nor
        // landscape.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            switch (rotation) {
                case Surface.ROTATION_270:
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        } else {
            MNGDebugLog.d(TAG, "Unknown screen orientation. Defaulting to portrait.");
        }
        return screenOrientation;
    }

    /**
     * True if any bit of flag is also set in bitMask. Mask 0b0110 with flag 0b0100 gives true, and
     * a multi-bit flag 0b0011 also gives true because bit 1 overlaps. A flag of 0 always gives
     * false.
     */
    public static boolean bitMaskContainsFlag(int bitMask, int flag) {
        return (bitMask & flag) != 0;
    }

    /**
     * Replaces each macro name in pString with request data. The soltebex: to mngperf: scheme swap
     * is done first, so macros inside the swapped text are still replaced. A null pString is
     * returned unchanged, but pBuilder must be non-null when pString is not.
     */
    public static String applyMacro(String pString, final int pAdId, final String pUrlClick, final MNGRequestBuilder pBuilder) {
        if (pString != null) {
            pString = pString.replace("soltebex:", "mngperf:");

            // The ad id becomes its decimal text, e.g. 42 becomes "42". Replacements run one after
            // another, so a value inserted here or by a later step that contains a later macro
            // name is replaced too.
            pString = pString.replace(MNGMacro.ADID.getName(), pAdId + "");
            // When pUrlClick is null the click macro stays in the string, while gender, age and
            // zip macros are replaced with "" when unset.
            if (pUrlClick != null) {
                pString = pString.replace(MNGMacro.CLICK.getName(), pUrlClick);
            }

            String gender = "";
            if (pBuilder.getGender() != null) {
                gender = pBuilder.getGender().getGender();
            }
            pString = pString.replace(MNGMacro.GENDER.getName(), gender);

            String age = "";
            if (pBuilder.getAge() != null) {
                age = pBuilder.getAge();
            }
            pString = pString.replace(MNGMacro.AGE.getName(), age);

            String zip = "";
            if (pBuilder.getZip() != null) {
                zip = pBuilder.getZip();
            }
            pString = pString.replace(MNGMacro.ZIP.getName(), zip);

            String lat = "";
            // A coordinate of exactly 0.0 counts as unset and becomes "", so a position on the
            // equator or prime meridian is also blanked. A latitude of 48.85 becomes "48.85".
            if (pBuilder.getLatitude() != 0.0) {
                lat = Double.toString(pBuilder.getLatitude());
            }
            pString = pString.replace(MNGMacro.LAT.getName(), lat);

            String longitude = "";
            if (pBuilder.getLongitude() != 0.0) {
                longitude = Double.toString(pBuilder.getLongitude());
            }
            pString = pString.replace(MNGMacro.LAN.getName(), longitude);

            // String.replace throws NullPointerException on a null replacement, so these builder
            // getters must return non-null values.
            pString = pString.replace(MNGMacro.DEVICEID.getName(), pBuilder.getAdvertisingId());

            pString = pString.replace(MNGMacro.LOCAL.getName(), pBuilder.getLocal());

            // The OS version comes from the build release string, and the OS macro below is always
            // filled with "Android".
            pString = pString.replace(MNGMacro.OSVERSION.getName(), Build.VERSION.RELEASE);

            pString = pString.replace(MNGMacro.OS.getName(), "Android");

            pString = pString.replace(MNGMacro.PACKAGE_NAME.getName(), pBuilder.getPackageName());

            pString = pString.replace(MNGMacro.PLACEMENT_ID.getName(), pBuilder.getPublisherId());

            pString = pString.replace(MNGMacro.CONNEXION.getName(), pBuilder.getConnexion());

            pString = pString.replace(MNGMacro.CARRIER.getName(), pBuilder.getCarrierName());
        }
        return pString;
    }
}
