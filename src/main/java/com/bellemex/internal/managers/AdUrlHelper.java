/*
 * Builds the query URL for ad requests in two layers. A base URL carrying the session id, a
 * version string, screen and device properties and one device identifier set is built once and
 * cached as a string. Each prepareRequestUrl call then copies that base and appends
 * caller-supplied extras, disabled capabilities, ad space width, scale factor, the last finished
 * performance measurement and, outside regulated mode, location and neighbouring cell and Wi-Fi
 * data. Location, width and extras set beforehand are read on every request; clearRequestCache
 * drops the base so the next request rebuilds it.
 */
package com.bellemex.internal.managers;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.bellemex.internal.capability.CapabilityManager;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.PerfReq;
import com.bellemex.internal.util.EncryptionUtil;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The {@link AdUrlHelper} creates the URL for the @Ad request with BelleMex
 * engine. This return the URL with all required parameters to the @Ad according
 * the ad request specification.
 * 
 */
public class AdUrlHelper
{
    //---------------------------------------------------------------------------------------------
    // Types
    //---------------------------------------------------------------------------------------------

    public enum URLPrefetchStatus
    {
        /**
         * Each constant carries its numeric wire code: PREFETCH is 1 and DIRECT is 0.
         */
        PREFETCH(1), DIRECT(0);

        private int status;

        private URLPrefetchStatus(int status)
        {
            this.status = status;
        }

        /**
         * Returns the numeric code fixed by the constant's declaration.
         */
        public int getStatus()
        {
            return status;
        }
    }

    //---------------------------------------------------------------------------------------------
    // Static Variables
    //---------------------------------------------------------------------------------------------

    public static final String URL_PARAMETER_ADSPACE_WIDTH = "adSpaceWidth";

    /**
     * The keys below name the query parameters this class and GeoInformationManager write into the
     * request.
     */
    public static final String URL_PARAMETER_ADSPACE_WIDTH_SCALE_FACTOR = "adSpaceWidthScale";

    public static final String URL_PARAMETER_ADVERTISING_ID = "androidIdfa";

    public static final String URL_PARAMETER_BSSID = "bssid";

    public static final String URL_PARAMETER_CELLID = "cellid";

    public static final String URL_PARAMETER_CELLLAC = "celllac";

    public static final String URL_PARAMETER_CELLPSC = "cellpsc";

    public static final String URL_PARAMETER_CONNECTION_TYPE = "connectionType";

    public static final String URL_PARAMETER_COORDINATES = "coordinates";

    public static final String URL_PARAMETER_COUNTRY_CODE = "countryCode";

    public static final String URL_PARAMETER_DEVICE_LOCALE = "deviceLocale";

    public static final String URL_PARAMETER_DEVICE_MANUFACTURER = "deviceManufacturer";

    public static final String URL_PARAMETER_DEVICE_MODEL = "deviceModel";

    public static final String URL_PARAMETER_DEVICE_OS_PLATFORM = "deviceOsPlatform";

    public static final String URL_PARAMETER_DEVICE_VERSION = "deviceVersion";

    public static final String URL_PARAMETER_DISABLED_DEVICE_CAPABILITIES = "ddc";

    public static final String URL_PARAMETER_DNT = "dnt";

    public static final String URL_PARAMETER_NEIGHBOUR_CELLS = "ncells";

    public static final String URL_PARAMETER_NEIGHBOUR_WIFIS = "nwifis";

    public static final String URL_PARAMETER_OPERATOR = "operator";

    public static final String URL_PARAMETER_OPEN_UDID = "openUdid";

    public static final String URL_PARAMETER_OPEN_UDID_REGULATED_MODE = "openUdid.sha1";

    public static final String URL_PARAMETER_PERFORMANCE_MEASUREMENT = "perf_ms";

    public static final String URL_PARAMETER_PERFORMANCE_REQUEST_ID = "perf_reqid";

    public static final String URL_PARAMETER_PERFORMANCE_STATUS = "perf_status";

    public static final String URL_PARAMETER_PLATFORM_DEVICE_ID = "androidId";

    public static final String URL_PARAMETER_PLATFORM_DEVICE_ID_REGULATED_MODE = "androidId.sha1";

