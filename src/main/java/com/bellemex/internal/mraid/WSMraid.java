/*
 * Keeps the host side of an MRAID 2.0 bridge for one WSWebView: the ad's state, expand state and
 * placement type, plus the expand, resize and orientation properties that arrive as URL-encoded
 * strings. State changes, size changes, events and feature support reach the creative as mraid
 * JavaScript calls injected into the web view. The static helpers turn each enum constant into the
 * name used in those calls, and turn names back into constants with a fixed default when nothing
 * matches. Each of the three property sets has its own lock object, while state and expand state
 * use the instance lock.
 */
package com.bellemex.internal.mraid;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.bellemex.internal.util.DeviceFeatures;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.views.WSWebView;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Current mraid properties and methods that enable interaction between a mraid-compliant
 * advert and the container it is in.
 */
public class WSMraid {
    private WSWebView adWebView;

    /**
     * Separate locks let orientation, expand and resize properties be read and written
     * independently of each other and of the instance lock.
     */
    private final Object orientationSyncObject = new Object();
    private final Object expandSyncObject = new Object();
    private final Object resizeSyncObject = new Object();

    private WSMraidOrientationProperties wsMraidOrientationProperties = null;
    private List<NameValuePair> expandProperties = null;
    private List<NameValuePair> resizeProperties = null;
    /**
     * Starts at LOADING, so the first setState to any other state injects mraid.setState.
     */
    private STATES adState = STATES.LOADING;
    private EXPAND_STATES adExpandState = EXPAND_STATES.NONE;
    /**
     * Defaults to INLINE and changes only through setPlacementType.
     */
    private PLACEMENT_TYPES adPlacementType = PLACEMENT_TYPES.INLINE;
    private DeviceFeatures deviceFeatures;
    private Context mraidContext;

    public enum FEATURES {
        SMS, PHONE, CALENDAR, STORE_PICTURE, INLINE_VIDEO
    }


    public enum EVENTS {
        READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, CALENDAR_EVENT_ADDED, PICTURE_ADDED, SIZE_CHANGE
    }

    public enum STATES {
        LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
    }

    public enum EXPAND_STATES {
        NONE, WITH_URL, WITHOUT_URL
    }

    public enum PLACEMENT_TYPES {
        INLINE, INTERSTITIAL
    }

    public enum FORCE_ORIENTATION_PROPERTIES {
        PORTRAIT, LANDSCAPE, NONE
    }

    public enum ORIENTATION_PROPERTIES {
        ALLOW_ORIENTATION_CHANGE, FORCE_ORIENTATION
    }

    public enum RESIZE_PROPERTIES {
        WIDTH, HEIGHT, CUSTOM_CLOSE_POSITION, OFFSET_X, OFFSET_Y, ALLOW_OFF_SCREEN
    }

    public enum RESIZE_CUSTOM_CLOSE_POSITION {
        TOP_LEFT, TOP_RIGHT, TOP_CENTER, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER
    }

    public enum CURRENT_POSITION {
        X, Y, WIDTH, HEIGHT
    }

    public enum DEFAULT_POSITION {
        X, Y, WIDTH, HEIGHT
    }

    public enum MAX_SIZE {
        WIDTH, HEIGHT
    }

    public enum SCREEN_SIZE {
        WIDTH, HEIGHT
    }

    public enum CALENDAR_EVENT_PARAMETERS {
        DESCRIPTION, LOCATION, SUMMARY, START, END, REMINDER, STATUS, FREEBUSY, RECURRENCE
    }

    protected static final String VERSION = "2.0";


    /**
     * Create a new instance of the WSMraid controller.
     *
     * @param wsWebView the adWebView that the controller will control.
     */
    public WSMraid(Context context, WSWebView wsWebView) {
        this.mraidContext = context;
        this.adWebView = wsWebView;
        // Created once here and never replaced; the orientation setters change its fields in
        // place, so getOrientationProperties returns this same object every time.
        wsMraidOrientationProperties = new WSMraidOrientationProperties();
    }


