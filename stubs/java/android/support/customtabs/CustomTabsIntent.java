// Stand-in for the support library's CustomTabsIntent, which no registry here serves: a VIEW intent
// for the session's browser, started for the URL.
package android.support.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CustomTabsIntent {

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Activity context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /**
         * Unlike the support library, this stub adds no session extra; it only sets the browser
         * package.
         */
        public Builder(CustomTabsSession session) {
            if (session != null) {
                intent.setPackage(session.componentName.getPackageName());
            }
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