    public static final String URL_PARAMETER_PREFETCH = "prefetch";

    public static final String URL_PARAMETER_SCREEN_HEIGHT = "screenHeightPx";

    public static final String URL_PARAMETER_SCREEN_WIDTH = "screenWidthPx";

    public static final String URL_PARAMETER_SID = "sid";

    public static final String URL_PARAMETER_SSID = "ssid";

    public static final String URL_PARAMETER_VER = "ver";

    /**
     * Scheme, authority and path together form the base of every cached request URL before any
     * query parameter is added.
     */
    private static final String URL_AUTHORITY = "engine.bellemex.com";

    private static final String URL_PATH = "map/engine/sdk";

    private static final String URL_SCHEME = "https";

    //---------------------------------------------------------------------------------------------
    // Member Variables
    //---------------------------------------------------------------------------------------------

    private Map<String, String> extraURLParams;

    private final DeviceInfo deviceInfo;

    private GeoInformationManager geoManager;

    /**
     * Sent on every request and not cached, so a value of 0 is sent until setAdSpaceWidthInDIP is
     * called.
     */
    private int adSpaceWidthInDIP = 0;

    private Location currentUserLocation = null;

    /**
     * An empty or null value means the base URL has not been built yet; prepareRequestUrl builds
     * it lazily.
     */
    private String preCachedRequestUrl = "";

    private final PerformanceMeasurementManager performanceMeasurer;

    /**
     * Only read when the base URL is built, so a new value must go through clearRequestCache to
     * take effect.
     */
    private String sid;

    //---------------------------------------------------------------------------------------------
    // Initialization
    //---------------------------------------------------------------------------------------------

    public AdUrlHelper(PerformanceMeasurementManager performanceMeasurer, DeviceInfo deviceInfo,
            String sid)
    {
        this.performanceMeasurer = performanceMeasurer;
        this.deviceInfo = deviceInfo;
        this.sid = sid;
        // The geo manager shares this DeviceInfo, so its cell and Wi-Fi data come from the same
        // device state as the cached parameters.
        this.geoManager = new GeoInformationManager(deviceInfo);
    }

    //---------------------------------------------------------------------------------------------
    // Public API
    //---------------------------------------------------------------------------------------------

    /**
     * Adds extra parameter to pass to the BelleMex engine.
     * 
     * @param urlParameterKey key of the parameters
     * @param urlParameterValue value of the parameter.
     * @return <code>true</code> if the URL parameter is added successfully;
     *         <code>false</code> otherwise.
     */
    public boolean setExtraURLParameter(String urlParameterKey, String urlParameterValue)
    {
        // The map is created even when the key is later rejected, so after any call the getter no
        // longer returns null.
        if (extraURLParams == null)
        {
            extraURLParams = new HashMap<String, String>();
        }

        boolean urlSet = false;
        // Blank keys and keys that IOUtils reserves are refused; an existing key is overwritten by
        // the new value, and a null value is stored as given.
        if (!StringUtils.isBlank(urlParameterKey)
                && !IOUtils.isReservedUrlParameter(urlParameterKey))
        {
            extraURLParams.put(urlParameterKey, urlParameterValue);
            urlSet = true;
        }

        return urlSet;
    }

    /**
     * Retrieves extra ad request url parameters
     * 
     * @return extra ad request parameters
     */
    public Map<String, String> getExtraURLParameters()
    {
        // Returns the live map rather than a copy, so changes made by the caller affect later
        // requests.
        return extraURLParams;
    }

    /**
     * Clears extra URL parameters.
     */
    public void clearExtraURLParameters()
    {
        if (extraURLParams != null)
        {
            // Empties the map but keeps the instance, so the getter returns an empty map rather
            // than null afterwards.
            extraURLParams.clear();
        }
    }

