/*
 * Draws a grey track with a white fill from the left whose width is the played share of the video.
 * setDuration takes milliseconds and setProgress seconds, and both ask for a redraw.
 */
package com.bellemex.internal.views.avrpc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The video's progress: the played part of the bar is filled.
 */
public class CustomProgressBar extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private double durationSeconds;
    private double progressSeconds;

    public CustomProgressBar(Context context) {
        super(context);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * @param durationMillis the video's length in milliseconds
     */
    public void setDuration(int durationMillis) {
        // Stored in seconds so it compares directly with setProgress; 90000 ms gives 90.0.
        durationSeconds = durationMillis / 1000.0;
        invalidate();
    }

    /**
     * @param seconds the time played
     */
    public void setProgress(double seconds) {
        progressSeconds = seconds;
        // postInvalidate works from a non-UI thread, unlike the invalidate in setDuration.
        postInvalidate();
    }

    private double getProgressFraction() {
        // Capped at 1, and 0 while no duration is known; 45 s of 90 s gives 0.5, so on a 200 px
        // bar the fill ends at 100 px.
        return durationSeconds > 0 ? Math.min(1, progressSeconds / durationSeconds) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, (float) (getWidth() * getProgressFraction()), getHeight(), progressPaint);
    }
}
