package com.bellemex.internal.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import com.bellemex.AdInfo;
import com.bellemex.internal.capability.CapabilityManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class IOUtils, provides some IO method for handling IO operations.
 */
public final class IOUtils {

    /** The Constant DEFAULT_BUFFER_SIZE. */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 16;

    /**
     * Convert input stream to byte array.
     * 
     * @param inputStream
     *            the input stream
     * @return the byte[] from inputStream
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {
        // Reads until the stream reports end, so an empty stream gives a zero-length array. The
        // caller keeps ownership of inputStream: it is neither closed nor reset here.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        int bytesRead = 0;
        // read may fill only part of the buffer, so only bytesRead bytes are copied each time.
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        // toByteArray still returns the collected bytes after close, because closing a
        // ByteArrayOutputStream has no effect on its contents.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Convert the given byte[] to string
     * 
     * @param inputByteArray
     *            the input byte[]
     * @return converted string
     * @throws UnsupportedEncodingException
     */
    public static String convertByteArrayToString(byte[] inputByteArray) throws UnsupportedEncodingException {
        // Always decodes as UTF-8, and malformed byte sequences become replacement characters
        // rather than an exception. A null array throws.
        return new String(inputByteArray, "utf-8");
    }

    /**
     * Get (and create if missing) the SDK media cache directory, or null if it cannot be resolved.
     */
    public static File getMediaCacheDir(Context context) {
        File file = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // getExternalCacheDir returns null when external storage is unavailable. The
                // resulting exception is swallowed, so the method returns null. File normalizes
                // the doubled separator.
                file = new File(context.getExternalCacheDir().getAbsolutePath() + "//ws-sdk");
                if (!file.exists()) {
                    // mkdir creates only the last path level and its result is ignored, so the
                    // returned File may not exist on disk.
                    file.mkdir();
                }
            } else {
                // Before FROYO there is no per-app external cache, so the folder is placed at the
                // root of external storage.
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//ws-sdk");
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        } catch (Exception ex) {
        }
        // Null only when an exception happened before the File was built.
        return file;
    }

    /**
     * Get ExternalStoragePublicCacheDir 
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalStoragePublicCacheDir() {
        File file = null;
        try {
            // Requires API 8 for getExternalStoragePublicDirectory. Failures are swallowed and
            // give null.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .getAbsolutePath()
                            + "//ws-sdk");
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception ex) {
        }
        return file;
    }
    /**
     * @param url
     * @return the hex string of the url's hash code
     */
    public static String getHashedUrl(String url) {
        // Gives 1 to 8 lowercase hex digits with no leading zeros, e.g. "a" hashes to 97, which
        // gives "61". Different URLs can share a hash. Null throws.
        return Integer.toHexString(url.hashCode());
    }

    /**
     * @param context
     * @param fileName
     * @return the file in the media cache directory for the given name, or null without that directory
     */
    public static File getCachedFile(Context context, String fileName) {
        File cacheDir = getMediaCacheDir(context);
        // The file is named by the hash, not by fileName, so two names with the same hashCode
        // share one cache file.
        return cacheDir == null ? null : new File(cacheDir, IOUtils.getHashedUrl(fileName));
    }

    /**
     * Get pixel from dp in device independent 
     * 
     * @param context
     *            Application Context
     * @param dp
     *            The dp that needs to convert to pix
     * @return The converted pix
     */
    public static int getDpToPix(Context context, int dp) {
        Resources r = context.getResources();
        // applyDimension returns a float and the cast truncates, e.g. 50 dp at density 1.33 gives
        // 66.5, then 66 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Converting from DevicePixel to MRAID point
     * 
     * @param devicePixel
     * @param context
     * @return
     */
    public static int convertDevicePixelToMraidPoint(int devicePixel, Context context) {
        // Float division, then rounding, e.g. 301 px at density 2.0 gives 150.5, then 151 points.
        return Math.round(devicePixel / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converting from MRAID point to DevicePixel
     * 
     * @param mraidPoint
     * @param context
     * @return
     */
    public static int convertMraidPointToDevicePixel(int mraidPoint, Context context) {
        // E.g. 150 points at density 1.5 gives 225 px.
        return Math.round(mraidPoint * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Check and Return true if the given key is a URL parameter reserved by the SDK.
     * 
     * @param key the key need to be checked.
     * @return true for reserved key, false otherwise.
     */
    public static boolean isReservedUrlParameter(String key) {
        // The list is rebuilt on every call. Matching is exact and case-sensitive, and a null key
        // returns false.
        List<String> internalStorageKeyList = new ArrayList<String>();
        internalStorageKeyList.add("ssid");
        internalStorageKeyList.add("ver");
        internalStorageKeyList.add("openUdid");
        internalStorageKeyList.add("openUdid.sha1");
        internalStorageKeyList.add("deviceManufacturer");
        internalStorageKeyList.add("deviceModel");
        internalStorageKeyList.add("deviceVersion");
        internalStorageKeyList.add("deviceOsPlatform");
        internalStorageKeyList.add("deviceLocale");
        internalStorageKeyList.add("operator");
        internalStorageKeyList.add("countryCode");
        internalStorageKeyList.add("screenWidthPx");
        internalStorageKeyList.add("screenHeightPx");
        internalStorageKeyList.add("connectionType");
        internalStorageKeyList.add("coordinates");
        internalStorageKeyList.add("bssid");
        internalStorageKeyList.add("ssid");
        internalStorageKeyList.add("cellid");
        internalStorageKeyList.add("celllac");
        internalStorageKeyList.add("cellpsc");
        internalStorageKeyList.add("androidId");
        internalStorageKeyList.add("androidId.sha1");
        internalStorageKeyList.add("perf_ms");
        internalStorageKeyList.add("perf_reqid");
        internalStorageKeyList.add("perf_status");
        internalStorageKeyList.add("format");
        internalStorageKeyList.add("callback");
        internalStorageKeyList.add("mode");
        internalStorageKeyList.add("expandDirection");
        return internalStorageKeyList.contains(key);
    }

    /**
     * Check that external storage is writable and the storage capability is permitted.
    
     * @return true if writable, false otherwise.
     */
    public static boolean isLocalStorageAccessible(Context context) {
        // Short-circuits, so the capability is checked only when storage is mounted.
        return isLocalStorageWritable() && isWritePermissionGranted(context);
    }

    /**
     * Check and return the 'isLocalStorageWritable'.
     * 
     * @return true or false depending upon isLocalStorageWritable
     */
    public static boolean isLocalStorageWritable() {
        String state = Environment.getExternalStorageState();

        // MEDIA_MOUNTED_READ_ONLY and every other state count as not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if is write permission granted.
     * 
     * @param context
     *            the context
     * @return true, if is write permission granted
     */
    public static boolean isWritePermissionGranted(Context context) {
        return CapabilityManager.isStorageCapabilityPermitted(context);
    }

    /*
     * Provide the pixel value in string format.
     * @param pixels String formatted pixel value
     */
    public static int parsePixelString(String pixels) {
        int px = 0;
        // Null, blank and "auto" in any case give 0. Otherwise every "px" is removed before
        // parsing, e.g. "120px" gives 120 and "-5px" gives -5. "12PX" and " 12" fail to parse and
        // give 0.
        if (pixels != null && pixels.trim().length() > 0 && !pixels.equalsIgnoreCase("auto")) {
            try {
                px = Integer.parseInt(pixels.replace("px", ""));
            } catch (NumberFormatException e) {
                px = 0;
            }

        }
        return px;
    }

    /**
     * Starts valid, and each requirement below can only turn the result false. Speech content
     * needs the record-audio capability, and code containing the calendar marker needs the
     * calendar capability. A null adInfo or null code throws.
     */
    public static boolean isValidAdInfo(AdInfo adInfo, Context context) {
        boolean isValidAdInfo = true;

        if (adInfo.getSpeechKitInfo() != null) {
            if (isValidAdInfo && CapabilityManager.isRecordAudioCapabilityPermitted(context)) {
                isValidAdInfo = true;
            } else {
                isValidAdInfo = false;
            }
        }

        if (adInfo.getCode().contains("/*SDK Calendar ")) {
            // The isValidAdInfo test keeps an earlier failure: once false, the result stays false.
            if (isValidAdInfo && CapabilityManager.isCalendarCapabilityPermitted(context)) {
                isValidAdInfo = true;
            } else {
                isValidAdInfo = false;
            }
        }

        return isValidAdInfo;
    }

    public static String convertInputStreamToString(InputStream inStream) throws IOException {
        StringBuilder textBuilder = new StringBuilder();

        // Always decodes as UTF-8, whatever the stream's actual encoding. The reader is not
        // closed, so the caller still owns inStream.
        BufferedReader breader = new BufferedReader(new InputStreamReader(inStream, Charset.forName("UTF-8")));
        int c = 0;
        while ((c = breader.read()) != -1) {
            textBuilder.append((char) c);
        }

        return textBuilder.toString();
    }
}
