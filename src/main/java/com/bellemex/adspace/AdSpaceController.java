/*
 * Drives one ad slot on screen. It builds an outer ViewSwitcher that holds a two-page web-view
 * switcher and a video wrapper. New ad HTML goes into whichever web view is free, the view swap is
 * animated, and lifecycle, animation, media and error events go to publisher listeners through
 * ListenerDispatch. Construction registers a screen receiver and starts provisioning, and a posted
 * InitializationRunner follows once provisioning is done. A new ad enters through runAdCallback,
 * which resets the slot, handles the AdInfo, and then shows a splash dialog or loads HTML. When
 * the page finishes loading, onHtmlLoadComplete installs animations, swaps views and starts
 * auto-play media. Shared state lives in the model (first-load flag, current AdInfo, run-task
 * state), in the current/next web view pair and in the closed/paused flags; cleanUp on detach
 * undoes the registrations.
 */
package com.bellemex.adspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.handlers.AdAudioMediaHandler;
import com.bellemex.adspace.handlers.AdHandler;
import com.bellemex.adspace.handlers.AdInfoHandler;
import com.bellemex.adspace.handlers.AdMediaHandler;
import com.bellemex.adspace.handlers.AdMediaSessionHandler;
import com.bellemex.adspace.handlers.AdQueueHandler;
import com.bellemex.adspace.handlers.AdVideoMediaHandler;
import com.bellemex.adspace.handlers.DefaultAdSpaceActionHandler;
import com.bellemex.adspace.handlers.JSHandler;
import com.bellemex.adspace.helpers.AttributesParseHelper;
import com.bellemex.adspace.helpers.SidHelper;
import com.bellemex.adspace.helpers.ScreenReceiver;
import com.bellemex.adspace.helpers.SplashDialogHelper;
import com.bellemex.adspace.listeners.DefaultWSMraidActionListener;
import com.bellemex.adspace.listeners.ListenerDispatch;
import com.bellemex.adspace.listeners.WSAdViewSwitchEventListener;
import com.bellemex.adspace.models.AdBehaviour;
import com.bellemex.adspace.models.AdEndAction;
import com.bellemex.adspace.models.AdSpaceFrame;
import com.bellemex.adspace.models.AdState;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.adspace.models.MediaType;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.adspace.models.RunTaskState;
import com.bellemex.adspace.runnables.CalendarHandlerRunnable;
import com.bellemex.adspace.runnables.CloseAdRunnable;
import com.bellemex.adspace.runnables.CollapseAdRunnable;
import com.bellemex.adspace.runnables.ExpandAdRunnable;
import com.bellemex.adspace.runnables.InitializationRunner;
import com.bellemex.adspace.runnables.ResizeAdRunnable;
import com.bellemex.adspace.runnables.VideoRunnable;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.exception.InsufficientPermissionException;
import com.bellemex.exception.NoSIDFoundException;
import com.bellemex.exception.WSException;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaEventListener;
import com.bellemex.interfaces.AdMediaSessionEventListener;
import com.bellemex.internal.animation.AdAnimationController;
import com.bellemex.internal.capability.CapabilityManager;
import com.bellemex.internal.capability.PermissionResultCallBlock;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AVMediaObject;
import com.bellemex.internal.entity.AdAnimationObject;
import com.bellemex.internal.entity.AdDimensionObject;
import com.bellemex.internal.entity.AudioObject;
import com.bellemex.internal.entity.VideoObject;
import com.bellemex.internal.interfaces.AdSoundsEventListener;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.interfaces.OnAdCloseListener;
import com.bellemex.internal.interfaces.ProvisionCompletionListener;
import com.bellemex.internal.interfaces.WSAnimationListener;
import com.bellemex.internal.interfaces.WSWebViewEventListener;
import com.bellemex.internal.managers.ProvisionManager;
import com.bellemex.internal.managers.WSLocationListener;
import com.bellemex.internal.managers.WSLocationManager;
import com.bellemex.internal.media.AudioPlayer;
import com.bellemex.internal.mraid.WSMraid;
import com.bellemex.internal.mraid.WSMraidAdController;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.internal.views.AdVideoView;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.SplashDialog;
import com.bellemex.internal.views.WSViewSwitcher;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.internal.views.avrpc.AvInstanceHandler;
import com.bellemex.internal.views.avrpc.AvPlayerStateHandler;
import com.bellemex.internal.views.avrpc.RPCAudioController;

import java.util.HashMap;
import java.util.Map;

public class AdSpaceController {

	/**
	 * Central state for the slot: SID helper, AdBehaviour flags, current AdInfo, device info, ad
	 * manager, dimensions and animations; nearly every method reads or writes through it.
	 */
	private final AdSpaceModel model;
	private final AdSpace adSpace;
	
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that built the controller. Initialization, expand, resize, close and most listener callbacks
	 * are queued here, and cleanUp removes every pending callback and message.
	 */
	private Handler adUIHandler;
	
	/**
	 * Outer switcher: child 0 is adViewSwitcher with the two web views, child 1 is the wrapper
	 * around adVideoPlayer; showVideoView flips between them.
	 */
	private ViewSwitcher parentAdViewSwitcher;
	
	/**
	 * Built in configureAdSpaceComponents and set to null by cleanUp after its own cleanUp.
	 */
	public AdVideoView adVideoPlayer;
	
	
	private WSLocationManager wsLocationManager;
	private CapabilityManager capabilityManager;
	private ScreenReceiver screenReceiver;
	
	private AudioPlayer audioPlayer;
	
	private WSMraidAdController wsMraidAdController;
	private AdAnimationController adAnimationController;
	private AdQueueHandler queueHandler;
	
	/**
	 * Set by publishAdClosed and cleared by resetAdSpace; the modal dismiss listener republishes
	 * the closed event while it is true.
	 */
	private boolean isAdSpaceClosed = false;
	/**
	 * Tracks pause()/resume() calls only; it does not depend on whether the context is an
	 * Activity.
	 */
	private boolean isAdSpacePaused = false;
	private SplashDialog splashDialog;

	private AdHandler adHandler;

	private AdMediaHandler mediaHandler;

	private WSViewSwitcher adViewSwitcher;

	/**
	 * Mirror the current and next children of adViewSwitcher. They are re-read from the switcher
	 * in loadContent and after each showNext, so after a swap they no longer match creation order.
	 */
	private AdWebView currentAdWebView;
	private AdWebView nextAdWebView;
	private AvPlayerStateHandler avPlayerStateHandler;
	private ListenerDispatch listenerDispatch;
	private AvInstanceHandler avInstanceHandler;
	private AdMediaSessionHandler adMediaSessionHandler;


	
	/**
	 * XML constructor. The SID starts empty and autoStart, autoUpdate and gpsEnabled all default
	 * to true; the real values come from the attribute set parsed afterwards.
	 */
	protected AdSpaceController(AdSpace adSpace, AttributeSet attrs) {
		this.adSpace = adSpace;	
		model = new AdSpaceModel();
		model.setSidHelper(new SidHelper(""));
		model.setAdBehaviour(new AdBehaviour(true, true, true));
		commonInitialization();
		
		// The helper receives this controller itself, so parsing runs only after
		// commonInitialization has created the model, handlers and capability manager.
		AttributesParseHelper attributesParseHelper = new AttributesParseHelper(this);
		attributesParseHelper.parseAttributeSet(getAdContext(), attrs);
	}

