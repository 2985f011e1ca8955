package com.bellemex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bellemex.engine.StandInEngine;
import com.bellemex.example.ExampleActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: the stand-in engine, an activity with ad spaces in it, the main
 * looper run as a device runs it.
 */
public class AdSpaceHarness {

    public final StandInEngine engine;
    public final Activity activity;
    private final FrameLayout root;

    public AdSpaceHarness() throws Exception {
        engine = new StandInEngine(0, new File("stubs/engine"));
        engine.start();
        System.setProperty("bellemex.engine", engine.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    public void close() {
        WEB_VIEWS.clear();
        System.clearProperty("bellemex.engine");
        engine.stop();
    }

    /** An ad space made in code, on screen, with a printing listener for all its events. */
    public AdSpace addAdSpace(String sid, ExampleActivity.PrintingListener[] listener) {
        AdSpace adSpace = new AdSpace(activity, sid, false, false);
        root.addView(adSpace);
        track(adSpace);
        listener[0] = ExampleActivity.listen(adSpace, sid);
        idle();
        return adSpace;
    }

    private static final List<WebView> WEB_VIEWS = new ArrayList<WebView>();
    private static final Map<WebView, Object> FINISHED = new WeakHashMap<WebView, Object>();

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

    private static void finishLoadedPages() {
        for (WebView webView : new ArrayList<WebView>(WEB_VIEWS)) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page != null && FINISHED.get(webView) != page && shadowOf(webView).getWebViewClient() != null) {
                FINISHED.put(webView, page);
                shadowOf(webView).getWebViewClient().onPageStarted(webView, page.baseUrl, null);
                shadowOf(webView).getWebViewClient().onPageFinished(webView, page.baseUrl);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        finishLoadedPages();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            idle();
            Thread.sleep(10);
        }
    }

    public static void awaitEvent(ExampleActivity.PrintingListener listener, String event) throws InterruptedException {
        runUntil(event, () -> contains(listener.heard, event));
    }

    public static boolean contains(List<String> heard, String event) {
        synchronized (heard) {
            for (String line : heard) {
                if (line.equals(event) || line.startsWith(event + " ")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The ad requests the engine received. */
    public List<StandInEngine.Received> adRequests() {
        List<StandInEngine.Received> requests = engine.getReceived();
        requests.removeIf(r -> !r.path.equals("/map/engine/sdk"));
        return requests;
    }

    public static View child(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = child(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
