/*
 * Drives the script-facing Audio and Video players by sending JSON requests through PageScript and
 * watching the instance events that the SDK sends back to the page. The class needs the
 * RecordingWebView shadow, because PageScript reads the SDK's messages from the URLs that shadow
 * records. setUp presents a "normal" ad and registers a create listener, so every MediaPlayer the
 * SDK makes is added to players in creation order. A request ending in "~" constructs an instance
 * and returns its id, ":!" sets one of its properties, and ":" followed by a name calls an
 * instance method.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.internal.views.avrpc.FullScreenDialog;
import com.bellemex.internal.views.avrpc.WsVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The script's audio and video players, wisp.ai.Audio and wisp.ai.Video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MediaPlayersRpcTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WebView webView;
    private PageScript script;
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        webView = (WebView) AdSpaceHarness.child(adSpace, WSWebView.class);
        script = new PageScript(webView);
        // The create listener is static on ShadowMediaPlayer; the tests rely on its order, with
        // players.get(0) being the first player created and get(1) the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String media(String name, int millis) {
        String url = host.engine.getBaseUrl() + "/media/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return url;
    }

    /** Waits for the instance event the SDK sends the page, and returns its value. */
    private Object awaitInstanceEvent(String id, String name, Object value) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        final Object[] found = new Object[1];
        runUntil(name + " " + value, () -> {
            for (JSONObject event : script.messages()) {
                JSONArray params = event.optJSONArray("params");
                if (params != null && params.optString(0).equals(id) && params.optString(1).equals(name)
                        && (value == null || String.valueOf(value).equals(params.opt(2).toString()))) {
                    // Returns the raw value, so a caller can cast it, for example to a JSONObject
                    // for an error.
                    found[0] = params.opt(2);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void anAudioPlaysItsSourceAndTellsTheScript() throws Exception {
        String id = script.call("wisp.ai.Audio~").getJSONObject("result").getString("id");
        script.call("wisp.ai.Audio:!", id, "src", media("jingle.wav", 2000));
        script.call("wisp.ai.Audio:!", id, "volume", 0.5);
        script.call("wisp.ai.Audio:play", id);
        // The 2000 ms track is reported to the script as a duration of 2.
        awaitInstanceEvent(id, "duration", 2);
        awaitInstanceEvent(id, "state", "playing");
        awaitEvent(listener[0], "onMediaStarting AUDIO");

        script.call("wisp.ai.Audio:pause", id);
        awaitInstanceEvent(id, "state", "paused");
        // Pausing and resuming the ad space between the script's pause and stop must not start a
        // second media session.
        adSpace.pause();
        adSpace.resume();
        script.call("wisp.ai.Audio:stop", id);
        awaitInstanceEvent(id, "state", "stopped");
        awaitEvent(listener[0], "onMediaStopped AUDIO");
        // One media session from play to stop, whatever pauses came between.
        awaitEvent(listener[0], "onMediaSessionFinished");

        // Played after stop, the source plays again from the start.
        script.call("wisp.ai.Audio:play", id);
        // Playing after a stop needs a second player, and that player must begin at position 0.
        runUntil("a new player playing", () -> players.size() == 2 && players.get(1).isPlaying());
        assertEquals(0, players.get(1).getCurrentPosition());
    }

    @Test
    public void aVideoShowsInTheAdSpaceAtItsFrameAndGoesFullScreen() throws Exception {
        String id = script.call("wisp.ai.Video~").getJSONObject("result").getString("id");
        String clip = media("clip.mp4", 3000);
        script.call("wisp.ai.Video:!", id, "src", clip);
        script.call("wisp.ai.Video:!", id, "frame", new JSONObject().put("x", 10).put("y", 5).put("width", 200).put("height", 120));
        script.call("wisp.ai.Video:!", id, "title", "Shop");
        script.call("wisp.ai.Video:!", id, "closeButton", false);
        script.call("wisp.ai.Video:play", id);
        // The ready state is matched in its string form, "2".
        awaitInstanceEvent(id, "readyState", "2");
        awaitInstanceEvent(id, "state", "playing");

        WsVideoView video = (WsVideoView) AdSpaceHarness.child(adSpace, WsVideoView.class);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The frame's x becomes the view's translation and its height becomes the layout height;
        // no scaling happens because the screen scale is 1.0 under Robolectric.
        assertEquals(10f, video.getTranslationX(), 0.1);
        assertEquals(120, video.getLayoutParams().height);
        assertEquals(View.GONE, video.findViewById(2344652).getVisibility());

        script.call("wisp.ai.Video:!", id, "fullscreen", true);
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen instanceof FullScreenDialog && fullScreen.isShowing());
        // A device gives the shown dialog the window focus.
        fullScreen.onWindowFocusChanged(true);
        awaitInstanceEvent(id, "fullscreen", true);
        // In full screen, the video view is moved into the dialog's window, so its root view is
        // the dialog's decor view.
        assertTrue(video.getParent() != null && video.getRootView() == fullScreen.getWindow().getDecorView());
        script.call("wisp.ai.Video:!", id, "fullscreen", false);
        awaitInstanceEvent(id, "fullscreen", false);
        // Back in the ad space, the next surface keeps the ad space's size: a 320x240 picture in
        // the 200x120 frame.
        ReflectionHelpers.setField(shadowOf(players.get(0)), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(players.get(0)), "videoHeight", 240);
        TextureView texture = (TextureView) AdSpaceHarness.child(video, TextureView.class);
        // No real surface is ever created in the test, so the surface-available callback is fired
        // by hand with a texture named 0.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 120);
        assertEquals(120, texture.getLayoutParams().height);

        // Stopped and played again, the video view is shown while a new player prepares. (A
        // device's player throws on a call that its state does not allow.)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip)),
                new ShadowMediaPlayer.MediaInfo(3000, 500));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // With ASSERT, any call that the player's state does not allow fails the test, just as
            // a device's player would throw.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        script.call("wisp.ai.Video:stop", id);
        // A tap while no player exists only shows or hides the controls.
        video.performClick();
        script.call("wisp.ai.Video:play", id);
        // The texture view is looked up again, so the callback goes to whichever texture view
        // exists after play.
        texture = (TextureView) AdSpaceHarness.child(video, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 120);
        runUntil("a new player playing", () -> players.size() == 2 && players.get(1).isPlaying());

        script.call("wisp.ai.Video:close", id);
        awaitInstanceEvent(id, "state", "closed");
    }

    @Test
    public void aSourceThatCannotPlayIsReportedAsAnError() throws Exception {
        String id = script.call("wisp.ai.Video~").getJSONObject("result").getString("id");
        script.call("wisp.ai.Video:!", id, "src", media("missing.mp4", 1000));
        // The player is created when the source is set, before any play call.
        runUntil("the player", () -> !players.isEmpty());
        MediaPlayer player = players.get(players.size() - 1);
        // A device's player throws on a call that its state does not allow, such as stop after an error.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Fires the player's error listener with an unknown error and an I/O extra, just as a
        // failed source would.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Object error = awaitInstanceEvent(id, "error", null);
        assertEquals(20, ((JSONObject) error).getInt("domain"));
        awaitInstanceEvent(id, "state", "error");
        // After the error the player has to be released, moving to END, without first being
        // stopped, because ASSERT would fail a stop in the error state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A source that the player cannot take at all is an error too.
        String unknown = script.call("wisp.ai.Video~").getJSONObject("result").getString("id");
        // No media information is registered for this URL, so the shadow player cannot take it and
        // the instance has to report an error.
        script.call("wisp.ai.Video:!", unknown, "src", host.engine.getBaseUrl() + "/media/unknown.mp4");
        awaitInstanceEvent(unknown, "state", "error");
    }
}