	/**
	 * Programmatic constructor. setGPSEnabled runs last because it needs capabilityManager and
	 * wsLocationManager from commonInitialization, and it registers or cancels location updates to
	 * match the flag.
	 */
	protected AdSpaceController(AdSpace adSpace, String sid, boolean autoStart, boolean autoUpdate, boolean gpsEnabled) {		
		this.adSpace = adSpace;
		model = new AdSpaceModel();
		model.setSidHelper(new SidHelper(sid));
		model.setAdBehaviour(new AdBehaviour(autoStart, autoUpdate, gpsEnabled));
		commonInitialization();
		setGPSEnabled(gpsEnabled);
	}

	/**
	 * Order matters here. The model is initialized before anything reads device info,
	 * listenerDispatch exists before the media session handler that is given it, and the view tree
	 * is built only when the mandatory capabilities are present. Without them currentAdWebView,
	 * nextAdWebView and both switchers stay null.
	 */
	private void commonInitialization() {
		adHandler = new AdHandler(this);
		Context adContext = getAdContext();
		queueHandler = new AdQueueHandler();
		model.initialize(adContext, this);
		listenerDispatch = new ListenerDispatch();
		adMediaSessionHandler = new AdMediaSessionHandler(adSpace, this, listenerDispatch);
		avPlayerStateHandler = new AvPlayerStateHandler(adSpace, adMediaSessionHandler);
		avInstanceHandler = new AvInstanceHandler();
		adUIHandler = new Handler();
		capabilityManager = new CapabilityManager();
		CapabilityManager.registerAdSpace(adSpace);
		screenReceiver = new ScreenReceiver(this);
		// Receives screen-off and user-present broadcasts for this controller; it is unregistered
		// exactly once in cleanUp, which then sets the field to null.
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		adContext.registerReceiver(screenReceiver, screenFilter);

		// Both provisioning paths post InitializationRunner instead of running it, so
		// initialization happens after the constructor has returned and the views below exist.
		provisionAdSpace();
		
		// When capabilities are missing, hasRequiredPermissions stores an
		// InsufficientPermissionException in the model's log, and it reaches the publisher later
		// through publishExistingExceptionLog.
		if(hasRequiredPermissions()){
			configureAdSpaceComponents();
		}
	}

	/**
	 * Kept as a field so cleanUp can detach it from the shared ProvisionManager even if
	 * provisioning never finished.
	 */
	private ProvisionCompletionListener completeListener;

	/**
	 * Uses a ProvisionManager shared across ad spaces: it either posts initialization at once or
	 * waits for the completion event and triggers provisioning.
	 */
	private void provisionAdSpace() {
		final ProvisionManager provisionManager = ProvisionManager.sharedInstance(model.getDeviceInfo());
		//wait for the completion event
	 	completeListener = new ProvisionCompletionListener() {
			
			public void onProvisionComplete() {
				// Removes itself before posting, so one completion event starts initialization
				// once for this controller and the shared manager keeps no reference to it.
				provisionManager.removeProvisionCompleteListener(this);
				adUIHandler.post(new InitializationRunner(AdSpaceController.this));
			}
		};
	
		// Already provisioned: no listener is registered, and the runner is posted directly.
		if(provisionManager.isProvisioned()){
			adUIHandler.post(new InitializationRunner(this));
		} else {
			provisionManager.addProvisionCompleteListener(completeListener);
			provisionManager.provision();
		}
	}
	
	/**
	 * Builds the view tree: outer switcher, then the inner switcher with two web views, then the
	 * video wrapper. It then attaches the tree to adSpace and sets up location, animation and the
	 * ad manager's action handler.
	 */
	public void configureAdSpaceComponents(){
		Context adContext = getAdContext();
		// One params object shared by both switchers: full parent width, height wrapping the
		// content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parentAdViewSwitcher = new ViewSwitcher(adContext);
        parentAdViewSwitcher.setId(model.PARENT_VIEW_SWITCHER_ID);
        parentAdViewSwitcher.setLayoutParams(lp);
        // With measureAllChildren off, only non-GONE children count in measuring, so the
        // switcher's size follows the shown page.
        parentAdViewSwitcher.setMeasureAllChildren(false);
		adViewSwitcher = new WSViewSwitcher(adContext, adUIHandler);
		adViewSwitcher.setLayoutParams(lp);
		adViewSwitcher.setMeasureAllChildren(false);
		adViewSwitcher.setNoneAnimatedAdViewSwitchListener(new WSAdViewSwitchEventListener(this));
		currentAdWebView = createAdWebView(adContext);
		nextAdWebView = createAdWebView(adContext);
		// Insertion order sets indices: currentAdWebView is child 0 and is shown first;
		// nextAdWebView is child 1.
		adViewSwitcher.addView(currentAdWebView);
		adViewSwitcher.addView(nextAdWebView);
		parentAdViewSwitcher.addView(adViewSwitcher);
		adVideoPlayer = createVideoView();
		RelativeLayout videoWrapper = new RelativeLayout(adContext);
		videoWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		videoWrapper.addView(adVideoPlayer);
		// The video wrapper becomes the outer switcher's second child, which showVideoView
		// switches to.
		parentAdViewSwitcher.addView(videoWrapper);
		wsLocationManager = new WSLocationManager(adContext);
		model.setAdAnimation(new AdAnimationObject());
		adAnimationController = new AdAnimationController();
		adSpace.addView(parentAdViewSwitcher);
		model.getAdManager().setAdSpaceActionController(new DefaultAdSpaceActionHandler(this));
		registerWsLocationManagerEvents();
		// Needs adSpace's on-screen position, so it runs after the tree is attached. The frame top
		// it stores is then passed to the animation controller as the "deltaY" parameter.
		calculateAdExpandDirection();
		adAnimationController.addAnimationParams("deltaY",String.valueOf(model.getFrame().getTop()));
		
		
	
	}

	/**
	 * Gives the sounds listener a chance to react, then returns the stored default action
	 * regardless of what the listener did.
	 */
	public AdEndAction retrieveAdEndAction() {
        if (listenerDispatch.getAdSoundsEventListener() != null){
            listenerDispatch.getAdSoundsEventListener().onPerformAdEndAction(adSpace);
        }
		return model.getDefaultAdEndAction();
	}
	
	public void setAdEndAction(AdEndAction action){
		model.setDefaultAdEndAction(action);
	}
	
	public void setAdSoundsEventListener(AdSoundsEventListener adSoundsEventListener) {
		listenerDispatch.setAdSoundsEventListener(adSoundsEventListener);
	}
	
	
	/**
	 * Runs only once the location manager exists. With fine location permitted it installs a
	 * listener that feeds the model; otherwise it cancels updates and removes the listener.
	 */
	private void registerWsLocationManagerEvents(){
		if(wsLocationManager != null){
			if(isGPSEnabled()){
				wsLocationManager.setLocationListener(new LocationChangeListener());
			} else {
				wsLocationManager.cancelLocationUpdates();
				wsLocationManager.setLocationListener(null);
			}
		}
	}

	/**
	 * Copies each new fix into the model's coordinates and into the ad manager, so later ad
	 * requests carry the user location.
	 */
	private class LocationChangeListener extends WSLocationListener {

		@Override
		public void onLocationChanged(Location location) {
			model.setCoordinates(location);
			model.getAdManager().setCurrentUserLocation(location);
		}
	}
	
