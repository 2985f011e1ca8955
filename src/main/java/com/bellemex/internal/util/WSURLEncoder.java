package com.bellemex.internal.util;

/**
 * Encodes what Uri.Builder leaves as it is but RFC 3986 reserves.
 */
public class WSURLEncoder {

    public static String encodeRFC3986ExtraCharacters(String query) {
        // "%" is left alone, so escapes already present stay intact; "a(b)" becomes "a%28b%29".
        return query.replace("!", "%21").replace("'", "%27").replace("(", "%28")
                .replace(")", "%29").replace("*", "%2A");
    }
}
