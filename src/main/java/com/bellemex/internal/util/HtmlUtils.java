package com.bellemex.internal.util;

import android.net.Uri;

import java.util.HashMap;

public class HtmlUtils {

    /**
     * Wraps the ad's markup in a page sized to the viewport (in dp), without margins.
     */
    public static String formatHtml(String code, HashMap<String, Integer> viewport) {
        // The map needs "width" and "height"; a missing key is written as "null". The ad code is
        // inserted without escaping.
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=" + viewport.get("width")
                + ", height=" + viewport.get("height") + ", initial-scale=1.0, user-scalable=no\"/>"
                + "<style>body{margin:0;padding:0;}</style></head><body>" + code + "</body></html>";
    }

    /**
     * Decodes percent-escapes in the markup; malformed escapes stay as they are.
     */
    public static String decodeString(String html) {
        return Uri.decode(html);
    }
}
