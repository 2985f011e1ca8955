/*
 * Internal browser lifecycle callbacks: ready, shown, dismissed, or failed with an error.
 */
package com.bellemex.internal.browser;

public interface StateEventListener {

	public void onReady();

	public void onShown();

	public void onDismissed();

	public void onError(WSInternalBrowserException wsInternalBrowserException);

}
