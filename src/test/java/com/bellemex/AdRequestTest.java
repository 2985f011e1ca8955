/*
 * Drives ad spaces through AdSpaceHarness against a test engine and inspects the parameters of the
 * requests that engine receives. Each test adds an ad space, calls runAd and waits for listener
 * events, then reads the newest request. The tests check the hashed device id in regulated mode,
 * coordinates with GPS on and off, the list sent for a given permission set, and the refusal to
 * run without internet.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebView;

import com.bellemex.adspace.handlers.JSHandler;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.util.EncryptionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/** What an ad request tells the engine of the device, and what the permissions decide. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    private AdSpaceHarness host;
    /**
     * A one-slot array handed to addAdSpace; the tests then read the listener from slot 0, and
     * awaitEvent waits on it for a named event.
     */
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        // A fixed ANDROID_ID, so the plain and hashed ids in requests can be compared with known
        // values.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void declarePermissions(String... permissions) {
        // Replaces the app's declared permissions in the shadow package manager, so the ad space
        // sees only this list.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .requestedPermissions = permissions;
    }

    private Map<String, String> lastRequest() {
        // Params of the newest request the engine got; this throws when none was sent.
        return host.adRequests().get(host.adRequests().size() - 1).params;
    }

    @Test
    public void regulatedModeHashesTheDeviceId() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdLoaded");
        assertEquals("device-1", lastRequest().get("androidId"));
        // The plain id is sent before regulated mode is on; 320 is the test display's width in
        // pixels.
        assertEquals("320", lastRequest().get("screenWidthPx"));

        adSpace.setRegulatedMode(true);
        Thread.sleep(300);
        adSpace.runAd();
        AdSpaceHarness.runUntil("the second request", () -> host.adRequests().size() == 2);
        assertNull(lastRequest().get("androidId"));
        // In regulated mode the plain key is gone and the SHA-1 of "device-1" is sent under
        // androidId.sha1.
        assertEquals(EncryptionUtil.convertToSha1("device-1"), lastRequest().get("androidId.sha1"));

        // The media notifications hash the id too.
        awaitEvent(listener[0], "onAdPresented");
        String jingle = host.engine.getBaseUrl() + "/media/jingle.wav";
        // Registers the jingle URL with the shadow media player as 2000 ms long with no
        // preparation delay, so playback can start without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(jingle)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ((JSHandler) shadowOf((WebView) AdSpaceHarness.child(adSpace, WebView.class)).getJavascriptInterface("ad"))
                .playAudioJS(jingle, "jingle");
        // Playing through the page's "ad" JavaScript interface notifies the engine. The test waits
        // for the audioStart notification, then checks that its device id is hashed the same way.
        AdSpaceHarness.runUntil("the start notification", () -> host.engine.getReceived().stream()
                .anyMatch(r -> "audioStart".equals(r.params.get("operation"))));
        Map<String, String> notification = host.engine.getReceived().stream()
                .filter(r -> "audioStart".equals(r.params.get("operation"))).findFirst().get().params;
        assertNull(notification.get("openUdid"));
        assertEquals(EncryptionUtil.convertToSha1("device-1"), notification.get("openUdid.sha1"));
    }

    @Test
    public void gpsOnGivesCoordinatesFromTheNextFixAndOffGivesNone() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The publisher's GPS setting is one for all ad spaces: the one made next starts from off.
        host.addAdSpace("normal", listener).setGPSEnabled(false);
        AdSpace adSpace = host.addAdSpace("normal", listener);
        // A fix at latitude 48.5 is delivered and processed by idle before the request, so the
        // first request's coordinates begin with 48.5.
        shadowOf(locations).simulateLocation(fix(48.5, 0));
        AdSpaceHarness.idle();
        adSpace.runAd();
        awaitEvent(listener[0], "onAdLoaded");
        assertTrue(lastRequest().get("coordinates"), lastRequest().get("coordinates").startsWith("48.5"));

        adSpace.setGPSEnabled(false);
        // The second fix has a new latitude and is stamped eleven minutes later. With GPS off, the
        // next request carries no coordinates at all.
        shadowOf(locations).simulateLocation(fix(45.5, 11 * 60 * 1000));
        AdSpaceHarness.idle();
        // Keeps 300 ms of real time between the two requests, as the regulated-mode test does.
        Thread.sleep(300);
        adSpace.runAd();
        AdSpaceHarness.runUntil("the second request", () -> host.adRequests().size() == 2);
        assertNull(lastRequest().get("coordinates"));
    }

    private static Location fix(double latitude, long later) {
        // Longitude is fixed at 2.5 and accuracy at 10 m. later is in milliseconds and shifts both
        // clocks; for example, 11 * 60 * 1000 = 660000 ms, which is 660000000000 ns for the
        // elapsed time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.5);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis() + later);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + later * 1000000);
        return location;
    }

    @Test
    public void capabilitiesTheAppDoesNotDeclareAreReported() throws Exception {
        // Declares INTERNET and ACCESS_NETWORK_STATE plus WRITE_CALENDAR. The expected "ddc" value
        // for this set is compared as an exact string, so its order matters too.
        declarePermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_CALENDAR);
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdLoaded");
        assertEquals("6,5,2,1,7,4,9", lastRequest().get("ddc"));
    }

    @Test
    public void withoutInternetTheAdSpaceRefusesToRun() throws Exception {
        declarePermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        // With only ACCESS_NETWORK_STATE declared, runAd reports PERMISSIONS_ERROR, no request is
        // sent and loading is never reported.
        awaitEvent(listener[0], "onFailedWithError PERMISSIONS_ERROR");
        assertTrue(host.adRequests().isEmpty());
        assertFalse(AdSpaceHarness.contains(listener[0].heard, "onAdLoading"));
        // With no ad views to close, the close is reported as failed.
        adSpace.closeAd();
        awaitEvent(listener[0], "onFailedWithError SDK_ERROR");
    }
}
