package com.bellemex;

import static com.bellemex.AdSpaceHarness.runUntil;

import android.webkit.WebView;

import com.bellemex.internal.JavascriptRpcBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** Plays the ad's script: sends JSON through the "sdk" interface and reads what comes back. */
public class PageScript {

    private final WebView webView;
    private final JavascriptRpcBridge sdk;
    /**
     * Each call takes the next id, starting at 1, so an answer can be matched to its request.
     */
    private int lastId;

    public PageScript(WebView webView) {
        this.webView = webView;
        // This extract only works when the test class configures RecordingWebView as the shadow.
        RecordingWebView recording = Shadow.extract(webView);
        this.sdk = (JavascriptRpcBridge) recording.getJavascriptInterface("sdk");
    }

    public void send(String json) {
        sdk.message(json);
    }

    /** Every message the SDK gave the page through wisp.rpc.message, as JSON, oldest first. */
    public List<JSONObject> messages() {
        RecordingWebView recording = Shadow.extract(webView);
        List<JSONObject> messages = new ArrayList<JSONObject>();
        String prefix = "javascript:wisp.rpc.message('";
        // A synchronized list must be locked by hand while iterating, since loadUrl may add to it
        // meanwhile.
        synchronized (recording.loaded) {
            for (String url : recording.loaded) {
                if (url.startsWith(prefix)) {
                    String escaped = url.substring(prefix.length(), url.length() - 2);
                    try {
                        messages.add(new JSONObject(escaped.replace("\\'", "'").replace("\\\\", "\\")));
                    } catch (Exception e) {
                        // A message that is not JSON fails the test instead of being skipped.
                        throw new AssertionError("Not JSON: " + escaped, e);
                    }
                }
            }
        }
        return messages;
    }

    /** The last message the SDK gave the page; null before any. */
    public JSONObject lastMessage() {
        List<JSONObject> messages = messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The answer to the request of that id; null before it comes. */
    public JSONObject answerTo(int id) {
        for (JSONObject message : messages()) {
            // Events carry no id, and an error with a null id gives -1, which no request id ever
            // is.
            if (message.has("id") && message.optInt("id", -1) == id) {
                return message;
            }
        }
        return null;
    }

    /** Sends a request and returns the answer to it. */
    public JSONObject call(String method, Object... params) throws Exception {
        final int id = ++lastId;
        // No params give an empty array.
        send(new JSONObject().put("id", id).put("method", method).put("params", new JSONArray(params)).toString());
        runUntil("the answer to " + method, () -> answerTo(id) != null);
        return answerTo(id);
    }
}