	/**
	 * Chooses the expand direction from the slot's vertical position. Example: device height 1920
	 * and frame top 300 give 960 > 300, so the ad expands DOWN and collapses UP; a top of 1200
	 * gives UP and DOWN. A height of zero or less leaves both directions unchanged.
	 */
	private void calculateAdExpandDirection(){
		int[] location = new int[2];
		adSpace.getLocationOnScreen(location);
		if(location.length >= 2){
			model.getFrame().setOrigin(location[0], location[1]);
		}
		// Device height is stored as a string in DeviceInfo and is parsed here.
		int deviceHeight = Integer.valueOf(model.getDeviceInfo().getDeviceHeight());
		if(deviceHeight > 0){
			if(deviceHeight/2 > model.getFrame().getTop()){
				model.getAdBehaviour().setExpandDirection(AnimationDirection.DOWN);
				model.getAdBehaviour().setCollapsedDirection(AnimationDirection.UP);
			} else {
				model.getAdBehaviour().setExpandDirection(AnimationDirection.UP);
				model.getAdBehaviour().setCollapsedDirection(AnimationDirection.DOWN);
			}
			adAnimationController.setExpandDirection(model.getAdBehaviour().getExpandDirection());
		}
	}


	
	/**
	 * On failure the exception is only logged in the model, not published at once.
	 */
	public boolean hasRequiredPermissions(){
		if(!CapabilityManager.hasMandatoryCapabilities(getAdContext())){
			model.addExceptionLog(new InsufficientPermissionException());
			return false;
		}
		return true;
	}
	
	/**
	 * A null or blank SID publishes NoSIDFoundException, which also resets the run-task state to
	 * READY.
	 */
	public boolean checkValidSid(){
		if(StringUtils.isBlank(model.getSidHelper().getSid())){
			publishErrorRaised(new NoSIDFoundException());
			return false;
		}
		return true;
	}
	
	/**
	 * Publishes each queued exception in order, then empties the log, so each one is reported
	 * once.
	 */
	public void publishExistingExceptionLog(){
		for(WSException ex : model.getExceptionLogHolder()){
			publishErrorRaised(ex);
		}
		model.getExceptionLogHolder().clear();
	}
	
	
	/**
	 * Passes the current SID and stored user location to the ad manager; it does nothing if the
	 * model has no ad manager.
	 */
	private void resetAdManager(){
		if(model.getAdManager() != null){
			model.getAdManager().reset(model.getSid(), model.getUserCurrentLocation());
		}
	}
	
	public void setAdEventListener(AdEventListener listener){
		listenerDispatch.setAdEventListener(listener);
	}
	
	public void setAdAnimationEventListener(AdAnimationEventListener listener){
		listenerDispatch.setAnimationEventListener(listener);
	}
	
	public void setAdErrorEventListener(AdErrorEventListener listener){
		listenerDispatch.setErrorEventListener(listener);
	}

	/**
	 * Registered in two places so both built-in media handlers and RPC audio players, which report
	 * through avPlayerStateHandler, reach the same listener.
	 */
	public void setAdMediaEventListener(AdMediaEventListener listener){
		listenerDispatch.setMediaEventListener(listener);
		avPlayerStateHandler.setAdMediaEventListener(listener);
	}

    public void setAdMediaSessionEventListener(AdMediaSessionEventListener listener){
        listenerDispatch.setMediaSessionEventListener(listener);
    }

	/**
	 * Each web view exposes JSHandler to page script as the global "ad". Its close button routes
	 * to closeAd, and page-load and calendar events route to onHtmlLoadComplete and
	 * handleCalendarAd.
	 */
	private AdWebView createAdWebView(Context context){
		AdWebView adWebView = new AdWebView(adSpace, this, context, model.getDeviceInfo());
		WSWebView webView = adWebView.getWSWebView();
		webView.addJavascriptInterface(new JSHandler(this), "ad");
		adWebView.setOnAdCloseListener(new OnAdCloseListener() {
			@Override
			public void onAdClose() {
				closeAd();
			}
		});
		webView.setWSWebViewEventListener(getWSWebViewEventListener());
		webView.setModalViewEventListener(getModalViewEventListener());
		return adWebView;
	}
	
	private AdVideoView createVideoView(){
		return new AdVideoView(getAdContext(), model.getDeviceInfo());
	}
	
	private void createSplashDialog(){
		splashDialog = new SplashDialogHelper(this, parentAdViewSwitcher).createSplashDialog();
	}
	
	public void removeViewFromAdSpace(ViewSwitcher viewSwitcher){
		adSpace.removeView(viewSwitcher);
	}

	/**
	 * Chooses the same web view that loadContent will fill: the current one on first load, the
	 * next one afterwards. The MRAID controller is rebuilt for each MRAID ad because
	 * clearMraidEffects discards it.
	 */
	public void initializeMraidAdController() {
		WSWebView wsWebView;
		if(model.getAdBehaviour().isFirstLoad()) {
			wsWebView = currentAdWebView.getWSWebView();
		}else {
			wsWebView = nextAdWebView.getWSWebView();
		}
		wsWebView.setMraidCompliancy(true);
		wsMraidAdController = new WSMraidAdController(getAdContext(), adSpace, model.getDeviceInfo(), parentAdViewSwitcher, wsWebView, model.getAdDimension(), model.getAdManager());
		wsMraidAdController.setModalViewEventListener(getModalViewEventListener());
		wsMraidAdController.setWSMraidActionListener(new DefaultWSMraidActionListener(this));
	}
	
	
	private void changeVisibility(int visibility){
		adSpace.setVisibility(visibility);
	}
	
	private void hideAdLayout(){
		changeVisibility(View.GONE);
	}
	