    /**
     * Maps a resize property to its MRAID key. The four multi-word properties get camelCase names,
     * for example OFFSET_X gives offsetX, and WIDTH and HEIGHT fall through to width and height.
     */
    public static synchronized String getResizePropertiesName(RESIZE_PROPERTIES property) {
        String propertyName = "";
        switch (property) {
            case CUSTOM_CLOSE_POSITION:
                propertyName = "customClosePosition";
                break;
            case OFFSET_X:
                propertyName = "offsetX";
                break;
            case OFFSET_Y:
                propertyName = "offsetY";
                break;
            case ALLOW_OFF_SCREEN:
                propertyName = "allowOffscreen";
                break;
            default:
                propertyName = property.toString().toLowerCase();

        }
        return propertyName;
    }

    /**
     * Reverse lookup by exact, case-sensitive name, for example top-left gives TOP_LEFT; null or
     * an unknown name gives TOP_RIGHT.
     */
    public static synchronized RESIZE_CUSTOM_CLOSE_POSITION getResizeCustomClosePositionByName(String propertyName) {
        RESIZE_CUSTOM_CLOSE_POSITION result = RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT;
        if (propertyName != null) {
            for (RESIZE_CUSTOM_CLOSE_POSITION e : RESIZE_CUSTOM_CLOSE_POSITION.values()) {
                if (getResizeCustomClosePositionName(e).equals(propertyName)) {
                    result = e;
                    break;
                }
            }
        }
        return result;

    }

    public static synchronized String getResizeCustomClosePositionName(RESIZE_CUSTOM_CLOSE_POSITION property) {
        // For example, BOTTOM_CENTER becomes bottom-center, the form the reverse lookup compares
        // against.
        return property.toString().toLowerCase().replace("_", "-");
    }

    public static synchronized String getForceOrientationPropertiesName(FORCE_ORIENTATION_PROPERTIES property) {
        return property.toString().toLowerCase();
    }

    public static synchronized String getOrientationPropertiesName(ORIENTATION_PROPERTIES property) {
        String propertyName = "";
        switch (property) {
            case ALLOW_ORIENTATION_CHANGE:
                propertyName = "allowOrientationChange";
                break;
            case FORCE_ORIENTATION:
                propertyName = "forceOrientation";
                break;
            default:
                propertyName = property.toString().toLowerCase();

        }
        return propertyName;
    }

    /**
     * Case-sensitive match on the lower-case name, so portrait gives PORTRAIT, while Portrait,
     * null or any unknown name gives NONE.
     */
    public static synchronized FORCE_ORIENTATION_PROPERTIES getForceOrientationPropertiesByName(String propertyName) {
        FORCE_ORIENTATION_PROPERTIES result = FORCE_ORIENTATION_PROPERTIES.NONE;
        if (propertyName != null) {
            for (FORCE_ORIENTATION_PROPERTIES e : FORCE_ORIENTATION_PROPERTIES.values()) {
                if (getForceOrientationPropertiesName(e).equals(propertyName)) {
                    result = e;
                    break;
                }
            }
        }
        return result;

    }

    public static synchronized String getCalendarEventParametersName(CALENDAR_EVENT_PARAMETERS property) {
        return property.toString().toLowerCase();
    }

    /**
     * PHONE is reported as tel and the two-word features in camelCase; SMS and CALENDAR become sms
     * and calendar.
     */
    public static synchronized String getFeatureName(FEATURES property) {
        String featureName = "";
        switch (property) {
            case STORE_PICTURE:
                featureName = "storePicture";
                break;
            case INLINE_VIDEO:
                featureName = "inlineVideo";
                break;
            case PHONE:
                featureName = "tel";
                break;
            default:
                featureName = property.toString().toLowerCase();

        }
        return featureName;
    }

    public static synchronized String getScreenSizeName(SCREEN_SIZE screenProperty) {
        return screenProperty.toString().toLowerCase();
    }

    public static synchronized String getMaxSizeName(MAX_SIZE sizeProperty) {
        return sizeProperty.toString().toLowerCase();
    }

    public static synchronized String getDefaultPositionName(DEFAULT_POSITION positionProperty) {
        return positionProperty.toString().toLowerCase();
    }

    public static synchronized String getCurrentPositionName(CURRENT_POSITION positionProperty) {
        return positionProperty.toString().toLowerCase();
    }

    /**
     * Get the current adState of the WSMraid controller.
     *
     * @return the current adState.
     */
    public STATES getState() {
        synchronized (this) {
            return adState;
        }
    }

