package com.bellemex.internal.views;

import android.content.Context;
import android.os.Handler;
import android.widget.ViewSwitcher;

import com.bellemex.adspace.listeners.WSAdViewSwitchEventListener;

/**
 * The switcher of the ad space's two web views. A switch without animation is told to its
 * listener, the switched call once the new view is laid out.
 */
public class WSViewSwitcher extends ViewSwitcher {

    private final Handler handler;
    private WSAdViewSwitchEventListener noneAnimatedListener;

    public WSViewSwitcher(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    public void setNoneAnimatedAdViewSwitchListener(WSAdViewSwitchEventListener listener) {
        this.noneAnimatedListener = listener;
    }

    @Override
    public void showNext() {
        // Copied so the posted call reaches the listener present at the switch, even if it is
        // cleared meanwhile.
        final WSAdViewSwitchEventListener listener = noneAnimatedListener;
        // Animated switches are not reported to the listener.
        boolean animated = getInAnimation() != null || getOutAnimation() != null;
        if (animated || listener == null) {
            super.showNext();
            return;
        }
        listener.onAdViewSwitching();
        super.showNext();
        // Posted so it runs after work already queued on the handler, once the switch has taken
        // effect.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdViewSwitched();
            }
        });
    }

    /**
     * Drops both animations and the views, and stops further switch reports.
     */
    public void recycleWsViewSwitcher() {
        setInAnimation(null);
        setOutAnimation(null);
        removeAllViews();
        noneAnimatedListener = null;
    }
}
