/*
 * Wraps an AdQueue: getNextElement returns the head, or null when the queue is empty, and poll
 * takes the head off the queue.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.AdInfo;
import com.bellemex.internal.util.AdQueue;

public class AdQueueHandler {

	private AdQueue adQueue;

	public AdQueueHandler() {
		adQueue = new AdQueue();
	}

	public void clearQueue() {
		if (adQueue != null) {
			adQueue.clear();
		}
	}

	public void addElement(AdInfo adInfo) {
		adQueue.add(adInfo);
	}

	public AdInfo getNextElement() {
		// Checks for emptiness first, so getNextElement returns null instead of calling element()
		// on an empty queue.
		return adQueue != null && !adQueue.isEmpty() ? adQueue.element() : null;
	}
	
	public boolean isQueueEmpty(){
		return adQueue.isEmpty();
	}
	
	public AdInfo poll() {
		return adQueue.poll();
	}
	
	public boolean isQueueFull() {
		return adQueue.isFull();
	}

}
