/*
 * Holds the text, image links, price type and badge bitmap of one native ad. The adapter that
 * builds it fills it through setters, and the host reads it to lay out its own views. Nothing is
 * checked, so any field may be null until set. destroy frees the badge bitmap and drops the
 * context and listener.
 */
package com.soltebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltebex.util.MNGPriceType;

/**
 * A native ad's assets, for the host to lay out.
 */
public class MNGNativeObject {

    /**
     * The adapter that built the object.
     */
    public interface MNGNativeObjectListener {
    }

    private Context mContext;
    private MNGNativeObjectListener mListener;
    private String mTitle;
    private String mSocialContext;
    private String mBody;
    private String mCallToAction;
    private MNGPriceType mPriceType;
    private String mAdIconUrl;
    private String mAdCoverImageUrl;
    /**
     * The only field that holds pixel memory; destroy recycles it.
     */
    private Bitmap mBadge;

    public MNGNativeObject(Context context, MNGNativeObjectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The "Sponsored" mark a native ad shows, drawn at once. The branding logo is not fetched.
     */
    public static View getFlurryBadge(Context context, String brandingLogoUri) {
        // Built in code on each call, with no layout file; the padding values are in pixels, since
        // setPadding takes pixels.
        TextView badge = new TextView(context);
        badge.setText("Sponsored");
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.DKGRAY);
        badge.setPadding(8, 4, 8, 4);
        return badge;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSocialContext() {
        return mSocialContext;
    }

    public void setSocialContext(String socialContext) {
        mSocialContext = socialContext;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public MNGPriceType getPriceType() {
        return mPriceType;
    }

    public void setPriceType(MNGPriceType priceType) {
        mPriceType = priceType;
    }

    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        mAdIconUrl = adIconUrl;
    }

    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    public void setAdCoverImageUrl(String adCoverImageUrl) {
        mAdCoverImageUrl = adCoverImageUrl;
    }

    public Bitmap getBadge() {
        return mBadge;
    }

    public void setBadge(Bitmap badge) {
        mBadge = badge;
    }

    public void destroy() {
        // Recycling frees the bitmap's pixels, after which it cannot be drawn. Nulling the field
        // makes getBadge return null rather than the recycled bitmap, and a second destroy leaves
        // it alone.
        if (mBadge != null) {
            mBadge.recycle();
            mBadge = null;
        }
        mContext = null;
        mListener = null;
    }
}