	private void showAdLayout(){
		changeVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The 1 ms delay moves the expand to a later pass of the handler's message loop, not running
	 * it inside the caller's stack.
	 */
	public void expandAdView() {
		adUIHandler.postDelayed(new ExpandAdRunnable(this), 1);
	}
	
	/**
	 * MRAID sizes arrive in MRAID points and are converted to device pixels before the runnable
	 * gets them.
	 */
	public void resizeAdView(int widthInDIP, int heightInDIP){
		int width = IOUtils.convertMraidPointToDevicePixel(widthInDIP, getAdContext());
		int height = IOUtils.convertMraidPointToDevicePixel(heightInDIP, getAdContext());
		adUIHandler.postDelayed(new ResizeAdRunnable(this, width, height), 1);
	}
	
	public void collapseAdView(){
		adUIHandler.postDelayed(new CollapseAdRunnable(this), 1);
	}
	
	/**
	 * Runs on the handler thread; VideoRunnable receives the final pixel width and height.
	 */
	public void playVideo(String src, String videoName, boolean isClosable, boolean isMaximized, int width, int height) {
		VideoRunnable videoRunner = new VideoRunnable(this, src, videoName, isClosable, isMaximized, width, height);
		adUIHandler.post(videoRunner);
	}
	
	public Context getAdContext(){
		return adSpace.getContext();
	}
	
	public WSLocationManager getLocationManager() {
		return wsLocationManager;
	}

	public AdWebView getCurrentAdWebView(){
		return currentAdWebView;
	}

	/**
	 * Stops and drops any previous handler first, so at most one media handler is active.
	 */
	public void playAudio(String src){
		resetMediaHandler();
		mediaHandler = new AdAudioMediaHandler(this);
		mediaHandler.play(src);
	}
	
	/**
	 * Only stops a handler that is playing or buffering, but always drops the reference.
	 */
	public void resetMediaHandler(){
		if(mediaHandler != null && (mediaHandler.isPlaying() || mediaHandler.isBuffering())){
			mediaHandler.stop();
		}
		mediaHandler = null;
	}
	
	/**
	 * Only a playing handler is paused; a buffering one is left alone here, unlike in
	 * pauseMediaPlayer.
	 */
	public void pauseAudio(String src){
		if(mediaHandler != null && mediaHandler.isPlaying()){
			mediaHandler.pause(src);
		}
	}
	
//	=====  Error call back ======
	
	public void onError(ExceptionTypes type, String message, Exception exception){
		// Reports the error to the ad's MRAID script in the current web view first, then to the
		// publisher's error listener.
		currentAdWebView.getWSWebView().onMraidError(message, type.toString());
		publishErrorRaised(type, message, exception);
	}
	
//	====== App LifeCycle controll ======
	
	private void resetAdSpace(){
		// Prepares both web views for a new ad: run task back to READY, closed and splash flags
		// cleared, views reset and made non-closable, media stopped, MRAID layout undone, browsers
		// resumed.
		model.setAdSpaceRunTaskState(RunTaskState.READY); // reset the run task
		isAdSpaceClosed = false;
		model.getAdBehaviour().setSplashAd(false);
		currentAdWebView.getWSWebView().resetWSWebView();
		currentAdWebView.setClosable(false);
		nextAdWebView.getWSWebView().resetWSWebView();
		nextAdWebView.setClosable(false);
		resetMediaHandler();
		clearMraidEffects();
        resumeBrowsers();
	}
	
	/**
	 * Layout and close button are restored only when the MRAID state is not DEFAULT, such as
	 * expanded or resized. The controller reference is dropped in every case.
	 */
	private void clearMraidEffects(){
		if(wsMraidAdController != null && currentAdWebView.getWSWebView().getMraidState() != WSMraid.STATES.DEFAULT){
			RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			defaultLayoutParams.setMargins(0, 0, 0, 0);
			parentAdViewSwitcher.setLayoutParams(defaultLayoutParams);
			wsMraidAdController.removeResizedViewCloseButton();
			wsMraidAdController.resetMraidAd();
		}
		wsMraidAdController = null;
	}
	
//	==== Ad loading callback ====
	
	public void handleCalendarAd(String calendarUrl, String calendarClickUrl) {
		// An empty callback is passed, so the calendar runnable is posted only when the check
		// returns true at once.
		boolean result = CapabilityManager.isCalendarCapabilityPermitted(getAdContext(), new PermissionResultCallBlock() {}, true);
		if(result) {
			adUIHandler.post(new CalendarHandlerRunnable(this, calendarUrl, calendarClickUrl));
		}
	}
	
	public void runAd(){
		adHandler.runAd();
	}
	
	/**
	 * The outgoing ad's type is saved before being replaced, so dismissing and dismissed events
	 * describe the ad leaving the screen, not the new one.
	 */
	public void runAdCallback(final AdInfo adInfo){
		if(model.getCurrentAdInfo() != null){
			model.getAdBehaviour().setCurrentDismissingAdType(model.getCurrentAdInfo().getType());
		}
		model.setCurrentAdInfo(adInfo);
        // On the main looper the reset-and-show sequence runs inline; otherwise it is posted to
        // adUIHandler so view work happens on that handler's thread.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            resetAdSpace();
            handleAdInfo();
            showAd();
            publishExistingExceptionLog();
        } else {
            adUIHandler.post(new Runnable() {
                @Override
                public void run(){
                    resetAdSpace(); // should reset the current ad space
                    handleAdInfo();
                    showAd();
                    publishExistingExceptionLog();
                }
            });
        }
	}
	
	public void prefetchAd(){
		adHandler.prefetchAd();
	}
	
	/**
	 * MRAID state is reset immediately, while the close itself runs later on the handler.
	 */
	public void closeAd(){
		if(wsMraidAdController != null){
			wsMraidAdController.resetMraidAd();
		}
		 adUIHandler.post(new CloseAdRunnable(this));
	}

	public void pauseAdUpdate(){
		model.getAdManager().pauseAdUpdate();
	}

	public void resumeAdUpdate(){
		model.getAdManager().resumeAdUpdate();
	}

    private void pauseBrowsers() {
        if(currentAdWebView != null && nextAdWebView != null){
            currentAdWebView.pauseWebView();
            nextAdWebView.pauseWebView();
        }
    }

    private void resumeBrowsers() {
        if(currentAdWebView != null && nextAdWebView != null){
            currentAdWebView.resumeWebView();
            nextAdWebView.resumeWebView();
        }
    }
	
	/**
	 * Ad updates, media and web views are paused only when the context is an Activity. RPC audio
	 * controllers and the reported ad state are paused in every case.
	 */
	public void pause(){
		isAdSpacePaused = true;
		Context adContext = getAdContext();
		if(adContext instanceof Activity){
			pauseAdUpdate();
			pauseMediaPlayer();
            pauseBrowsers();
		}
		if(avInstanceHandler != null) {
			avInstanceHandler.pauseAllControllers();
		}
		model.getAdBehaviour().setAdState(AdState.PAUSED);
	}

	/**
	 * Mirrors pause: Activity-only parts resume first, then the state becomes RESUMED and every
	 * RPC controller is told to play.
	 */
	public void resume(){
		isAdSpacePaused = false;
		Context adContext = getAdContext();
		if(adContext instanceof Activity){
			resumeAdUpdate();
			resumeMediaPlayer();
            resumeBrowsers();
		}
		model.getAdBehaviour().setAdState(AdState.RESUMED);
		if(avInstanceHandler != null) {
			avInstanceHandler.playAllControllers();
		}
	}
	/**
	 * Registers the RPC controller under its instance id so pause, resume and cleanUp reach it,
	 * and returns the one state handler shared by all of them.
	 */
	public AvPlayerStateHandler getAvListenerInstance(RPCAudioController controller, int mediaInstanceId) {
		avInstanceHandler.addController(controller, mediaInstanceId);
		return avPlayerStateHandler;
	}

	public boolean isPaused(){
		return isAdSpacePaused;
	}
	
	public Map<String, String> getExtraParameters() {
		return model.getAdManager().getExtraURLParameters();
	}
	
	
//	====== Publisher Listeners Controllers ======
	public void publishAdClosing(){
		if(listenerDispatch.getAdEventListener() != null && model.getCurrentAdInfo() != null){
			listenerDispatch.getAdEventListener().onAdClosing(adSpace, model.getCurrentAdInfo().getType());
		}
	}
	
	/**
	 * Marks the slot closed before notifying and stops location updates; no event is sent when no
	 * current ad exists.
	 */
	public void publishAdClosed(){
		isAdSpaceClosed = true;
		if(listenerDispatch.getAdEventListener() != null && model.getCurrentAdInfo() != null){
			listenerDispatch.getAdEventListener().onAdClosed(adSpace, model.getCurrentAdInfo().getType());
		}
		if(wsLocationManager != null){
			wsLocationManager.cancelLocationUpdates();
		}
	}
	
