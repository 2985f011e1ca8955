package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.util.EncryptionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** What an ad request tells the engine of the device, and what the permissions decide. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void declarePermissions(String... permissions) {
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .requestedPermissions = permissions;
    }

    private Map<String, String> lastRequest() {
        return host.adRequests().get(host.adRequests().size() - 1).params;
    }

    @Test
    public void regulatedModeHashesTheDeviceId() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        awaitEvent(listener[0], "onAdLoaded");
        assertEquals("device-1", lastRequest().get("androidId"));
        assertEquals("320", lastRequest().get("screenWidthPx"));

        adSpace.setRegulatedMode(true);
        Thread.sleep(300);
        adSpace.runAd();
        AdSpaceHarness.runUntil("the second request", () -> host.adRequests().size() == 2);
        assertNull(lastRequest().get("androidId"));
        assertEquals(EncryptionUtil.convertToSha1("device-1"), lastRequest().get("androidId.sha1"));
    }

    @Test
    public void capabilitiesTheAppDoesNotDeclareAreReported() throws Exception {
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
        awaitEvent(listener[0], "onFailedWithError PERMISSIONS_ERROR");
        assertTrue(host.adRequests().isEmpty());
        assertFalse(AdSpaceHarness.contains(listener[0].heard, "onAdLoading"));
    }
}