    /**
     * Set the current adState of the WSMraid controller.
     *
     * Pushes the new adState to the ad if it is different from the previous adState.
     *
     * @param state the new adState.
     */
    public void setState(STATES state) {
        synchronized (this) {
            // The script is injected only on a real change, but the field is stored either way;
            // the lower-case enum name is sent, for example EXPANDED as expanded.
            if (adState != state) {
                String stateName = state.toString().toLowerCase();
                adWebView.injectJavaScript("mraid.setState('" + stateName + "')");
            }
            adState = state;
        }
    }

    /**
     * Get the current adExpandState of the WSMraid controller.
     *
     * @return the current adExpandState.
     */
    public synchronized EXPAND_STATES getExpandState() {
        return adExpandState;
    }

    /**
     * Set the current Expand adState of the WSMraid controller.
     *
     */
    public synchronized void setExpandState(EXPAND_STATES state) {
        // Only stored; unlike setState, nothing is sent to the creative.
        adExpandState = state;
    }

    /**
     * Fire a size change event to notify changes in the current adState or placement.
     *
     * @param widthDevicePix The new width of the WSWebView in device pixels.
     * @param heightDevicePix The new height of the WSWebView in device pixels.
     */
    public void fireSizeChangeEvent(int widthDevicePix, int heightDevicePix) {
        // Both sizes go through convertDevicePixelToMraidPoint before they are sent, so the
        // creative receives points, not device pixels.
        int widthPoint = IOUtils.convertDevicePixelToMraidPoint(widthDevicePix, this.mraidContext);
        int heightPoint = IOUtils.convertDevicePixelToMraidPoint(heightDevicePix, this.mraidContext);

        adWebView.injectJavaScript("mraid.fireSizeChangeEvent(" + widthPoint + ", " + heightPoint + ");");

    }

    /**
     * Fire a ready event: marks the ad viewable, sets the default adState and then
     * dispatches the ready event.
     */
    public void fireReadyEvent() {

        // Viewable and the DEFAULT state are injected before the ready event. setState injects
        // nothing if the state was already DEFAULT.
        setViewable(true);
        setState(STATES.DEFAULT);
        String eventName = getEventName(EVENTS.READY);
        adWebView.injectJavaScript("mraid.fireEvent('" + eventName + "');");
    }

