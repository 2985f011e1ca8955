// Stand-in for the support library's Custom Tabs connection, which no registry here serves: it
// binds to the browser's Custom Tabs service and hands on a CustomTabsClient for it.
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is ignored here, unlike the support library, which wraps it in the client.
        onCustomTabsServiceConnected(name, new CustomTabsClient(name));
    }
}
