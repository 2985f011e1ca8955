/*
 * Chooses which installed package to bind for Custom Tabs. It compares the services that answer
 * the Custom Tabs action with the app that handles plain http links.
 */
package com.bellemex.internal.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Finds the installed browser that serves Custom Tabs, preferring the default browser.
 */
public class WSCustomTabsHelper {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * @return the package to bind to, or "" when no installed package serves Custom Tabs
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        // Resolves the default handler of an http link; with no default or no activityInfo,
        // defaultPackage stays null and no candidate matches it.
        ResolveInfo defaultViewHandler = pm.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        String defaultPackage = defaultViewHandler != null && defaultViewHandler.activityInfo != null
                ? defaultViewHandler.activityInfo.packageName : null;
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(ACTION_CUSTOM_TABS_CONNECTION), 0);
        String packageName = "";
        for (ResolveInfo service : services) {
            String candidate = service.serviceInfo.packageName;
            if (candidate.equals(defaultPackage)) {
                return candidate;
            }
            // Keeps the first service as a fallback. With services A then B, a default of B
            // returns B, a default of C returns A, and no services returns the empty string.
            if (packageName.isEmpty()) {
                packageName = candidate;
            }
        }
        return packageName;
    }
}
