/*
 * Turns an ad server's JSON response into an internal root object and exposes its fields through
 * getters. The constructor passes the text to createAdInfoFromJSON, which reads status and
 * errorText first and stops there if errorText is non-blank. Otherwise it fills the scalar fields,
 * applying defaults for missing keys, and then lets parseAnimations, parseAdLayout,
 * parseNuanceCredentials and parseContentObjects each attach one optional nested section. The
 * getters that read parsed data check jsonAdObject and fall back to null, false, 0 or -1. Three
 * nested enums map response strings to constants and fall back to a default when the text is
 * unknown.
 */
package com.bellemex;

import com.bellemex.internal.entity.AdContentObject;
import com.bellemex.internal.entity.AdLayoutObject;
import com.bellemex.internal.entity.AdRootObject;
import com.bellemex.internal.entity.AudioObject;
import com.bellemex.internal.entity.SpeechKitInfo;
import com.bellemex.internal.entity.VideoObject;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

    public static final String CONTENT_TYPE_VIDEO = "html+video";

    public static final String CONTENT_TYPE_AUDIO = "html+audio";

    public static final String SIZE_AUTO = "auto";

    public static final int DEFAULT_SHOW_TIME = 30;

    public static final long DEFAULT_PASSIVE_TIME_MS = 0;

    public static final int DEFAULT_UPDATE_FREQUENCY = 0;

    /**
     * The leading space matters because the value is matched with contains and then removed before
     * trimming. "left fade" sets the fade flag and leaves "left". A bare "fade" does not match, so
     * it reaches getEnumFromString unchanged and becomes NONE.
     */
    public static final String FADE_STRING_IN_RESPONSE = " fade";

    /**
     * Holds every parsed value and is assigned only in createAdInfoFromJSON, before any section
     * parser runs.
     */
    private AdRootObject jsonAdObject;

    private boolean cached = false;

    public AdInfo(String jsonAdInfoResponse) throws JSONException {
        createAdInfoFromJSON(jsonAdInfoResponse);
    }

    private void createAdInfoFromJSON(String jsonAdInfoResponse) throws JSONException {
        // Malformed text throws JSONException here and aborts construction. Later reads use opt
        // methods with defaults, except getJSONObject inside the media loops, which can also
        // throw.
        final JSONObject rawJsonObject = new JSONObject(jsonAdInfoResponse);

        jsonAdObject = new AdRootObject();

        // A missing status becomes "error", and an unrecognised one also maps to ERROR. Matching
        // ignores case, so "OK" yields OK.
        jsonAdObject.setStatus(AdStatus.getEnumFromString(rawJsonObject.optString("status", "error")));
        jsonAdObject.setErrorText(rawJsonObject.optString("errorText"));

        // On a non-blank errorText only status and errorText are set. Request id, layout, media,
        // TTL and receive time all keep whatever AdRootObject starts with.
        if (!StringUtils.isBlank(jsonAdObject.getErrorText())) {
            return;
        }

        jsonAdObject.setRequestId(rawJsonObject.optString("reqId"));
        jsonAdObject.setAdId(rawJsonObject.optString("adId"));
        // A missing type and any unknown type both resolve to NORMAL.
        jsonAdObject.setType(AdType.getEnumFromString(rawJsonObject.optString("type", "normal")));
        jsonAdObject.setLocationCacheUpdateFrequency(rawJsonObject.optString("locationCacheUpdateFrequency"));
        jsonAdObject.setCode(rawJsonObject.optString("code"));

        jsonAdObject.setMraidAd(rawJsonObject.optBoolean("mraid"));
        // A missing showTime gives 30 and a missing passiveTimeMs gives 0, through the class
        // constants.
        jsonAdObject.setShowTime(rawJsonObject.optInt("showTime", DEFAULT_SHOW_TIME));
        jsonAdObject.setPassiveTimeMs(rawJsonObject.optLong("passiveTimeMs", DEFAULT_PASSIVE_TIME_MS));
        // optLong with no default gives 0 when ttl is absent, so the -1 from getAdTTL only appears
        // when the root object is missing.
        jsonAdObject.setTTL(rawJsonObject.optLong("ttl"));
        // Stamped with the device's wall-clock milliseconds at parse time, not taken from the
        // response.
        jsonAdObject.setAdReceiveTime(System.currentTimeMillis());
        jsonAdObject.setContentType(rawJsonObject.optString("contentType"));
        jsonAdObject.setUpdateFrequency(rawJsonObject.optInt("updateFrequency", DEFAULT_UPDATE_FREQUENCY));

        // Each section parser reads its own key independently. parseContentObjects runs last and
        // is the only one declared to throw, so a bad media entry fails the constructor after the
        // other sections were already filled.
        parseAnimations(rawJsonObject);
        parseAdLayout(rawJsonObject);
        parseNuanceCredentials(rawJsonObject);
        parseContentObjects(rawJsonObject);

    }

    /**
     * A blank or missing value leaves that animation and its fade flag untouched. "zoomIn fade"
     * sets the fade flag and yields ZOOM_IN, because matching uses the wire string and ignores
     * case.
     */
    private void parseAnimations(JSONObject rawJsonObject) {
        String rawInAnimation = rawJsonObject.optString("inAnimation");
        if (!StringUtils.isBlank(rawInAnimation)) {
            jsonAdObject.setShouldFadeInAnimation(rawInAnimation.contains(FADE_STRING_IN_RESPONSE));
            jsonAdObject.setInAnimation(AdAnimationType.getEnumFromString(rawInAnimation.replace(FADE_STRING_IN_RESPONSE, "").trim()));
        }

        String rawOutAnimation = rawJsonObject.optString("outAnimation");
        if (!StringUtils.isBlank(rawOutAnimation)) {
            jsonAdObject.setShouldFadeOutAnimation(rawOutAnimation.contains(FADE_STRING_IN_RESPONSE));
            jsonAdObject.setOutAnimation(AdAnimationType.getEnumFromString(rawOutAnimation.replace(FADE_STRING_IN_RESPONSE, "").trim()));
        }
    }

    /**
     * A content object is created only when "contentObject" is a JSON object. Audio is parsed
     * before video, and the object is stored even if both lists end up empty.
     */
    private void parseContentObjects(JSONObject rawJsonObject) throws JSONException {
        JSONObject rawJSONContentObject = rawJsonObject.optJSONObject("contentObject");
        if (rawJSONContentObject != null) {
            AdContentObject adContentObject = new AdContentObject(null, null);

            parseAudioContentObjects(rawJSONContentObject, adContentObject);
            parseVideoContentObjects(rawJSONContentObject, adContentObject);

            jsonAdObject.setContentObject(adContentObject);
        }
    }

    /**
     * Each key under "video" names one video and is passed in as its name. A key equal to
     * "autoPlay", ignoring case, marks that video as autoplay. getJSONObject throws JSONException
     * when a value is not an object. Width and height default to "auto", fullscreen to false and
     * closable to true.
     */
    private void parseVideoContentObjects(final JSONObject rawJSONContentObject, final AdContentObject adContentObject) throws JSONException {
        JSONObject rawJSONContentObjectVideos = rawJSONContentObject.optJSONObject("video");
        if (rawJSONContentObjectVideos != null) {
            final Iterator<String> videoKeys = rawJSONContentObjectVideos.keys();
            while (videoKeys.hasNext()) {
                final String videoName = videoKeys.next();
                JSONObject rawJSONVideoObject = rawJSONContentObjectVideos.getJSONObject(videoName);
                if (rawJSONVideoObject != null) {
                    final String videoSource = rawJSONVideoObject.optString("src");

                    final String videoWidth = rawJSONVideoObject.optString("width", SIZE_AUTO);
                    final String videoHeight = rawJSONVideoObject.optString("height", SIZE_AUTO);

                    final boolean isFullScreen = rawJSONVideoObject.optBoolean("fullscreen", false);
                    final boolean isClosable = rawJSONVideoObject.optBoolean("closable", true);

                    VideoObject videoObject = new VideoObject(videoSource, isFullScreen, videoWidth, videoHeight,
                            isClosable, videoName.equalsIgnoreCase("autoPlay"), videoName);
                    adContentObject.addVideo(videoObject);
                }
            }
        }
    }


    /**
     * Mirrors the video parser: each key under "audio" becomes the audio's name, "autoPlay" in any
     * case flags autoplay, only "src" is read, and a non-object value throws JSONException.
     */
    private void parseAudioContentObjects(final JSONObject rawJSONContentObject, final AdContentObject adContentObject) throws JSONException {
        JSONObject rawJSONContentObjectAudios = rawJSONContentObject.optJSONObject("audio");
        if (rawJSONContentObjectAudios != null) {
            final Iterator<String> audioKeys = rawJSONContentObjectAudios.keys();

            while (audioKeys.hasNext()) {
                final String audioName = audioKeys.next();

                JSONObject rawJSONAudio = rawJSONContentObjectAudios.getJSONObject(audioName);
                if (rawJSONAudio != null) {
                    final String audioSource = rawJSONAudio.optString("src");

                    AudioObject adAudioObject = new AudioObject(audioSource, audioName, audioName.equalsIgnoreCase("autoPlay"));

                    adContentObject.addAudio(adAudioObject);
                }
            }
        }
    }

    /**
     * Missing credential fields become empty strings and a missing port becomes 0. SSL is set to
     * false whatever the response contains.
     */
    private void parseNuanceCredentials(JSONObject rawJsonObject) {
        JSONObject rawNuanceCredential = rawJsonObject.optJSONObject("nuance_credential");
        if (rawNuanceCredential != null) {
            SpeechKitInfo speechKitInfo = new SpeechKitInfo();

            speechKitInfo.setAppId(rawNuanceCredential.optString("ndevAppId"));
            speechKitInfo.setAppKey(rawNuanceCredential.optString("ndevAppKey"));
            speechKitInfo.setDescription(rawNuanceCredential.optString("description"));
            speechKitInfo.setLang(rawNuanceCredential.optString("defaultLanguage"));
            speechKitInfo.setLogicalName(rawNuanceCredential.optString("logicalName"));
            speechKitInfo.setPort(rawNuanceCredential.optInt("defaultPort"));
            speechKitInfo.setServer(rawNuanceCredential.optString("defaultServer"));
            speechKitInfo.setSSL(false);

            jsonAdObject.setSpeechKitInfo(speechKitInfo);
        }
    }

    /**
     * Width and height stay as raw strings and are converted only when getAdLayoutWidthInPixels or
     * getAdLayoutHeightInPixels is called. autoScale defaults to false.
     */
    private void parseAdLayout(JSONObject rawJsonObject) {
        JSONObject rawJSONAdLayout = rawJsonObject.optJSONObject("adLayout");
        if (rawJSONAdLayout != null) {
            final String rawJsonAdLayoutWidth = rawJSONAdLayout.optString("width");
            final String rawJsonAdLayoutHeight = rawJSONAdLayout.optString("height");

            final String rawJsonAdLayoutShadowColor = rawJSONAdLayout.optString("shadowColor");
            final String rawJsonAdLayoutShadowSize = rawJSONAdLayout.optString("shadowSize");
            final boolean rawJsonAdLayoutAutoScale = rawJSONAdLayout.optBoolean("autoScale");

            AdLayoutObject adLayout = new AdLayoutObject(rawJsonAdLayoutWidth, rawJsonAdLayoutHeight,
                    rawJsonAdLayoutShadowColor, rawJsonAdLayoutShadowSize, rawJsonAdLayoutAutoScale);

            jsonAdObject.setAdLayoutObject(adLayout);
        }
    }

    // helper method to return if this AdInfo object is cached or not
    public boolean isCached() {
        return cached;
    }

    // Public getters
    public AdStatus getStatus() {
        return jsonAdObject != null ? jsonAdObject.getStatus() : null;
    }

    public AdType getType() {
        return jsonAdObject != null ? jsonAdObject.getType() : null;
    }

    public String getRequestId() {
        return jsonAdObject != null ? jsonAdObject.getRequestId() : null;
    }

    public String getAdId() {
        return jsonAdObject != null ? jsonAdObject.getAdId() : null;
    }

    public String getCode() {
        return jsonAdObject != null ? jsonAdObject.getCode() : null;
    }

    public String getErrorText() {
        return jsonAdObject != null ? jsonAdObject.getErrorText() : null;
    }

    public int getUpdateFrequency() {
        return jsonAdObject != null ? jsonAdObject.getUpdateFrequency() : 0;
    }

    public AdAnimationType getInAnimation() {
        return jsonAdObject != null ? jsonAdObject.getInAnimation() : null;
    }

    public AdAnimationType getOutAnimation() {
        return jsonAdObject != null ? jsonAdObject.getOutAnimation() : null;
    }

    public boolean isFadeInAnimation() {
        return jsonAdObject != null && jsonAdObject.shouldFadeInAnimation();
    }

    public boolean isFadeOutAnimation() {
        return jsonAdObject != null && jsonAdObject.shouldFadeOutAnimation();
    }

    public long getAdReceiveTime() {
        return jsonAdObject != null ? jsonAdObject.getAdReceiveTime() : -1;
    }

    public long getAdTTL() {
        return jsonAdObject != null ? jsonAdObject.getTTL() : -1;
    }

    /**
     * Returns 0 when there is no root or layout object. When a layout exists but has no width,
     * optString stored an empty string, so the null check passes and the result depends on how
     * parsePixelString treats "".
     */
    public int getAdLayoutWidthInPixels() {
        int result = 0;
        if (jsonAdObject != null && jsonAdObject.getAdLayoutObject() != null && jsonAdObject.getAdLayoutObject().getWidth() != null) {
            result = IOUtils.parsePixelString(jsonAdObject.getAdLayoutObject().getWidth());
        }

        return result;
    }

    public int getAdLayoutHeightInPixels() {
        int result = 0;
        if (jsonAdObject != null && jsonAdObject.getAdLayoutObject() != null && jsonAdObject.getAdLayoutObject().getHeight() != null) {
            result = IOUtils.parsePixelString(jsonAdObject.getAdLayoutObject().getHeight());
        }

        return result;
    }

    /**
     * True whenever the response carried a "contentObject" section, even with no audio or video in
     * it. hasVideo and hasAudio ask the content object itself.
     */
    public boolean hasMediaContent() {
        return jsonAdObject != null && jsonAdObject.getContentObject() != null;
    }

    public AdContentObject getContentObject() {
        return jsonAdObject != null ? jsonAdObject.getContentObject() : null;
    }

    public SpeechKitInfo getSpeechKitInfo() {
        return jsonAdObject != null ? jsonAdObject.getSpeechKitInfo() : null;
    }

    public boolean hasVideo() {
        boolean result = false;
        if (jsonAdObject != null && jsonAdObject.getContentObject() != null) {
            result = jsonAdObject.getContentObject().hasVideo();
        }

        return result;
    }

    public boolean hasAudio() {
        boolean result = false;

        if (jsonAdObject != null && jsonAdObject.getContentObject() != null) {
            result = jsonAdObject.getContentObject().hasAudio();
        }

        return result;
    }

    /**
     * False unless a layout section was present and its autoScale flag was true.
     */
    public boolean isAutoScaleEnabled() {
        return jsonAdObject != null && jsonAdObject.getAdLayoutObject() != null
                && jsonAdObject.getAdLayoutObject().isAutoScaleEnabled();
    }

    public enum AdAnimationType {
        NONE("none"),
        LEFT("left"),
        RIGHT("right"),
        UP("up"),
        DOWN("down"),
        ZOOM_IN("zoomIn"),
        ZOOM_OUT("zoomOut"),
        ROTATE_X("rotateX"),
        ROTATE_Y("rotateY");

        private String animationType;

        AdAnimationType(String animationType) {
            this.animationType = animationType;
        }

        /**
         * Compares against toString, the wire string, not name(), so "zoomin" matches ZOOM_IN
         * while "ZOOM_IN" does not. An unknown value gives NONE, and a null value throws
         * NullPointerException. The only shown caller passes non-blank, trimmed text.
         */
        public static AdAnimationType getEnumFromString(String value) {
            for (AdAnimationType type : values()) {
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }

            return NONE;
        }

        @Override
        public String toString() {
            // Returns the wire string that getEnumFromString matches against, so changing it
            // changes what the parser accepts.
            return animationType;
        }
    }

    public enum AdStatus {
        OK("ok"),
        ERROR("error"),
        NO_AD("noAd");

        private String status;

        AdStatus(String status) {
            this.status = status;
        }

        /**
         * Same matching rule as the other enums, with ERROR as the fallback for unknown text.
         */
        public static AdStatus getEnumFromString(String value) {
            for (AdStatus status : values()) {
                if (value.equalsIgnoreCase(status.toString())) {
                    return status;
                }
            }

            return ERROR;
        }

        @Override
        public String toString() {
            return status;
        }
    }

    public enum AdType {
        NORMAL("normal"),
        EXPANDABLE("expandable"),
        RAW("raw"),
        SPLASH("splash");

        private String type;

        AdType(String type) {
            this.type = type;
        }

        /**
         * Unknown text falls back to NORMAL, the same constant used for a missing "type" key.
         */
        public static AdType getEnumFromString(String value) {
            for (AdType type : values()) {
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }

            return NORMAL;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
