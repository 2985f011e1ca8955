/*
 * Moves a live view out of its current parent into a backup RelativeLayout and leaves a bitmap
 * snapshot of it behind, so that spot on screen still looks the same. replace first drops any
 * earlier snapshot tagged tmpBufferImage, then renders the child into a bitmap capped at the size
 * of the default display. restore takes the view from whatever parent it has now and adds it to
 * the backup container. Both methods do nothing when the child has no parent.
 */
package com.bellemex.internal.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ViewReplacer {
    public void replace(View child, RelativeLayout backupContainer, Context context, ViewGroup.LayoutParams oldContainerLayoutParams) {
        ViewGroup currentParent = (ViewGroup) child.getParent();
        if (currentParent != null) {
            // Clean old temp image if exists
            for (int i = 0; i < currentParent.getChildCount(); i++) {
                if (currentParent.getChildAt(i).getTag() == "tmpBufferImage") {
                    ImageView oldBufferImageView = (ImageView) currentParent.getChildAt(i);
                    currentParent.removeView(oldBufferImageView);
                }
            }

            // Caps the snapshot at the screen size; a view 2000 px wide on a 1080 px display gives
            // a 1080 px wide bitmap, and drawing crops the rest.
            DisplayMetrics metrics = getDeviceDisplayMetrics(context);

            int viewWidth = child.getWidth();
            int viewHeight = child.getHeight();

            if (viewWidth > metrics.widthPixels) {
                viewWidth = metrics.widthPixels;
            }
            if (viewHeight > metrics.heightPixels) {
                viewHeight = metrics.heightPixels;
            }

            // Bitmap.createBitmap throws when a width or height is 0, as with a child that has not
            // been laid out yet.
            Bitmap b = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            child.draw(c);
            Bitmap tmpBufferBitmap = Bitmap.createBitmap(b);
            ImageView tmpBufferImageView = new ImageView(context);
            // The tag marks the snapshot so the next replace on this parent can find it and remove
            // it.
            tmpBufferImageView.setTag("tmpBufferImage");
            tmpBufferImageView.setImageBitmap(tmpBufferBitmap);

            // The snapshot image takes the child's place in the old parent so the screen keeps
            // showing its content while the live child moves into backupContainer.
            child.setVisibility(View.GONE);
            currentParent.addView(tmpBufferImageView);
            currentParent.removeView(child);
            currentParent.requestLayout();

            // addView throws if the child still has a parent, which is why removeView from the old
            // parent comes first.
            backupContainer.addView(child);
            child.setVisibility(View.VISIBLE);
            backupContainer.requestLayout();
        }
    }
    public void restore(View child, RelativeLayout backupContainer, Context context, ViewGroup.LayoutParams oldContainerLayoutParams) {
        ViewGroup currentParent = (ViewGroup) child.getParent();
        if (currentParent != null) {
            // A child without a parent is left untouched and is not added to backupContainer.
            currentParent.removeView(child);
            backupContainer.addView(child);
        }
    }
    private DisplayMetrics getDeviceDisplayMetrics(Context c) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
