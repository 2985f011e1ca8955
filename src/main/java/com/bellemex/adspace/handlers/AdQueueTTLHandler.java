package com.bellemex.adspace.handlers;

import com.bellemex.AdInfo;

/**
 * Hands out queued ads, dropping any whose TTL has run out.
 */
public class AdQueueTTLHandler {
	
	private AdQueueHandler adQueueHandler;
	
	public AdQueueTTLHandler(AdQueueHandler adQueueHandler) {
		this.adQueueHandler = adQueueHandler;
	}
	
	public AdInfo getAdInfo() {
		
		// Expired entries are removed for good as they are skipped; null means the queue ran dry.
		AdInfo targetAdInfo = adQueueHandler.poll();
		
		while (targetAdInfo != null && !isValidAdInfo(targetAdInfo)) {
			targetAdInfo = adQueueHandler.poll();
		}
		
		return targetAdInfo;
	}
	
	
	private boolean isValidAdInfo(AdInfo adInfo) {
		
		boolean isValidAdInfo = false;

		if (isAdInfoWithoutTTL(adInfo)) {
			isValidAdInfo = true;
		} else if (isAdInfoWithinTTL(adInfo)) {
			isValidAdInfo = true;
		}

		return isValidAdInfo;
	}

	/**
	 * @param adInfo
	 * @return true if the ad is without TTL, else false
	 */
	private boolean isAdInfoWithoutTTL(AdInfo adInfo) {
		// A negative receive time or TTL marks an ad that never expires.
		return adInfo.getAdReceiveTime() < 0 || adInfo.getAdTTL() < 0;
	}

	/**
	 * @param adInfo
	 * @return true if the ad is within TTL seconds, else false
	 */
	private boolean isAdInfoWithinTTL(AdInfo adInfo) {
		boolean retValue = false;
		long currentTime = System.currentTimeMillis();
		// TTL is held in seconds and receive time in milliseconds; e.g. a TTL of 30 allows 30000
		// ms.
		long adTTLInMs = adInfo.getAdTTL() * 1000L;
		
		
		
		// The boundary is inclusive: an ad exactly TTL milliseconds old is still valid.
		if ((currentTime - adInfo.getAdReceiveTime()) <= adTTLInMs) {
			retValue = true;
		}

		return retValue;
	}

	

}
