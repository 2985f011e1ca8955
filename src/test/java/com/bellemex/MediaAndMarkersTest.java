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
    /**
     * A one-element holder that addAdSpace fills with the listener it attaches, so each test reads
     * the events through listener[0].
     */
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WebView webView;
    private JSHandler ad;

    private void show(String sid) throws Exception {
        adSpace = host.addAdSpace(sid, listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        webView = (WebView) AdSpaceHarness.child(adSpace, WSWebView.class);
        // The tests call this handler's methods directly, the same way the page's rewritten
        // markers would.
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
        // Returns the markup last loaded with a base URL, meaning the ad's page after the SDK has
        // turned its markers into script calls.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private boolean notified(String operation) {
        for (StandInEngine.Received received : host.engine.getReceived()) {
            // Only requests to the notification path count, and only when their operation
            // parameter matches exactly.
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
        // The page is passed as the assertion message, so a failure prints the markup that was
        // actually loaded.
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
        // The web view's height must be the height that the expand event reported, and after
        // collapsing, the height from the collapse event.
        assertEquals(lastSize("onAdExpanded"), webView.getLayoutParams().height);
        ad.collapseJS();
        awaitEvent(listener[0], "onAdCollapsed");
        assertEquals(lastSize("onAdCollapsed"), webView.getLayoutParams().height);
    }

    /** The height the event told of ("onAdExpanded DOWN 320 252"). */
    private int lastSize(String event) {
        // Keeps the last line that starts with the event name, so after several expands the newest
        // one wins; get throws if no such line was heard.
        String[] line = listener[0].heard.stream().filter(l -> l.startsWith(event)).reduce((a, b) -> b).get().split(" ");
        // Index 3 is the fourth word: "onAdExpanded DOWN 320 252" splits into four words, and 252
        // is returned.
        return Integer.parseInt(line[3]);
    }

    @Test
    public void theAutoplayVideoPlaysInTheVideoViewAndTheEngineHearsOfIt() throws Exception {
        show("media");
        VideoView videoView = (VideoView) AdSpaceHarness.child(adSpace, VideoView.class);
        // The video URI is set on a later turn of the loop, so the test polls for it instead of
        // reading it at once.
        runUntil("the video", () -> shadowOf(videoView).getVideoURIString() != null);
        assertEquals(host.engine.getBaseUrl() + "/media/clip.mp4", shadowOf(videoView).getVideoURIString());

        // Robolectric's VideoView plays nothing, so the test fires the prepared and completion
        // listeners itself, each with a null player.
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
        // Registers the URL with Robolectric's media player as a 2000 ms track with no preparation
        // delay; without this, the shadow player could not take the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(jingle)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ad.playAudioJS(jingle, "jingle");
        awaitEvent(listener[0], "onMediaStarting AUDIO");
        runUntil("the start notification", () -> notified("audioStart"));

        // Advances the main looper by 1.5 s, so the first pause reports 1 whole second of play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ad.pauseAudioJS(jingle);
        runUntil("the pause notification", () -> notified("audioPaused"));

        // The test expects resume to carry the track on to its end: 500 ms of the 2000 ms remain,
        // so idling 3 s is enough for completion.
        adSpace.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitEvent(listener[0], "onMediaCompleted AUDIO");
        runUntil("the end notification", () -> notified("audioPlayedToEnd"));

        // Played again, the track starts from the beginning, not from the last pause.
        ad.playAudioJS(jingle, "jingle");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ad.pauseAudioJS(jingle);
        runUntil("the second pause", () -> pauseTimes().size() == 2);
        // Seconds played at each pause.
        assertEquals("[1, 0]", pauseTimes().toString());
    }

    private java.util.List<Integer> pauseTimes() {
        java.util.List<Integer> times = new java.util.ArrayList<Integer>();
        for (StandInEngine.Received received : host.engine.getReceived()) {
            if ("audioPaused".equals(received.params.get("operation"))) {
                times.add(Integer.parseInt(received.params.get("playTime")));
            }
        }
        return times;
    }
}
