package com.bellemex.internal.mraid;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AdDimensionObject;
import com.bellemex.internal.managers.AdManager;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.views.WSWebView;

/**
 * MRAID resize popup wrapper that handles the creation of the resize popup window
 *
 */
@SuppressWarnings("deprecation")
class WSMraidResizePopupWindow {

    private static final int CLOSE_BUTTON_SIZE = 50;
    private RelativeLayout mraidResizedAdPopupContainer;
    private PopupWindow mraidResizedAdPopupWindow;
    private AdSpace adSpace;
    private AdManager adManager;
    private WSWebView webView;
    private Context context;
    private View parentView;
    private Button closeButton;
    private AdDimensionObject adDimension;
    private DisplayMetrics metrics;
    private OnDismissListener onDismissListener;
    private DeviceInfo deviceInfo;


    interface OnDismissListener {
        public void onDismiss();
    }

    /**
     * Screen metrics are read once here, so later position checks use the size the display had
     * when the popup was built.
     */
    private WSMraidResizePopupWindow(PopupBuilder popupBuilder) {
        this.context = popupBuilder.context;
        adSpace = popupBuilder.adSpace;
        adManager = popupBuilder.adManager;
        this.webView = popupBuilder.webView;
        this.parentView = popupBuilder.parentView;
        adDimension = popupBuilder.adDimension;

        onDismissListener = popupBuilder.onDismissListener;
        // A DeviceInfo passed to the builder takes precedence; otherwise one is made from the
        // context.
        if (popupBuilder.deviceInfo==null) {
            this.deviceInfo = new DeviceInfo(context);
        } else
            this.deviceInfo=popupBuilder.deviceInfo;


        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        mraidResizedAdPopupContainer = new RelativeLayout(this.context);
        mraidResizedAdPopupContainer.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mraidResizedAdPopupWindow = new PopupWindow(
                mraidResizedAdPopupContainer,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clipping is off so the popup can be placed partly off screen when allowOffscreen is
        // true.
        mraidResizedAdPopupWindow.setClippingEnabled(false);
    }

    /**
     * create popup container and put ad webView and close button inside. And then use popup container
     * to create the popup.
     * Start popup only if close control is visible to users, which means close button should not go out side of
     * device screen
     *
     * @param width               expected resized width
     * @param height              expected resized height
     * @param offX                expected resized x offset related to original x
     * @param offY                expected resized y offset related to original y
     * @param customClosePosition expected close button position in ad container
     * @param allowOffscreen      allow ad container to go off-screen or not
     */
    public void resizedAdInPopup(int width, int height, int offX, int offY, String customClosePosition, boolean allowOffscreen) {

        // Stays at {0, 0} when the state is neither DEFAULT nor RESIZED, so offsets are then taken
        // from the screen origin.
        int[] adOriginalPositionArray = {0, 0};

        // check the right MRAID current state
        WSMraid.STATES wsMraidState = webView.getMraidState();
        if (wsMraidState == WSMraid.STATES.DEFAULT) {

            // In DEFAULT the base is the inline ad slot; in RESIZED it is the popup, so repeated
            // resizes build on the last position.
            adSpace.getLocationOnScreen(adOriginalPositionArray);

        } else if (wsMraidState == WSMraid.STATES.RESIZED) {
            mraidResizedAdPopupContainer.getLocationOnScreen(adOriginalPositionArray);
        }

        int adContainerX = calculateMraidResizedAdContainerX(adOriginalPositionArray[0], offX, width, allowOffscreen);
        int adContainerY = calculateMraidResizedAdContainerY(adOriginalPositionArray[1], offY, height, allowOffscreen);

        int closeButtonWidth = IOUtils.convertMraidPointToDevicePixel(CLOSE_BUTTON_SIZE, context);
        int[] closeButtonPosition = calculateCloseButtonPositionInAdContainer(width, height,
                closeButtonWidth, customClosePosition);

        // If the close button would not be fully on screen, an error event is fired and nothing is
        // shown or changed.
        boolean showPopup = isCloseButtonPositionAllowed(closeButtonPosition, adContainerX, adContainerY, closeButtonWidth);

        if (showPopup) {
            // Ad updates stay paused until another part of the code resumes them.
            adManager.pauseAdUpdate(); // pause ad updates while resized

            // Create popup
            if (mraidResizedAdPopupContainer.getChildCount()==0) {
                closeButton = createResizeCloseButtonForPopup(closeButtonPosition, closeButtonWidth);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                // The ad view is moved from the slot into the popup, and the empty slot is hidden
                // but keeps its layout space.
                adSpace.setVisibility(View.INVISIBLE);
                adSpace.removeView(parentView);
                mraidResizedAdPopupContainer.addView(parentView);
                mraidResizedAdPopupContainer.addView(closeButton);

                // setBackground needs API 16 or later; older versions use the deprecated setter.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mraidResizedAdPopupContainer.setBackground(adSpace.getBackground());
                } else mraidResizedAdPopupContainer.setBackgroundDrawable(adSpace.getBackground());

                // The size set here is used only for the first show; later resizes pass their size
                // through update().
                mraidResizedAdPopupWindow.setHeight(height);
                mraidResizedAdPopupWindow.setWidth(width);
            }

            // Update Popup
            updateResizeCloseButtonPosition(closeButtonPosition);
            // The button is raised above the ad view so taps reach it and not the web content.
            closeButton.bringToFront();

            if (!mraidResizedAdPopupWindow.isShowing()) {
                mraidResizedAdPopupWindow.showAtLocation(adSpace, Gravity.NO_GRAVITY, adContainerX,
                        adContainerY);
            } else
                mraidResizedAdPopupWindow.update(adContainerX, adContainerY, width, height);
        }
    }

