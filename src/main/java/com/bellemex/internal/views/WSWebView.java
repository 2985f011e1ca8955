package com.bellemex.internal.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.AdSpace;
import com.bellemex.internal.browser.StateEventListener;
import com.bellemex.internal.browser.WSInternalBrowser;
import com.bellemex.internal.browser.WSInternalBrowserException;
import com.bellemex.internal.browser.WSInternalBrowserFactory;
import com.bellemex.internal.capability.CapabilityManager;
import com.bellemex.internal.capability.PermissionResultCallBlock;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.interfaces.WSWebViewEventListener;
import com.bellemex.internal.mraid.WSMraid;
import com.bellemex.internal.util.IOUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Internal implementation of a WebView that encapsulates and handles callbacks for Web Views used in the SDK.
 *
 */
public final class WSWebView extends WebView {

    private static final String PARAMETER_VALUE_YES = "YES";
    private static final String PARAMETER_VALUE_TRUE = "TRUE";

    private static final int DEFAULT_STYLE = 0;

	/**
	 * The number of expected URl in a calendar ad comment.
	 */
	private static final int REQUIRED_CALENDAR_URL_COUNT = 2;

	/**
	 * Boolean flag to determine MRAID compliance.
	 */
	private boolean isMRAIDSupported = false;
	
	/**
	 * Boolean flag to determine if a modal view is called.
	 */
	private boolean isModalChildViewShowing = false;

    /**
     * Device info methods.
     */
    private DeviceInfo deviceInfo;
    
    private int height;
	private int width;
    private int scale;

    private String webViewUrl = null;

    /**
    * The device's context.
    */
    private Context context;
    
	/**
	* Used (if not null) by the WebView to notify listeners of any special clicks, etc. 
	*/
	private WSWebViewEventListener wsWebViewEventListener;
	
	/**
	 * Used (if not null) by the WebView to notify listeners of the status of the modal view. 
	 */
	private ModalViewEventListener modalViewEventListener;

	private Handler webViewUIHandler;
    private WSMraid wsMraid;
    private WSInternalBrowser wsInternalBrowser;

	/**
	 * Instantiates a WSWebView.
	 *
	 * @param context
	 *            the current activity's context.
	 * @param attrs
	 *            the XML attribute set.
	 * @param defStyle
	 *            the default style resource.
	 * @param deviceInfo
	 *            the DeviceInfo object.             
	 */
    @SuppressWarnings("deprecation")
    public WSWebView(Context context, AttributeSet attrs, int defStyle, DeviceInfo deviceInfo) {

        super(context, attrs, defStyle);

        this.context = context;
        this.deviceInfo = deviceInfo;

        initAdWebView();
    }

