/*
 * Subclasses start a network request in a create* override, arm the wait with scheduleTimer, and
 * report the outcome through the protected did* methods. Each of those reaches the host only if
 * finishRequest finds the wait still open, so at most one of load, failure or timeout gets through
 * per scheduled wait. Every message to the host is posted to the shared Handler and checked again
 * against release when it runs. Clicks and interstitial dismissal skip the wait check.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

/**
 * Base of the mediation adapters. The host creates an adapter with the network's parameters, its
 * main-thread Handler and a timeout in milliseconds, asks it for an ad through request*, and hears
 * the result through its listener, on that Handler. An ad that neither loads nor fails within the
 * timeout is reported as failed, and what the network says after that is ignored.
 */
public abstract class SolteBexAdapter {

    public enum SolteBexAdsType {
        SolteBexTypeBanner,
        SolteBexTypeInterstitial,
        SolteBexTypeNative
    }

    /**
     * The mediation host's side of an adapter.
     */
    public interface SolteBexAdapterListener {
        void bannerDidLoad(SolteBexAdapter adapter, View view, int heightDp);

        void bannerDidFail(SolteBexAdapter adapter, Exception exception);

        void interstitialDidLoad(SolteBexAdapter adapter);

        void interstitialDidFail(SolteBexAdapter adapter, Exception exception);

        void interstitialDisappear(SolteBexAdapter adapter);

        void nativeObjectDidLoad(SolteBexAdapter adapter, MNGNativeObject nativeObject);

        void nativeObjectDidFail(SolteBexAdapter adapter, Exception exception);

        void onAdClicked(SolteBexAdapter adapter);
    }

    protected final String TAG = getClass().getSimpleName();
    protected HashMap<String, String> mParameters;
    protected Context mContext;
    protected int mTimeOut;
    protected int mPreferredHeight;
    /**
     * Set by each request* method before its create* call, and read by the timeout to pick which
     * failure to report; it is null before any request, and the timeout then falls through to the
     * native branch.
     */
    protected SolteBexAdsType mAdsType;

    private final Handler mHandler;
    private SolteBexAdapterListener mListener;
    /**
     * True from scheduleTimer until the first load, failure or timeout; this flag is the gate that
     * lets a single result through.
     */
    private boolean mAwaitingResult;
    /**
     * Set by releaseMemory and never cleared, so a released adapter stays silent.
     */
    private boolean mReleased;
    /**
     * Runs on mHandler when the wait expires. It reports through the same did* path the network
     * would use, so finishRequest closes the wait and any later network answer is dropped.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Exception timeout = new Exception("Timeout: no ad after " + mTimeOut + " ms");
            if (mAdsType == SolteBexAdsType.SolteBexTypeBanner) {
                bannerDidFail(timeout);
            } else if (mAdsType == SolteBexAdsType.SolteBexTypeInterstitial) {
                interstitialDidFail(timeout);
            } else {
                nativeObjectDidFail(timeout);
            }
        }
    };

    public SolteBexAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeout) {
        // A null map becomes an empty one, so subclasses can read mParameters without a null
        // check.
        mParameters = parameters != null ? parameters : new HashMap<String, String>();
        mContext = context;
        mHandler = handler;
        mTimeOut = timeout;
    }

    public void setAdapterListener(SolteBexAdapterListener listener) {
        mListener = listener;
    }

    /**
     * @return false when the adapter cannot make the request: the host goes on at once
     */
    public boolean requestBanner(MNGFrame frame, MNGPreference preference) {
        mAdsType = SolteBexAdsType.SolteBexTypeBanner;
        return createBanner(frame, preference);
    }

    public boolean requestInterstitial(MNGPreference preference, boolean isPreload) {
        mAdsType = SolteBexAdsType.SolteBexTypeInterstitial;
        return createInterstitial(preference, isPreload);
    }

    public boolean requestNative(MNGPreference preference) {
        mAdsType = SolteBexAdsType.SolteBexTypeNative;
        return createNative(preference);
    }

