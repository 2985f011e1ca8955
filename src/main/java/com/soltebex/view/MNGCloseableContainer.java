package com.soltebex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltebex.util.MNGDebugLog;

/*
 * Layout class that serves as the root layout for a expanded ad.
 * It contains a close button that displays a countdown before it can be used.
 */
public class MNGCloseableContainer extends RelativeLayout {
    private final String TAG = MNGCloseableContainer.class.getSimpleName();

    private MNGCloseButton mCloseButton;
    private CloseableListener mCloseableListener;
    private boolean mCloseWithBack;
    private ProgressBar mProgressBar;

    /**
     * Interface that informs when user click on close button or when the close button is destroy.
     */
    public interface CloseableListener {
        void onClose();
        void onDetached();
    }

    /**
     * Initialize MNGCloseableContainer.
     * @param context the activity context
     * @param closeableListener listener call when the close button is clicked or destroyed
     */
    public MNGCloseableContainer(Context context, CloseableListener closeableListener) {
        super(context);
        // Focus is taken so dispatchKeyEvent receives the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setBackgroundColor(Color.BLACK);
        // Added first so it sits at index 0, underneath everything else, and swallows touches that
        // reach the container.
        addDummyView();
        mCloseableListener = closeableListener;
        mProgressBar = createProgressBar();
        // Created after the progress bar, so the child order starts as dummy view, progress bar,
        // close button.
        mCloseButton = createCloseButton();
    }

    /**
     * Allow to create a centered progress bar, hidden by default.
     * @return ProgressBar the progress bar
     */
    private ProgressBar createProgressBar() {

        LayoutParams layoutProgress = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutProgress.addRule(CENTER_IN_PARENT);

        ProgressBar progressBar = new ProgressBar(getContext());
        // This sets the scroll bar style with a style attribute value; it does not change the
        // progress bar's own style.
        progressBar.setScrollBarStyle(android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        super.addView(progressBar, layoutProgress);
        return progressBar;

    }

    /**
     * Create the close button and display it hidden.
     * @return MNGCloseButton the new close button
     */
    private MNGCloseButton createCloseButton() {

        MNGCloseButton closeButton = new MNGCloseButton(getContext());
        closeButton.setVisibility(View.GONE);

        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(ALIGN_PARENT_BOTTOM);
        layout.addRule(ALIGN_PARENT_LEFT);
        super.addView(closeButton, layout);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseableListener != null) {
                    mCloseableListener.onClose();
                }
            }
        });
        return closeButton;
    }

    /**
     * Add the dumy view that consumes all touches on the container.
     */
    private void addDummyView() {
        View dummyView = new View(getContext());
        dummyView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch so nothing behind the container receives it.
                return true;
            }
        });
        super.addView(dummyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child) {
        // Keep the close button on front.
        super.addView(child, 1);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Keep the close button on front.
        super.addView(child, 1, params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Override the back button; a press closes once, when the key is released.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mCloseWithBack && event.getAction() == KeyEvent.ACTION_UP) {
                mCloseButton.performClick();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MNGDebugLog.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        MNGDebugLog.d(TAG, "onDetachedFromWindow");
        // Notified before the super call, while the view is still attached.
        if (mCloseableListener != null) {
            mCloseableListener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Allow to start count down for the close button.
     * @param closeAppearanceDelay the count down duration in millisecond
     */
    public void startCountDown(final int closeAppearanceDelay) {
        // With a zero or negative delay the button stays hidden and back never closes the ad,
        // since mCloseWithBack stays false.
        if (closeAppearanceDelay > 0) {
            mCloseButton.setVisibility(View.VISIBLE);

            mCloseButton.startCountDown(closeAppearanceDelay, new MNGCloseButton.CountDownListener() {

                @Override
                public void onCountDownFinish() {
                   mCloseWithBack = true;
                }
            });
        }
    }

    /**
     * Show or hidden progression bar.
     * @param isProgress boolean that determine to show or hidden progression.
     */
    public void setProgress(boolean isProgress) {
        if (isProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