    /**
     * check the close button position and see if it is visible to user. To be more precisely, it must be 100%
     * covered by the screen, which means width / height / x / y of close button cannot go out side of the device
     * screen.
     *
     * @param closeButtonPosition close button position in ad container
     * @param adContainerX        ad container x position on screen
     * @param adContainerY        ad container y position on screen
     * @param closeButtonWidth    close button width
     * @return true/false
     */
    private boolean isCloseButtonPositionAllowed(int[] closeButtonPosition, int adContainerX, int adContainerY, int closeButtonWidth) {
        boolean isAllowed = true;

        // close button position
        int closeButtonPositionXOnScreen = closeButtonPosition[0] + adContainerX;
        int closeButtonPositionYOnScreen = closeButtonPosition[1] + adContainerY;


        // close button must be 100% covered horizontally
        if (closeButtonPositionXOnScreen < 0 || (closeButtonPositionXOnScreen + closeButtonWidth) > metrics.widthPixels) {
            isAllowed = false;
            webView.getWSMraid().fireErrorEvent(
                    "Close control goes out side of device screen Horizontally.",
                    "resize");

            // close button must be 100% covered vertically
        } else if (closeButtonPositionYOnScreen < deviceInfo.getStatusBarHeight() || (closeButtonPositionYOnScreen + closeButtonWidth) > (metrics.heightPixels)) {
            isAllowed = false;
            webView.getWSMraid().fireErrorEvent(
                    "Close control goes out side of device screen Vertically.",
                    "resize");
        }


        return isAllowed;
    }

    /**
     * Calculate resized ad container x position on screen
     *
     * @param adOriginalX    MRAID ad original X position on screen before applying x offset
     * @param offX           X offset
     * @param width          ad container resized width
     * @param allowOffscreen true if allow ad container to go off screen, otherwise ad container must be visible
     * @return ad container position that be visible
     */
    private int calculateMraidResizedAdContainerX(int adOriginalX, int offX, int width, boolean allowOffscreen) {
        int resultX = adOriginalX + offX;
        if (!allowOffscreen) {

            // expand over screen left
            if (resultX < 0) {
                resultX = 0;
            }
            // expand over screen right
            else if ((resultX + width) > metrics.widthPixels) {
                int xOffsetNeedToAdjust = resultX + width - metrics.widthPixels;
                if ((resultX - xOffsetNeedToAdjust) < 0)
                    resultX = 0;
                else
                    resultX -= xOffsetNeedToAdjust;
            }
        }

        return resultX;
    }

    /**
     * Calculate resized ad container y position on screen
     *
     * @param adOriginalY    MRAID ad original Y position on screen before applying y offset
     * @param offY           Y offset
     * @param height         ad container resized height
     * @param allowOffscreen true if allow ad container to go off screen, otherwise ad container must be visible
     * @return ad container position that be visible
     */
    private int calculateMraidResizedAdContainerY(int adOriginalY, int offY, int height, boolean allowOffscreen) {
        int resultY = adOriginalY + offY;
        if (!allowOffscreen) {
            // Same clamping as for x, but the top limit is the status bar height.
            if (resultY < deviceInfo.getStatusBarHeight()) {

                resultY = deviceInfo.getStatusBarHeight();
            } else if ((resultY + height) > metrics.heightPixels) {
                int yOffsetNeedToAdjust = resultY + height - metrics.heightPixels;
                if ((resultY - yOffsetNeedToAdjust) < deviceInfo.getStatusBarHeight())
                    resultY = deviceInfo.getStatusBarHeight();
                else
                    resultY -= yOffsetNeedToAdjust;
            }
        }

        return resultY;
    }