    /**
     * Prepares a generic URL for all requests
     * 
     * @param adManagerContext
     * @return prepared URL
     * @throws UnsupportedEncodingException
     */
    public String prepareRequestUrl(Context adManagerContext) throws UnsupportedEncodingException
    {
        // Whitespace-only counts as not built, covering both the initial empty string and the null
        // set by clearRequestCache.
        if (preCachedRequestUrl == null || preCachedRequestUrl.trim().length() < 1)
        {
            preCachedRequestUrl = cacheRequestUrl();
        }

        // Parsing and calling buildUpon starts each request from a copy, so per-request parameters
        // never leak into the cached string.
        Uri.Builder requestUriBuilder = Uri.parse(preCachedRequestUrl).buildUpon();
        if (extraURLParams != null)
        {
            // HashMap iteration order is unspecified, so extra parameters may appear in any order
            // between requests.
            Iterator<String> extraParamKeys = extraURLParams.keySet().iterator();
            while (extraParamKeys.hasNext())
            {
                String extraParameter = extraParamKeys.next();
                requestUriBuilder.appendQueryParameter(extraParameter,
                        extraURLParams.get(extraParameter));
            }
        }
        // Dynamic values come after the extras, so they are recomputed on every call instead of
        // being frozen in the cache.
        prepareDynamicRequestValues(requestUriBuilder, adManagerContext);
        return requestUriBuilder.build().toString();
    }

