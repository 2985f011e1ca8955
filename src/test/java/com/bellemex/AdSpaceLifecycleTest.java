package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.contains;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellemex.adspace.models.AdEndAction;
import com.bellemex.adspace.models.AdState;
import com.bellemex.example.ExampleActivity;
import com.bellemex.example.ExampleLauncher;
import com.bellemex.internal.views.AdWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdSpaceLifecycleTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void fromALayoutItTakesItsAttributesAndStartsWhenShown() throws Exception {
        View layout = LayoutInflater.from(host.activity).inflate(R.layout.example_activity, null);
        AdSpace adSpace = layout.findViewById(R.id.layout_ad_space);
        assertEquals("normal", adSpace.getSID());
        ExampleActivity.PrintingListener heard = ExampleActivity.listen(adSpace, "layout");
        host.activity.setContentView(layout);
        AdSpaceHarness.idle();
        layout.dispatchWindowVisibilityChanged(View.VISIBLE);
        awaitEvent(heard, "onAdLoaded");
        assertEquals("normal", host.adRequests().get(0).params.get("sid"));
    }

    @Test
    public void aPrefetchedAdIsQueuedAndShownByTheNextRun() throws Exception {
        AdSpace adSpace = host.addAdSpace("media", listener);
        adSpace.prefetchAd();
        // Without the storage permission the media cannot be cached.
        awaitEvent(listener[0], "onPrefetchAd MEDIA_NOT_CACHED");
        assertEquals("1", host.adRequests().get(0).params.get("prefetch"));
        assertEquals("req-media", adSpace.getNextAdInfo().getRequestId());

        Thread.sleep(300);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        assertEquals(1, host.adRequests().size());
        assertEquals("req-media", adSpace.getCurrentAdInfo().getRequestId());
    }

    @Test
    public void pauseAndResume() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.pause();
        assertTrue(adSpace.isPaused());
        assertEquals(AdState.PAUSED, adSpace.getProvidedAdState());
        adSpace.resume();
        assertFalse(adSpace.isPaused());
        assertEquals(AdState.RESUMED, adSpace.getProvidedAdState());
    }

    @Test
    public void autoStartOnShowAndAutoUpdateAfterTheAdsInterval() throws Exception {
        AdSpace adSpace = new AdSpace(host.activity, "normal", true, true);
        ExampleLauncher.track(adSpace);
        ExampleActivity.PrintingListener heard = ExampleActivity.listen(adSpace, "auto");
        // Robolectric runs no view switcher animation, whose listeners tell of a switch.
        adSpace.setAnimationEnabled(false);
        host.activity.setContentView(adSpace);
        AdSpaceHarness.idle();
        adSpace.dispatchWindowVisibilityChanged(View.VISIBLE);
        awaitEvent(heard, "onAdPresented");
        // The next ad comes after the ad's 30 s (the prefetched one), or after the 60 s of the error
        // path when the prefetch came within 250 ms of the request.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runUntil("the update", () -> count(heard, "onAdPresented") == 2);
    }

    private static int count(ExampleActivity.PrintingListener listener, String event) {
        synchronized (listener.heard) {
            return (int) listener.heard.stream().filter(line -> line.startsWith(event)).count();
        }
    }

    @Test
    public void aSplashAdShowsFullScreenAndClosesAfterItsTime() throws Exception {
        AdSpace adSpace = host.addAdSpace("splash", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        awaitEvent(listener[0], "onAdClosed splash");
        assertFalse(splash.isShowing());
    }

    @Test
    public void aSplashWithMediaStaysUntilItsCloseButtonIsPressed() throws Exception {
        AdSpace adSpace = host.addAdSpace("splash-media", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        Dialog splash = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isShowing());
        View close = ((AdWebView) AdSpaceHarness.child(splash.getWindow().getDecorView(), AdWebView.class)).getCloseButton();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        awaitEvent(listener[0], "onAdClosed splash");
        assertFalse(splash.isShowing());
    }

    @Test
    public void settingsChangeWhatTheNextRequestAndTheAdSee() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.setSID("unknown");
        adSpace.setAnimationEnabled(false);
        adSpace.runAd();
        awaitEvent(listener[0], "onNoAdRecieved");
        assertEquals("unknown", host.adRequests().get(0).params.get("sid"));
        assertEquals("0", adSpace.getExtraParameters().get("prefetch"));

        adSpace.setSID("normal");
        Thread.sleep(300);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        assertTrue(contains(listener[0].heard, "onAdPresenting false normal"));
        HashMap<String, Number> frame = adSpace.getFrameDictionary();
        assertTrue(frame.containsKey("x") && frame.containsKey("width"));

        assertEquals(AdEndAction.DESTROY, adSpace.retrieveAdEndAction());
        adSpace.setAdEndAction(AdEndAction.COLLAPSE);
        assertEquals(AdEndAction.COLLAPSE, adSpace.retrieveAdEndAction());

        adSpace.destroy();
        assertEquals(0, ((ViewGroup) adSpace.getChildAt(0)).getChildCount());
    }
}
