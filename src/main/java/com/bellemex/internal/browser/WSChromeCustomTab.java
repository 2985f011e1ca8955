/*
 * Shows a URL in a Chrome Custom Tab. Setting the state listener binds the Custom Tabs service.
 * Once the service connects, the client is warmed up and onReady fires; after that, loadUrl hints
 * the URL and show launches it. Client and session are shared state: a session is created lazily
 * from the client and dropped whenever the client is gone. Tab navigation events go to the
 * navigation listener, and tab shown or hidden events go to the state listener.
 */
package com.bellemex.internal.browser;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

public class WSChromeCustomTab extends WSInternalBrowser implements WSServiceConnectionCallback {

	private static final String TAG = "WSChromeCustomTab";

	private Context context;

	private String packageNameToBind;

	private CustomTabsClient customTabsClient;
	private CustomTabsServiceConnection customTabsServiceConnection;
	private CustomTabsSession customTabsSession;

	public WSChromeCustomTab(Context context) {
		this.context = context;
	}

	/**
	 * Binds only when no client is held, and reports a failed bind through the state listener,
	 * which setStateEventListener has already stored.
	 */
	private void bindCustomTabsService() {
		if (customTabsClient == null) {
			// The package name is looked up once and reused on later binds.
			if (TextUtils.isEmpty(packageNameToBind)) {
				packageNameToBind = WSCustomTabsHelper.getPackageNameToUse(context);
			}
			//Binds to the service.
			customTabsServiceConnection = new WSServiceConnection(this);
			boolean success = CustomTabsClient.bindCustomTabsService(context, packageNameToBind, customTabsServiceConnection);
			if (!success) {
				WSInternalBrowserException wsInternalBrowserException = new WSInternalBrowserException(
						WSInternalBrowserException.ErrorCode.INITIALIZATION_ERROR);
				wsInternalBrowserException.setDetailMessage("Unable to connect to Chrome Custom Tab service");
				stateEventListener.onError(wsInternalBrowserException);
			}
		}
	}

	/**
	 * Returns null while no client is connected; clearing the session here means a reconnect
	 * yields a fresh session from the new client.
	 */
	private CustomTabsSession getSession() {
		if (customTabsClient == null) {
			customTabsSession = null;
		}
		else if (customTabsSession == null) {
			customTabsSession = customTabsClient.newSession(new NavigationCallback());
		}
		return customTabsSession;
	}

	@Override
	public void loadUrl(String url) {
		this.url = url;
		if (customTabsClient != null) {
			// Only a hint that the URL is likely to be opened; the URL itself is kept for show.
			getSession().mayLaunchUrl(Uri.parse(url), null, null);
		}
	}

	@Override
	public void setStateEventListener(StateEventListener stateEventListener) {
		super.setStateEventListener(stateEventListener);
		// Binding only after the listener is stored gives onReady and onError a listener to call.
		bindCustomTabsService();
	}

	@Override
	public void show() {
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());
		CustomTabsIntent customTabsIntent = builder.build();
		// The context must be an Activity, as it is cast for the launch.
		customTabsIntent.launchUrl((Activity) context, Uri.parse(url));

	}

	@Override
	public void destroy() {
		unbindCustomTabService();
	}

	/**
	 * Unbinds while a binding is held, whether or not the service is connected.
	 */
	private void unbindCustomTabService() {
		// Clearing client and session makes getSession return null after unbinding.
		if (customTabsServiceConnection != null) {
			context.unbindService(customTabsServiceConnection);
			customTabsServiceConnection = null;
			customTabsClient = null;
			customTabsSession = null;
		}
	}

	@Override
	public void onServiceConnected(CustomTabsClient customTabsClient) {
		this.customTabsClient = customTabsClient;
		this.customTabsClient.warmup(0L);
		stateEventListener.onReady();
	}

	@Override
	public void onServiceDisconnected() {
		customTabsClient = null;
	}

	private class NavigationCallback extends CustomTabsCallback {

		@Override
		public void onNavigationEvent(int navigationEvent, Bundle extras) {
			// Only the four page-load events need the optional navigation listener; the tab events
			// rely on the state listener being set before binding.
			if (navigationEvent == CustomTabsCallback.NAVIGATION_STARTED && navigationEventListener != null) {
				navigationEventListener.onPageLoadStarted();
			}
			else if (navigationEvent == CustomTabsCallback.NAVIGATION_FINISHED && navigationEventListener != null) {
				navigationEventListener.onPageLoadFinished();
			}
			else if (navigationEvent == CustomTabsCallback.NAVIGATION_FAILED && navigationEventListener != null) {
				navigationEventListener.onPageLoadFailed();
			}
			else if (navigationEvent == CustomTabsCallback.NAVIGATION_ABORTED && navigationEventListener != null) {
				navigationEventListener.onPageLoadAborted();
			}
			else if (navigationEvent == CustomTabsCallback.TAB_SHOWN) {
				stateEventListener.onShown();
			}
			else if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {
				stateEventListener.onDismissed();
			}
		}
	}
}