    /**
     * Calculate close button position in ad container based on predefined close button position string.
     *
     * @param adContainerWidth    ad container resized width
     * @param adContainerHeight   ad container resized height
     * @param closeButtonWidth    close button width
     * @param customClosePosition predefined close button position string
     * @return array represents [left, top] of close button
     */
    private int[] calculateCloseButtonPositionInAdContainer(int adContainerWidth, int adContainerHeight,
                                                            int closeButtonWidth, String customClosePosition) {

        int[] closeButtonPosition = {0, 0};
        // Positions are top-left corners inside the container, and the button is square. Unknown
        // names fall back to top right. Example: width 300, button 150 gives TOP_CENTER x = 150 -
        // 75 = 75.
        switch (WSMraid.getResizeCustomClosePositionByName(customClosePosition)) {
            case TOP_LEFT:
                closeButtonPosition[0] = 0;
                closeButtonPosition[1] = 0;
                break;
            case TOP_CENTER:
                closeButtonPosition[0] = adContainerWidth / 2 - closeButtonWidth / 2;
                closeButtonPosition[1] = 0;
                break;
            case TOP_RIGHT:
                closeButtonPosition[0] = adContainerWidth - closeButtonWidth;
                closeButtonPosition[1] = 0;
                break;
            case CENTER:
                closeButtonPosition[0] = adContainerWidth / 2 - closeButtonWidth / 2;
                closeButtonPosition[1] = adContainerHeight / 2 - closeButtonWidth / 2;
                break;
            case BOTTOM_LEFT:
                closeButtonPosition[0] = 0;
                closeButtonPosition[1] = adContainerHeight - closeButtonWidth;
                break;
            case BOTTOM_RIGHT:
                closeButtonPosition[0] = adContainerWidth - closeButtonWidth;
                closeButtonPosition[1] = adContainerHeight - closeButtonWidth;
                break;
            case BOTTOM_CENTER:
                closeButtonPosition[0] = adContainerWidth / 2 - closeButtonWidth / 2;
                closeButtonPosition[1] = adContainerHeight - closeButtonWidth;
                break;
            default:
                closeButtonPosition[0] = adContainerWidth - closeButtonWidth;
                closeButtonPosition[1] = 0;
                break;
        }

        return closeButtonPosition;
    }

    /**
     * Create close button for popup. And put it on top of resized ad.
     *
     * @param closeButtonPosition close button position in ad container
     * @param closeButtonWidth    close button width/height
     * @return Close button
     */
    private Button createResizeCloseButtonForPopup(int[] closeButtonPosition, int closeButtonWidth) {
        Button resizeCloseButton = new Button(context);
        // The button is invisible; it only gives a tap target over the ad's own close image.
        resizeCloseButton.setText(""); // set transparent button text
        resizeCloseButton.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonWidth);
        closeButtonLayoutParams.leftMargin = closeButtonPosition[0];
        closeButtonLayoutParams.topMargin = closeButtonPosition[1];
        resizeCloseButton.setLayoutParams(closeButtonLayoutParams);

        return resizeCloseButton;
    }

    /**
     * Update close button position. This method is for case where popup already
     * created and just need to update close button position for the new resize request.
     *
     * @param closeButtonPosition close button position in ad container
     */
    private void updateResizeCloseButtonPosition(int[] closeButtonPosition) {
        // The margins are changed on the existing params object; the popup update that follows
        // shows them.
        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonLayoutParams.leftMargin = closeButtonPosition[0];
        closeButtonLayoutParams.topMargin = closeButtonPosition[1];
    }

    public void cleanUp() {
        // The listener is removed first so the dismiss below cannot call back into objects that
        // are being released.
        mraidResizedAdPopupWindow.setOnDismissListener(null);
        mraidResizedAdPopupContainer.removeAllViews();
        // After cleanUp the popup cannot be used again, because adSpace and webView are null.
        adSpace = null;
        webView = null;
        parentView = null;
        closeButton = null;
        mraidResizedAdPopupWindow.dismiss();
    }

    public void dismiss() {
        // Removing views frees the ad view for reattachment and empties the container, so the next
        // resize rebuilds it.
        mraidResizedAdPopupContainer.removeAllViews();
        closeButton = null;
        mraidResizedAdPopupWindow.dismiss();

        if (onDismissListener != null)
            onDismissListener.onDismiss();
    }

    // dismisses the popup without notifying the dismiss listener
    public void dismissFromWithoutUrlExpand() {
        mraidResizedAdPopupContainer.removeAllViews();
        closeButton=null;
        mraidResizedAdPopupWindow.dismiss();

    }

    public boolean isShowing() {
        return mraidResizedAdPopupWindow.isShowing();
    }

    static class PopupBuilder {
        private OnDismissListener onDismissListener = null;
        private DeviceInfo deviceInfo = null;
        private AdDimensionObject adDimension = null;
        private AdSpace adSpace;
        private AdManager adManager;
        private Context context;
        private View parentView;
        private WSWebView webView;

        public PopupBuilder(Context context, AdSpace adSpace, View parentView,
                            WSWebView webView, AdManager adManager) {
            this.adSpace = adSpace;
            this.adManager = adManager;
            this.context = context;
            this.parentView = parentView;
            this.webView = webView;
        }

        public PopupBuilder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public PopupBuilder setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public WSMraidResizePopupWindow build() {
            return new WSMraidResizePopupWindow(this);
        }
    }
}
