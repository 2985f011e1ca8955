package com.bellemex;

import static com.bellemex.AdSpaceHarness.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bellemex.internal.JavascriptRpcBridge;

import org.json.JSONArray;
import org.json.JSONObject;

/** Plays the ad's script: sends JSON through the "sdk" interface and reads what comes back. */
public class PageScript {

    private final WebView webView;
    private final JavascriptRpcBridge sdk;
    private int lastId;

    public PageScript(WebView webView) {
        this.webView = webView;
        this.sdk = (JavascriptRpcBridge) shadowOf(webView).getJavascriptInterface("sdk");
    }

    public void send(String json) {
        sdk.message(json);
    }

    /** What the SDK last gave the page through wisp.rpc.message, as JSON; null for anything else. */
    public JSONObject lastMessage() {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:wisp.rpc.message('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        String escaped = url.substring(prefix.length(), url.length() - 2);
        try {
            return new JSONObject(escaped.replace("\\'", "'").replace("\\\\", "\\"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends a request and returns the answer to it. */
    public JSONObject call(String method, Object... params) throws Exception {
        final int id = ++lastId;
        send(new JSONObject().put("id", id).put("method", method).put("params", new JSONArray(params)).toString());
        runUntil("the answer to " + method, () -> {
            JSONObject message = lastMessage();
            return message != null && message.optInt("id") == id;
        });
        return lastMessage();
    }
}
