/*
 * Extends the base view so that its view becomes a WebView, exposed as wisp.ui.WebView. The remote
 * side can point it at a url, fill it with content and run script in it. After the controller is
 * set, a task posted to the main thread replaces the inherited FrameLayout with a configured
 * WebView. That task also registers a "native" script object and installs a client that reports
 * page start, finish and error. These reports and script messages go through the callback field,
 * which by default forwards them to the remote side as instance events and lets every url load.
 * All view work, including teardown in destruct, runs on the main looper.
 */
package com.bellemex.adframework.remoteobjects;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCClassProperty;
import com.bellemex.wisper.classrepresentation.RPCClassPropertyMode;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.controller.RemoteObjectController;

/**
 * Implements a Wisper WebView for JavaScript - Native communication. Only
 * Messages sent from JavaScript via "native.message()" are passed on to the
 * callback.
 * 
 * 
 */
public class WisperWebView extends WisperView {

    /**
     * Starts as the remote-event forwarder defined below; every page event and script message goes
     * through it.
     */
    private WisperWebViewCallback callback = new RemoteEventCallback();

    /**
     * @return a WisperWebView RPCClass object.
     */
    public static RPCClass registerRpcClass() {
        // This is registered as its own remote class, so the base view properties are added again
        // below alongside the web-specific ones.
        RPCClass wisperViewRPCinterface = new RPCClass(WisperWebView.class,
                "wisp.ui.WebView");

        wisperViewRPCinterface.addProperty(new RPCClassProperty("url",
                RPCClassPropertyMode.READ_WRITE, "setUrl",
                RPCMethodParameterType.STRING));

        // The remote method evaluate takes one string argument and is mapped to
        // evaluateJavaScriptString.
        wisperViewRPCinterface.addInstanceMethod(new RPCClassMethod("evaluate",
                "evaluateJavaScriptString", RPCMethodParameterType.STRING));
        
        wisperViewRPCinterface.addInstanceMethod(new RPCClassMethod("setContent",
                "setContent",
                RPCMethodParameterType.STRING, RPCMethodParameterType.STRING));
        
        wisperViewRPCinterface.addProperty(new RPCClassProperty("frame" , RPCClassPropertyMode.READ_WRITE, "setFrame", RPCMethodParameterType.HASHMAP));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("superview", RPCClassPropertyMode.READ_WRITE, "setSuperView", RPCMethodParameterType.INSTANCE));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("subviews", RPCClassPropertyMode.READ_WRITE, "setSubViewReferences", RPCMethodParameterType.ARRAY));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("opacity", RPCClassPropertyMode.READ_WRITE, "setOpacity", RPCMethodParameterType.NUMBER));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("userInteractionEnabled", RPCClassPropertyMode.READ_WRITE, "setUserInteractionEnabled", RPCMethodParameterType.BOOLEAN));
        wisperViewRPCinterface.addProperty(new RPCClassProperty("allowsSubviews", RPCClassPropertyMode.READ_ONLY, "setAllowsSubviews", RPCMethodParameterType.BOOLEAN));
        return wisperViewRPCinterface;
    }
    
    /**
     * Runs script in the current page by loading a javascript: url, so "alert(1)" becomes
     * javascript:alert(1). No script result is returned to the caller.
     */
    public void evaluateJavaScriptString(final String javascriptString) {
		
		runOnMainLooper(new Runnable() {
			
			@Override
			public void run() {		
		        ((WebView) view).loadUrl("javascript:" + javascriptString);
			}
		});
		
    }

    public void setUrl(final String url) {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                ((WebView) view).loadUrl(url);
            }
        });
    }

    /**
     * Loads the string as a document with the given MIME type, UTF-8 encoding and no base or
     * history url.
     */
    public void setContent(final String content, final String mimeType) {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                ((WebView) view).loadDataWithBaseURL(null, content, mimeType, "UTF-8", null);
            }
        });
    }

    /**
     * Removes the WebView from its parent first and then calls destroy to release it, all on the
     * main thread.
     */
    @Override
    public void destruct() {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((WebView) view).destroy();
            }
        });
    }

    @Override
    public void setRemoteObjectController(
            RemoteObjectController remoteObjectController) {
        // super must run first, because it sets the context that runOnMainLooper needs and creates
        // a placeholder FrameLayout. The posted task then replaces that placeholder with the
        // WebView.
        super.setRemoteObjectController(remoteObjectController);
        runOnMainLooper(new WebViewCreationRunnable());
    }
    
    /**
     * creates a web view and adds a JavaScript interface.
     *
     *
     */
    private class WebViewCreationRunnable implements Runnable {

		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void run() {
	        // Work posted to the main looper after this task sees the WebView, which the casts in
	        // setUrl, setContent and evaluateJavaScriptString rely on.
	        view = new WebView(context);
	        ((WebView) view).addJavascriptInterface(this, "native");
	        // The script object "native" is this runnable, so page script reaches its message
	        // method. File URLs are barred from reading other files or origins. Script and DOM
	        // storage are enabled, and media may play without a user gesture.
	        WebSettings webSettings = ((WebView) view).getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setAllowFileAccessFromFileURLs(false);
	        webSettings.setAllowUniversalAccessFromFileURLs(false);
	        ((WebView) view).getSettings().setMediaPlaybackRequiresUserGesture(
	                false);
			((WebView) view).getSettings().setDomStorageEnabled(true);
			((WebView) view).setBackgroundColor(Color.TRANSPARENT);
	        
	        ((WebView) view).setWebViewClient(new WebViewClient() {
	            // Each event is forwarded through the callback with the owning WisperWebView
	            // rather than the raw WebView.
	            @Override
	            public void onPageStarted(WebView view, String url,
	            		Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	                if (callback != null) {
	                    callback.webViewStartedLoading(WisperWebView.this, url);
	                }
	            }
	
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                if (callback != null) {
	                    callback.webViewFinishedLoading(WisperWebView.this, url);
	                }
	            }
	
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Loading is allowed when no callback is set. With the default callback, which
	                // answers true, this returns false and the WebView loads the url itself.
	                boolean shouldLoad = true;
	                if (callback != null) {
	                    shouldLoad = callback.webViewShouldLoadUrlRequest(
	                            WisperWebView.this, url);
	                }
	                // Returning true here cancels the load.
	                return !shouldLoad;
	            }
	            
	            @Override
	            public void onReceivedSslError(WebView view,
	                    SslErrorHandler handler, SslError error) {
	                // the default implementation cancels the load
	                super.onReceivedSslError(view, handler, error);
	            }
	            
	            @Override
	            public void onReceivedError(WebView view, int errorCode,
	                    String description, String failingUrl) {
	                super.onReceivedError(view, errorCode, description, failingUrl);
	                if (callback != null){
	                   callback.webViewFailedLoading(WisperWebView.this, errorCode, description, failingUrl);
	                }
	            }
	        });
		}
	
	    /**
	     * The JavascriptInterface annotation exposes this to page script as native.message(text).
	     * It runs on a WebView background thread, not the main thread.
	     */
	    @JavascriptInterface
	    public void message(String message) {
	        System.out.println(" NATIVE ");
	        if (callback != null) {
	            callback.webViewGeneratedScriptMessage(WisperWebView.this,
	                    message);
	        }
	    }
    }

    /**
     * Passes the web view's page events and script messages on to the remote object as instance
     * events; every url may load.
     */
    private class RemoteEventCallback implements WisperWebViewCallback {

        /**
         * Events are dropped while no controller is set; otherwise the named event and value are
         * sent for this WisperWebView instance.
         */
        private void send(String name, Object value) {
            if (remoteObjectController != null) {
                remoteObjectController.sendInstanceEvent(WisperWebView.this, name, value);
            }
        }

        @Override
        public void webViewStartedLoading(WisperWebView webView, String url) {
            send("startedLoading", url);
        }

        @Override
        public void webViewFinishedLoading(WisperWebView webView, String url) {
            send("finishedLoading", url);
        }

        @Override
        public boolean webViewShouldLoadUrlRequest(WisperWebView webView, String url) {
            // Every url is allowed, so shouldOverrideUrlLoading never cancels a load with this
            // callback.
            return true;
        }

        @Override
        public void webViewGeneratedScriptMessage(WisperWebView webView, String message) {
            send("message", message);
        }

        @Override
        public void webViewFailedLoading(WisperWebView webView, int errorCode, String description, String failingUrl) {
            // Only the description is sent; the error code and failing url are not passed on.
            send("failedLoading", description);
        }
    }
}
