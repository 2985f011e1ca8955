// Stand-in for the house ad service's interstitial (an ad service that cannot be had here). It
// fetches nothing: loadAd reports it loaded on the main thread (an error without an ad id); showAd
// shows a full-screen "Ad" dialog that a tap closes.
package com.soltebex.sdk.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGGender;

public class MNGInterstitialAd implements MNGAd {

    private final Context context;
    private final String adId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MNGInterstitialAdListener listener;
    private boolean loaded;
    private Dialog dialog;

    public MNGInterstitialAd(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    public void setInterstitialAdListener(MNGInterstitialAdListener listener) {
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
                    listener.onError(MNGInterstitialAd.this, new Exception("No ad id"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(MNGInterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialDismissed(MNGInterstitialAd.this);
                }
            }
        });
        dialog.show();
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
