/*
 * Carries what is known about one received ad: its status and type as AdInfo enums, request and ad
 * identifiers, timing values, entry and exit animation choices, layout, content, error text and
 * speech data. It is a mutable holder with accessors and no logic, so whoever fills it decides
 * which fields are set. Object fields left unset stay null, and number fields left unset stay 0.
 */
package com.bellemex.internal.entity;

import com.bellemex.AdInfo;

public class AdRootObject {

	private AdInfo.AdStatus status;
	private AdInfo.AdType type;
	private String reqId;
	private String adId;
	private String code;
	/**
	 * updateFrequency is an int, while locationCacheUpdateFrequency is kept as a String, so any
	 * numeric use of the latter needs parsing.
	 */
	private int updateFrequency;
	private String locationCacheUpdateFrequency;
	private int showTime;
	/**
	 * Of these three longs, only passiveTimeMs carries its unit in its name; ttl and adReceiveTime
	 * state none, and nothing in this class combines them.
	 */
	private long passiveTimeMs;
	private long ttl;
	private long adReceiveTime;
	/**
	 * Animation kinds come from AdInfo.AdAnimationType, and the fade flags below are separate
	 * booleans, so one ad can carry both an animation type and a fade setting.
	 */
	private AdInfo.AdAnimationType inAnimation;
	private AdInfo.AdAnimationType outAnimation;
	private AdLayoutObject adLayoutObject;
	private String contentType;
	private AdContentObject contentObject;
	private String errorText;//for error ADs
	/**
	 * The fade flags and isMraid default to false and speechKitInfo defaults to null, so an ad
	 * built without those setters reads as having none of them.
	 */
	private boolean shouldFadeInAnimation = false;
	private boolean shouldFadeOutAnimation = false;
	private boolean isMraid = false;
	private SpeechKitInfo speechKitInfo = null;
	
	public AdInfo.AdStatus getStatus() {
		return status;
	}
	public void setStatus(AdInfo.AdStatus status) {
		this.status = status;
	}
	public AdInfo.AdType getType() {
		return type;
	}
	public void setType(AdInfo.AdType type) {
		this.type = type;
	}
	/**
	 * These accessors use the name RequestId for the reqId field, and getTTL and setTTL further
	 * down use TTL for ttl.
	 */
	public String getRequestId() {
		return reqId;
	}
	public void setRequestId(String reqId) {
		this.reqId = reqId;
	}
	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getErrorText() {
		return errorText;
	}
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	public int getUpdateFrequency() {
		return updateFrequency;
	}
	public void setUpdateFrequency(int updateFrequency) {
		this.updateFrequency = updateFrequency;
	}
	public void setLocationCacheUpdateFrequency(String locationCacheUpdateFrequency) {
		this.locationCacheUpdateFrequency = locationCacheUpdateFrequency;
	}
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}
	public void setPassiveTimeMs(long passiveTimeMs) {
		this.passiveTimeMs = passiveTimeMs;
	}
	public long getTTL() {
		return ttl;
	}
	public void setTTL(long ttl) {
		this.ttl = ttl;
	}
	public long getAdReceiveTime() {
		return adReceiveTime;
	}
	public void setAdReceiveTime(long adReceiveTime) {
		this.adReceiveTime = adReceiveTime;
	}
	public AdInfo.AdAnimationType getInAnimation() {
		return inAnimation;
	}
	public AdInfo.AdAnimationType getOutAnimation() {
		return outAnimation;
	}
	/**
	 * These boolean getters drop the is/get prefix and share their names with the fields they
	 * return.
	 */
	public boolean shouldFadeInAnimation() {
		return shouldFadeInAnimation;
	}
	public boolean shouldFadeOutAnimation() {
		return shouldFadeOutAnimation;
	}
	public void setInAnimation(AdInfo.AdAnimationType inAnimation) {
		this.inAnimation = inAnimation;
	}
	public void setOutAnimation(AdInfo.AdAnimationType outAnimation) {
		this.outAnimation = outAnimation;
	}

	public AdLayoutObject getAdLayoutObject() {
		return adLayoutObject;
	}
	public void setAdLayoutObject(AdLayoutObject adLayoutObject) {
		this.adLayoutObject = adLayoutObject;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public AdContentObject getContentObject() {
		return contentObject;
	}
	
	public void setContentObject(AdContentObject contentObject) {
		this.contentObject = contentObject;
	}
	
	public void setShouldFadeInAnimation(boolean shouldFadeInAnimation) {
		this.shouldFadeInAnimation = shouldFadeInAnimation;
	}
	
	public void setShouldFadeOutAnimation(boolean shouldFadeOutAnimation) {
		this.shouldFadeOutAnimation = shouldFadeOutAnimation;
	}
	
	public void setMraidAd(boolean isMraid) {
		this.isMraid = isMraid;
	}
	
	public SpeechKitInfo getSpeechKitInfo() {
        return speechKitInfo;
    }

    public void setSpeechKitInfo(SpeechKitInfo speechKitInfo) {
        this.speechKitInfo = speechKitInfo;
    }
}
