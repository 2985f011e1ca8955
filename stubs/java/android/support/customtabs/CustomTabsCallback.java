// Stand-in for the support library's CustomTabsCallback, which no registry here serves: the
// navigation codes and the callback the browser reports them through.
package android.support.customtabs;

import android.os.Bundle;

public class CustomTabsCallback {

    public static final int NAVIGATION_STARTED = 1;
    public static final int NAVIGATION_FINISHED = 2;
    public static final int NAVIGATION_FAILED = 3;
    public static final int NAVIGATION_ABORTED = 4;
    public static final int TAB_SHOWN = 5;
    public static final int TAB_HIDDEN = 6;

    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
