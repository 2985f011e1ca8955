/*
 * Holds AdInfo objects in a first-in, first-out queue whose capacity is fixed at two. add and poll
 * are synchronized and never block: add returns false when the queue is full, and poll returns
 * null when it is empty.
 */
package com.bellemex.internal.util;

import com.bellemex.AdInfo;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * AdQueue is a bounded queue that holds AdInfo data for ads to be shown later.
 *
 */
public class AdQueue {
    public static final int MIN_ENTRIES = 2;
    public static final int MAX_ENTRIES = 10;
    private ArrayBlockingQueue<AdInfo> arrayBlockingQueue;
    private int currentMaxQueueLength;

    public AdQueue() {
        this.arrayBlockingQueue = new ArrayBlockingQueue<AdInfo>(MIN_ENTRIES);
        // Mirrors the capacity passed to the ArrayBlockingQueue, so isFull turns true exactly when
        // offer starts rejecting.
        this.currentMaxQueueLength = MIN_ENTRIES;
    }

    public synchronized boolean add(AdInfo adInfo) {
        return arrayBlockingQueue.offer(adInfo);
    }

    public synchronized AdInfo poll() {
        return arrayBlockingQueue.poll();
    }

    public void clear() {
        arrayBlockingQueue.clear();
    }

    public boolean isEmpty() {
        return arrayBlockingQueue.isEmpty();
    }

    public boolean isFull() {
        return arrayBlockingQueue.size() == currentMaxQueueLength;
    }

    /**
     * Unlike poll, this leaves the head in place and throws NoSuchElementException when the queue
     * is empty.
     */
    public AdInfo element() {
    	return arrayBlockingQueue.element();
    	 
    }
}
