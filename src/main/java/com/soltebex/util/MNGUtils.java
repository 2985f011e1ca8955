package com.soltebex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation layer's helpers, beside the SDK's.
 */
public class MNGUtils extends com.soltebex.sdk.util.MNGUtils {

    /**
     * Draws a view that is not on screen; null when it has no size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED lets the view take the size it asks for, since a view off screen has no
        // parent to bound it.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // The view must be laid out before it is drawn, or it draws at zero size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws on a zero width or height, so that case returns null instead.
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps transparency at 4 bytes a pixel, so a 320 x 50 view takes 64,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Whether the text is a JSON object or array.
     */
    public static boolean isJSONValid(String text) {
        // An object is tried first, then an array. Null text ends in the caught
        // NullPointerException and gives false.
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException | NullPointerException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException | NullPointerException e2) {
                return false;
            }
        }
    }
}