    /**
     * Default for a format a subclass does not support: returning false tells the host at once,
     * and no timer is armed.
     */
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        return false;
    }

    protected boolean createInterstitial(MNGPreference preference, boolean isPreload) {
        return false;
    }

    public boolean createNative(MNGPreference preference) {
        return false;
    }

    public boolean displayInterstitial() {
        return false;
    }

    public boolean isInterstitialReady() {
        return false;
    }

    /**
     * Frees what the adapter holds; the host hears nothing from it afterwards.
     */
    public void releaseMemory() {
        // Removing the pending timeout stops it from firing into a released adapter; tellHost also
        // checks mReleased, so posts already queued are dropped too.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mReleased = true;
        mListener = null;
    }

    protected void scheduleTimer(int timeout) {
        // Removing first makes a second call restart the wait rather than queue two timeouts. For
        // example, scheduleTimer(5000) then scheduleTimer(8000) leaves a single timeout 8000 ms
        // out.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mAwaitingResult = true;
        mHandler.postDelayed(mTimeoutRunnable, timeout);
    }

    /**
     * Ends the wait for a load or failure; false when it already ended (timed out).
     */
    private boolean finishRequest() {
        // Cancelling the timeout here covers a network answer that comes first. Reading and
        // clearing the flag together means any result after a load, failure or timeout finds false
        // and is dropped.
        mHandler.removeCallbacks(mTimeoutRunnable);
        boolean awaited = mAwaitingResult;
        mAwaitingResult = false;
        return awaited;
    }

    private interface Call {
        void to(SolteBexAdapterListener listener);
    }

    private void tellHost(final Call call) {
        // Checked both before posting and when the post runs, because releaseMemory may be called
        // between the two.
        if (mReleased) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mListener is read when the post runs, so the listener in place at that moment is
                // the one that hears it.
                if (!mReleased && mListener != null) {
                    call.to(mListener);
                }
            }
        });
    }

    protected void bannerDidLoad(final View view, final int heightDp) {
        if (finishRequest()) {
            tellHost(new Call() {
                public void to(SolteBexAdapterListener listener) {
                    listener.bannerDidLoad(SolteBexAdapter.this, view, heightDp);
                }
            });
        }
    }

    protected void bannerDidFail(final Exception exception) {
        if (finishRequest()) {
            tellHost(new Call() {
                public void to(SolteBexAdapterListener listener) {
                    listener.bannerDidFail(SolteBexAdapter.this, exception);
                }
            });
        }
    }

    protected void interstitialDidLoad() {
        if (finishRequest()) {
            tellHost(new Call() {
                public void to(SolteBexAdapterListener listener) {
                    listener.interstitialDidLoad(SolteBexAdapter.this);
                }
            });
        }
    }

    protected void interstitialDidFail(final Exception exception) {
        if (finishRequest()) {
            tellHost(new Call() {
                public void to(SolteBexAdapterListener listener) {
                    listener.interstitialDidFail(SolteBexAdapter.this, exception);
                }
            });
        }
    }

    /**
     * Not gated by finishRequest, so a dismissal reaches the host even after the wait has closed.
     */
    protected void interstitialDisappear() {
        tellHost(new Call() {
            public void to(SolteBexAdapterListener listener) {
                listener.interstitialDisappear(SolteBexAdapter.this);
            }
        });
    }

    protected void nativeObjectDidLoad(final MNGNativeObject nativeObject) {
        if (finishRequest()) {
            tellHost(new Call() {
                public void to(SolteBexAdapterListener listener) {
                    listener.nativeObjectDidLoad(SolteBexAdapter.this, nativeObject);
                }
            });
        }
    }

    protected void nativeObjectDidFail(final Exception exception) {
        if (finishRequest()) {
            tellHost(new Call() {
                public void to(SolteBexAdapterListener listener) {
                    listener.nativeObjectDidFail(SolteBexAdapter.this, exception);
                }
            });
        }
    }

    /**
     * Like interstitialDisappear, not gated by the wait.
     */
    protected void onAdClicked() {
        tellHost(new Call() {
            public void to(SolteBexAdapterListener listener) {
                listener.onAdClicked(SolteBexAdapter.this);
            }
        });
    }
}
