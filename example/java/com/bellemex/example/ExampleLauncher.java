package com.bellemex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.engine.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the example as a device would, under Robolectric: starts the stand-in ad engine, points
 * the SDK at it, grants the install-time permissions, shows the activity, lets its ad pages
 * finish loading, lets the mediation host ask its adapters for ads, and prints what the app and
 * the host hear for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    /**
     * Web views whose page callbacks are driven by hand. Entries stay until untrackAll.
     */
    private static final List<WebView> WEB_VIEWS = new ArrayList<WebView>();
    /**
     * Holds the last page each web view was given callbacks for, so each load gets one
     * started/finished pair. Weak keys let dropped web views go.
     */
    private static final Map<WebView, Object> FINISHED = new WeakHashMap<WebView, Object>();

    @Test
    public void run() throws Exception {
        // ShadowLog goes to standard output only when run with -Dexample.log=true.
        if (Boolean.getBoolean("example.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInEngine engine = new StandInEngine(0, new File("stubs/engine"));
        engine.start();
        // Set before the activity is built so the SDK finds the engine. It is cleared in finally,
        // so nothing run later sees it.
        System.setProperty("bellemex.engine", engine.getBaseUrl());
        try {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
            controller.create();
            // Only web views already in the window at this point are tracked. Any added later need
            // their own call to track.
            track(controller.get().getWindow().getDecorView());
            controller.start().resume().visible();
            // A device tells the views of a window that becomes visible; Robolectric does not.
            controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
            controller.get().getCodeAdSpace().runAd();
            new ExampleMediationHost().run(controller.get());
            // Runs for 8 seconds unless -Dexample.seconds says otherwise.
            runFor(Long.getLong("example.seconds", 8) * 1000);
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("bellemex.engine");
            engine.stop();
        }
        // The engine's record is read after it stops, so every request it received is printed.
        for (StandInEngine.Received request : engine.getReceived()) {
            System.out.println("[engine] " + request.path + " " + request.params);
        }
    }

    /**
     * The web views of the ad space get the page callbacks a device gives when the page the SDK
     * loads has loaded; none for the "javascript:" URLs it loads to talk to the page.
     */
    public static void track(View view) {
        if (view instanceof WebView) {
            WEB_VIEWS.add((WebView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                track(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void untrackAll() {
        WEB_VIEWS.clear();
    }

    public static void finishLoadedPages() {
        // Iterates a copy, so the list may change while page callbacks run.
        for (WebView webView : new ArrayList<WebView>(WEB_VIEWS)) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            // Compared by identity: each new loadDataWithBaseURL gives a new record and so one
            // more pair. A web view with no client yet is retried on the next pass.
            if (page != null && FINISHED.get(webView) != page && shadowOf(webView).getWebViewClient() != null) {
                FINISHED.put(webView, page);
                shadowOf(webView).getWebViewClient().onPageStarted(webView, page.baseUrl, null);
                shadowOf(webView).getWebViewClient().onPageFinished(webView, page.baseUrl);
            }
        }
    }

    /** Runs the main looper, as a device does, while background work goes on. */
    public static void runFor(long millis) throws InterruptedException {
        // Wall-clock bound. Each pass idles the main looper 20 ms and sleeps 20 ms, so 8000 ms
        // makes at most 200 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            finishLoadedPages();
            Thread.sleep(20);
        }
    }
}
