package com.bellemex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bellemex.engine.StandInEngine;
import com.bellemex.example.ExampleActivity;
import com.bellemex.example.ExampleLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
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
        // The tests never assume a port; they read the running address back through getBaseUrl.
        engine = new StandInEngine(0, new File("stubs/engine"));
        engine.start();
        // Set only after start, so the property holds the running engine's address; close clears
        // it so it does not carry into the next test.
        System.setProperty("bellemex.engine", engine.getBaseUrl());
        // Network permissions are granted before any ad space is built in this activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() takes the activity through create, start and resume, so views added later sit in
        // a resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    public void close() {
        // Tracked ad spaces are released first, then the property, then the engine, reversing the
        // order the constructor and addAdSpace set them up.
        ExampleLauncher.untrackAll();
        System.clearProperty("bellemex.engine");
        engine.stop();
    }

    /** An ad space made in code, on screen, with a printing listener for all its events. */
    public AdSpace addAdSpace(String sid, ExampleActivity.PrintingListener[] listener) {
        // The listener goes back through listener[0]; the one-element array works as an
        // out-parameter beside the returned ad space.
        AdSpace adSpace = new AdSpace(activity, sid, false, false);
        root.addView(adSpace);
        ExampleLauncher.track(adSpace);
        listener[0] = ExampleActivity.listen(adSpace, sid);
        // Runs the work the new ad space posted, so it is set up before the caller acts on it.
        idle();
        return adSpace;
    }

    public static void idle() {
        // Each call moves the looper clock on by 20 ms and runs every task due in that window;
        // then the pages the launcher has loaded are finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ExampleLauncher.finishLoadedPages();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, not the looper's clock, so it counts the real time
        // spent idling and sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            idle();
            // The real pause gives other threads, such as the engine answering a request, time to
            // work between looper steps.
            Thread.sleep(10);
        }
    }

    public static void awaitEvent(ExampleActivity.PrintingListener listener, String event) throws InterruptedException {
        runUntil(event, () -> contains(listener.heard, event));
    }

    public static boolean contains(List<String> heard, String event) {
        // Iterates under the list's own lock, the same lock count in the lifecycle test takes.
        synchronized (heard) {
            for (String line : heard) {
                // Matches the whole line or the event followed by a space: "onAdLoaded" matches
                // "onAdLoaded normal" but not "onAdLoadedX".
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
        // Keeps only the ad requests on /map/engine/sdk, dropping media, click and other paths the
        // engine also served.
        requests.removeIf(r -> !r.path.equals("/map/engine/sdk"));
        return requests;
    }

    public static View child(View view, Class<?> type) {
        // Depth-first and pre-order, checking the given view itself first; it returns the first
        // match and null when none is found.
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
