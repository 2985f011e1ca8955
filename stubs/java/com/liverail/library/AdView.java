// Stand-in for LiveRail's video ad view (an ad service; its SDK is served by no registry here). It
// plays no video ad: it shows a plain "Video ad" panel and raises the VPAID events its calls imply
// (initAd: AdLoaded, or AdError without a publisher and placement; startAd: AdStarted; stopAd:
// AdStopped), AdImpression when the panel is shown (attached to a window) and AdClickThru when it
// is tapped, each on the main thread.
package com.liverail.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends FrameLayout {

    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setText("Video ad");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatch("AdClickThru", null);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        dispatch("AdImpression", null);
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<VPAIDEventListener>());
        }
        listeners.get(type).add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        if (listeners.containsKey(type)) {
            listeners.get(type).remove(listener);
        }
    }

    public void initAd(Map<String, Object> parameters) {
        if (parameters.get("LR_PUBLISHER_ID") == null || parameters.get("LR_PLACEMENT_ID") == null) {
            dispatch("AdError", "publisher and placement are required");
        } else {
            dispatch("AdLoaded", null);
        }
    }

    public void startAd() {
        dispatch("AdStarted", null);
    }

    public void stopAd() {
        dispatch("AdStopped", null);
    }

    private void dispatch(final String type, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.containsKey(type)) {
                    for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(listeners.get(type))) {
                        listener.onEvent(new VPAIDEvent(type, message));
                    }
                }
            }
        });
    }
}
