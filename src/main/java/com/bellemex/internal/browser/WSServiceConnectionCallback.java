/*
 * Receives the connected Custom Tabs client and notice of its disconnection.
 */
package com.bellemex.internal.browser;

import android.support.customtabs.CustomTabsClient;

public interface WSServiceConnectionCallback {

	public void onServiceConnected(CustomTabsClient customTabsClient);

	public void onServiceDisconnected();
}
