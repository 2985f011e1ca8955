/*
 * Acts as the host side of ad mediation: builds network adapters by reflection, requests banners
 * and interstitials from them, and logs every callback they send back. create turns key/value
 * strings into a parameter map and calls the adapter's (HashMap, Context, Handler, int)
 * constructor with the main-thread Handler and TIMEOUT_MS. It then registers this object as that
 * adapter's listener. run issues the requests and delays the Flurry banner on the main Handler, so
 * the main looper must be run for that request to happen.
 */
package com.bellemex.example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.soltebex.MNGFlurryAdapter;
import com.soltebex.MNGLiverailAdapter;
import com.soltebex.MNGMngPerfAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.SolteBexAdapter;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The mediation host's part: it creates each adapter with its network's parameters, the main
 * thread's Handler and a timeout, asks for ads, shows a loaded interstitial, and prints (and keeps
 * in heard) every callback.
 */
public class ExampleMediationHost implements SolteBexAdapter.SolteBexAdapterListener {

    /**
     * Passed to every adapter as the int constructor argument.
     */
    public static final int TIMEOUT_MS = 5000;

    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Bound to the main looper; every adapter receives this same Handler.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public SolteBexAdapter create(Class<? extends SolteBexAdapter> network, Activity activity, String... keysAndValues) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Reads the strings in pairs; an odd last key has no value and is dropped, so ("a", "1",
        // "b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            parameters.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            // Needs a public constructor with exactly these parameter types. If that constructor
            // is missing or throws, the reflective error is wrapped in an IllegalStateException.
            SolteBexAdapter adapter = network.getConstructor(HashMap.class, android.content.Context.class, Handler.class, int.class)
                    .newInstance(parameters, activity, mainThread, TIMEOUT_MS);
            adapter.setAdapterListener(this);
            return adapter;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks each network of the example for its ads. */
    public void run(Activity activity) {
        // Flurry starts its session in the background when its adapter is made; ads come after.
        final SolteBexAdapter flurry = create(MNGFlurryAdapter.class, activity, "FLURRY_API_KEY", "flurry-key", "ADSPACEID", "space-1");
        // One preference object (age 30, female) is shared by all four requests, including the
        // delayed Flurry banner.
        final MNGPreference preference = new MNGPreference();
        preference.setAge(30);
        preference.setGender(MNGPreference.MNGGender.MNGGenderFemale);
        create(MNGMngPerfAdapter.class, activity, "s", "house-1").requestBanner(new MNGFrame(320, 50), preference);
        // A second adapter with the same "s" value; each create call returns a new instance, so
        // the banner and the interstitial come from separate adapters.
        create(MNGMngPerfAdapter.class, activity, "s", "house-1").requestInterstitial(preference, true);
        create(MNGLiverailAdapter.class, activity, "LR_PUBLISHER_ID", "pub-1", "LR_PLACEMENT_ID", "place-1",
                "closeAppearanceDelay", "3").requestInterstitial(preference, true);
        // Waits 1000 ms on the main Handler before asking Flurry for a banner; the request happens
        // only if the main looper runs past that point.
        mainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                flurry.requestBanner(new MNGFrame(320, 50), preference);
            }
        }, 1000);
    }

    private void print(SolteBexAdapter adapter, String event) {
        // Each line starts with the adapter's simple class name, e.g. "MNGLiverailAdapter
        // interstitialDidLoad".
        String line = adapter.getClass().getSimpleName() + " " + event;
        heard.add(line);
        System.out.println("[mediation host] " + line);
    }

    @Override
    public void bannerDidLoad(SolteBexAdapter adapter, View view, int heightDp) {
        print(adapter, "bannerDidLoad " + view.getClass().getSimpleName() + " " + heightDp);
    }

    @Override
    public void bannerDidFail(SolteBexAdapter adapter, Exception exception) {
        print(adapter, "bannerDidFail " + exception.getMessage());
    }

    @Override
    public void interstitialDidLoad(SolteBexAdapter adapter) {
        print(adapter, "interstitialDidLoad");
        // A loaded interstitial is shown at once; its closing comes back through
        // interstitialDisappear.
        adapter.displayInterstitial();
    }

    @Override
    public void interstitialDidFail(SolteBexAdapter adapter, Exception exception) {
        print(adapter, "interstitialDidFail " + exception.getMessage());
    }

    @Override
    public void interstitialDisappear(SolteBexAdapter adapter) {
        print(adapter, "interstitialDisappear");
    }

    @Override
    public void nativeObjectDidLoad(SolteBexAdapter adapter, MNGNativeObject nativeObject) {
        print(adapter, "nativeObjectDidLoad " + nativeObject.getTitle());
    }

    @Override
    public void nativeObjectDidFail(SolteBexAdapter adapter, Exception exception) {
        print(adapter, "nativeObjectDidFail " + exception.getMessage());
    }

    @Override
    public void onAdClicked(SolteBexAdapter adapter) {
        print(adapter, "onAdClicked");
    }
}
