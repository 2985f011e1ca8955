/*
 * Exercises the MRAID bridge: each test presents an "mraid" ad, takes the WSMraidAdController
 * bound as "ws_ad", and calls its mraid_ methods just as the ad's script would. The results are
 * checked through the web view's MRAID state, which awaitState polls, and through listener events,
 * dialogs recorded by Robolectric, intents started from the activity, and the last javascript URL
 * the SDK loaded into the page. Arguments take the forms the script sends: query strings for
 * properties, and URL-encoded text for URLs and calendar JSON.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.example.ExampleActivity;
import com.bellemex.example.ExampleLauncher;
import com.bellemex.internal.mraid.WSMraid;
import com.bellemex.internal.mraid.WSMraidAdController;
import com.bellemex.internal.views.ModalWebView;
import com.bellemex.internal.views.WSWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** MRAID: the ad's script calls the "ws_ad" interface and is given its state back. */
@RunWith(RobolectricTestRunner.class)
public class MraidTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WSWebView webView;
    private WSMraidAdController wsAd;

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        adSpace = host.addAdSpace("mraid", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        webView = (WSWebView) AdSpaceHarness.child(adSpace, WSWebView.class);
        // The cast to WebView picks the shadowOf overload that returns Robolectric's web view
        // shadow, which holds the bound interfaces.
        wsAd = (WSMraidAdController) shadowOf((WebView) webView).getJavascriptInterface("ws_ad");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String lastScript() {
        // The SDK pushes state to the page by loading a javascript URL, so the last loaded URL
        // holds the latest call, such as mraid.setState('expanded').
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    private void awaitState(WSMraid.STATES state) throws InterruptedException {
        // State changes land on later turns of the loop, so the test polls instead of checking
        // once.
        runUntil("MRAID state " + state, () -> webView.getMraidState() == state);
    }

    @Test
    public void theHostedScriptIsLoadedAndTheAdIsReady() {
        String html = shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("/mraid/2.0/nva/android/2.0.0/mraid.js"));
        assertEquals(WSMraid.STATES.DEFAULT, webView.getMraidState());
        // The ad's web view must not let file URLs reach content from other origins.
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void expandWithoutUrlMovesTheAdIntoAModalViewAndCloseBringsItBack() throws Exception {
        // The string "undefined" is what the script passes when it gives no URL, so the ad itself
        // moves into the modal.
        wsAd.mraid_expand("undefined");
        awaitState(WSMraid.STATES.EXPANDED);
        awaitEvent(listener[0], "onAdExpanded FULLSCREEN");
        Dialog modal = ShadowDialog.getLatestDialog();
        assertTrue(modal instanceof ModalWebView && modal.isShowing());
        assertTrue(lastScript(), lastScript().contains("mraid.setState('expanded')"));
        // While the ad is expanded, forcing landscape changes the orientation requested by the
        // host activity.
        wsAd.mraid_setOrientationProperties("allowOrientationChange=true&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());

        wsAd.mraid_close();
        awaitState(WSMraid.STATES.DEFAULT);
        awaitEvent(listener[0], "onAdCollapsed FULLSCREEN");
        assertFalse(modal.isShowing());
    }

    @Test
    public void anAdMadeWithAWrappedContextCollapsesOnClose() throws Exception {
        // The ad is built on a ContextWrapper rather than directly on the activity, and must still
        // collapse from the modal on close.
        AdSpace wrapped = new AdSpace(new ContextWrapper(host.activity), "mraid", false, false);
        ((ViewGroup) adSpace.getParent()).addView(wrapped);
        ExampleLauncher.track(wrapped);
        ExampleActivity.PrintingListener heard = ExampleActivity.listen(wrapped, "wrapped");
        wrapped.runAd();
        awaitEvent(heard, "onAdPresented");
        WSWebView view = (WSWebView) AdSpaceHarness.child(wrapped, WSWebView.class);
        WSMraidAdController ad = (WSMraidAdController) shadowOf((WebView) view).getJavascriptInterface("ws_ad");
        ad.mraid_expand("undefined");
        runUntil("expanded", () -> view.getMraidState() == WSMraid.STATES.EXPANDED);
        ad.mraid_close();
        awaitEvent(heard, "onAdCollapsed FULLSCREEN");
        assertEquals(WSMraid.STATES.DEFAULT, view.getMraidState());
    }

    @Test
    public void expandWithUrlShowsThePageAndBackCloses() throws Exception {
        // With a URL, the modal shows a separate web view that loads that URL, instead of moving
        // the ad.
        wsAd.mraid_expand("https://example.org/expanded");
        awaitState(WSMraid.STATES.EXPANDED);
        ModalWebView modal = (ModalWebView) ShadowDialog.getLatestDialog();
        WebView page = (WebView) AdSpaceHarness.child(modal.getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.org/expanded", shadowOf(page).getLastLoadedUrl());
        assertTrue(new JSONObject(wsAd.mraid_getCurrentPosition()).has("width"));
        // Pressing back in the modal closes it and returns the MRAID state to DEFAULT.
        modal.onBackPressed();
        awaitState(WSMraid.STATES.DEFAULT);
        awaitEvent(listener[0], "onAdCollapsed");
    }

    @Test
    public void resizeReportsTheResizedSize() throws Exception {
        // Resize properties arrive as a query string; the second argument is passed as null here.
        wsAd.mraid_setResizeProperties("width=200&height=100&offsetX=0&offsetY=0&allowOffscreen=true", null);
        wsAd.mraid_resize();
        awaitState(WSMraid.STATES.RESIZED);
        // The resize event carries the requested width and height, 200 and 100.
        awaitEvent(listener[0], "onAdResized 200 100");
        wsAd.mraid_close();
        awaitState(WSMraid.STATES.DEFAULT);
    }

    @Test
    public void closeInTheDefaultStateHidesTheAd() throws Exception {
        // A close from the DEFAULT state hides the ad, moving it to HIDDEN, instead of collapsing
        // it.
        wsAd.mraid_close();
        awaitEvent(listener[0], "onAdClosed");
        awaitState(WSMraid.STATES.HIDDEN);
    }

    @Test
    public void playVideoAndCalendarEntryStartTheirApps() throws Exception {
        wsAd.mraid_playVideo("https://example.org/v.mp4");
        Intent video = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());

        JSONObject event = new JSONObject().put("description", "Launch").put("location", "Hall")
                .put("start", "2030-01-05T10:00:00Z").put("end", "2030-01-05T12:00:00Z")
                .put("recurrence", new JSONObject().put("frequency", "weekly").put("expires", "2030-02-01T10:00-05:00").toString());
        // The event JSON is URL-encoded the way the script sends it, with the recurrence nested
        // inside as a string.
        wsAd.mraid_createCalendarEntry(Uri.encode(event.toString()));
        Intent calendar = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Launch", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is the start string read as UTC and given as epoch milliseconds.
        assertEquals(1893837600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The weekly frequency becomes FREQ=WEEKLY, and the expiry keeps its clock time but drops
        // its offset in UNTIL.
        assertEquals("FREQ=WEEKLY;UNTIL=20300201T100000;INTERVAL=1;", calendar.getStringExtra(CalendarContract.Events.RRULE));
    }

    @Test
    public void openShowsTheInAppBrowser() throws Exception {
        wsAd.mraid_open(Uri.encode("https://example.org/landing"));
        runUntil("the browser", () -> ShadowDialog.getLatestDialog() instanceof ModalWebView
                && ShadowDialog.getLatestDialog().isShowing());
        WebView page = (WebView) AdSpaceHarness.child(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.org/landing", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void storePictureSavesThePictureAtItsUrl() throws Exception {
        // The write permission is granted so that storing goes on to ask the user rather than
        // stopping.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A device has its storage mounted, with the public pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        wsAd.mraid_storePicture(host.engine.getBaseUrl() + "/media/picture.png?size=16");
        // Storing first asks with an alert dialog, and only the positive button goes on to
        // download and save the picture.
        runUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ws-sdk");
        // The file is written later, so the test polls until exactly one PNG of the served size is
        // in the ws-sdk folder.
        runUntil("the picture", () -> folder.listFiles() != null && folder.listFiles().length == 1
                && folder.listFiles()[0].getName().endsWith(".png") && folder.listFiles()[0].length() == 79);
    }

    @Test
    public void orientationProperties() {
        wsAd.mraid_setOrientationProperties("allowOrientationChange=false&forceOrientation=landscape");
        // With orientation changes not allowed, the reported orientation must still be the
        // configuration's current one, not the forced landscape.
        assertEquals(host.activity.getResources().getConfiguration().orientation, wsAd.mraid_getOrientation());
    }
}
