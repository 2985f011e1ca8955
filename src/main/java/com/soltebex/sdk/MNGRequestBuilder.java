/*
 * Reads the fixed request fields once, at construction: publisher id, advertising id, locale,
 * package, connection type and carrier name. The caller then adds gender, age, zip and location
 * before the getters are read. Null inputs for the publisher id, advertising id, connection type
 * and carrier become empty strings, either in the constructor or in the getter.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.soltebex.sdk.util.MNGGender;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Locale;

/**
 * What an ad request says of the app, device and user. Call it off the main thread: it reads the
 * advertising id.
 */
public class MNGRequestBuilder {

    private final String mPublisherId;
    private final String mAdvertisingId;
    private final String mLocal;
    private final String mPackageName;
    private final String mConnexion;
    private final String mCarrierName;
    private MNGGender mGender;
    private String mAge;
    private String mZip;
    /**
     * Both stay 0.0 until setLocation is called; nothing marks a location as unset.
     */
    private double mLatitude;
    private double mLongitude;

    public MNGRequestBuilder(Context context, String publisherId) {
        mPublisherId = publisherId != null ? publisherId : "";
        // Read through the SDK's MNGUtils, not the mediation layer's class of the same name; a
        // null result is kept here and turned into an empty string by getAdvertisingId.
        mAdvertisingId = MNGUtils.getAdvertisingId(context);
        mLocal = Locale.getDefault().toString();
        mPackageName = context.getPackageName();
        mConnexion = MNGUtils.getConnectionType(context);
        // Without a telephony service, or with no operator name, the carrier becomes an empty
        // string.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
        mCarrierName = carrier != null ? carrier : "";
    }

    public MNGGender getGender() {
        return mGender;
    }

    public void setGender(MNGGender gender) {
        mGender = gender;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLocation(Location location) {
        // Copies only the two coordinates; the location must not be null.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    public String getAdvertisingId() {
        return mAdvertisingId != null ? mAdvertisingId : "";
    }

    public String getLocal() {
        return mLocal;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public String getConnexion() {
        return mConnexion != null ? mConnexion : "";
    }

    public String getCarrierName() {
        return mCarrierName;
    }
}
