package com.bellemex.internal.interfaces;

/**
 * Told when the ad page has loaded and when a calendar link in it is clicked.
 */
public interface WSWebViewEventListener {

    void onUrlFullyLoaded();

    /**
     * Gets the calendar link together with a separate URL for the click.
     */
    void onCalendarAdClicked(String calendarUrl, String calendarClickUrl);
}
