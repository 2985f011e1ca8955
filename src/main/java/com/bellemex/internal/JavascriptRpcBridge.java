/*
 * Receives JSON message strings from JavaScript in a web view and passes each one to a remote
 * object controller on the main thread.
 */
package com.bellemex.internal;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bellemex.wisper.controller.RemoteObjectController;

/**
 * This class will be registered on the webView to listen to
 * messages coming from remoteobject
 */
public class JavascriptRpcBridge {

    private RemoteObjectController remoteObjectController;

    public JavascriptRpcBridge(RemoteObjectController remoteObjectController) {
        this.remoteObjectController = remoteObjectController;
    }

    @JavascriptInterface
    public void message(final String jsonMessage) {
        // JavascriptInterface methods are called off the main thread, so each message is posted to
        // the main looper with a 100 millisecond delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                remoteObjectController.handleMessage(jsonMessage);
            }
        }, 100);
    }
}
