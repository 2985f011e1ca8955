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

import java.io.File;
import java.time.Duration;

/**
 * Runs the example as a device would, under Robolectric: starts the stand-in ad engine, points
 * the SDK at it, grants the install-time permissions, shows the activity, lets its ad pages
 * finish loading and prints what the app hears for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("example.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInEngine engine = new StandInEngine(0, new File("stubs/engine"));
        engine.start();
        System.setProperty("bellemex.engine", engine.getBaseUrl());
        try {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
            controller.create();
            finishPageLoads(controller.get().getWindow().getDecorView());
            controller.start().resume().visible();
            // A device tells the views of a window that becomes visible; Robolectric does not.
            controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
            controller.get().getCodeAdSpace().runAd();
            runFor(Long.getLong("example.seconds", 8) * 1000);
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("bellemex.engine");
            engine.stop();
        }
        for (StandInEngine.Received request : engine.getReceived()) {
            System.out.println("[engine] " + request.path + " " + request.params);
        }
    }

    /** Every web view of the ad spaces reports its later page loads as finished. */
    public static void finishPageLoads(View view) {
        if (view instanceof WebView) {
            shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper, as a device does, while background work goes on. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
