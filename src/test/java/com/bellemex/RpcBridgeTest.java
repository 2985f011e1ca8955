/*
 * Checks the JSON RPC bridge: PageScript sends requests through the "sdk" interface, and answers
 * and events are read back from the URLs that the RecordingWebView shadow records. A request's
 * method names a class path and a member: "~" constructs an instance and returns its id, ":!" sets
 * a property, ":~" destroys the instance, and ":" followed by a name calls an instance method.
 * Each answer carries either a result or an error with a message, and events arrive as messages
 * with a method and params. The tests cover the controller, layout, device properties, the
 * browser, views and nested web views, and error answers.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static com.bellemex.AdSpaceHarness.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.wisper.controller.RemoteObjectController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The ad's script talks to the SDK through the "sdk" interface, as JSON, and hears back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RpcBridgeTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];
    private AdSpace adSpace;
    private WSWebView webView;
    private PageScript script;

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdPresented");
        webView = (WSWebView) AdSpaceHarness.child(adSpace, WSWebView.class);
        script = new PageScript(webView);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private JSONObject lastMessage() {
        return script.lastMessage();
    }

    private JSONObject call(String method, Object... params) throws Exception {
        return script.call(method, params);
    }

    @Test
    public void controllerAndMediaSession() throws Exception {
        // Before any change, the end action reads as "destroy"; after setAdEndAction(COLLAPSE), it
        // reads as "collapse".
        assertEquals("destroy", call("wisp.ctrl.getEndAction").getString("result"));
        adSpace.setAdEndAction(com.bellemex.adspace.models.AdEndAction.COLLAPSE);
        assertEquals("collapse", call("wisp.ctrl.getEndAction").getString("result"));

        // Claiming twice must start only one media session, as the count of onMediaSessionStarting
        // shows, and releasing must finish it.
        call("wisp.ctrl.media.claimSession");
        call("wisp.ctrl.media.claimSession");
        call("wisp.ctrl.media.releaseSession");
        call("wisp.ctrl.media.releaseSession");
        assertEquals(1, listener[0].heard.stream().filter(e -> e.equals("onMediaSessionStarting")).count());
        assertTrue(listener[0].heard.contains("onMediaSessionFinished"));
    }

    @Test
    public void layoutSetSizeAndTheViewportEvent() throws Exception {
        JSONObject answer = call("wisp.layout.setSize", new JSONObject().put("width", 300).put("height", 100));
        assertTrue(answer.has("result"));
        // The new size is applied on a later turn of the loop, so the test polls the layout
        // parameters.
        runUntil("the resize", () -> webView.getLayoutParams().width == 300 && webView.getLayoutParams().height == 100);

        // A size without a height, or with a width that is not a number such as "12x5", is
        // answered with an error whose message mentions a parameter.
        JSONObject refused = call("wisp.layout.setSize", new JSONObject().put("width", 300));
        assertTrue(refused.getJSONObject("error").getString("message").contains("parameter"));
        JSONObject notANumber = call("wisp.layout.setSize", new JSONObject().put("width", "12x5").put("height", 50));
        assertTrue(notANumber.getJSONObject("error").getString("message").contains("parameter"));

        ((AdWebView) AdSpaceHarness.child(adSpace, AdWebView.class)).dispatchConfigurationChanged(new Configuration());
        JSONObject event = lastMessage();
        assertEquals("wisp.layout!", event.getString("method"));
        assertEquals("viewport", event.getJSONArray("params").getString(0));
        assertEquals(320, event.getJSONArray("params").getJSONObject(1).getInt("width"));
    }

    @Test
    public void systemProperties() throws Exception {
        assertEquals(Build.MODEL, call("wisp.device.system.properties.model").getString("result"));
        assertEquals(1.0, call("wisp.device.system.properties.screenScale").getDouble("result"), 0.001);
        assertEquals(320, call("wisp.device.system.properties.screenSize").getJSONObject("result").getInt("width"));
        assertTrue(call("wisp.device.system.properties.architectures").getJSONArray("result").length() > 0);
    }

    @Test
    public void browserIsConstructedPresentedAndDismissed() throws Exception {
        String id = call("wisp.ui.Browser~", "https://example.org/").getJSONObject("result").getString("id");
        call("wisp.ui.Browser:present", id);
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        // Presenting the browser pauses the ad space, and dismissing it with back resumes the ad
        // space.
        assertTrue(adSpace.isPaused());
        browser.onBackPressed();
        runUntil("the dismissed event", () -> {
            // Before the event arrives, the last message may be null or may lack params, so any
            // exception counts as not yet.
            try {
                JSONObject message = lastMessage();
                return "wisp.ui.Browser:!".equals(message.optString("method"))
                        && "dismissed".equals(message.getJSONArray("params").getString(1));
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(!adSpace.isPaused());
    }

    @Test
    public void viewsAndWebViews() throws Exception {
        String view = call("wisp.ui.View~").getJSONObject("result").getString("id");
        assertTrue(call("wisp.ui.View:!", view, "opacity", 0.5).has("result"));
        assertTrue(call("wisp.ui.View:!", view, "frame", new JSONObject().put("x", 1).put("y", 2).put("width", 30).put("height", 40)).has("result"));
        // Setting a property the view refuses is answered with an error rather than a result.
        assertTrue(call("wisp.ui.View:!", view, "allowsSubviews", true).has("error"));

        String webView = call("wisp.ui.WebView~").getJSONObject("result").getString("id");
        assertTrue(call("wisp.ui.WebView:!", webView, "superview", view).has("result"));
        assertTrue(call("wisp.ui.WebView:!", webView, "url", "https://example.org/").has("result"));
        assertTrue(call("wisp.ui.WebView:evaluate", webView, "1+1").has("result"));
        // The nested web view loads the links that its page follows, and tells the script of its page.
        RemoteObjectController controller = ReflectionHelpers.getField(AdSpaceHarness.child(adSpace, AdWebView.class), "rpcController");
        WebView nested = ReflectionHelpers.getField(controller.getInstance(webView), "view");
        // Returning false means the nested web view loads the followed link itself.
        assertFalse(shadowOf(nested).getWebViewClient().shouldOverrideUrlLoading(nested, "https://example.org/next"));
        // The page-finished callback is fired by hand; the script then hears an event with the
        // instance id and "finishedLoading".
        shadowOf(nested).getWebViewClient().onPageFinished(nested, "https://example.org/next");
        JSONObject loaded = lastMessage();
        assertEquals(webView, loaded.getJSONArray("params").getString(0));
        assertEquals("finishedLoading", loaded.getJSONArray("params").getString(1));
        // After the instance is destroyed with ":~", calls on its id are answered with errors.
        assertTrue(call("wisp.ui.WebView:~", webView).has("result"));
        assertTrue(call("wisp.ui.WebView:evaluate", webView, "1+1").has("error"));
    }

    @Test
    public void unknownClassesMethodsAndMalformedMessagesGetErrors() throws Exception {
        // An unknown class and an unknown method on a known class are answered with different
        // messages: "No class" and "No static method".
        assertTrue(call("wisp.nothing.here").getJSONObject("error").getString("message").contains("No class"));
        assertTrue(call("wisp.ctrl.nothing").getJSONObject("error").getString("message").contains("No static method"));
        assertEquals("hi", call("wisp.test.echo", "hi").getString("result"));
        // Text that is not JSON still gets an error message back, with a null id, since no id
        // could be read from it.
        script.send("{not json");
        runUntil("the error", () -> {
            JSONObject message = lastMessage();
            return message != null && message.has("error") && message.isNull("id");
        });
    }
}
