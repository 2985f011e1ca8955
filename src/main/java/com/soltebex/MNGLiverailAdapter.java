/*
 * Plays a Liverail VPAID video ad as a full-screen interstitial over the hosting Activity.
 * createInterstitial acts only on preload requests: it registers event listeners on an AdView and
 * calls initAd. The events then drive the flow: AdLoaded calls startAd, AdStarted marks the ad
 * ready and reports the load, and AdImpression hides the progress indicator. displayInterstitial
 * forces the window to full screen and places the AdView inside a closeable container on the root
 * view. Closing stops the ad and removes the views; detaching restores the fullscreen flag and
 * reports that the interstitial has disappeared.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGPreference;
import com.soltebex.view.MNGCloseableContainer;

import java.util.HashMap;

public class MNGLiverailAdapter extends SolteBexAdapter implements MNGCloseableContainer.CloseableListener {

	private MNGCloseableContainer mCloseableContainer;

	private ViewGroup mExpandParentView = null;
	private AdView mAdView;
	private String mPlacementId, mPublisherId;
	/**
	 * Delay in milliseconds before the container's close countdown ends.
	 */
	private int mCloseAppearanceDelay;
	/**
	 * True when the window was not full screen before display, which means onDetached must clear
	 * the flag again.
	 */
	private boolean mClearFlag;
	/**
	 * Set by AdStarted and cleared on stop, on error after start, and on close. It serves as the
	 * readiness flag and also decides whether stopAd is called.
	 */
	private boolean mAdStarted;
	private String VPAIDEventClick = "AdClickThru";

	public MNGLiverailAdapter(HashMap<String, String> parameters, Context context, Handler post, int timeout) {
		super(parameters, context, post, timeout);
		
		mPublisherId = mParameters.get("LR_PUBLISHER_ID");
		mPlacementId = mParameters.get("LR_PLACEMENT_ID");
		
		try
		{
			// The parameter is read as whole seconds and scaled to milliseconds, so "5" becomes
			// 5000. A missing or non-numeric value makes parseInt throw NumberFormatException,
			// which leaves the delay at 0.
			mCloseAppearanceDelay = (Integer.parseInt(mParameters.get("closeAppearanceDelay")))*1000;
		}catch(NumberFormatException e){
			mCloseAppearanceDelay = 0;
		}
	}

	@Override
	protected boolean createInterstitial(MNGPreference preference, boolean isPreload) {
		
		// Non-preload requests are refused, because the video must be loaded and started before
		// isInterstitialReady can be true.
		if(!isPreload)
			return false;
		
		if(!isValidId())
			return false;
		
		if(!isValidRootView())
			return false;
		
		mAdView = new AdView(mContext);
		
		HashMap<String, Object> liverailParameters = new HashMap<String, Object>();

		liverailParameters.put("LR_PUBLISHER_ID", mPublisherId);
		liverailParameters.put("LR_PLACEMENT_ID", mPlacementId);
	
		// The listeners are registered before initAd so that no early event is missed;
		// releaseMemory removes the same six.
		mAdView.addEventListener("AdLoaded", onAdLoaded);
		mAdView.addEventListener("AdStopped", onAdStopped);
		mAdView.addEventListener("AdStarted", onAdStarted);
		mAdView.addEventListener("AdImpression", onAdImpression);
		mAdView.addEventListener(VPAIDEventClick, onAdClicked);
		mAdView.addEventListener("AdError", onAdError);
		
		mAdView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		scheduleTimer(mTimeOut);
		
		mAdView.initAd(liverailParameters);
		
		return true;
	}

	@Override
	public boolean displayInterstitial() {

		if(! isInterstitialReady())
			return false;
		
		Activity activity = (Activity) mContext;
		Window appWindow = activity.getWindow();
		
		// Records the window's prior state before adding the flag; for example, a window without
		// FLAG_FULLSCREEN gives true, so the flag is cleared again on detach.
		mClearFlag = (appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;

		appWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int[] margins = getNeededMargin();
		mCloseableContainer = new MNGCloseableContainer(mContext, this);
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The left, right and bottom margins come from getNeededMargin, and the top margin is
		// passed as 0.
		layout.setMargins(margins[0], 0, margins[2], margins[3]);
		mCloseableContainer.setProgress(true);
		// The AdView was already started by the AdLoaded handler, so it is attached here while it
		// is playing.
		mCloseableContainer.addView(mAdView);
		mCloseableContainer.startCountDown(mCloseAppearanceDelay);
		getAdRootView().addView(mCloseableContainer, layout);
		return true;
	}
	
	@Override
	public boolean isInterstitialReady() {

		return mAdView != null && mAdStarted;
	}
	
	@Override
	public void releaseMemory() {
		
		if (mAdView != null) {
			
			mAdView.removeEventListener("AdLoaded", onAdLoaded);
			mAdView.removeEventListener("AdStopped", onAdStopped);
			mAdView.removeEventListener("AdImpression", onAdImpression);
			mAdView.removeEventListener("AdStarted", onAdStarted);
			mAdView.removeEventListener(VPAIDEventClick, onAdClicked);
			mAdView.removeEventListener("AdError", onAdError);
			
			// stopAd is called only for an ad that reached AdStarted.
			if(mAdStarted)
			{
				mAdView.stopAd();
				mAdStarted = false;
			}
			removeAdView();
			mAdView = null;
			mCloseableContainer = null;
		}
		
		super.releaseMemory();
	}
	
	/**
	 * Finds and caches the parent view for the ad. It uses the window's decor view if that is a
	 * FrameLayout, otherwise its android.R.id.content child if that is one. If neither is a
	 * FrameLayout it returns null, and the next call searches again.
	 */
	public ViewGroup getAdRootView() {

		if (mExpandParentView == null) {
			View rootContentView = ((Activity) mContext).getWindow()
					.getDecorView();
			if (rootContentView instanceof FrameLayout) {
				mExpandParentView = (FrameLayout) rootContentView;
			} else {
				if (rootContentView != null) {
					rootContentView = rootContentView
							.findViewById(android.R.id.content);
					if (rootContentView instanceof FrameLayout) {
						mExpandParentView = (FrameLayout) rootContentView;
					}
				}
			}
		}
		return mExpandParentView;
	}

	/**
	 * Returns the insets as {left, top, right, bottom}. They are non-zero only when the root sits
	 * at screen y 0, in which case they are the gaps between the root and the visible display
	 * frame; for example, a root 1920 px tall with a visible bottom at 1800 gives a bottom margin
	 * of 120.
	 */
	private int[] getNeededMargin() {
		int topMargin = 0;
		int bottomMargin = 0;
		int leftMargin = 0;
		int rightMargin = 0;
		ViewGroup expandParentView = getAdRootView();

		int[] locationOnScreen = new int[2];
		if (expandParentView != null) {
			expandParentView.getLocationOnScreen(locationOnScreen);
			if (locationOnScreen[1] == 0) {
				Rect r = new Rect();
				expandParentView.getWindowVisibleDisplayFrame(r);
				topMargin = r.top;
				leftMargin = r.left;
				bottomMargin = expandParentView.getHeight() - r.bottom;
				rightMargin = expandParentView.getWidth() - r.right;
			}
		}
		MNGDebugLog.d(TAG, " leftMargin : " + leftMargin + " topMargin : " + topMargin + " rightMargin : "
						+ rightMargin + " bottomMargin : " + bottomMargin);

		return new int[] { leftMargin, topMargin, rightMargin, bottomMargin };
	}

	/**
	 * Both checks are needed because getAdRootView casts mContext to Activity.
	 */
	private boolean isValidRootView() {
		if (!(mContext instanceof Activity)) {
			MNGDebugLog.e(TAG, "context is not instanceof activity");
			return false;
		} else if (getAdRootView() == null) {
			MNGDebugLog.e(TAG, "cannot find root view");
			return false;
		}

		return true;
	}

	private boolean isValidId() {
		// verify the liverail ids
		if (mPublisherId == null || mPublisherId.equals("")
				|| mPlacementId == null || mPlacementId.equals("")) {
			MNGDebugLog.e(TAG, "verify your ids");
			return false;
		}
		return true;
	}

	/****************** CloseableListener ********************/

	@Override
	public void onClose() {

		// Stops playback only if the ad started, as releaseMemory does, then removes the views.
		if ((mAdView != null) && (mAdStarted)) {
			mAdView.stopAd();
			mAdStarted = false;
		}
		
		removeAdView();
	}

	@Override
	public void onDetached() {
		// Fullscreen is cleared only when this adapter set it; a window that was already full
		// screen before display keeps the flag.
		if (mClearFlag)
			((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		interstitialDisappear();
	}
	
	// Remove the adview from the layout
	private void removeAdView() {
		// Detaches the AdView from the container and the container from the root. Each step checks
		// its own parent first, so calling this again, or before display, does nothing.
		if ((mAdView != null) && (mAdView.getParent() != null) && (mAdView.getParent() instanceof ViewGroup))
			((ViewGroup)mAdView.getParent()).removeView(mAdView);
		
		if ((mCloseableContainer != null) && (mCloseableContainer.getParent() != null) && (mCloseableContainer.getParent() instanceof ViewGroup))
			((ViewGroup)mCloseableContainer.getParent()).removeView(mCloseableContainer);
		
	}

	/*
	 * *********** Ad Listener ****************
	 */

	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event " + "AdImpression");
			if (mCloseableContainer != null)
				mCloseableContainer.setProgress(false);
		}
	};

	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event " + "AdLoaded");
			// Playback starts as soon as the ad loads; readiness is reported later, in AdStarted.
			mAdView.startAd();
		}
	};

	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event " + "AdStopped");
			// Removes the views without calling stopAd, because the SDK reports that the ad has
			// already stopped.
			mAdStarted = false;
			removeAdView();
		}
	};

	private final VPAIDEventListener onAdClicked = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event " + "AdClicked");
			onAdClicked();
		}
	};

	private final VPAIDEventListener onAdStarted = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event " + "AdStarted");
			mAdStarted = true;
			// The load is reported only once playback has started, so isInterstitialReady is
			// already true when the base class is notified.
			interstitialDidLoad();

		}
	};

	private final VPAIDEventListener onAdError = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.e(TAG, "VPAID Event " + "AdError" + event.toString());

			// After start, an error only tears down the views because the load was already
			// reported; before start, it is reported as a failed load.
			if(mAdStarted)
			{
				MNGDebugLog.e(TAG, "error occurred after video started");
				mAdStarted = false;
				removeAdView();
			}else
				interstitialDidFail(new Exception(event.toString()));
		}
	};
}
