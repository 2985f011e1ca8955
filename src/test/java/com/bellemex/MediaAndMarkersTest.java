package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.bellemex.adspace.handlers.JSHandler;
import com.bellemex.engine.StandInEngine;
import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.views.WSWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The markers of the ad's HTML, reaching the SDK through the "ad" interface, and the legacy media. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndMarkersTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WebView webView;
    private JSHandler ad;

    private void show(String sid) throws Exception {
        adSpace = host.addAdSpace(sid, listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        webView = (WebView) AdSpaceHarness.child(adSpace, WSWebView.class);
        ad = (JSHandler) shadowOf(webView).getJavascriptInterface("ad");
    }

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String html() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private boolean notified(String operation) {
        for (StandInEngine.Received received : host.engine.getReceived()) {
            if (received.path.equals("/map/engine/adnotification") && operation.equals(received.params.get("operation"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void markersBecomeCallsOfTheAdInterface() throws Exception {
        show("media");
        String jingle = host.engine.getBaseUrl() + "/media/jingle.wav";
        assertTrue(html(), html().contains("ad.playAudioJS('" + jingle + "','jingle');"));
        assertTrue(html(), html().contains("ad.playVideoJS('" + host.engine.getBaseUrl() + "/media/clip.mp4','autoPlay','true','false','auto','auto');"));

        ad.closeJS();
        awaitEvent(listener[0], "onAdClosed normal");
    }

    @Test
    public void expandAndCollapseMarkers() throws Exception {
        show("normal");
        ad.expandJS();
        awaitEvent(listener[0], "onAdExpanded");
        ad.collapseJS();
        awaitEvent(listener[0], "onAdCollapsed");
    }

    @Test
    public void theAutoplayVideoPlaysInTheVideoViewAndTheEngineHearsOfIt() throws Exception {
        show("media");
        VideoView videoView = (VideoView) AdSpaceHarness.child(adSpace, VideoView.class);
        runUntil("the video", () -> shadowOf(videoView).getVideoURIString() != null);
        assertEquals(host.engine.getBaseUrl() + "/media/clip.mp4", shadowOf(videoView).getVideoURIString());

        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        awaitEvent(listener[0], "onMediaStarting VIDEO");
        runUntil("the start notification", () -> notified("videoStart"));

        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        awaitEvent(listener[0], "onMediaCompleted VIDEO");
        runUntil("the end notification", () -> notified("videoPlayedToEnd"));
        StandInEngine.Received end = host.engine.getReceived().stream()
                .filter(r -> "videoPlayedToEnd".equals(r.params.get("operation"))).findFirst().get();
        assertEquals("autoPlay", end.params.get("mediaName"));
        assertEquals("req-media", end.params.get("reqId"));
    }

    @Test
    public void audioPlaysPausesAndEnds() throws Exception {
        show("normal");
        String jingle = host.engine.getBaseUrl() + "/media/jingle.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(jingle)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ad.playAudioJS(jingle, "jingle");
        awaitEvent(listener[0], "onMediaStarting AUDIO");
        runUntil("the start notification", () -> notified("audioStart"));

        ad.pauseAudioJS(jingle);
        runUntil("the pause notification", () -> notified("audioPaused"));

        adSpace.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitEvent(listener[0], "onMediaCompleted AUDIO");
        runUntil("the end notification", () -> notified("audioPlayedToEnd"));
    }
}
