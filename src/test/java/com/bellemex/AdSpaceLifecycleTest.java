package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.contains;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.adspace.models.AdEndAction;
import com.bellemex.adspace.models.AdState;
import com.bellemex.example.ExampleActivity;
import com.bellemex.example.ExampleLauncher;
import com.bellemex.exception.NetworkException;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.managers.FileCacheManager;
import com.bellemex.internal.views.AdWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdSpaceLifecycleTest {

    private AdSpaceHarness host;
    /**
     * addAdSpace fills the single slot with the listener it creates.
     */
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
        // Inflated with no parent; the ad space reads its SID, "normal", from the layout's
        // attributes.
        View layout = LayoutInflater.from(host.activity).inflate(R.layout.example_activity, null);
        AdSpace adSpace = layout.findViewById(R.id.layout_ad_space);
        assertEquals("normal", adSpace.getSID());
        ExampleActivity.PrintingListener heard = ExampleActivity.listen(adSpace, "layout");
        host.activity.setContentView(layout);
        AdSpaceHarness.idle();
        // The test dispatches the visibility change itself; this change is what starts the ad
        // space shown from the layout.
        layout.dispatchWindowVisibilityChanged(View.VISIBLE);
        awaitEvent(heard, "onAdLoaded");
        // The SID from the layout is the one the first ad request carries.
        assertEquals("normal", host.adRequests().get(0).params.get("sid"));
    }

    @Test
    public void aPrefetchedAdIsQueuedAndShownByTheNextRun() throws Exception {
        AdSpace adSpace = host.addAdSpace("media", listener);
        adSpace.prefetchAd();
        // Without the storage permission the media cannot be cached.
        awaitEvent(listener[0], "onPrefetchAd MEDIA_NOT_CACHED");
        // The prefetch request carries prefetch=1, and the answered ad becomes the next ad, not
        // the current one.
        assertEquals("1", host.adRequests().get(0).params.get("prefetch"));
        assertEquals("req-media", adSpace.getNextAdInfo().getRequestId());

        // Waits out the request threshold in wall-clock time before running the queued ad.
        Thread.sleep(300);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        // Still one request: runAd shows the prefetched ad instead of asking the engine again.
        assertEquals(1, host.adRequests().size());
        assertEquals("req-media", adSpace.getCurrentAdInfo().getRequestId());
    }

    @Test
    public void pauseAndResume() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        // Found before pausing, so its shadow can report whether pause and resume reached the web
        // view.
        WebView webView = (WebView) AdSpaceHarness.child(adSpace, WebView.class);
        adSpace.pause();
        assertTrue(adSpace.isPaused());
        assertEquals(AdState.PAUSED, adSpace.getProvidedAdState());
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        adSpace.resume();
        assertFalse(adSpace.isPaused());
        assertEquals(AdState.RESUMED, adSpace.getProvidedAdState());
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // The screen turning off pauses the ad space, and unlocking resumes it.
        host.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the broadcast on the main looper before the state is checked.
        AdSpaceHarness.idle();
        assertTrue(adSpace.isPaused());
        host.activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AdSpaceHarness.idle();
        assertFalse(adSpace.isPaused());
    }

    @Test
    public void autoStartOnShowAndAutoUpdateAfterTheAdsInterval() throws Exception {
        // A request first, so that the engine answers the next ones within the request threshold.
        host.addAdSpace("normal", listener).runAd();
        awaitEvent(listener[0], "onAdLoaded");
        // Both flags true, so this ad space starts when shown and updates after the ad's interval,
        // as the test name states.
        AdSpace adSpace = new AdSpace(host.activity, "normal", true, true);
        // Tracked so that close releases it along with the first ad space.
        ExampleLauncher.track(adSpace);
        ExampleActivity.PrintingListener heard = ExampleActivity.listen(adSpace, "auto");
        // Robolectric runs no view switcher animation, whose listeners tell of a switch.
        adSpace.setAnimationEnabled(false);
        // Replaces the frame, so only the new ad space is on screen.
        host.activity.setContentView(adSpace);
        AdSpaceHarness.idle();
        adSpace.dispatchWindowVisibilityChanged(View.VISIBLE);
        awaitEvent(heard, "onAdPresented");
        // The next ad is prefetched once the request threshold has passed, and shown after the
        // ad's 30 s. (The threshold reads the wall clock, which the looper's clock may outrun.)
        Thread.sleep(300);
        // Three requests: the first ad space's run, this ad space's first ad, and the prefetch of
        // its next.
        runUntil("the prefetch", () -> host.adRequests().size() == 3);
        // The failure message lists every heard line, so a failed run shows the order of events.
        assertFalse(heard.heard.toString(), contains(heard.heard, "onFailedWithError"));
        // A single 31 s step carries the looper past the ad's 30 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        runUntil("the update", () -> count(heard, "onAdPresented") == 2);
    }

    private static int count(ExampleActivity.PrintingListener listener, String event) {
        synchronized (listener.heard) {
            // Counts by prefix alone, unlike contains, so any line starting with the event is
            // counted, whatever follows.
            return (int) listener.heard.stream().filter(line -> line.startsWith(event)).count();
        }
    }

    @Test
    public void aSplashAdShowsFullScreenAndClosesAfterItsTime() throws Exception {
        AdSpace adSpace = host.addAdSpace("splash", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        // The latest dialog is the full-screen splash the ad space opened.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertTrue(splash.isShowing());
        // Six looper seconds, past the splash's display time; this splash closes by itself.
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
        // The same six seconds, but a splash with media is still showing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isShowing());
        // The close button belongs to the AdWebView inside the dialog's decor view, found by type.
        View close = ((AdWebView) AdSpaceHarness.child(splash.getWindow().getDecorView(), AdWebView.class)).getCloseButton();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        awaitEvent(listener[0], "onAdClosed splash");
        assertFalse(splash.isShowing());
    }

    @Test
    public void settingsChangeWhatTheNextRequestAndTheAdSee() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        // An SID the engine does not know, to draw a no-ad answer.
        adSpace.setSID("unknown");
        adSpace.setAnimationEnabled(false);
        adSpace.runAd();
        awaitEvent(listener[0], "onNoAdRecieved");
        assertEquals("unknown", host.adRequests().get(0).params.get("sid"));
        // A plain run's extra parameters hold prefetch "0".
        assertEquals("0", adSpace.getExtraParameters().get("prefetch"));

        adSpace.setSID("normal");
        Thread.sleep(300);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        // The presenting line for this run carries false, where the first run on a fresh ad space
        // in AdSpaceTest carries true.
        assertTrue(contains(listener[0].heard, "onAdPresenting false normal"));
        HashMap<String, Number> frame = adSpace.getFrameDictionary();
        assertTrue(frame.containsKey("x") && frame.containsKey("width"));

        // DESTROY is the end action before any is set.
        assertEquals(AdEndAction.DESTROY, adSpace.retrieveAdEndAction());
        adSpace.setAdEndAction(AdEndAction.COLLAPSE);
        assertEquals(AdEndAction.COLLAPSE, adSpace.retrieveAdEndAction());

        adSpace.destroy();
        // After destroy, the ad space's first child has no children left.
        assertEquals(0, ((ViewGroup) adSpace.getChildAt(0)).getChildCount());
        // Resized after destroy, it does not throw.
        adSpace.layout(0, 0, 100, 20);
    }

    @Test
    public void eachMediaDownloadGetsItsRetries() throws Exception {
        // The stub's "{engine}" placeholders are pointed at the running engine, so the media URLs
        // reach it.
        String media = new String(Files.readAllBytes(Paths.get("stubs/engine/ads/media.json")), StandardCharsets.UTF_8)
                .replace("{engine}", host.engine.getBaseUrl());
        // The cache is driven directly, without any ad space.
        FileCacheManager cache = new FileCacheManager(host.activity, new DeviceInfo(host.activity));
        AdInfo cached = new AdInfo(media);
        assertTrue(cache.insert(cached));
        cache.downloadMediaFiles(cached);
        // A second ad made from the first by renaming its id and its media file to ones the engine
        // does not serve.
        AdInfo missing = new AdInfo(media.replace("ad-media", "ad-missing").replace("clip.mp4", "missing.mp4"));
        assertTrue(cache.insert(missing));
        try {
            cache.downloadMediaFiles(missing);
            fail("A file the engine does not have is not cached");
        } catch (NetworkException expected) {
        }
        // The missing file is requested three times, so this download got its own full retries
        // after the first ad's download had succeeded.
        assertEquals(3, host.engine.getReceived().stream().filter(r -> r.path.equals("/media/missing.mp4")).count());
    }
}
