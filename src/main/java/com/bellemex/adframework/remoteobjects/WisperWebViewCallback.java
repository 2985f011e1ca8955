package com.bellemex.adframework.remoteobjects;

/**
 * Declares callback for {@link WisperWebView}
 * 
 * 
 */
public interface WisperWebViewCallback {

    /**
     * Called when a {@link WisperWebView} begin to load a url.
     * 
     * @param webView
     *            the webView that started loading a url.
     * @param url
     *            the url that has been loaded.
     */
    public void webViewStartedLoading(WisperWebView webView, String url);

    /**
     * Called when a {@link WisperWebView} is done loading a url.
     * 
     * @param webView
     *            the webView that finished loading.
     * @param url
     *            the url that has been loaded.
     */
    public void webViewFinishedLoading(WisperWebView webView, String url);

    /**
     * Called before the {@link WisperWebView} begins loading a url to decide if
     * the webView should load the url or not.
     * 
     * @param webView
     *            the webView that started loading a url.
     * @param url
     *            the url to be loaded.
     * @return returns true if the url should be loaded or false otherwise.
     */
    public boolean webViewShouldLoadUrlRequest(WisperWebView webView, String url);

    /**
     * Called when JavaScript code has called the native function within the
     * {@link WisperWebView}.
     * 
     * @param webView
     *            the webView that call the native function
     * @param message
     *            the message that has been provided to the native function
     */
    public void webViewGeneratedScriptMessage(WisperWebView webView,
            String message);
    

    /**
     * Called when {@link WisperWebView} fails to load a url.
     * 
     * @param webView
     *            the webView that started loading a url.
     * @param errorCode
     *           error code for the failure
     * @param description
     *            description of the problem
     * @param failingUrl
     *            the failing url request
     */
    
 public void webViewFailedLoading(WisperWebView webView, int errorCode, String description, String failingUrl);
}