	/**
	 * The listener is checked again inside the runnable because it can be reset, for example by
	 * cleanUp, between posting and running.
	 */
	public void publishAdLoading(){
		if(listenerDispatch.getAdEventListener() != null) {
            adUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerDispatch.getAdEventListener() != null) {
                        listenerDispatch.getAdEventListener().onAdLoading(adSpace);
                    }
                }
            });
        }
	}
	
	public void publishAdLoaded(final AdInfo.AdType adType){

        adUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listenerDispatch.getAdEventListener() != null) {
                    listenerDispatch.getAdEventListener().onAdLoaded(adSpace, adType);
                }
            }
        });
	}
	
	/**
	 * The run-task state is reset on the handler thread, after any work already queued there.
	 */
	public void publishNoAdReceived(){
		adUIHandler.post(new Runnable() {
			@Override
			public void run() {
                // reset the run task state to ready
                model.setAdSpaceRunTaskState(RunTaskState.READY);
				if(listenerDispatch.getAdEventListener() != null){
					listenerDispatch.getAdEventListener().onNoAdRecieved(adSpace);
				}
			}
		});

	}
	
	/**
	 * Posted like the load events, so the publisher always hears about prefetch status on the
	 * handler thread.
	 */
	public void publishPrefetchAd(final PrefetchStatus status){
        adUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listenerDispatch.getAdEventListener() != null){
                    listenerDispatch.getAdEventListener().onPrefetchAd(adSpace, status);
                }
            }
        });
	}
	
	
	
	/**
	 * Reads the current ad's type, so it expects runAdCallback to have stored an AdInfo.
	 */
	public void publishAdPresenting(){
		if(listenerDispatch.getAdEventListener() != null){
			listenerDispatch.getAdEventListener().onAdPresenting(adSpace, 
					model.getAdBehaviour().isAdAnimationEnabled(), 
					model.getCurrentAdInfo().getType());
		}
	}
	
	public void publishAdPresented(){
		if(listenerDispatch.getAdEventListener() != null){
			listenerDispatch.getAdEventListener().onAdPresented(adSpace,
					model.getAdBehaviour().isAdAnimationEnabled(), 
					model.getCurrentAdInfo().getType());
		}
	}
	
	/**
	 * Uses the outgoing ad's type saved by runAdCallback, falling back to the current ad when none
	 * was saved.
	 */
	public void publishAdDismissing(){
		if(listenerDispatch.getAdEventListener() != null){
			listenerDispatch.getAdEventListener().onAdDismissing(adSpace,
					model.getAdBehaviour().isAdAnimationEnabled(),
					getCurrentDismissingAdType());
		}
	}
	
	public void publishAdDismissed(){
		if(listenerDispatch.getAdEventListener() != null){
			listenerDispatch.getAdEventListener().onAdDismissed(adSpace,
					model.getAdBehaviour().isAdAnimationEnabled(),
					getCurrentDismissingAdType());
		}		
	}
	
	/**
	 * The media session starts before the listener hears of the start; for stop and completion the
	 * session ends after the listener is called.
	 */
	public void publishMediaStarting(MediaType mediaType){
        startMediaSession();
		if(listenerDispatch.getMediaEventListener() != null){
			listenerDispatch.getMediaEventListener().onMediaStarting(adSpace, mediaType);
		}
	}
	
	public void publishMediaStopped(MediaType mediaType){
		if(listenerDispatch.getMediaEventListener() != null){
			listenerDispatch.getMediaEventListener().onMediaStopped(adSpace, mediaType);
		}
        finishMediaSession();
	}
	
	public void publishMediaCompleted(MediaType mediaType){
		if(listenerDispatch.getMediaEventListener() != null){
			listenerDispatch.getMediaEventListener().onMediaCompleted(adSpace, mediaType);
		}
        finishMediaSession();
	}
	
	public void publishAnimatingIn(int finalWidth, int finalHeight, int xPosition, int yPosition){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAnimatingIn(adSpace, finalWidth, finalHeight, xPosition, yPosition);
		}
	}
	
	public void publishAnimatedIn(int finalWidth, int finalHeight, int xPosition, int yPosition){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAnimatedIn(adSpace, finalWidth, finalHeight, xPosition, yPosition);
		}
	}
	
	public void publishAnimatingOut(int finalWidth, int finalHeight, int xPosition, int yPosition){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAnimatingOut(adSpace, finalWidth, finalHeight, xPosition, yPosition);
		}
	}
	
	public void publishAnimatedOut(int finalWidth, int finalHeight, int xPosition, int yPosition){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAnimatedOut(adSpace, finalWidth, finalHeight, xPosition, yPosition);
		}	
	}
	
	public void publishAdCollapsed(AnimationDirection collapsedDirection, int finalWidth, int finalHeight){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAdCollapsed(adSpace, collapsedDirection, finalWidth, finalHeight);
		}
	}
	
	public void publishAdExpanded(AnimationDirection expandDirection, int finalWidth, int finalHeight){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAdExpanded(adSpace, expandDirection, finalWidth, finalHeight);
		}
	}
	
	public void publishAdResized(int finalWidth, int finalHeight){
		if(listenerDispatch.getAnimationEventListener() != null){
			listenerDispatch.getAnimationEventListener().onAdResized(adSpace, finalWidth, finalHeight);
		}
	}


	
	/**
	 * The run task goes back to READY at once, even with no listener. The message is normalized
	 * before posting: null or "" becomes "Unknown SDK error occured."
	 */
	public void publishErrorRaised(final ExceptionTypes type, final String message, final Exception exception){
		model.setAdSpaceRunTaskState(RunTaskState.READY); // reset the run task
		 if(listenerDispatch.getErrorEventListener() != null){
			 final String finalMessage = (message == null || message.length() < 1) ? "Unknown SDK error occured." : message;
			 adUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if(listenerDispatch.getErrorEventListener() != null){
						listenerDispatch.getErrorEventListener().onFailedWithError(adSpace, type, finalMessage, exception);
					}
					
				}
			});
		 }
	}
	
	/**
	 * Unpacks type and message from the exception and passes the exception itself along.
	 */
	public void publishErrorRaised(WSException exception){
		publishErrorRaised(exception.getExceptionType(), exception.getMessage(), exception);
	}
	
