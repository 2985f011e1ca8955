/*
 * Wraps the Flurry SDK behind the SolteBexAdapter callbacks for banner, interstitial and native
 * ads. The constructor reads the API key and ad space id from the parameter map and starts a
 * Flurry session. Each create method then checks both ids, builds the matching Flurry object with
 * this adapter as its listener, starts the timeout timer and fetches. Flurry answers through
 * overloaded listener methods that differ only in the ad object type, and they forward fetch,
 * error, click and close events to the base-class notifications. releaseMemory destroys whichever
 * ad objects exist before the base class releases its own state.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;

import java.util.HashMap;

public class MNGFlurryAdapter extends SolteBexAdapter implements  FlurryAdBannerListener, FlurryAdInterstitialListener, FlurryAdNativeListener, MNGNativeObject.MNGNativeObjectListener {

	/**
	 * Each ad object stays null until its create method runs, and releaseMemory sets it back to
	 * null, so the null checks there and in isInterstitialReady tell whether a request is live.
	 */
	private FlurryAdBanner mBanner = null;
	private FlurryAdInterstitial mInterstitial ;
	private FlurryAdNative mAdNative;
	/**
	 * Built in the native onFetched callback and handed to the base class, with this adapter as
	 * its listener; it is kept so releaseMemory can destroy it.
	 */
	private MNGNativeObject mMNGNativeObject;
	
	/**
	 * Container view that Flurry renders the banner into; this same view is what bannerDidLoad
	 * receives.
	 */
	private FrameLayout mBannerAdLayout;
	private String mFlurryApiKey, mAdSpaceId;
	
	
	public MNGFlurryAdapter(HashMap<String, String> parameters, Context context, Handler post, int timeout) {
		super(parameters, context,post, timeout);
		
		mFlurryApiKey = mParameters.get("FLURRY_API_KEY"); 
		mAdSpaceId = mParameters.get("ADSPACEID"); 
		
		// Setup the Flurry session
		try {
			// A key that Flurry rejects with IllegalArgumentException is only logged, so
			// construction still succeeds and the create methods later decide through isValidId
			// whether the ids are usable.
			new FlurryAgent.Builder().build(mContext, mFlurryApiKey);
		}catch (IllegalArgumentException e)
		{
			MNGDebugLog.e(TAG, "IllegalArgumentException thrown: " + e.toString());
		}
	}
	
	@Override
	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
		
		if(!isValidId())
			return false;

		mBannerAdLayout = new FrameLayout(mContext);
		// The frame size is in dp and is converted to pixels for the layout, while
		// mPreferredHeight keeps the dp value; for example, a 50 dp frame at density 2 gives a 100
		// px tall container but a preferred height of 50.
		int bannerWidth = (int) MNGUtils.convertDpToPixel(frame.getWidth(), mContext);
		mPreferredHeight = frame.getHeight();
		int bannerHeight = (int) MNGUtils.convertDpToPixel(frame.getHeight(), mContext);
		mBannerAdLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
		
		mBanner = new FlurryAdBanner(mContext, mBannerAdLayout, mAdSpaceId);
		
		mBanner.setListener(this);
		
		// The timer is started before fetchAd so the timeout counts from the moment of the
		// request.
		scheduleTimer(mTimeOut);
		
		// The result arrives later in onFetched or onError; returning true only means the request
		// was sent.
		mBanner.fetchAd();
		
		return true;
	}

	@Override
	public boolean createInterstitial(MNGPreference preference, boolean isPreload) {
		
		if(!isValidId())
			return false;
		
		mInterstitial = new FlurryAdInterstitial(mContext, mAdSpaceId);
		mInterstitial.setListener(this);
		
		scheduleTimer(mTimeOut);
		
		mInterstitial.fetchAd();
		
		return true;
	}
	
	@Override
	public boolean createNative(MNGPreference preference) {
		
		if(!isValidId())
			return false;
		
		mAdNative = new FlurryAdNative(mContext, mAdSpaceId);
		
		mAdNative.setListener(this);
		
		scheduleTimer(mTimeOut);
		
		mAdNative.fetchAd();
		
		return true;
	}

	@Override
	public void releaseMemory() {
		
		if (mBanner != null) {
			mBanner.destroy();
			mBanner = null;
		}
		
		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}
		
		if (mAdNative != null) {
			mAdNative.destroy();
			mAdNative = null;
		}
		
		if (mMNGNativeObject != null) {
			mMNGNativeObject.destroy();
			mMNGNativeObject = null;
		}
		
		super.releaseMemory();
	}
	
	
	@Override
	public boolean displayInterstitial() {

		if (!isInterstitialReady())
			return false;

		// Reached only when isInterstitialReady is true, so mInterstitial is non-null here.
		mInterstitial.displayAd();
		return true;
	}
	
	@Override
	public boolean isInterstitialReady() {

		// False before createInterstitial, after releaseMemory, or while Flurry reports the ad as
		// not ready.
		return mInterstitial != null && mInterstitial.isReady();
	}
	
	/**
	 * Both the API key and the ad space id must be non-null and non-empty; if either is missing,
	 * every create method returns false without starting a timer.
	 */
	private boolean isValidId() {
		// verify the ids
		if (mFlurryApiKey == null || mFlurryApiKey.equals("")
				|| mAdSpaceId == null || mAdSpaceId.equals("")) {
			MNGDebugLog.e(TAG,"verify your ids");
			return false;
		}
		return true;
	}

	/**********FlurryAdBannerListener************/
	
	@Override
	  public void onAppExit(FlurryAdBanner banner) {
	  }
	  
	  @Override
	  public void onClicked(FlurryAdBanner adBanner) {
		  onAdClicked();
	  }

	  @Override
	  public void onCloseFullscreen(FlurryAdBanner banner) {
	  }

	  @Override
	  public void onError(FlurryAdBanner adBanner, FlurryAdErrorType adError, int errorCode) {
		  // Ad failed to load
		  String error = "Banner ad load error - Error type: " + adError + " Code: " + errorCode;
		  // The error type and code are folded into the message because the base class receives
		  // only an Exception.
		  bannerDidFail(new Exception(error));
	  }

	  @Override
	  public void onFetched(FlurryAdBanner adBanner) {
		  // The layout is reported as loaded first, and then displayAd asks Flurry to render into
		  // it.
		  bannerDidLoad(mBannerAdLayout,mPreferredHeight);
		  mBanner.displayAd();
	  }

	  @Override
	  public void onRendered(FlurryAdBanner adBanner) {
	  }

	  @Override
	  public void onShowFullscreen(FlurryAdBanner adBanner) {
	  }
	  
	  @Override
	  public void onVideoCompleted(FlurryAdBanner adBanner) {
	  }
	  
	/**********FlurryAdInterstitialListener************/
	
	@Override
	public void onAppExit(FlurryAdInterstitial in) {
	}

	@Override
	public void onClicked(FlurryAdInterstitial in) {
		onAdClicked();
	}

	@Override
	public void onClose(FlurryAdInterstitial in) {
		// The interstitial close is the only close event that is forwarded; the banner and native
		// fullscreen closes are left empty.
		interstitialDisappear();
	}

	@Override
	public void onDisplay(FlurryAdInterstitial in) {
	}

	@Override
	public void onError(FlurryAdInterstitial in, FlurryAdErrorType adError, int errorCode) {
		// Ad failed to load
		String error = "interstitial ad load error - Error type: " + adError + " Code: " + errorCode;
		interstitialDidFail(new Exception(error));
	}

	@Override
	public void onFetched(FlurryAdInterstitial in) {
		// This only marks the ad as loaded; displayInterstitial must still be called to show it.
		interstitialDidLoad();
	}

	@Override
	public void onRendered(FlurryAdInterstitial in) {
	}
	
	@Override
	public void onVideoCompleted(FlurryAdInterstitial in) {
	}
	
	/**********FlurryAdNativeListener************/
	@Override
	public void onAppExit(FlurryAdNative adNative) {
	}

	@Override
	public void onClicked(FlurryAdNative adNative) {
		onAdClicked();
	}
	
	@Override
	public void onCloseFullscreen(FlurryAdNative adNative) {
	}
	
	@Override
	public void onCollapsed(FlurryAdNative adNative) {
	}
	
	@Override
	public void onError(FlurryAdNative adNative, FlurryAdErrorType adError, int errorCode) {
		// Ad failed to load
		String error = "native ad load error - Error type: " + adError + " Code: " + errorCode;
		nativeObjectDidFail(new Exception(error));
	}

	@Override
	public void onExpanded(FlurryAdNative adNative) {
	}
	
	@Override
	public void onFetched(FlurryAdNative in) {
		mMNGNativeObject  = buildNativeObject(in,mContext);
		nativeObjectDidLoad(mMNGNativeObject);
	}

	@Override
	public void onImpressionLogged(FlurryAdNative adNative) {
	}
	
	@Override
	public void onShowFullscreen(FlurryAdNative adNative) {
	}
	
	
	/**
	 * Copies Flurry's named assets into the SDK-neutral native object. Each text or image asset is
	 * set only when it is present, so an absent asset leaves its field unset instead of failing.
	 */
	private MNGNativeObject buildNativeObject(FlurryAdNative adNative,Context context) {
				
		MNGNativeObject nativeObject = new MNGNativeObject(context,this);
		
		if (adNative.getAsset("headline") != null) 
			nativeObject.setTitle(adNative.getAsset("headline").getValue());
		
		if (adNative.getAsset("appCategory") != null)
			nativeObject.setSocialContext(adNative.getAsset("appCategory").getValue());
		
		if (adNative.getAsset("summary") != null )
			nativeObject.setBody(adNative.getAsset("summary").getValue());
		
		if (adNative.getAsset("callToAction") != null )
			nativeObject.setCallToAction(adNative.getAsset("callToAction").getValue());
		
		// No price asset is read, so the price type is always set to unknown.
		nativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);

		if (adNative.getAsset("secImage") != null) 
			nativeObject.setAdIconUrl(adNative.getAsset("secImage").getValue());
		
		if (adNative.getAsset("secHqImage") != null)
			nativeObject.setAdCoverImageUrl(adNative.getAsset("secHqImage").getValue());
		
		// Stays null when the branding logo asset is missing, and getFlurryBadge then receives
		// null.
		String sponsorMarkerUri = null;
		if (adNative.getAsset("secHqBrandingLogo") != null)
			sponsorMarkerUri = adNative.getAsset("secHqBrandingLogo").getValue();
		
		// The badge is built as a view and then rendered to a bitmap for the native object.
		nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getFlurryBadge(mContext, sponsorMarkerUri)));
		
		return nativeObject;
	}
}
