/*
 * Checks three MNGUtils helpers under Robolectric: openUrl starting either the SDK's in-app web
 * view or a browser VIEW intent, getLocation falling back to the network provider's fix, and
 * applyMacro filling a URL's bracketed macros from a request.
 */
package com.soltebex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltebex.sdk.MNGInAppWebView;
import com.soltebex.sdk.MNGRequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNGUtilsTest {

    /**
     * A new activity for each test, since JUnit creates a fresh instance of the class for each
     * test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void openUrlInTheAppOrInTheBrowser() {
        assertTrue(MNGUtils.openUrl("https://example.org/a", MNGAdClickType.INAPP, activity));
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGInAppWebView.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://example.org/a", inApp.getStringExtra("extra_url"));

        // Starting the in-app activity with the captured intent shows that it loads extra_url into
        // the WebView that is its content's first child.
        MNGInAppWebView browser = Robolectric.buildActivity(MNGInAppWebView.class, inApp).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/a", shadowOf(page).getLastLoadedUrl());

        assertTrue(MNGUtils.openUrl("https://example.org/b", MNGAdClickType.BROWSER, activity));
        Intent browserIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browserIntent.getAction());
        assertEquals("https://example.org/b", browserIntent.getDataString());
    }

    @Test
    public void withoutAGpsFixTheLocationComesFromTheNetwork() {
        // Fine location is granted and both providers are on, but only the network provider has a
        // last fix, so the returned location has to be that fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setAccuracy(50);
        network.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        assertEquals(network, MNGUtils.getLocation(activity));
    }

    @Test
    public void macrosAreReplacedWithTheRequestsValues() {
        MNGRequestBuilder request = new MNGRequestBuilder(activity, "placement-9");
        request.setGender(MNGGender.FEMALE);
        request.setAge("31");
        Location location = new Location("test");
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        request.setLocation(location);
        String url = MNGUtils.applyMacro("soltebex://click?id=[ADID]&g=[GENDER]&a=[AGE]&z=[ZIP]&lat=[LAT]&lon=[LAN]"
                + "&os=[OS]/[OSVERSION]&p=[PLACEMENT_ID]&pkg=[PACKAGE_NAME]&to=[CLICK]", 42, "https://shop", request);
        assertEquals("mngperf://click?id=42&g=f&a=31&z=&lat=48.5&lon=2.25&os=Android/" + android.os.Build.VERSION.RELEASE
                + "&p=placement-9&pkg=" + activity.getPackageName() + "&to=https://shop", url);
    }
}
