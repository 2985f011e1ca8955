/*
 * Connects the SDK's own banner and interstitial ads to the SolteBexAdapter callbacks, using one
 * ad id read from the "s" parameter. Each create method checks the id, builds the ad with this
 * adapter as its listener, copies the optional gender, age and location from the preference,
 * starts the timeout timer and loads. The load and error callbacks are shared by both ad kinds and
 * are routed by the base-class mAdsType.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.banner.MNGAdView;
import com.soltebex.sdk.interstitial.MNGInterstitialAd;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

public class MNGMngPerfAdapter extends SolteBexAdapter implements MNGAdListener, MNGInterstitialAdListener{
	
	private MNGAdView mBanner;
	private MNGInterstitialAd mInterstitial;
	private String mMNGperfAdId;

	private final int MNGPERF_BANNER_HEIGHT90 = 90;
	private final	int MNGPERF_BANNER_HEIGHT250 = 250;
	
	public MNGMngPerfAdapter(HashMap<String, String> parameters, Context context,Handler mainThreadHandler,int timeout) {
		super(parameters, context, mainThreadHandler, timeout);
		
		//get mng perf ids
		mMNGperfAdId = mParameters.get("s"); 
	}
	
	@Override
	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
		
		if(!isValidId())
			return false;

		MNGAdSize adSize;
		
		// The frame height picks the size: under 90 gives a 50-high banner, 90 to 249 gives a
		// 90-high banner, and 250 or more gives the 250 rectangle. For example, a frame 100 high
		// yields the 90 banner and mPreferredHeight 90.
		if(frame.getHeight() < MNGPERF_BANNER_HEIGHT90){
			mPreferredHeight = 50;
			adSize = MNGAdSize.getSolteBexHeight50Banner(frame.getWidth());
		}
		
		else if (frame.getHeight() < MNGPERF_BANNER_HEIGHT250) {
			mPreferredHeight = MNGPERF_BANNER_HEIGHT90;
			adSize = MNGAdSize.getSolteBexHeight90Banner(frame.getWidth());
		}
		
		else{
			mPreferredHeight = MNGPERF_BANNER_HEIGHT250;
			adSize = MNGAdSize.getSolteBexSizeHeight250Rectangle();
		}
		
		mBanner = new MNGAdView(mContext, mMNGperfAdId, adSize);

		mBanner.setAdListener(this);

		//Setting optional user's features
		if(preference != null){
			// Genders other than male and female leave the ad's gender unset.
			switch(preference.getGender()){
				case MNGGenderMale:
					mBanner.setGender(MNGGender.MALE);
					break;
				case MNGGenderFemale:
					mBanner.setGender(MNGGender.FEMALE);
					break;
				default:
					break;
			}
			
			// An age of -1 means unset; any other age is passed as a string, so 30 becomes "30".
			if(preference.getAge() != -1)
				mBanner.setAge("" + preference.getAge());
			
			if(preference.getLocation() != null)
				mBanner.setLocation(preference.getLocation());
		}
		
		// The timer starts before loadAd so the timeout counts from the request.
		scheduleTimer(mTimeOut);
		mBanner.loadAd();

		return true;
	}
		
	@Override
	public boolean createInterstitial(MNGPreference preference, boolean isPreload) {

		if(!isValidId())
			return false;
		
		mInterstitial = new MNGInterstitialAd(mContext,mMNGperfAdId);
		mInterstitial.setInterstitialAdListener(this);
		
		//Setting optional user's features
		if(preference != null){
			switch(preference.getGender()){
				case MNGGenderMale:
					mInterstitial.setGender(MNGGender.MALE);
					break;
				case MNGGenderFemale:
					mInterstitial.setGender(MNGGender.FEMALE);
					break;
				default:
					break;
			}
			
			if (preference.getAge() != -1)
				mInterstitial.setAge("" + preference.getAge());
			
			if(preference.getLocation() != null)
				mInterstitial.setLocation(preference.getLocation());
			
		}
		
		scheduleTimer(mTimeOut);
		mInterstitial.loadAd();
	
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
		
		super.releaseMemory();
	}
	
	@Override
	public boolean displayInterstitial() {
	
		if (!isInterstitialReady())
			return false;

		mInterstitial.showAd();
		return true;
	}
	
	@Override
	public boolean isInterstitialReady() {

		// True only once the SDK reports that the interstitial has loaded.
		return mInterstitial != null && mInterstitial.isAdLoaded();		
	}
	
	private boolean isValidId() {
		// verify the mng perf id
		if (mMNGperfAdId == null || mMNGperfAdId.equals("")) {
			MNGDebugLog.e(TAG,"verify your ids");
			return false;
		}
		return true;
	}
	
	/**********MNGAdListener************/
	@Override
	public void	onAdClicked(MNGAd ad) {
		onAdClicked();
	}
	
	@Override
	public void	onAdLoaded(MNGAd ad) {
		
		// One callback serves both ad kinds, so the base-class ad type decides which notification
		// goes out; other types are ignored.
		switch (mAdsType) {
			case SolteBexTypeBanner:
				// The banner view itself is handed over, together with the height chosen in
				// createBanner.
				bannerDidLoad(mBanner,mPreferredHeight);
				break;
			
			case SolteBexTypeInterstitial:
				interstitialDidLoad();
			break;
			default:
			break;	
        }
	}
	
	@Override
	public void	onError(MNGAd ad, Exception ex){

		// Errors are routed the same way, and the SDK's exception is passed through unchanged.
		switch (mAdsType) {
			case SolteBexTypeBanner:
				bannerDidFail(ex);
				break;

			case SolteBexTypeInterstitial:
				interstitialDidFail(ex);
				break;

			default:
				break;	
        }
	}
	
	/**********MNGInterstitialAdListener************/
	
	@Override
	public void onInterstitialDismissed(MNGAd ad) {
		interstitialDisappear();
	}

	@Override
	public void onInterstitialDisplayed(MNGAd ad) {
	}

}
