// Stand-in for the support library's CustomTabsSession, which no registry here serves: it keeps the
// service it belongs to and the URL the app may launch next.
package android.support.customtabs;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class CustomTabsSession {

    final ComponentName componentName;
    final CustomTabsCallback callback;
    Uri likelyUrl;

    CustomTabsSession(ComponentName componentName, CustomTabsCallback callback) {
        this.componentName = componentName;
        this.callback = callback;
    }

    /**
     * Always true here; the support library asks the bound service and may return false.
     */
    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        likelyUrl = url;
        return true;
    }
}
