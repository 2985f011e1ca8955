package com.soltebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.widget.ImageButton;

import com.soltebex.sdk.util.MNGUtils;

/**
 * Close button that allows to count down before allowing user to close ad.
 */
public class MNGCloseButton extends ImageButton {

    /**
     * Preferred size in pixels, used by measure when the parent does not impose an exact size.
     */
    private int mSizePix;
    private int mCloseCircleColor = Color.argb(150, 204, 204, 204);
    private int mCloseInnerBackgroundColor = Color.argb(200, 0, 0, 0);
    private int mMarkColor = Color.rgb(255, 255, 255);

    private int mFinishedStrokeColor = Color.rgb(204, 204, 204);
    private int mUnfinishedStrokeColor = Color.rgb(66, 145, 241);
    private int mInnerBackgroundColor = Color.argb(0, 0, 0, 0);
    private int mTextColor = Color.rgb(66, 145, 241);
    private float mTextSize;
    private float mStrokeWidth;

    private RectF mCloseOuterRect = new RectF();
    private RectF mFinishedOuterRect = new RectF();

    private Paint mCloseCirclePaint;
    private Paint mCloseInnerCirclePaint;
    private Paint mMarkPaint;
    private Paint mTextPaint;
    private Paint mFinishedPaint;
    private Paint mUnfinishedPaint;
    private Paint mInnerCirclePaint;

    /**
     * Elapsed milliseconds of the countdown, kept within 0..mMax by setProgress.
     */
    private int mProgress = 0;
    private int mMax = 100;
    /**
     * 270 degrees is the top of the circle in Canvas angles, so the arc starts at twelve o'clock.
     */
    private int mStartingDegree = 270;

    private boolean mIsCountingDown;

    /**
     * Initialize the mng close button with specifics attributes.
     * @param context the activity context
     * @param sizeDp the size dp of the button
     * @param textSizeDp the text size of the countdown text
     * @param strokeWidthDp the stroke with of the button
     */
    public MNGCloseButton(Context context, int sizeDp, int textSizeDp, int strokeWidthDp) {
        super(context);
        // Sizes are converted from dp once here; all drawing works in pixels.
        mTextSize = MNGUtils.convertDpToPixel(textSizeDp, getContext());
        mStrokeWidth = MNGUtils.convertDpToPixel(strokeWidthDp, getContext());
        mSizePix = (int) MNGUtils.convertDpToPixel(sizeDp, getContext());
        initialize();
    }

    /**
     * Initialize the mng close button with default values.
     * @param context the activity context
     */
    public MNGCloseButton(Context context) {
        // Default: 25 dp button, 12 dp text, 3 dp stroke.
        this (context, 25, 12, 3);
    }

    /**
     * Initialize close button paints attributes.
     */
    private void initialize() {
        setBackgroundColor(Color.TRANSPARENT);

        mCloseCirclePaint = new Paint();
        mCloseCirclePaint.setStyle(Paint.Style.STROKE);
        mCloseCirclePaint.setColor(mCloseCircleColor);
        mCloseCirclePaint.setAntiAlias(true);
        mCloseCirclePaint.setStrokeWidth(mStrokeWidth);

        mCloseInnerCirclePaint = new Paint();
        mCloseInnerCirclePaint.setColor(mCloseInnerBackgroundColor);
        mCloseInnerCirclePaint.setAntiAlias(true);

        mMarkPaint = new Paint();
        // Overwritten below by mMarkColor; only the last setColor takes effect.
        mMarkPaint.setColor(mCloseCircleColor);
        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setStyle(Paint.Style.FILL);
        mMarkPaint.setStrokeWidth(mStrokeWidth / 2);
        mMarkPaint.setColor(mMarkColor);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);

        // color of finished area
        mFinishedPaint = new Paint();
        mFinishedPaint.setColor(mFinishedStrokeColor);
        mFinishedPaint.setStyle(Paint.Style.STROKE);
        mFinishedPaint.setAntiAlias(true);
        mFinishedPaint.setStrokeWidth(mStrokeWidth);

        // color of unfinished area
        mUnfinishedPaint = new Paint();
        mUnfinishedPaint.setColor(mUnfinishedStrokeColor);
        mUnfinishedPaint.setStyle(Paint.Style.STROKE);
        mUnfinishedPaint.setAntiAlias(true);
        mUnfinishedPaint.setStrokeWidth(mStrokeWidth);