    private String cacheRequestUrl() throws UnsupportedEncodingException
    {

        // Collects the per-session parameters; any blank device value is simply left out of the
        // URL.
        Uri.Builder requestUriBuilder = new Uri.Builder();
        requestUriBuilder.scheme(URL_SCHEME).authority(URL_AUTHORITY).path(URL_PATH);

        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_SID, sid);
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_VER, "4.7.1");
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_SCREEN_WIDTH,
                deviceInfo.getDeviceWidth());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_SCREEN_HEIGHT,
                deviceInfo.getDeviceHeight());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_DEVICE_MANUFACTURER,
                deviceInfo.getDeviceManufacturer());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_DEVICE_OS_PLATFORM,
                deviceInfo.getDeviceOSPlatform());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_OPERATOR,
                deviceInfo.getDeviceOperator());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_COUNTRY_CODE,
                deviceInfo.getDeviceCountryCode());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_DEVICE_MODEL,
                deviceInfo.getDeviceModel());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_DEVICE_VERSION,
                deviceInfo.getDeviceVersion());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_DEVICE_LOCALE,
                deviceInfo.getDeviceLocale());
        addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_CONNECTION_TYPE,
                deviceInfo.getDeviceConnectionType());

        // Exactly one identifier set is sent: the platform ID when the Play service is absent,
        // otherwise the advertising ID and the tracking flag.
        if (!deviceInfo.isGooglePlayAvailable())
        {
            // The Google Play is not installed so we need to provide the Android ID
            if (!StringUtils.isBlank(deviceInfo.getDevicePlatformID()))
            {
                // In regulated mode only the SHA-1 of the platform ID is sent, under its own key,
                // never the raw value.
                if (deviceInfo.isRegulatedMode())
                {
                    addNonEmptyUrlParameter(requestUriBuilder,
                            URL_PARAMETER_PLATFORM_DEVICE_ID_REGULATED_MODE,
                            EncryptionUtil.convertToSha1(deviceInfo.getDevicePlatformID()));
                }
                else
                {
                    addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_PLATFORM_DEVICE_ID,
                            deviceInfo.getDevicePlatformID());
                }
            }
        }
        else
        {
            // The Google Play service is installed, so we provide the Advertising ID and the
            // limited ad tracking embedded in the parameter "dnt"
            addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_ADVERTISING_ID,
                    deviceInfo.getAdvertisingId());
            // The flag is always a non-blank literal, so this parameter is present whenever the
            // Play service branch runs.
            addNonEmptyUrlParameter(requestUriBuilder, URL_PARAMETER_DNT,
                    deviceInfo.isLimitAdTrackingEnabled() ? "true" : "false");

        }
        // Regulated mode is read here only when the cache is built, so the cached URL
        // keeps whatever mode was in effect at that moment until clearRequestCache runs.
        return requestUriBuilder.build().toString();
    }

    /**
     * Allows to clear the url request cache when a new sid
     * is used.
     *
     * @param newSid the newly set sid
     */
    public void clearRequestCache(String newSid)
    {
        // Setting null forces prepareRequestUrl to rebuild the base, which also picks up any
        // device values that changed since the last build.
        preCachedRequestUrl = null;
        this.sid = newSid;
    }

    private void addNonEmptyUrlParameter(Uri.Builder requestUriBuilder, String paramKey,
            String paramValue)
    {
        // Skipping blank values avoids sending empty "key=" pairs; appendQueryParameter encodes
        // the value.
        if (!StringUtils.isBlank(paramValue))
        {
            requestUriBuilder.appendQueryParameter(paramKey, paramValue);
        }
    }

    private void prepareDynamicRequestValues(Uri.Builder requestUriBuilder, Context adManagerContext)
    {
        // Send the device restricted capabilities to the ad server.
        String ddc = CapabilityManager.getDisabledDeviceCapabilities(adManagerContext);
        // Capabilities are only sent when the returned string is non-empty.
        if (!ddc.equalsIgnoreCase(""))
        {
            requestUriBuilder.appendQueryParameter(URL_PARAMETER_DISABLED_DEVICE_CAPABILITIES, ddc);
        }
        // Width and scale factor are sent on every request; string concatenation turns the int and
        // the scale factor into text.
        requestUriBuilder.appendQueryParameter(URL_PARAMETER_ADSPACE_WIDTH, adSpaceWidthInDIP + "");
        requestUriBuilder.appendQueryParameter(URL_PARAMETER_ADSPACE_WIDTH_SCALE_FACTOR,
                deviceInfo.getDeviceScalingFactorForDIP() + "");

        // Check for finished performance request to add performance measurement parameters
        preparePerformanceRequestValues(requestUriBuilder);

        // Provide the user's location to the advertising server.
        if (!deviceInfo.isRegulatedMode())
        {
            // Add Geo information only when regulated mode is not enabled.
            if (requestUriBuilder != null)
            {
                // Regulated mode is checked on each request here, so location data stops as soon
                // as the mode is enabled, even if the cached base predates it.
                if (currentUserLocation != null)
                {
                    requestUriBuilder.appendQueryParameter(URL_PARAMETER_COORDINATES,
                            getUserLocationAsString(currentUserLocation));
                }

                // Follow the Ad request specification for additional GEO information
                geoManager.appendGEOInformationIntoURL(requestUriBuilder);
            }
        }
    }

    /**
     * Adds the most recent finished measurement reported by the performance manager; when there is
     * none, no performance keys are sent.
     */
    private void preparePerformanceRequestValues(Uri.Builder requestUriBuilder)
    {
        PerfReq perfRequest = performanceMeasurer.getFinishedRequest();
        if (perfRequest != null)
        {
            // A round trip time of 0 or less is omitted, while the status is appended whenever a
            // finished request exists.
            if (perfRequest.getRTT() > 0)
            {
                requestUriBuilder.appendQueryParameter(URL_PARAMETER_PERFORMANCE_MEASUREMENT,
                        String.valueOf(perfRequest.getRTT()));
            }
            if (!StringUtils.isBlank(perfRequest.getRequestId()))
            {
                requestUriBuilder.appendQueryParameter(URL_PARAMETER_PERFORMANCE_REQUEST_ID,
                        perfRequest.getRequestId());
            }
            requestUriBuilder.appendQueryParameter(URL_PARAMETER_PERFORMANCE_STATUS, perfRequest
                    .getStatus().toString());
        }
    }

    /**
     * Locale.ENGLISH forces a dot decimal separator on every device, and %f gives six decimals:
     * latitude 52.5, longitude 13.4, accuracy 20 become "52.500000,13.400000,20.000000".
     */
    private String getUserLocationAsString(Location location)
    {
        return String.format(Locale.ENGLISH, "%f,%f,%f", location.getLatitude(),
                location.getLongitude(), location.getAccuracy());
    }

    /**
     * Sets the current user location.
     * 
     * @param location current user location to track.
     */
    public void setCurrentUserLocation(Location location)
    {
        // Passing null removes the coordinates parameter from later requests; neighbouring cell
        // and Wi-Fi data are still sent outside regulated mode.
        this.currentUserLocation = location;
    }

    /**
     * Sets the ad space width of the BelleMexView in DIPs.
     * 
     * @param dips The number of DIPs for the ad's space width.
     */
    public void setAdSpaceWidthInDIP(int dips)
    {
        // No range check is made; the value is sent as given on the next request.
        this.adSpaceWidthInDIP = dips;
    }
}