    /**
     * Fire an error event to notify the WSWebView of an error.
     */
    public void fireErrorEvent(String message, String action) {

        // Both values are escaped because they sit inside single-quoted JavaScript literals; a
        // null argument ends up as the text null inside the quotes.
        adWebView.injectJavaScript("mraid.fireErrorEvent('" + escapeJavaScript(message) + "', '" + escapeJavaScript(action) + "');");

    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    public static String escapeJavaScript(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the escapes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Get the list of expand mraid.properties for the current creative.
     *
     * @return The parsed expand mraid.properties.
     */
    public List<NameValuePair> getExpandProperties() {
        synchronized (expandSyncObject) {
            return expandProperties;
        }

    }

    public void setExpandProperties(String encodedProperties) {
        synchronized (expandSyncObject) {
            try {
                // The encoded string becomes the query of a fixed URI, so URLEncodedUtils splits
                // and decodes it into name-value pairs; for example width=300&height=250 gives two
                // pairs. If parsing throws, the exception is swallowed and the previous list is
                // kept.
                expandProperties = URLEncodedUtils.parse(new URI("http://expand.properties?" + encodedProperties), "UTF-8");

            } catch (Exception e) {

            }
        }
    }

    /**
     * Get the list of wsMraid.resize mraid.properties for the current creative.
     *
     * @return The parsed resize mraid.properties.
     */

    public List<NameValuePair> getResizeProperties() {
        synchronized (resizeSyncObject) {
            return resizeProperties;
        }
    }

    public void setResizeProperties(String encodedProperties) {
        synchronized (resizeSyncObject) {
            try {
                // Parsed the same way as the expand properties; a failure keeps the earlier list,
                // which is null before any successful call.
                resizeProperties = URLEncodedUtils.parse(new URI("http://resize.properties?" + encodedProperties), "UTF-8");
            } catch (Exception e) {

            }
        }
    }


    public WSMraidOrientationProperties getOrientationProperties() {
        synchronized (orientationSyncObject) {
            return wsMraidOrientationProperties;
        }
    }

    public void setOrientationProperties(String encodedProperties) {
        synchronized (orientationSyncObject) {
            try {
                // Only the two known names are applied, matched ignoring case, and keys that are
                // not sent keep their values; for example
                // allowOrientationChange=false&forceOrientation=landscape sets false and
                // LANDSCAPE.
                List<NameValuePair> orientationProperties = URLEncodedUtils.parse(new URI("http://orientation.properties?" + encodedProperties), "UTF-8");
                if (orientationProperties != null) {
                    for (NameValuePair nameValuePair : orientationProperties) {
                        if (nameValuePair.getName().equalsIgnoreCase(getOrientationPropertiesName(ORIENTATION_PROPERTIES.ALLOW_ORIENTATION_CHANGE))) {
                            // Boolean.parseBoolean returns true only for true in any letter case,
                            // so any other value, including a missing one, sets false.
                            wsMraidOrientationProperties.allowOrientationChange = Boolean.parseBoolean(nameValuePair.getValue());
                        } else if (nameValuePair.getName().equalsIgnoreCase(getOrientationPropertiesName(ORIENTATION_PROPERTIES.FORCE_ORIENTATION))) {
                            String value = nameValuePair.getValue();
                            // An empty or missing value leaves forceOrientation unchanged, while
                            // an unrecognised non-empty value sets NONE.
                            if (value != null && value.length() > 0) {
                                wsMraidOrientationProperties.forceOrientation = getForceOrientationPropertiesByName(value);
                            }
                        }
                    }
                }
            } catch (Exception exp) {

            }
        }
    }

    /**
     * Restores the defaults: no forced orientation, and orientation changes allowed.
     */
    public void resetOrientationProperties() {
        wsMraidOrientationProperties.forceOrientation = FORCE_ORIENTATION_PROPERTIES.NONE;
        wsMraidOrientationProperties.allowOrientationChange = true;
    }

    /**
     * Get the version of MRAID currently supported.
     *
     * @return a representation of the current WSMraid version.
     */
    public String getVersion() {
        return VERSION;
    }

    public void setViewable(Boolean isViewable) {
        // The flag is sent as a quoted string, as in mraid.setViewable('true'), not as a
        // JavaScript boolean.
        String isVisible = isViewable.toString();
        String javaScriptTemplate = "mraid.setViewable('%s')";
        String javaScript = String.format(javaScriptTemplate, isVisible);
        this.adWebView.injectJavaScript(javaScript);
    }

    public PLACEMENT_TYPES getPlacementType() {
        return adPlacementType;
    }

    public void setPlacementType(PLACEMENT_TYPES placementType) {
        adPlacementType = placementType;
    }

    /**
     * The two-word events get camelCase names and the rest are lower-cased; for example READY
     * gives ready.
     */
    private String getEventName(EVENTS property) {
        String eventName = "";
        switch (property) {
            case STATE_CHANGE:
                eventName = "stateChange";
                break;
            case VIEWABLE_CHANGE:
                eventName = "viewableChange";
                break;
            default:
                eventName = property.toString().toLowerCase();

        }
        return eventName;
    }

    public synchronized void setDeviceFeatures() {
        // A new DeviceFeatures is built on each call, and one mraid.setSupports call is injected
        // for each of the five FEATURES constants, for example mraid.setSupports("tel", true);.
        this.deviceFeatures = new DeviceFeatures(this.mraidContext);
        for (FEATURES feature : FEATURES.values()) {
            String featureName = getFeatureName(feature);
            boolean isFeatureSupported = this.deviceFeatures.isFeatureSupported(feature);
            this.adWebView.injectJavaScript("mraid.setSupports(\"" + featureName + "\", " + isFeatureSupported + ");");
        }
    }


    public FORCE_ORIENTATION_PROPERTIES convertAndroidOrientationValueIntoMraidOrientation(int androidDeviceOrientation) {

        // Only the two portrait constants map to PORTRAIT; every other value, including
        // unspecified or sensor-based ones, gives LANDSCAPE.
        if (androidDeviceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || androidDeviceOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return FORCE_ORIENTATION_PROPERTIES.PORTRAIT;
        } else {
            return FORCE_ORIENTATION_PROPERTIES.LANDSCAPE;
        }
    }
}
