/*
 * Shows a full-screen, non-cancelable dialog with a transparent background that can close itself
 * after a delay and reports its closing through a WSSplashListener. One Handler, built with the
 * dialog, carries both the delayed closeDialog runnable and the listener callbacks, so pause,
 * force stop and clean up all cancel the same pending close. onStart fills in the timeout, falling
 * back to 3000 ms, and schedules closing only when auto close is on. dismiss and detach post
 * onSplashClosing and onSplashClosed to run later, and each reads the listener field only when it
 * runs.
 */
package com.bellemex.internal.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellemex.internal.interfaces.WSSplashListener;

public final class SplashDialog extends Dialog {

    /**
     * Milliseconds, used whenever timeOut is still 0, so a timeout of 0 never means closing at
     * once.
     */
    private static final int DEFAULT_TIME_OUT = 3000;
    /**
     * Created in the constructor without a Looper argument, so its posts run on the thread that
     * built the dialog.
     */
    private Handler dialogHandler;
    private WSSplashListener wsSplashListener;
    /**
     * After onStart this holds the delay actually used and stays non-zero unless setTimeOut
     * changes it again.
     */
    private int timeOut = 0;
    private boolean isAutoClose = false;
    private boolean isContentLoading = false;

    /** Hides and dismisses the dialog, then publishes the close event.
     */
    private Runnable closeDialog = new Runnable() {
        @Override
        public void run() {
            // Failures from hide or dismiss are swallowed, so publishOnClose still runs.
            try {
                hide();
                dismiss();
            } catch (Exception e) {
            }
            publishOnClose();
        }
    };

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        initSplashDialog();
    }

    /** Initialize the dialog properties and Handler; the dialog is not
     *  cancelable with the back button.
     */
    private void initSplashDialog() {
        this.dialogHandler = new Handler();
        setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width  = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        prepareDialogAnimation();
    }

    private void prepareDialogAnimation() {
        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;
    }
    /**
     * Start AutoDialogClosing
     */
    public void startAutoDialogClosing() {
        // A timeOut of 0 falls back to 3000 ms; after setTimeOut(500), for example, the close runs
        // 500 ms after this call.
        this.dialogHandler.postDelayed(this.closeDialog, this.timeOut == 0 ? DEFAULT_TIME_OUT : this.timeOut);
    }
    /**
     * Pause AutoDialogClosing
     */
    public void pauseAutoDialogClosing() {
        this.dialogHandler.removeCallbacks(this.closeDialog);
    }

    private void publishOnClose() {
    }
    @Override
    public void setContentView(View view) {
        // Window features must be requested before content is set, which is why this comes before
        // super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }
    @Override
    protected void onStart() {
        super.onStart();
        this.setTimeOut(this.timeOut == 0 ? DEFAULT_TIME_OUT : this.timeOut);
        // Auto close is scheduled only when enabled; otherwise the dialog stays up until
        // forceStopSplashDialog() or cleanUp() is called.
        if (this.isAutoClose()) {
            this.dialogHandler.postDelayed(this.closeDialog, this.getTimeOut());
        }
    }
    /** Cancels the pending auto close and dismisses the dialog.
     */
    public void forceStopSplashDialog() {
    	dialogHandler.removeCallbacks(closeDialog); 
        dismiss();
    }
    /** Clean up the visual Spalsh dialog , Clear {@link Handler} and reset
     * {@link WSSplashListener}.
     */
    public void cleanUp() {
        // Does nothing when the dialog is neither showing nor marked as loading.
        if (this.isContentLoading() || this.isShowing()) {
            dialogHandler.removeCallbacks(closeDialog);
            // The listener is cleared before dismiss, so the closing and closed callbacks posted
            // afterwards find null and are skipped.
            setWSSplashListener(null);
            dismiss();
        }
    }
    @Override
    public void dismiss() {
        // Posting rather than calling means onSplashClosing runs after super.dismiss() has
        // returned, on a later pass of the Handler's thread.
        this.dialogHandler.post(new Runnable() {
            @Override
            public void run() {
            	if (wsSplashListener != null) {
            		wsSplashListener.onSplashClosing();
            	}
            }
        });
        super.dismiss();
    }
    @Override
    public void onDetachedFromWindow() {
        // Posted like the closing callback, so onSplashClosed also runs later and sees whatever
        // listener is set at that moment.
        this.dialogHandler.post(new Runnable() {
            @Override
            public void run() {
            	if (wsSplashListener != null) {
            		wsSplashListener.onSplashClosed();
            	}
            }
        });
    }
    public boolean isAutoClose() {
        return isAutoClose;
    }
    public void setAutoClose(boolean isAutoClose) {
        this.isAutoClose = isAutoClose;
    }
    public boolean isContentLoading() {
        return isContentLoading;
    }
    public void setContentLoading(boolean isContentLoading) {
        this.isContentLoading = isContentLoading;
    }
    public int getTimeOut() {
        return timeOut;
    }
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
    
    public void setWSSplashListener(
			WSSplashListener wsSplashListener) {
		this.wsSplashListener = wsSplashListener;
	}
}
