// Stand-in for the Android support library's ContextCompat, which no registry here serves:
// only the member this project calls, done through the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * A null permission is not checked here, unlike the support library, which throws.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