        mInnerCirclePaint = new Paint();
        mInnerCirclePaint.setColor(mInnerBackgroundColor);
        mInnerCirclePaint.setAntiAlias(true);
    }

    /**
     * Get the angle matching the elapsed part of the countdown.
     * @return float the angle of the progression bar in degrees
     */
    private float getProgressAngle() {
        // Example: mProgress 2500 of mMax 5000 gives 180 degrees.
        return (getProgress() / (float) mMax) * 360f;
    }

    /**
     * Get the progression of the countdown.
     * @return int the progression value
     */
    private int getProgress() {
        return mProgress;
    }

    /**
     * Set the progress of the countdown.
     * @param progress the progress of the countdown
     */
    private void setProgress(int progress) {
        this.mProgress = progress;
        // Clamped because a late tick could otherwise push the arc past a full circle.
        if (mProgress > getMax()) {
            mProgress = getMax();
        }
        invalidate();
    }

    /**
     * Get the text to show on the countdown bar.
     * @return String the countdown text
     */
    private String getText() {
        // Seconds left rounded up, offset so it never shows 0 while counting: 5000 max, 1200
        // elapsed gives 3800 / 1000 + 1 = 4; 0 elapsed shows 6.
        return "" + ((mMax - mProgress) / 1000 + 1);
    }

    /**
     * Get the max countdown.
     * @return int the max countdown value
     */
    private int getMax() {
        return mMax;
    }

    /**
     * Set the max countdown in millisecond.
     * @param max the max countdown
     */
    private void setMax(int max) {
        // Non-positive values are ignored, keeping mMax above zero so the angle division never
        // divides by zero.
        if (max > 0) {
            this.mMax = max;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsCountingDown) {
            drawClose(canvas);
        } else {
            drawCountDown(canvas);
        }
    }

    /**
     * Allow to show the countdown bar before user can close.
     * @param canvas the drawable canvas
     */
    private void drawCountDown(Canvas canvas) {
        // rectangle in progress bar
        mFinishedOuterRect.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);

        // This radius is the full width minus the stroke, unlike drawClose which halves it; the
        // inner paint is fully transparent so nothing visible changes.
        float innerCircleRadius = (getWidth() - mStrokeWidth);
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, innerCircleRadius, mInnerCirclePaint);

        // draw progress bar
        canvas.drawArc(mFinishedOuterRect, mStartingDegree, getProgressAngle(), false, mFinishedPaint);
        // The remaining arc starts where the elapsed arc ends, so the two always total 360
        // degrees.
        canvas.drawArc(mFinishedOuterRect, mStartingDegree + getProgressAngle(),
                360 - getProgressAngle(), false, mUnfinishedPaint);

        // draw text in middle
        float textHeight = mTextPaint.descent() + mTextPaint.ascent();
        // ascent is negative, so textHeight is negative and subtracting it moves the baseline down
        // to center the text; width is used for the vertical center, assuming a square button.
        canvas.drawText(getText(), (getWidth() - mTextPaint.measureText(getText())) / 2.0f, (getWidth() - textHeight)
                / 2.0f, mTextPaint);

    }

    /**
     * Allow to show the close button after countdown if finished.
     * @param canvas the drawable canvas
     */
    private void drawClose(Canvas canvas) {
        // rectangle in progress bar
        mCloseOuterRect.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);

        // Example: width 75 px, stroke 9 px gives radius 33 px.
        float innerCircleRadius = (getWidth() - mStrokeWidth) / 2;
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, innerCircleRadius, mCloseInnerCirclePaint);

        // draw outer circle
        canvas.drawArc(mCloseOuterRect, 0, 360, false, mCloseCirclePaint);

        // draw mark in middle
        int third = getWidth() / 3;
        canvas.drawLine(third, third, third * 2, third * 2, mMarkPaint);
        canvas.drawLine(third * 2, third, third, third * 2, mMarkPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
    }

    /**
     * Measures one dimension of the button.
     * @param measureSpec the measure spec given by the parent
     * @return int the measured new view size
     */
    private int measure(int measureSpec) {
        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY wins; otherwise the preferred size is used, capped by AT_MOST and unbounded for
        // UNSPECIFIED.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Use the preferred size
            result = mSizePix;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Launch countdown.
     * @param countDownTime the count down duration in millisecond
     * @param countDownListener a listener that call when countdown is finished
     */
    void startCountDown(final int countDownTime, final CountDownListener countDownListener) {
        // The maximum must be set before ticks arrive, so the angle is computed against this
        // countdown's length.
        setMax(countDownTime);
        // Also makes the button unclickable until onFinish re-enables it.
        setCountingDown(true);
        // Ticks every 50 ms; progress is the elapsed time, total minus remaining.
        new CountDownTimer(countDownTime, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                setProgress((int) (countDownTime - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setCountingDown(false);
                if (countDownListener != null) {
                    countDownListener.onCountDownFinish();
                }
            }
        }.start();
    }

    /**
     * Allow to inform the countdown state.
     * @param isCounting boolean if the countdown.
     */
    private void setCountingDown(boolean isCounting) {
        // The button can only be clicked when it is not counting down.
        setClickable(!isCounting);
        mIsCountingDown = isCounting;
        invalidate();
    }

    /**
     * Listener that allow to inform the close button when the countdown is finished.
     */
    interface CountDownListener {
        void onCountDownFinish();
    }
}
