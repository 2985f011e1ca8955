package com.bellemex.internal.util;

/**
 * The Class StringUtils, provides some String related stuff.
 */
public final class StringUtils {

    /** The Constant EMPTY_STRING_ARRAY. */
    public final static String[] EMPTY_STRING_ARRAY = new String[0];

    /** The INDEX for not found. */
    public static int NOT_FOUND_INDEX = -1;

    /**
     * Returns true if the string is null, empty or consisting of blank chars
     * 
     * @param strValue
     *            string to be tested
     * @return true for empty or null strings
     */
    public static boolean isBlank(String strValue) {
        // trim removes all characters up to and including the space, so strings made only of
        // whitespace or control characters count as blank.
        return strValue == null || strValue.trim().length() == 0;
    }

    /**
     * Return the hex string of the url's hash code.
     * 
     * @param url - url string
     * @return the hashed string.
     */
    public static String getHashedUrl(String url) {
        // Same formula as IOUtils.getHashedUrl, so keys built by either method match.
        return Integer.toHexString(url.hashCode());
    }
/**
 * 
 * @param strValue
 * @return true if the value parses as an int
 */
    public static boolean isInteger(String strValue) {
        boolean isInteger = false;
        try {
            // parseInt throws NumberFormatException for null too, so null gives false. So do
            // values outside the int range, such as "2147483648".
            Integer.parseInt(strValue);
            isInteger = true;
        }
        catch (NumberFormatException err) {
        }
        return isInteger;
    }
}
