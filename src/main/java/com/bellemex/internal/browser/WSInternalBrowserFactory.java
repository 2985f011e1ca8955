/*
 * Prefers a Chrome Custom Tab when the helper finds a package for it, otherwise falls back to a
 * modal web view dialog.
 */
package com.bellemex.internal.browser;

import android.content.Context;

public class WSInternalBrowserFactory {

	public static WSInternalBrowser getWSInternalBrowser(Context context) {
		WSInternalBrowser wsInternalBrowser;
		if (!WSCustomTabsHelper.getPackageNameToUse(context).isEmpty()) {
			wsInternalBrowser = new WSChromeCustomTab(context);
		}
		else {
			wsInternalBrowser = new WSModalDialogInternalBrowser(context);
		}
		return wsInternalBrowser;
	}
}
