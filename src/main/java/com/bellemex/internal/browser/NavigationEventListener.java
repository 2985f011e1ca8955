/*
 * Callbacks reporting a page load's start, finish, failure or abort.
 */
package com.bellemex.internal.browser;

public interface NavigationEventListener {

	public void onPageLoadStarted();

	public void onPageLoadFinished();

	public void onPageLoadFailed();

	public void onPageLoadAborted();
}
