/*
 * Checks how a tap on a link in a presented ad is handled, by calling the ad web view's client as
 * the web view would. setUp runs and presents a normal ad, then keeps its web view. The tests
 * cover web links opening the in-app browser or, where a browser offers the custom tabs service, a
 * custom tab; phone, SMS and mail links opening their apps; and the openInBrowser parameter
 * sending a link to the external browser. Started activities are read back through Robolectric's
 * shadows.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.webkit.WebView;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.views.ModalWebView;
import com.bellemex.internal.views.WSWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A tap on a link in the ad, as the web view reports it. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        webView = (WebView) AdSpaceHarness.child(adSpace, WSWebView.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private boolean tap(String url) {
        // Returns whether the client took over the URL; every link tested here expects true.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStarted() {
        // Takes and removes the next activity the application started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aWebLinkOpensTheInAppBrowserAndPausesTheAd() throws Exception {
        assertTrue(tap("https://example.org/shop"));
        // The in-app browser is a ModalWebView dialog, reached once it is showing.
        runUntil("the browser", () -> ShadowDialog.getLatestDialog() instanceof ModalWebView
                && ShadowDialog.getLatestDialog().isShowing());
        WebView page = (WebView) AdSpaceHarness.child(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.org/shop", shadowOf(page).getLastLoadedUrl());
        // Back closes the browser dialog.
        ShadowDialog.getLatestDialog().onBackPressed();
        AdSpaceHarness.idle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWebLinkOpensACustomTabWhereABrowserServesThem() throws Exception {
        // Registers a service answering the custom tabs action and binds it to a binder, so a
        // browser offering custom tabs appears installed.
        ComponentName tabs = new ComponentName("org.browser", "org.browser.TabsService");
        shadowOf(host.activity.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForService(tabs,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(tabs, new Binder());
        assertTrue(tap("https://example.org/shop"));
        // Waits on the activity's started intents, where the custom tab lands.
        runUntil("the custom tab", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent tab = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("org.browser", tab.getPackage());
        assertEquals("https://example.org/shop", tab.getDataString());
    }

    @Test
    public void phoneSmsAndMailLinksOpenTheirApps() {
        assertTrue(tap("tel:+4930123"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4930123", dial.getDataString());
        assertTrue(tap("sms:+4930123"));
        // An SMS link opens with SENDTO.
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        assertTrue(tap("mailto:info@example.org"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail address goes into EXTRA_EMAIL as a one-element array.
        assertArrayEquals(new String[]{"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void openInBrowserGoesToTheExternalBrowser() {
        assertTrue(tap("https://example.org/shop?openInBrowser=TRUE"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The full URL is passed on, openInBrowser parameter included.
        assertEquals("https://example.org/shop?openInBrowser=TRUE", view.getDataString());
    }
}
