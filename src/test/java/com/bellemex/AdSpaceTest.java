/*
 * Covers the main path of an ad space made in code: provisioning and the views it builds, one run
 * from request to presentation with the request's parameters and the loaded HTML, the no-ad, error
 * and blank-SID answers, the refusal of a quick second request, and closing. Each test builds a
 * fresh harness and closes it after. Events are matched against the lines the printing listener
 * records, and requests against what the engine received.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.contains;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.managers.ProvisionManager;
import com.bellemex.internal.views.AdVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSpaceTest {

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
    public void createdFromCodeItProvisionsAndBuildsItsViews() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        // Provisioning is once a process: the first ad space asks the engine, later ones find it done.
        runUntil("provisioning", () -> adSpace.getExtraParameters() != null
                && "1".equals(adSpace.getExtraParameters().get("sessionKeyIndex")));
        // Passing null reads the shared instance that the ad space already provisioned.
        assertTrue(ProvisionManager.sharedInstance(null).isSdkEnabled());
        assertNotNull(AdSpaceHarness.child(adSpace, WebView.class));
        assertNotNull(AdSpaceHarness.child(adSpace, AdVideoView.class));
        assertEquals("normal", adSpace.getSID());
    }

    @Test
    public void runAdRequestsLoadsAndPresentsTheAd() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        assertTrue(contains(listener[0].heard, "onAdLoading"));
        assertTrue(contains(listener[0].heard, "onAdLoaded normal"));
        assertTrue(contains(listener[0].heard, "onAdPresenting true normal"));

        Map<String, String> params = host.adRequests().get(0).params;
        assertEquals("normal", params.get("sid"));
        // The SDK version the request reports, compared as a string.
        assertEquals("4.7.1", params.get("ver"));
        assertEquals("0", params.get("prefetch"));
        assertEquals("req-normal", adSpace.getCurrentAdInfo().getRequestId());
        // The HTML the ad was loaded with, checked for the ad's text and its close call.
        String html = shadowOf((WebView) AdSpaceHarness.child(adSpace, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Visit the shop") && html.contains("ad.closeJS();"));
    }

    @Test
    public void noAdErrorAndBlankSidReachTheApp() throws Exception {
        AdSpace noAd = host.addAdSpace("unknown", listener);
        noAd.runAd();
        awaitEvent(listener[0], "onNoAdRecieved");
        // Without a listener, a no-ad still readies the ad space for the next run.
        noAd.setAdEventListener(null);
        // runAd is called on each poll; calls made too soon are refused, so polling repeats until
        // the engine has counted a second request.
        runUntil("the second request", () -> { noAd.runAd(); return host.adRequests().size() == 2; });
        // A third request shows that the unheard no-ad left the ad space able to run again.
        runUntil("a request after the unheard no-ad", () -> { noAd.runAd(); return host.adRequests().size() == 3; });

        ExampleActivity.PrintingListener[] errors = new ExampleActivity.PrintingListener[1];
        AdSpace error = host.addAdSpace("error", errors);
        error.runAd();
        awaitEvent(errors[0], "onFailedWithError NO_AD_ERROR Unknown site");

        ExampleActivity.PrintingListener[] blank = new ExampleActivity.PrintingListener[1];
        // An SID of one space counts as blank, so the SDK fails before asking the engine.
        AdSpace noSid = host.addAdSpace(" ", blank);
        noSid.runAd();
        awaitEvent(blank[0], "onFailedWithError SDK_ERROR No SID found!");
    }

    @Test
    public void aSecondRequestWithin250MsIsRefused() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdLoaded");
        // Follows the load straight away, inside the 250 ms window, so the SDK refuses it.
        adSpace.prefetchAd();
        awaitEvent(listener[0], "onFailedWithError CONNECTION_LIMIT_ERROR");
    }

    @Test
    public void closeAdHidesTheAd() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        adSpace.closeAd();
        awaitEvent(listener[0], "onAdClosed normal");
        assertTrue(contains(listener[0].heard, "onAdClosing normal"));
        // Closing leaves the whole ad space GONE, not just its content.
        assertEquals(View.GONE, adSpace.getVisibility());
    }
}
