package com.bellemex.internal.interfaces;

/**
 * Told how an attempt to add calendar events ended.
 */
public interface WSCalendarEventListener {

    /**
     * Saved and cancelled are the two outcomes a listener is told.
     */
    void onCalendarItemSaved();

    void onAddCalendarEventAttemptCancelled();
}