    public WSWebView(Context context, DeviceInfo deviceInfo){
        this(context, null, DEFAULT_STYLE, deviceInfo);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings({"deprecation", "unused"})
    protected void initAdWebView() {

        // The no-argument Handler binds to the current thread's Looper, so the view must be
        // constructed on a thread that has one, normally the UI thread.
        webViewUIHandler = new Handler();

        // Setting color for the WebView
        setBackgroundColor(Color.TRANSPARENT);

        // Disabling scroll bars on the web view
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setFocusable(true);
        setFocusableInTouchMode(true);

        getSettings().setLoadWithOverviewMode(true);
       
        // Disabling cache on the internal Web View
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getSettings().setAllowUniversalAccessFromFileURLs(false);

        enableDebuggingOnWebView();

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setGeolocationEnabled(true);

        getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Creating clients to override base functionality of the WebView
        setWebViewClient(new AdWebViewClient());
        setWebChromeClient(new AdWebChromeClient());

        // WebView timers are process-wide, so this resumes JavaScript timers for every WebView in
        // the app.
        resumeTimers();

        // Preventing the WebView from handling any long click gestures
        setOnLongClickListener(new WSWebViewLongClickHandler());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableDebuggingOnWebView() {
    	
    }    
	
	/**
	 * Sets the dimensions and density of the view.
	 *
	 * @param width
	 *            the new width for the view.
	 * @param height
	 *            the new height for the view.
	 * @param scale
	 *            the new scale for the view.
	 */
    public void setViewSize(int width, int height, int scale) {

        this.width = width;
        this.height = height;
        this.scale = scale;

        // getLayoutParams() is null until the view has a parent or explicit params, so this must
        // be called after that.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = this.width;
        params.height = this.height;

        setLayoutParams(params);
        setInitialScale(this.scale);
    }

    public void setViewSize(int width, int height) {

        this.width = width;
        this.height = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = this.width;
        params.height = this.height;

        setLayoutParams(params);
        // Reuses the last scale. If the three-argument overload was never called this is 0, which
        // WebView treats as its default zoom.
        setInitialScale(scale);
    }

	/**
	 * Sets the current position of the WSWebView.
	 *
	 */
    public void setMraidCurrentPosition(AdSpace adSpace) {

		if (isMRAIDSupported) {
			try {
				JSONObject currentPosition = new JSONObject();

				int[] defaultLocation = getAdDefaultLocation(adSpace);
				int[] defaultSize = getAdDefaultSize(adSpace);

				// Device pixels are converted to MRAID points. Any failure, including a null
				// adSpace, is swallowed and nothing is sent.
				currentPosition.put(WSMraid.getCurrentPositionName(WSMraid.CURRENT_POSITION.X), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultLocation[0], context)));
				currentPosition.put(WSMraid.getCurrentPositionName(WSMraid.CURRENT_POSITION.Y), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultLocation[1], context)));
				currentPosition.put(WSMraid.getCurrentPositionName(WSMraid.CURRENT_POSITION.WIDTH), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultSize[0], context)));
				currentPosition.put(WSMraid.getCurrentPositionName(WSMraid.CURRENT_POSITION.HEIGHT), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultSize[1], context)));

				// JSONObject.toString uses double quotes, so wrapping it in single quotes stays
				// valid JavaScript as long as no value holds a single quote. All values here are
				// numeric strings.
				injectJavaScript("mraid.setCurrentPosition('" + currentPosition.toString() + "');");
			} catch (Exception e) {}
  		}
    }

    public void setMraidDefaultPosition(AdSpace adSpace) {
		if (isMRAIDSupported) {
			try {
				JSONObject defaultPosition = new JSONObject();

				int[] defaultLocation = getAdDefaultLocation(adSpace);
				int[] defaultSize = getAdDefaultSize(adSpace);

				defaultPosition.put(WSMraid.getDefaultPositionName(WSMraid.DEFAULT_POSITION.X), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultLocation[0], context)));
				defaultPosition.put(WSMraid.getDefaultPositionName(WSMraid.DEFAULT_POSITION.Y), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultLocation[1], context)));
				defaultPosition.put(WSMraid.getDefaultPositionName(WSMraid.DEFAULT_POSITION.WIDTH), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultSize[0], context)));
				defaultPosition.put(WSMraid.getDefaultPositionName(WSMraid.DEFAULT_POSITION.HEIGHT), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(defaultSize[1], context)));

				injectJavaScript("mraid.setDefaultPosition('" + defaultPosition.toString() + "');");
			} catch (Exception e) {}
		}
	}

    /**
     * Unlike the position setters, this is not gated on isMRAIDSupported. Its callers in this
     * class check the flag first.
     */
    public void setMraidMaxSize() {

		try {
			JSONObject maxSize = new JSONObject();

			int contentDisplayWidth = deviceInfo.getContentDisplayWidth();
			// Height excludes the status bar: a 1920 px device with a 72 px bar gives 1848 px
			// before conversion. A non-numeric device height makes parseInt throw, and nothing is
			// sent.
			int contentDisplayHeight = Integer.parseInt(deviceInfo.getDeviceHeight()) - deviceInfo.getStatusBarHeight();

			maxSize.put(WSMraid.getMaxSizeName(WSMraid.MAX_SIZE.WIDTH), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(contentDisplayWidth, context)));
			maxSize.put(WSMraid.getMaxSizeName(WSMraid.MAX_SIZE.HEIGHT), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(contentDisplayHeight, context)));

			injectJavaScript("mraid.setMaxSize('" + maxSize.toString() + "');");
		} catch (Exception e) {}
	}
    
	/**
	 * Fires the MRAID size change event.
	 *
	 */
    public void fireMraidSizeChangeEvent() {
		if (isMRAIDSupported) {
			// Width and height are passed as stored by setViewSize, without the point conversion
			// used by the other MRAID setters.
			wsMraid.fireSizeChangeEvent(width, height);
		}
	}

	/**
	 * Injects a custom JavaScript to the WebView content objects.
	 *
	 * @param scriptToInject The JavaScript function with parameters to be injected into the page.
	 */
	public synchronized void injectJavaScript(final String scriptToInject) {

		// The Handler is bound to the Looper of the thread that ran the constructor, so loadUrl
		// always runs there whatever the calling thread. Scripts run in the order they were
		// posted.
		webViewUIHandler.post(new Runnable() {
			
			public void run() {
				loadUrl("javascript:" + scriptToInject);
			}
		});
	}
	
	/**
	 * Returns whether a modal view is showing.
	 *
	 * @return True if a modal view is showing, otherwise false.
	 */
	public boolean isModalChildViewShowing() {
		return isModalChildViewShowing;
	}

	/**
	 * Sets whether a modal view is showing.
	 *
	 * @param isModalChildViewShowing 
	 * 		True if a modal view is showing, otherwise false.
	 */
	public void setModalChildViewShowing(boolean isModalChildViewShowing) {
		this.isModalChildViewShowing = isModalChildViewShowing;
	}
	
	/**
	 * Sets caller as MRAID Compliant or not.
	 *
	 * @param isMraidCompliant True if it is MRAID Complaint, otherwise false.
	 */
	public void setMraidCompliancy(boolean isMraidCompliant) {
		isMRAIDSupported = isMraidCompliant;
	}
	
	/**
	 * Get the properties set by the creative when expand is called.
	 * 
	 * @return The expand properties.
	 */
	public List<NameValuePair> getMraidExpandProperties() {
		return wsMraid.getExpandProperties();
	}
	
	/**
	 * Set the expand properties of the view.
	 * 
	 * @param expandProperties The expand properties of the ad creative.
	 */
	public void setMraidExpandProperties(String expandProperties) {
		wsMraid.setExpandProperties(expandProperties);
	}

	/**
	 * Resets the MRAID support and modal view flags.
	 */
	public void resetWSWebView() {
		// The helper is kept. Only the methods gated on isMRAIDSupported stop working, while the
		// forwarding methods still reach the current helper.
		isMRAIDSupported = false;
		isModalChildViewShowing = false;
	}
	
	/**
	 * Returns an instance of the MRAID helper class.
	 * @return An MRAID helper object.
	 */
    public WSMraid getWSMraid() {
        return wsMraid;
    }
	
	/**
	 * Notifies the MRAID helper of a state change.
	 * 
	 * @param mraidState to set the MRAID helper to.
	 */
    public void notifyMraidStateChange(WSMraid.STATES mraidState) {
    	if (wsMraid != null) {
            wsMraid.setState(mraidState);
    	}
    }
    
	/**
	 * Gets the MRAID State in the MRAID Helper Class.
	 * @return The state of the WebView that has been set by mraid.js.
	 */
    public WSMraid.STATES getMraidState() {
        // With no helper (a non-MRAID page, or after cleanUp) the state reads as LOADING. The
        // other getters fall back to NONE, INLINE and "" the same way.
        WSMraid.STATES currentMraidState = WSMraid.STATES.LOADING;
    	if (wsMraid != null) {
            currentMraidState = wsMraid.getState();
    	}
    	
    	return currentMraidState;
    }

	/**
	 * Gets the MRAID Expand State in the MRAID Helper Class.
	 * @return The state of the WebView that has been set by mraid.js.
	 */
    public WSMraid.EXPAND_STATES getMraidExpandState() {
        WSMraid.EXPAND_STATES currentMraidExpandState = WSMraid.EXPAND_STATES.NONE;
    	if (wsMraid != null) {
            currentMraidExpandState = wsMraid.getExpandState();
    	}
    	
    	return currentMraidExpandState;
    }
    
	/**
	 * Notifies the MRAID Helper class of the expand state change of the WebView.
	 * @param toState The state that is changing to.
	 */
    public void setMraidExpandState(WSMraid.EXPAND_STATES toState) {
    	if (wsMraid != null) {
            wsMraid.setExpandState(toState);
    	}
    }

	/**
	 * Notifies the MRAID Helper class of an MRAID Compatible error.
	 * @param message The error message.
	 * @param action The action the error refers to.
	 */
    public void onMraidError(String message, String action){
    	if (wsMraid != null) {
            wsMraid.fireErrorEvent(message, action);
    	}
    }

	/**
	 * Gets the version of MRAID that the caller supports.
	 * @return The MRAID version that is supported.
	 */
    public String getSupportedMraidVersion() {
        String supportedMraidVersion = "";
    	if (wsMraid != null) {
            supportedMraidVersion = wsMraid.getVersion();
    	}
    	
    	return supportedMraidVersion;
    }

	/**
	 * Notifies the MRAID Helper with whether this item is viewable or not.
	 * @param mraidAdOnScreen Whether the view is viewable or not.
	 */
    public void notifyViewableStateChanged(boolean mraidAdOnScreen) {
    	if (wsMraid != null) {
            wsMraid.setViewable(mraidAdOnScreen);
    	}
    }
    
	/**
	 * Returns the current placement type for this WebView.
	 * @return The Placement type.
	 */
    public WSMraid.PLACEMENT_TYPES getMraidPlacementType() {
        WSMraid.PLACEMENT_TYPES currentPlacementType = WSMraid.PLACEMENT_TYPES.INLINE;
    	if (wsMraid != null) {
    		currentPlacementType = wsMraid.getPlacementType();
    	}
    	
    	return currentPlacementType;
    }
    
	/**
	 * Sets the placement type for the view.
	 * @param placementType The Placement type.
	 */
    public void setMraidPlacementType(WSMraid.PLACEMENT_TYPES placementType) {
    	if (wsMraid != null) {
            wsMraid.setPlacementType(placementType);
    	}
    }
    
	/**
	 * Resets the orientation properties for the MRAID web view.
	 */
    public void resetMraidOrientationProperties() {
    	if (wsMraid != null) {
            wsMraid.resetOrientationProperties();
    	}
    }
    
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Max size is resent after a configuration change such as rotation.
		if (isMRAIDSupported) {
			setMraidMaxSize();
		}
	}
	
	/**
	 * Sets an EventListener to the AdWebView to notify the caller of certain events are fired
	 * from the web view.
	 * 
	 * @param wsWebViewEventListener
	 * 		The EventListener implement by the Caller.
	 */
	public void setWSWebViewEventListener(WSWebViewEventListener wsWebViewEventListener) {
		this.wsWebViewEventListener = wsWebViewEventListener;
	}
	
	/**
	 * Sets the ModalViewEventListener that will get called when the Ad WebView's child 
	 * modal view is shown or gets dismissed.
	 * 
	 * @param modalViewEventListener The EventListener implemented by the Caller.
	 */
	public void setModalViewEventListener(ModalViewEventListener modalViewEventListener) {
		this.modalViewEventListener = modalViewEventListener;
	}
	
	/**
	 * Notifies the listener that the current page has been fully loaded.
	 */
	private void publishUrlLoaded(){
		if (wsWebViewEventListener != null) {
			wsWebViewEventListener.onUrlFullyLoaded();
		}
	}
	
	private void publishCalendarAdClicked(String title, String url) {
		if (wsWebViewEventListener != null) {
			wsWebViewEventListener.onCalendarAdClicked(title, url);
		}
	}
	
	public void cleanUp(){
		if ( wsInternalBrowser != null ) {
		    wsInternalBrowser.destroy();
        }
		// The order matters: the browser is destroyed and loading stops, then queued scripts and
		// modal callbacks are dropped before the listeners they use are nulled.
		stopLoading();
		webViewUIHandler.removeCallbacksAndMessages(null);

		// Clients are detached before loading about:blank, so that load triggers no page
		// callbacks.
		setWebViewClient(null);
		setWebChromeClient(null);
		
		wsWebViewEventListener = null;
		modalViewEventListener = null;
		
		loadUrl("about:blank");
		
  		context = null;
  		deviceInfo = null;

        // After this the MRAID forwarding methods do nothing, and the getters return their
        // defaults.
        wsMraid = null;

	}
	
	private int[] getAdDefaultLocation(AdSpace adSpace) {
		int[] location = {0, 0};

		adSpace.getLocationOnScreen(location);

		// Y is made relative to the area below the status bar. A view at screen y 300 with a 72 px
		// bar reports 228.
		location[1] -= deviceInfo.getStatusBarHeight();

		return location;
	}

	private int[] getAdDefaultSize(AdSpace adSpace) {
		int[] size = {0, 0};

		size[0] = adSpace.getWidth();
		size[1] = adSpace.getHeight();


		// An AdSpace not yet laid out reports 0, so the size last passed to setViewSize is used
		// instead.
		if(size[0] == 0) size[0] = width;

		if(size[1] == 0) size[1] = height;

		return size;
	}
	
	public int getWSWebViewWidth() {
		return this.width;
	}
	
	public int getWSWebViewHeight() {
		return this.height;
	}

	private class WsInternalBrowserStateEventListener implements StateEventListener {

		private String url;

		WsInternalBrowserStateEventListener(String url) {
			this.url = url;
		}

		@Override
		public void onReady() {
			// The browser is given the URL only after it reports ready, and is shown right after.
			wsInternalBrowser.loadUrl(url);
			wsInternalBrowser.show();
		}

		@Override
		public void onShown() {
			// Posted to this view's handler so the modal listener runs on the thread that created
			// the view. cleanUp removes such posts before it nulls the listener.
			webViewUIHandler.post(new Runnable() {
				@Override
				public void run() {
					modalViewEventListener.onModalViewShown();
				}
			});
		}

		@Override
		public void onDismissed() {
			webViewUIHandler.post(new Runnable() {
				@Override
				public void run() {
					modalViewEventListener.onModalViewDismissed();
				}
			});
		}

		@Override
		public void onError(WSInternalBrowserException wsInternalBrowserException) {
		}
	}

	/**
	 * Helper class to listen for long clicks on the WebView to prevent action
	 * 
	 */
    private class WSWebViewLongClickHandler implements View.OnLongClickListener {

		/**
		 * On long click callback.
		 */
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the WebView shows no selection or context
			// menu.
			return true;
		}

	}
    
	/**
	 * The web view client used by the AdWebView.
	 * 
	 */
    private class AdWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			// Calendar comments in subresource URLs are published too, from the raw, undecoded
			// URL. The return value is ignored, so the resource still loads.
			handleCalendarComment(url);
			super.onLoadResource(view, url);
		}

        /**
		 * Overrides the click events on the WebView to provide custom handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

			if (url == null){
				// Returning false lets the WebView load the URL itself.
				return false;
			}

			String decodedUrl = "";
			try {
				// '+' stays itself (a phone number's, an address's); only %-escapes are decoded.
				decodedUrl = URLDecoder.decode(url.replace("+", "%2B"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				return false;
			}

			// This is a plain substring test on the decoded URL, so the flag matches anywhere in
			// it, not only in the query.
			boolean isInternalNavigation = decodedUrl.contains("internalNavigation=true");
			// Calendar comments are checked before internalNavigation, so a calendar URL is always
			// consumed, even when it also carries internalNavigation=true.
			boolean isHandledCalendarUrl = handleCalendarComment(decodedUrl);
			if (isHandledCalendarUrl){
				return true;
			}

			if (isInternalNavigation){
				return false;
			}

			// If no activity can take the intent, this returns false and the URL falls through to
			// the browser checks below.
			if (handleOpenNativeApp(decodedUrl)){
				return true;
			}

			// The raw URL is used here, not the decoded one, so Uri.getQueryParameter decodes it
			// exactly once.
			if (handleExternalBrowser(url)){
				return true;
			}

			if (modalViewEventListener != null) {
				// The flag is set before the browser exists. The URL is loaded only when the
				// browser reports onReady, through the listener created here.
				setModalChildViewShowing(true);

				wsInternalBrowser = WSInternalBrowserFactory.getWSInternalBrowser(context);
				wsInternalBrowser.setStateEventListener(new WsInternalBrowserStateEventListener(url));

				return true;
			}

			// With no modal listener, the WebView navigates in place.
			return false;
		}

		/**
		 * Handles a 'url' with openInBrowser=TRUE query parameter to be opened with the external browser
		 * @return
		 * 		True, the 'url' is handled, false the 'url' can't be handled
		 */
		private boolean handleExternalBrowser(String url) {

			Uri uri = Uri.parse(url);
	 		// openInBrowser is compared to "TRUE" ignoring case. A missing parameter or any other
	 		// value leaves the URL to the remaining handlers.
	 		if (uri.getQueryParameter("openInBrowser") != null
	 				&& uri.getQueryParameter("openInBrowser")
	 				.equalsIgnoreCase(PARAMETER_VALUE_TRUE)){
	 			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
				return true;
	 		} else {
	 			return false;
	 		}
		}

		/**
		 * Handles a calendar url comment.
		 * @return
		 * 		True, the url is handled, false the url can't be handled
		 */
		private boolean handleCalendarComment(String url) {

			boolean isHandledCalendarUrl = false;
			String wsCalendarUrlComment = "/*SDK Calendar ";
			if (url.contains(wsCalendarUrlComment)) {

				String regex = " ";
				url = url.substring(url.lastIndexOf("/*SDK Calendar"));
				url = url.replace(wsCalendarUrlComment, "");
				url = url.replace("*/", "");
				// Splitting on single spaces means a title or URL that contains a space gives more
				// than two parts, so no event is published. The URL is still reported as handled.
				String[] calendarUrls = url.split(regex);
				if (calendarUrls.length == REQUIRED_CALENDAR_URL_COUNT){
					publishCalendarAdClicked(calendarUrls[0], calendarUrls[1]);
				}
				isHandledCalendarUrl = true;
			}
			return isHandledCalendarUrl;
		}

		/**
		 * Handles a url to be opened with a native application
		 * @return
		 * 		True, the url is handled, false the url can't be handled
		 *
		 */
		private boolean handleOpenNativeApp(String url){

			Uri uri = Uri.parse(url);
			Intent intent = null;

	 		// Any scheme not starting with "http" (this also excludes https) gets a generic VIEW
	 		// intent. The tel, sms and mailto branches below replace it with a more specific one.
	 		if (!uri.getScheme().startsWith("http") && !uri.getScheme().equals("https")) {
	 			intent = new Intent(Intent.ACTION_VIEW);
	 			intent.setData(uri);
	 		}

			/*
			 Check if can be handled, namely if this url is supported by some app
			 (phone, email,sms)
			 */
			if (url.startsWith("tel:") || url.startsWith("telprompt:")) {
				intent = new Intent(Intent.ACTION_DIAL, uri);
			}

			if (url.startsWith("sms:")) {
				intent = new Intent(Intent.ACTION_SENDTO, uri);
			}

			if (url.startsWith("mailto:")) {
				// Everything after the prefix is passed as the single recipient entry. Subject and
				// body are always sent empty.
				url = url.replaceFirst("mailto:", "");
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				if(url != null)
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, "");
			}

	 		if (intent != null){
	 			try{
	 				getContext().startActivity(intent);
	 			} catch (ActivityNotFoundException ignored) {
	         		return false;
	         	}
	 			return true;
	 		}
	 		return false;
		}

		/**
		 * Performs steps for when the loading of a page starts.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webViewUrl = url;
			// Skipping about:blank means no MRAID helper is created for the blank page loaded by
			// cleanUp.
			if (webViewUrl != null && webViewUrl.equalsIgnoreCase("about:blank")) {
				return;
			}

			/*
			 * Creating a WSMraid object on each page load when MRAID is supported.
			 * In case of a non-MRAID page, no new wsMraid object is created, so the
			 * code should check for a 'null' wsMraid object.
			 */
			if (isMRAIDSupported) {
				// Each MRAID page replaces the helper, dropping any state held by the previous
				// one.
				wsMraid = new WSMraid(context, WSWebView.this);
			}
		}

		/**
		 * Handles mraid and webview functionality for after the page has loaded.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Uses the URL recorded in onPageStarted, not this callback's own argument.
			if (webViewUrl != null && webViewUrl.equalsIgnoreCase("about:blank")) {
				return;
			}

			if (isMRAIDSupported) {
				// Setting device specific features after loading the WebView
				try {
					wsMraid.setDeviceFeatures();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// Setting the screen size of the device
				try {
					JSONObject screenSize = new JSONObject();

					// Device sizes arrive as strings. A non-numeric value throws, and only the
					// screen size is skipped.
					int width = Integer.parseInt(deviceInfo.getDeviceWidth());
					int height = Integer.parseInt(deviceInfo.getDeviceHeight());

					screenSize.put(WSMraid.getScreenSizeName(WSMraid.SCREEN_SIZE.WIDTH), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(width, context)));
					screenSize.put(WSMraid.getScreenSizeName(WSMraid.SCREEN_SIZE.HEIGHT), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(height, context)));

					injectJavaScript("mraid.setScreenSize('" +  screenSize.toString() + "');");
				} catch (Exception e) {}

				setMraidMaxSize();

				// Ready is fired only after device features, screen size and max size have been
				// sent.
				wsMraid.fireReadyEvent();
			}

			publishUrlLoaded();
		}
	}

	private class AdWebChromeClient extends WebChromeClient {
		
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            	CapabilityManager.isFineLocationCapabilityPermitted(context, new PermissionResultCallBlock() {

            	}, true);
            } else {
            	// Below M, geolocation is granted to the requesting origin without remembering the
            	// decision (the last argument is false).
            	callback.invoke(origin, true, false);
            }
		}
	}
}
