/*
 * Acts as the gateway callback for the RPC controller: incoming messages are only logged, and
 * outgoing JSON is delivered to the page by evaluating a call to a fixed JavaScript function in
 * the web view.
 */
package com.bellemex.internal.views;

import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;
import com.bellemex.wisper.controller.GatewayCallback;
import com.bellemex.wisper.messagetype.AbstractMessage;
import com.bellemex.internal.mraid.WSMraid;

import java.util.Locale;

import org.json.JSONException;

class DefaultRPCControllerCallback implements GatewayCallback {

    private static final String RPC_MESSAGE_ENDPOINT = "wisp.rpc.message";

    Logger logger = LoggerFactory.getLogger(DefaultRPCControllerCallback.class);

    private WSWebView webView;

    public DefaultRPCControllerCallback(WSWebView wsWebView) {
        this.webView = wsWebView;
    }

    @Override
    public void gatewayReceivedMessage(AbstractMessage messageReceived) {
        // toJsonString can throw JSONException; it is caught here, so a logging failure never
        // affects message handling.
        try {
            logger.debug("<======== Received : " + messageReceived.toJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gatewayGeneratedMessage(String jsonEncodedMessage) {

        if (webView != null) {
            // The escaped JSON is wrapped in single quotes so that it reaches the page as one
            // string argument. For example, the result is wisp.rpc.message('<escaped json>').
            String toSendBackToWeb = String.format(Locale.US, "%s(%s)", RPC_MESSAGE_ENDPOINT,
                    "'" + WSMraid.escapeJavaScript(jsonEncodedMessage) + "'");
            webView.loadUrl("javascript:" + toSendBackToWeb);
            logger.debug("========> loading on webview : " + toSendBackToWeb);

        }

    }
}
