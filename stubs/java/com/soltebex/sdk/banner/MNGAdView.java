// Stand-in for the house ad service's banner (an ad service that cannot be had here). It fetches
// nothing: loadAd shows a plain "Ad" panel of the asked size and reports it loaded on the main
// thread, or an error without an ad id; a tap reports a click.
package com.soltebex.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.sdk.util.MNGUtils;

public class MNGAdView extends FrameLayout implements MNGAd {

    private final String adId;
    private final MNGAdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MNGAdListener listener;

    public MNGAdView(Context context, String adId, MNGAdSize adSize) {
        super(context);
        this.adId = adId;
        this.adSize = adSize;
    }

    public void setAdListener(MNGAdListener listener) {
        this.listener = listener;
    }

    public void setGender(MNGGender gender) {
    }

    public void setAge(String age) {
    }

    public void setLocation(Location location) {
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adId == null || adId.isEmpty()) {
                    listener.onError(MNGAdView.this, new Exception("No ad id"));
                    return;
                }
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(Color.DKGRAY);
                addView(label, new LayoutParams((int) MNGUtils.convertDpToPixel(adSize.getWidth(), getContext()),
                        (int) MNGUtils.convertDpToPixel(adSize.getHeight(), getContext())));
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(MNGAdView.this);
                        }
                    }
                });
                listener.onAdLoaded(MNGAdView.this);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        listener = null;
    }
}
