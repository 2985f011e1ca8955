/*
 * Drives the mediation adapters through ExampleMediationHost under Robolectric and checks what the
 * host hears. Each test creates adapters with name, value parameter pairs, requests a banner,
 * interstitial or native ad, feeds in the network's callbacks by hand or lets the main looper run,
 * and waits until host.heard contains an expected line. The helpers run and await advance the
 * shadowed main looper while real time passes, since some of the work happens off the main thread.
 */
package com.soltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bellemex.example.ExampleMediationHost;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.liverail.library.AdView;
import com.soltebex.sdk.banner.MNGAdView;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.view.MNGCloseableContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The mediation adapters, created and asked for ads by the host as the example does. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Activity activity;
    private ExampleMediationHost host;
    /**
     * Shared by every request in a test; setUp gives it age 30 and male gender.
     */
    private final MNGPreference preference = new MNGPreference();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new ExampleMediationHost();
        preference.setAge(30);
        preference.setGender(MNGPreference.MNGGender.MNGGenderMale);
    }

    /**
     * Lets millis of real time pass, each pass advancing the main looper by 20 ms of its clock and
     * sleeping 10 ms so background threads can make progress; the looper clock can thus move
     * further than real time.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Polls the condition, running the looper for about 20 ms between checks, and fails after 10
     * seconds of real time with everything the host heard so far in the message.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; the host heard " + host.heard);
            }
            run(20);
        }
    }

    private void awaitHeard(String line) throws InterruptedException {
        await(line, () -> host.heard.contains(line));
    }

    @Test
    public void houseAdBannersTakeTheSizeOfTheirSlot() throws Exception {
        // The slot height picks the banner height: 60 yields 50, 120 yields 90 and 300 yields 250,
        // each being the height the host reports.
        assertTrue(host.create(MNGMngPerfAdapter.class, activity, "s", "house-1").requestBanner(new MNGFrame(320, 60), preference));
        awaitHeard("MNGMngPerfAdapter bannerDidLoad MNGAdView 50");
        host.create(MNGMngPerfAdapter.class, activity, "s", "house-1").requestBanner(new MNGFrame(320, 120), preference);
        awaitHeard("MNGMngPerfAdapter bannerDidLoad MNGAdView 90");
        SolteBexAdapter rectangle = host.create(MNGMngPerfAdapter.class, activity, "s", "house-1");
        rectangle.requestBanner(new MNGFrame(320, 300), preference);
        awaitHeard("MNGMngPerfAdapter bannerDidLoad MNGAdView 250");

        // Without parameters the adapter refuses the request outright.
        assertFalse(host.create(MNGMngPerfAdapter.class, activity).requestBanner(new MNGFrame(320, 50), preference));
        ((MNGMngPerfAdapter) rectangle).onAdClicked((com.soltebex.sdk.MNGAd) null);
        awaitHeard("MNGMngPerfAdapter onAdClicked");
        ((MNGMngPerfAdapter) rectangle).onError(null, new Exception("late"));
        run(100);
        assertFalse(host.heard.contains("MNGMngPerfAdapter bannerDidFail late"));
    }

    @Test
    public void aHouseAdInterstitialIsShownAndItsClosingReachesTheHost() throws Exception {
        SolteBexAdapter adapter = host.create(MNGMngPerfAdapter.class, activity, "s", "house-1");
        adapter.requestInterstitial(preference, false);
        awaitHeard("MNGMngPerfAdapter interstitialDidLoad");
        // The interstitial is shown as a dialog; dismissing it is what makes the adapter report
        // interstitialDisappear.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        awaitHeard("MNGMngPerfAdapter interstitialDisappear");
        adapter.releaseMemory();
    }

    private MNGFlurryAdapter flurry() throws InterruptedException {
        MNGFlurryAdapter adapter = (MNGFlurryAdapter) host.create(MNGFlurryAdapter.class, activity,
                "FLURRY_API_KEY", "flurry-key", "ADSPACEID", "space-1");
        // Flurry starts its session in the background.
        run(1000);
        return adapter;
    }

    @Test
    public void flurryBannersAndInterstitialsReachTheHostAsFlurryReportsThem() throws Exception {
        MNGFlurryAdapter adapter = flurry();
        assertTrue(adapter.requestBanner(new MNGFrame(320, 50), preference));
        // Flurry's callbacks are called directly with null ads; the loaded banner reaches the host
        // as a FrameLayout with the slot's 50.
        adapter.onFetched((com.flurry.android.ads.FlurryAdBanner) null);
        awaitHeard("MNGFlurryAdapter bannerDidLoad FrameLayout 50");
        adapter.onClicked((com.flurry.android.ads.FlurryAdBanner) null);
        awaitHeard("MNGFlurryAdapter onAdClicked");

        // Each case uses a new adapter, so no earlier request's state carries over; the error type
        // and code end up in the failure message.
        MNGFlurryAdapter failing = flurry();
        failing.requestBanner(new MNGFrame(320, 50), preference);
        failing.onError((com.flurry.android.ads.FlurryAdBanner) null, FlurryAdErrorType.FETCH, 7);
        awaitHeard("MNGFlurryAdapter bannerDidFail Banner ad load error - Error type: FETCH Code: 7");

        MNGFlurryAdapter interstitial = flurry();
        interstitial.requestInterstitial(preference, true);
        interstitial.onFetched((com.flurry.android.ads.FlurryAdInterstitial) null);
        awaitHeard("MNGFlurryAdapter interstitialDidLoad");
        // Closing the interstitial is reported to the host as interstitialDisappear.
        interstitial.onClose(null);
        awaitHeard("MNGFlurryAdapter interstitialDisappear");
    }

    @Test
    public void aFlurryNativeAdBecomesANativeObjectWithItsBadge() throws Exception {
        MNGFlurryAdapter adapter = flurry();
        assertTrue(adapter.requestNative(preference));
        // A real FlurryAdNative for the same ad space is handed over as the fetched ad.
        adapter.onFetched(new FlurryAdNative(activity, "space-1"));
        awaitHeard("MNGFlurryAdapter nativeObjectDidLoad null");
    }

    @Test
    public void anAdThatDoesNotComeInTimeFailsAndLateNewsIsIgnored() throws Exception {
        MNGFlurryAdapter adapter = flurry();
        adapter.requestInterstitial(preference, true);
        // Moves the main looper past the host's timeout at once; the failure message gives that
        // timeout as 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ExampleMediationHost.TIMEOUT_MS + 1));
        awaitHeard("MNGFlurryAdapter interstitialDidFail Timeout: no ad after 5000 ms");
        // A fetch arriving after the timeout must not be reported as a load.
        adapter.onFetched((com.flurry.android.ads.FlurryAdInterstitial) null);
        run(100);
        assertFalse(host.heard.contains("MNGFlurryAdapter interstitialDidLoad"));
    }

    @Test
    public void aLiveRailVideoShowsFullScreenAndClosesAfterItsCountdown() throws Exception {
        SolteBexAdapter adapter = host.create(MNGLiverailAdapter.class, activity, "LR_PUBLISHER_ID", "pub-1",
                "LR_PLACEMENT_ID", "place-1", "closeAppearanceDelay", "2");
        // This adapter accepts an interstitial request only when the second argument is true.
        assertFalse(adapter.requestInterstitial(preference, false));
        assertTrue(adapter.requestInterstitial(preference, true));
        awaitHeard("MNGLiverailAdapter interstitialDidLoad");

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // The video is shown in an MNGCloseableContainer added to the activity's window.
        MNGCloseableContainer container = (MNGCloseableContainer) find(root, MNGCloseableContainer.class);
        assertNotNull(container);
        // Once the video is shown its impression takes the spinner away; a tap is a click.
        run(100);
        assertEquals(View.GONE, find(container, ProgressBar.class).getVisibility());
        find(container, AdView.class).performClick();
        awaitHeard("MNGLiverailAdapter onAdClicked");
        View closeButton = find(container, com.soltebex.view.MNGCloseButton.class);
        // With closeAppearanceDelay 2 the close button shows at once but only becomes clickable
        // once the looper has run past two seconds, here three.
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        assertFalse(closeButton.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(closeButton.isClickable());
        // A full back press, down then up, closes the ad and removes the container from the
        // window.
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitHeard("MNGLiverailAdapter interstitialDisappear");
        assertEquals(null, find(root, MNGCloseableContainer.class));

        // One press of back, down and up, is one close.
        int[] closes = new int[1];
        // Built alone with its own listener, the container counts onClose calls; a down and an up
        // of back must add up to one.
        MNGCloseableContainer alone = new MNGCloseableContainer(activity, new MNGCloseableContainer.CloseableListener() {
            public void onClose() {
                closes[0]++;
            }

            public void onDetached() {
            }
        });
        alone.startCountDown(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, closes[0]);
    }

    /**
     * Depth-first search from view, itself included, returning the first view of the given type or
     * null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
