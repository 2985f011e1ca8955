package com.bellemex.adspace.runnables;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.internal.calendar.CalendarManager;
import com.bellemex.internal.interfaces.WSCalendarEventListener;

/**
 * A Runnable class to receive the calendar.
 *
 */
public class CalendarHandlerRunnable implements Runnable {
    private final String calendarUrl;
    private final String calendarClickUrl;
    private AdSpaceController controller;

    /**
     * Constructor
     *
     * @param controller       - The AdSpaceController (for anonymous classes).
     * @param calendarUrl      - The calendar url.
     * @param calendarClickUrl - The calendar click url.
     */
    public CalendarHandlerRunnable(AdSpaceController controller, final String calendarUrl, final String calendarClickUrl) {
        this.controller = controller;
        this.calendarUrl = calendarUrl;
        this.calendarClickUrl = calendarClickUrl;
    }

    @Override
    public void run() {
        // Create calendar manager.
        try {
            // A null manager means nothing is paused or shown, so ad updates keep running
            // untouched.
            CalendarManager calendarManager = CalendarManager.get(controller.getAdContext(), controller.model().getDeviceInfo().getDeviceUserAgent());
            if (calendarManager != null) {
                // Set error listener to send errors to the client.
                calendarManager.setErrorEventListener(new AdErrorEventListener() {
                    @Override
                    public void onFailedWithError(Object sender, ExceptionTypes errorType, String message, Exception exception) {
                        // Errors resume updates too, since the dialog never reaches a save or
                        // cancel that would resume them.
                        controller.publishErrorRaised(errorType, message, exception);
                        controller.resumeAdUpdate();
                    }
                });

                // Set callback for dialog closing.
                calendarManager.setCalendarEventListener(new WSCalendarEventListener() {

                    @Override
                    public void onCalendarItemSaved() {
                        // Resumes the ad update process.
                        controller.resumeAdUpdate();
                    }

                    @Override
                    public void onAddCalendarEventAttemptCancelled() {
                        // Resumes the ad update process.
                        controller.resumeAdUpdate();
                    }
                });

                // Stops the current ad update process.
                controller.pauseAdUpdate();
                // Start fetching calendar.
                calendarManager.fetchCalendarWithDialog(calendarUrl, calendarClickUrl);
            }
        } catch (Exception e) {
            controller.publishErrorRaised(ExceptionTypes.SDK_ERROR, e.getMessage(), e);
            controller.resumeAdUpdate();
        }
    }
}