//	===== ADlAYOUT Handling =====
	
	private void handleAdInfo(){
		new AdInfoHandler(this, model.getDeviceInfo()).handle();
	}
	
    /**
     * Applies the model's dimensions to both web views. The scaling factor is passed only for
     * non-splash ads with auto-scale on; other ads get a plain width and height, and with no
     * current ad nothing changes.
     */
    public void resizeAdLayouts(AdDimensionObject adDimension){
		int width = adDimension.getDefaultAdWidth();
		int height = adDimension.getDefaultAdHeight();
		int scale = adDimension.getDefaultScalingFactor();
		if(model.getCurrentAdInfo() != null) {
			if(model.getCurrentAdInfo().getType() !=  AdInfo.AdType.SPLASH && model.getCurrentAdInfo().isAutoScaleEnabled()){
				currentAdWebView.getWSWebView().setViewSize(width, height, scale);
				nextAdWebView.getWSWebView().setViewSize(width, height, scale);
			} else {
				currentAdWebView.getWSWebView().setViewSize(width, height);
				nextAdWebView.getWSWebView().setViewSize(width, height);
			}
		}
	}

    /**
     * Sets both web views to an explicit size, with no scaling factor and no dependence on the
     * current ad.
     */
    public void resizeAdLayouts(int width,int height){
        currentAdWebView.getWSWebView().setViewSize(width,height);
        nextAdWebView.getWSWebView().setViewSize(width,height);
    }

	/**
	 * Requests layout from the web views outwards to the outer switcher, so size changes spread up
	 * the tree.
	 */
	public void invalidateAdLayouts(){
		currentAdWebView.requestLayout();
		nextAdWebView.requestLayout();
		adViewSwitcher.requestLayout();
		parentAdViewSwitcher.requestLayout();
	}
	
	/**
	 * Runs when a page finishes loading. applyAnimations comes before doFirstLoadingAnimation
	 * because both read the first-load flag and only the latter clears it. The run task becomes
	 * READY only after media auto-play has been started.
	 */
	private void onHtmlLoadComplete(){
		showAdLayout();
		currentAdWebView.getWSWebView().setMraidPlacementType(WSMraid.PLACEMENT_TYPES.INLINE);
		nextAdWebView.getWSWebView().setMraidPlacementType(WSMraid.PLACEMENT_TYPES.INLINE);
		invalidateAdLayouts();
		adSpace.bringToFront();
		applyAnimations();
		doFirstLoadingAnimation();
		currentAdWebView.updateCloseButtonState();
		
		playAutoPlayMediaFiles();
		model.setAdSpaceRunTaskState(RunTaskState.READY);
		// MRAID positions are set only when the page has an MRAID bridge and
		// initializeMraidAdController has built a controller.
		if(currentAdWebView.getWSWebView().getWSMraid() != null && wsMraidAdController != null){
			currentAdWebView.getWSWebView().setMraidCurrentPosition(adSpace);
			currentAdWebView.getWSWebView().setMraidDefaultPosition(adSpace);
		}
	}
	
	/**
	 * The references are refreshed from the switcher because earlier swaps may have exchanged
	 * them. On first load the HTML goes into the visible view; later it goes into the hidden next
	 * view, which applyAnimations brings forward once loading completes.
	 */
	private void loadContent(){
		if(model.getAdDimension() != null){
			resizeAdLayouts(model.getAdDimension());
		}
		currentAdWebView = (AdWebView) adViewSwitcher.getCurrentView();
		nextAdWebView = (AdWebView) adViewSwitcher.getNextView();
		if(model.getAdBehaviour().isFirstLoad()){
			if(currentAdWebView != null && currentAdWebView.getWSWebView() != null){
				currentAdWebView.getWSWebView().loadDataWithBaseURL("http://adserver.example", model.getAdHtml(), "text/html", "utf-8", "about:blank");
			}
		} else {
            if(nextAdWebView != null && nextAdWebView.getWSWebView() != null){
                nextAdWebView.getWSWebView().loadDataWithBaseURL("http://adserver.example", model.getAdHtml(), "text/html", "utf-8", "about:blank");
            }
		}
	}
	
	/**
	 * On first load with animation on, the in-animation plays on the whole adSpace and its
	 * listener sends the presenting and presented events. Without animation both events fire at
	 * once. Every path clears the first-load flag.
	 */
	private void doFirstLoadingAnimation(){
		AdBehaviour adBehaviour = model.getAdBehaviour();
		if(adBehaviour.isFirstLoad() && adBehaviour.isAdAnimationEnabled() && model.getAdAnimation() != null){
			Map<String, String> animationParameters =  new HashMap<String, String>();
			animationParameters.put("deltaY", model.getDeviceInfo().getDeviceHeight());
			AnimationSet firstAnimation = model.getAdAnimation().getInAnimation();
			firstAnimation.setAnimationListener(new WSAnimationListener() {
				AdDimensionObject adDimension = model.getAdDimension();
				AdSpaceFrame frame = model.getFrame();
				@Override
				public void onAnimationStart(Animation animation) {
					publishAdPresenting();
					publishAnimatingIn(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					publishAnimatedIn(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
					publishAdPresented();
					// On Lollipop and later both web views return to no layer type once the entry
					// animation ends.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						currentAdWebView.setWebViewLayerType(View.LAYER_TYPE_NONE, null);
						nextAdWebView.setWebViewLayerType(View.LAYER_TYPE_NONE, null);
					}
				}
			});		
			adSpace.startAnimation(firstAnimation);
		} else if (adBehaviour.isFirstLoad()){
			publishAdPresenting();
			publishAdPresented();
		}
		adBehaviour.setFirstLoad(false);
	}
	
	
//	====== Clean up =======
	
	private void cleanUp(){
		if(currentAdWebView != null){
			currentAdWebView.cleanUp();
		}
		if(nextAdWebView != null){
			nextAdWebView.cleanUp();
		}
		if(wsMraidAdController != null){
			wsMraidAdController.cleanUp();
		}
		listenerDispatch.resetListeners();
		if(screenReceiver != null){
			getAdContext().unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		ProvisionManager.sharedInstance(model.getDeviceInfo()).removeProvisionCompleteListener(completeListener);
		cleanAdManager();
		model.setCurrentAdInfo(null);
		cleanLocationManager();
		cleanMediaHandler();
		cleanSplashDialog();
		CapabilityManager.unregisterAdSpace(adSpace);
		// Drops every pending runnable posted by this controller, so none touches the released
		// views after detach.
		adUIHandler.removeCallbacksAndMessages(null);
		if(adVideoPlayer != null){
			adVideoPlayer.cleanUp();
			adVideoPlayer = null;
		}
		if(adViewSwitcher != null){
			adViewSwitcher.recycleWsViewSwitcher();
		}
		adSpace.clearAnimation();
		if(parentAdViewSwitcher != null){
			parentAdViewSwitcher.removeAllViews();
		}
		parentAdViewSwitcher = null;
		if(avInstanceHandler != null) {
			avInstanceHandler.destroyAllControllers();
		}
	}
	
	/**
	 * Assumes the model still holds its ad manager; it is not null-checked here.
	 */
	private void cleanAdManager() {
		model.getAdManager().cleanUp();
	}
	
	private void cleanLocationManager(){
		if(wsLocationManager != null){
			wsLocationManager.cleanUp();
			wsLocationManager = null;
		}
	}
	
	private void cleanMediaHandler(){
		if(mediaHandler != null){
			mediaHandler.cleanUp();
			mediaHandler = null;
		}
	}
	
	private void cleanSplashDialog(){
		if(splashDialog != null){
			splashDialog.cleanUp();
			splashDialog =  null;
		}
	}
	
	/**
	 * Blanks both web views and hides the slot. On first load it also forces any splash dialog
	 * closed. The closed event is skipped while a modal child view is showing or for splash ads.
	 * Setting first-load back to true makes the next ad enter with the first-load animation.
	 */
	public void hideAdSpaceWhileClosing(){
		clearWebViewContent();
		hideAdLayout();
		AdBehaviour adBehaviour = model.getAdBehaviour();
		if(adBehaviour.isFirstLoad()){
			forceCloseSplashDialog();
		}
		if(!currentAdWebView.getWSWebView().isModalChildViewShowing() && !adBehaviour.isSplashAd()){
			publishAdClosed();
		}
		adBehaviour.setFirstLoad(true);
	}
	
	/**
	 * MRAID compliance is switched off before blanking, so the blank pages are not treated as
	 * MRAID content.
	 */
	private void clearWebViewContent(){
		currentAdWebView.getWSWebView().setMraidCompliancy(false);
		nextAdWebView.getWSWebView().setMraidCompliancy(false);
		currentAdWebView.getWSWebView().loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", "http://adserver.example");
		nextAdWebView.getWSWebView().loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", "http://adserver.example");
	}
	
//	====== Getters and Setters ======
	
	public SplashDialog getSplashDialog(){
		return splashDialog;
	}
	
	public AudioPlayer getAudioPlayer() {
		return audioPlayer;
	}

	public void setAudioPlayer(AudioPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	/**
	 * A new listener object is made for each caller. Its adBehaviour field is filled when the
	 * modal is shown and read when it is dismissed, so a dismiss expects a prior show on the same
	 * listener.
	 */
	public ModalViewEventListener getModalViewEventListener(){
		return new ModalViewEventListener() {
			private AdBehaviour adBehaviour;
			@Override
			public void onModalViewShown() {
				clearAdSpaceFocus();
				// Ad updates stop while the modal is up, and a splash dialog's auto-close timer is
				// paused.
				pauseAdUpdate();
				adBehaviour = model.getAdBehaviour();
				if(adBehaviour.isSplashAd() && splashDialog != null) {
					splashDialog.pauseAutoDialogClosing();
				}
			}

			@Override
			public void onModalViewDismissed() {
				resumeAdUpdate();
				if(isAdSpaceClosed){
					publishAdClosed();
				}
                if( currentAdWebView.getWSWebView() != null ) {
                    currentAdWebView.getWSWebView().setModalChildViewShowing(false);
                }
				if(adBehaviour.isSplashAd() && splashDialog != null) {
					splashDialog.startAutoDialogClosing();
				}
			}
		};
	}
	
	/**
	 * Links page events back to this controller: full load goes to onHtmlLoadComplete and calendar
	 * clicks to handleCalendarAd.
	 */
	private WSWebViewEventListener getWSWebViewEventListener(){
		return new WSWebViewEventListener() {
			@Override
			public void onUrlFullyLoaded() {
				onHtmlLoadComplete();
			}

			@Override
			public void onCalendarAdClicked(String calendarUrl, String calendarClickUrl) {
				handleCalendarAd(calendarUrl, calendarClickUrl);
			}
		};
	}
	
	/**
	 * With animation on, the animation set is recomputed for the current AdInfo. On first load
	 * only the out-animation goes on the switcher, since doFirstLoadingAnimation plays the entry
	 * on adSpace. Later loads install both in and out animations and call switchViews to reveal
	 * the freshly loaded next view.
	 */
	private void applyAnimations(){
		final AdBehaviour adBehaviour = model.getAdBehaviour();
		final AdAnimationObject adAnimation = model.getAdAnimation();
		final AdDimensionObject adDimension = model.getAdDimension();
		final AdSpaceFrame frame = model.getFrame();
		if(adBehaviour.isAdAnimationEnabled()){
			model.setAdAnimation(adAnimationController.calculateAdAnimations(adAnimation, model.getCurrentAdInfo()));
		}
			
		if(adBehaviour.isFirstLoad()){
			if(adBehaviour.isAdAnimationEnabled() && adAnimation != null){
				AnimationSet outAnimation = adAnimation.getOutAnimation();
				outAnimation.setAnimationListener(new WSAnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						publishAdDismissing();
						publishAnimatingOut(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						publishAnimatedOut(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
						publishAdDismissed();
					}
				});	
				adViewSwitcher.setOutAnimation(outAnimation);
			}
		} else {
			if(adBehaviour.isAdAnimationEnabled() && adAnimation != null){
				AnimationSet inAnimation = adAnimation.getInAnimation();
				inAnimation.setAnimationListener(new WSAnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						publishAdPresenting();
						publishAnimatingIn(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						publishAnimatedIn(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
						publishAdPresented();
					}
					
				});
				
				adViewSwitcher.setInAnimation(inAnimation);
				
				AnimationSet outAnimation = adAnimation.getOutAnimation();

				outAnimation.setAnimationListener(new WSAnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						publishAdDismissing();
						publishAnimatingOut(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						publishAnimatedOut(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight(), frame.getLeft(), frame.getTop());
						publishAdDismissed();
					}
				});
				adViewSwitcher.setOutAnimation(outAnimation);
			}
			switchViews();
		}
	}
	
	/**
	 * showNext swaps the two pages, so the view that was next becomes current and the fields are
	 * re-read to match.
	 */
	private void switchViews(){
		adViewSwitcher.showNext();
		currentAdWebView = (AdWebView) adViewSwitcher.getCurrentView();
		nextAdWebView = (AdWebView)adViewSwitcher.getNextView();
	}
	
	/**
	 * Splash ads are shown through a dialog and skip loadContent; all other types load HTML into
	 * the web views.
	 */
	private void showAd() {
		AdInfo currentAdInfo = model.getCurrentAdInfo();
		
		if(currentAdInfo != null && currentAdInfo.getType() == AdInfo.AdType.SPLASH) {
			model.getAdBehaviour().setSplashAd(true);
			createSplashDialog();
		}else {
			loadContent();
		}
	}

	/**
	 * A size of AdInfo.SIZE_AUTO, matched without regard to case, takes the default ad dimension;
	 * any other value is parsed as an integer. Example: width "auto" and height "250" give the
	 * default ad width and 250.
	 */
	public void playAutoPlayMediaFiles(){
		if(model.hasAutoPlayMedia()) {
			AVMediaObject autoPlayMedia = model.getAutoPlayMedia();
			AdDimensionObject adDimension = model.getAdDimension();
			if(autoPlayMedia instanceof AudioObject){
				playAudio(autoPlayMedia.getSrc());
			} else if(autoPlayMedia instanceof VideoObject){
				VideoObject videoObject = (VideoObject)autoPlayMedia;
				int videoWidth;
				if(videoObject.getWidth().equalsIgnoreCase(AdInfo.SIZE_AUTO)){
					videoWidth = adDimension.getDefaultAdWidth();
				} else {
					videoWidth = Integer.valueOf(videoObject.getWidth());
				}
				int videoHeight;
				if(videoObject.getHeight().equalsIgnoreCase(AdInfo.SIZE_AUTO)){
					videoHeight = adDimension.getDefaultAdHeight();
				} else {
					videoHeight = Integer.valueOf(videoObject.getHeight());
				}
				playVideo(videoObject.getSrc(), videoObject.getName(), videoObject.isClosable(), videoObject.isFullScreen(), videoWidth, videoHeight);
			}				
		}
	}
	
	/**
	 * With only two children, showNext toggles between web views and video. The current-view
	 * checks make repeated calls with the same argument do nothing.
	 */
	public void showVideoView(boolean showVideoView){
		if(showVideoView){
			if(parentAdViewSwitcher.getCurrentView() == adViewSwitcher){
				parentAdViewSwitcher.showNext();
			}
		} else {
			if(parentAdViewSwitcher.getCurrentView() != adViewSwitcher){
				parentAdViewSwitcher.showNext();
			}
		}
		invalidateAdLayouts();
	}
	
	
	public void setAutoStart(boolean autoStart) {
		model.getAdBehaviour().setAutoStart(autoStart);
	}
	
	/**
	 * Turning auto-update off also stops the ad manager's updates; turning it on only stores the
	 * flag.
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		model.getAdBehaviour().setAutoUpdate(autoUpdate);
		if(!autoUpdate){
			model.getAdManager().stopAdUpdate();
		}
	}


	public DeviceInfo getDeviceInfo() {
		return model.getDeviceInfo();
	}

	/**
	 * The new SID is stored even if blank, but the ad manager is reset only for a valid one.
	 */
	public void setSID(String sid) {
		model.getSidHelper().setSid(sid);
		if(checkValidSid()){
			resetAdManager();
		}
	}

	public boolean getRegulatedMode() {
		return model.getAdBehaviour().isRegulatedModeEnabled();
	}
	
	/**
	 * The ad manager is reset before DeviceInfo gets the new mode.
	 */
	public void setRegulatedMode(boolean regulatedMode) {
		model.getAdBehaviour().setRegulatedModeEnabled(regulatedMode);
		resetAdManager();
		model.getDeviceInfo().setRegulatedMode(regulatedMode);
	}

	/**
	 * Reflects whether fine location is permitted, as reported by CapabilityManager, not the flag
	 * stored in AdBehaviour.
	 */
	public boolean isGPSEnabled() {
		return CapabilityManager.isFineLocationCapabilityPermitted(getAdContext());
		
	}
	
	/**
	 * The effective value is the request ANDed with isGPSEnabled after the publisher flag is
	 * passed on. Example: a request for true without fine-location permission becomes false and
	 * clears the stored location. Listeners are re-registered, and updates requested, only when
	 * the effective value differs from the state read before the change.
	 */
	public void setGPSEnabled(boolean gpsEnabled) {
		boolean wasGPSEnabled = isGPSEnabled();
		capabilityManager.setGPSEnabledByPublisher(gpsEnabled);
		if(!isGPSEnabled()){
			gpsEnabled = false;
		}
		if(!gpsEnabled) {
			model.setUserCurrentLocation(null);
		}
		resetAdManager();
		if(wasGPSEnabled != gpsEnabled){
			registerWsLocationManagerEvents();
			if(gpsEnabled && wsLocationManager != null){
				wsLocationManager.requestLocationUpdate();
			}
		}
		model.getAdBehaviour().setGpsEnabled(gpsEnabled);
	}

	public boolean getAnimationEnabled() {
		return model.getAdBehaviour().isAdAnimationEnabled();
	}

	/**
	 * Disabling drops the animation object and clears both switcher animations. Re-enabling
	 * creates a fresh AdAnimationObject only when none exists.
	 */
	public void setAnimationEnabled(boolean isAdAnimationEnabled) {
		model.getAdBehaviour().setAdAnimationEnabled(isAdAnimationEnabled);
		if(!isAdAnimationEnabled){
			model.setAdAnimation(null);
			if(adViewSwitcher != null){
				adViewSwitcher.setInAnimation(null);
				adViewSwitcher.setOutAnimation(null);
			}
		} else if(model.getAdAnimation() == null){
			model.setAdAnimation(new AdAnimationObject());
		}
	}

   public boolean isSplashAd() {
		return model.getAdBehaviour().isSplashAd();
	}

	/**
	 * GONE stops media. VISIBLE starts an ad only when auto-start is on and no ad has been shown
	 * since the last close, so returning to view does not reload a displayed ad.
	 */
	public void onWindowVisibilityChanged(int visibility) {
		if(visibility == View.GONE) {
			terminateMediaPlayer();
		}else if(visibility == View.VISIBLE && model().getAdBehaviour().isAutoStart() && model().getAdBehaviour().isFirstLoad()) {
			runAd();
		}
	}

	/**
	 * Detaching from the window releases everything this controller registered; it is not rebuilt
	 * afterwards.
	 */
	public void onDetachedFromWindow() {
		cleanUp();
	}

	/**
	 * Stopping media also returns the outer switcher to the web views; any exception from either
	 * step is ignored.
	 */
	public void terminateMediaPlayer() {
		try{
			if(mediaHandler != null){
				mediaHandler.stop();
				showVideoView(false);
			}
		} catch (Exception e){

		}
	}

	/**
	 * Pauses a handler that is playing or buffering, using its own source; failures are ignored.
	 */
	private void pauseMediaPlayer(){
		try {
			if(mediaHandler != null && (mediaHandler.isBuffering() || mediaHandler.isPlaying())){
				mediaHandler.pause(mediaHandler.getMediaSrc());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resumes any existing handler that is not playing, whether paused or still buffering;
	 * failures are ignored.
	 */
	private void resumeMediaPlayer() {
		try {
			if(mediaHandler != null && !mediaHandler.isPlaying()){
				mediaHandler.resume(mediaHandler.getMediaSrc());
			}
		} catch (Exception e){

		}
	}



    /**
     * Acts only on a dialog that is loading or showing, and drops the reference once it is
     * stopped.
     */
    private void forceCloseSplashDialog(){
		if((splashDialog != null) && (splashDialog.isContentLoading() || splashDialog.isShowing())){
			splashDialog.forceStopSplashDialog();
			splashDialog = null;
		}
	}
	
	/**
	 * Falls back to the current ad's type when no earlier ad was replaced, such as on the first
	 * ad.
	 */
	private AdInfo.AdType getCurrentDismissingAdType(){
		AdInfo.AdType  currentDismissingAdType = model.getAdBehaviour().getCurrentDismissingAdType();
		if(currentDismissingAdType == null){
			currentDismissingAdType = model.getCurrentAdInfo().getType();
		}
		return currentDismissingAdType;
	}


  public AdState getProvidedAdState(){
	  return model.getAdBehaviour().getAdState();
  }
	
  public void clearAdSpaceFocus() {
	  adSpace.clearFocus();
  }


	
	/**
	 * Converts the new width from pixels to DIP for the ad manager. Example: 1080 px with a factor
	 * of 3 gives 360; the height is ignored.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		int width = Math.round(w/model.getDeviceInfo().getDeviceScalingFactorForDIP());
		model.getAdManager().setAdSpaceWidthInDIP(width);
	}

	public AdMediaHandler getMediaHandler() {
		return mediaHandler;
	}

	/**
	 * Only a video handler can be installed this way; audio handlers are created by playAudio.
	 */
	public void setMediaHandler(AdVideoMediaHandler mediaHandler) {
		this.mediaHandler = mediaHandler;
	}
	
	public boolean isAdSpaceClosed(){
		return isAdSpaceClosed;
	}
	
	public void setAdSpaceClosed(boolean adSpaceClosed){
		this.isAdSpaceClosed = adSpaceClosed;
	}

	public AdWebView getNextAdWebView(){
		return nextAdWebView;
	}

	public AvInstanceHandler getAvInstanceHandler() {
		return avInstanceHandler;
	}

	public boolean isAdAnimationEnabled() {
		return model.getAdBehaviour().isAdAnimationEnabled();
	}

	public void startAnimation(AnimationSet lastAnimation) {
		adSpace.startAnimation(lastAnimation);
	}
	
	public AdSpace getAdSpace(){
		return this.adSpace;
	}

	public WSMraidAdController getMraidController(){
		return wsMraidAdController;
	}

	public Handler getAdUiHandler() {
		return adUIHandler;
	}

	public AdInfo getNextAdInfo(){
		return model.getAdManager().getNextAdInfo();
	}

	public AdQueueHandler getQueueHandler( ) {
		return queueHandler;
	}

	public AdSpaceModel model(){
		return model;
	}

	public ViewSwitcher getParentAdViewSwitcher() {
		return parentAdViewSwitcher;
	}

	public String getSid() {
		return model.getSid();
	}

    /**
     * Both delegate to the handler built with listenerDispatch, so session events reach the
     * current session listener.
     */
    public void startMediaSession() {
        adMediaSessionHandler.startMediaSession();
    }

    public void finishMediaSession() {
        adMediaSessionHandler.finishMediaSession();
    }

}
