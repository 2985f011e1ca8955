/*
 * Adapts Custom Tabs service connection events to a WSServiceConnectionCallback.
 */
package com.bellemex.internal.browser;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WSServiceConnection extends CustomTabsServiceConnection {

	/**
	 * Weak, so this connection does not keep the callback reachable; after the callback is
	 * collected, connect and disconnect events are dropped.
	 */
	private WeakReference<WSServiceConnectionCallback> wsServiceConnectionCallbackWeakReference;

	public WSServiceConnection(WSServiceConnectionCallback wsServiceConnectionCallback) {
		wsServiceConnectionCallbackWeakReference = new WeakReference<>(wsServiceConnectionCallback);
	}

	@Override
	public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
		WSServiceConnectionCallback wsServiceConnectionCallback = wsServiceConnectionCallbackWeakReference.get();
		if (wsServiceConnectionCallback != null) {
			// Passes on only the client; the component name is discarded.
			wsServiceConnectionCallback.onServiceConnected(customTabsClient);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		WSServiceConnectionCallback wsServiceConnectionCallback = wsServiceConnectionCallbackWeakReference.get();
		if (wsServiceConnectionCallback != null) {
			// Disconnection carries no client, only the signal.
			wsServiceConnectionCallback.onServiceDisconnected();
		}
	}
}
