/*
 * Builds an ad container: a RelativeLayout holding a WSWebView and a close button, plus a
 * RemoteObjectController whose registered RPC classes page scripts reach through a
 * JavascriptRpcBridge exposed as "sdk". Replies travel the other way through
 * DefaultRPCControllerCallback, which calls back into the same web view. A scroll listener,
 * registered only while the view is attached to a window, tells the web view whether it is
 * visible, and configuration changes push the new viewport size over RPC. Owners drive the
 * lifecycle with pauseWebView and resumeWebView, and finally cleanUp, which releases the web view
 * and the RPC instances.
 */
package com.bellemex.internal.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.adframework.device.SystemProperties;
import com.bellemex.adframework.remoteobjects.WisperView;
import com.bellemex.adframework.remoteobjects.WisperWebView;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.WSController;
import com.bellemex.adspace.handlers.AdLayoutHandler;
import com.bellemex.adspace.handlers.AdMediaSessionHandler;
import com.bellemex.internal.JavascriptRpcBridge;
import com.bellemex.internal.browser.WispInternalBrowser;
import com.bellemex.internal.calendar.RPCCalendar;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.interfaces.OnAdCloseListener;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.ImageUtils;
import com.bellemex.internal.views.avrpc.RPCAudioController;
import com.bellemex.internal.views.avrpc.RPCVideoController;
import com.bellemex.internal.views.camerarpc.RPCCameraController;
import com.bellemex.wisper.base.WisperTestObject;
import com.bellemex.wisper.controller.RemoteObjectController;

public final class AdWebView extends RelativeLayout {

    /**
     * This is a fixed view id assigned to the web view so that it can be identified inside the
     * layout.
     */
    private static final int WEBVIEW_ID = 1000034;
    /**
     * This is read inside the Runnable posted by updateCloseButtonState, so the value at run time
     * counts, not the value at posting time.
     */
    private boolean isClosable = false;
    private ImageButton closeButton;

    private Context adWebViewContext;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * posted work runs on that thread.
     */
    private Handler adWebViewHandler;

    private OnAdCloseListener onAdCloseListener;
    /**
     * The size is in dp and is used for both the width and the height of the square close button.
     */
    private static final int DEFAULT_BUTTON_WIDTH = 50;
    private WSWebView wsWebView;

    /**
     * This guards pauseWebView and resumeWebView so that repeated calls do not forward onPause or
     * onResume twice.
     */
    private boolean isPaused = false;
    private AdSpaceController adSpaceController;
    private AdSpace adSpace;
    private RemoteObjectController rpcController;
    private DeviceInfo deviceInfo;

    /**
     * The listener is created during init but is only added to the view tree observer in
     * onAttachedToWindow.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public AdWebView(AdSpace adSpace, AdSpaceController adSpaceController, Context context, DeviceInfo deviceInfo) {
        super(context);
        this.adWebViewContext = context;
        this.deviceInfo = deviceInfo;
        this.adSpace = adSpace;
        this.adSpaceController = adSpaceController;
        // initAdWebView must run before registerEvents, because registerEvents sets a click
        // listener on the closeButton that init creates.
        initAdWebView();
        registerEvents();
    }

    /**
     * Builds the child views and wires the RPC controller to the web view through the "sdk" JavaScript bridge.
     */
    private void initAdWebView() {
        adWebViewHandler = new Handler();
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(rlParams);

        // Both children must exist before addView. The button is added first, so the web view is
        // drawn above it until updateCloseButtonState calls bringToFront.
        createCloseButton();
        createWSWebView();
        this.addView(closeButton);
        this.addView(wsWebView);
        setOnScrollChangedListener();
        // The callback holds this same web view, so messages generated by the controller are
        // delivered back to the page that sent the calls.
        rpcController = new RemoteObjectController(new DefaultRPCControllerCallback(this.wsWebView));
        // These extras are stored under fixed string keys; the registered RPC classes can look
        // them up by those names.
        rpcController.setExtra("webview", wsWebView);
        rpcController.setExtra("adspace", adSpace);
        rpcController.setExtra("adspaceController", adSpaceController);
        rpcController.setExtra("context", adWebViewContext);
        rpcController.registerClass(RPCVideoController.registerRpcClass());
        rpcController.registerClass(RPCAudioController.registerRpcClass());
        rpcController.registerClass(WisperTestObject.registerRpcClass());
        rpcController.registerClass(RPCCalendar.registerRpcClass());
        rpcController.registerClass(WSController.registerRpcClass());
        rpcController.registerClass(AdMediaSessionHandler.registerRpcClass());
        rpcController.registerClass(RPCCameraController.registerRpcClass());
        rpcController.registerClass(AdLayoutHandler.registerRpcClass());
        rpcController.registerClass(WispInternalBrowser.registerRpcClass());
        rpcController.registerClass(SystemProperties.registerRpcClass());
        rpcController.registerClass(WisperView.registerRpcClass());
        rpcController.registerClass(WisperWebView.registerRpcClass());


        JavascriptRpcBridge javascriptRpcBridge = new JavascriptRpcBridge(rpcController);
        // addJavascriptInterface exposes the bridge to page scripts under the global name "sdk".
        wsWebView.addJavascriptInterface(javascriptRpcBridge, "sdk");
    }

    private void setOnScrollChangedListener() {
        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // cleanUp sets wsWebView to null, so scroll events that arrive afterwards are
                // ignored.
                if (wsWebView != null) {
                    setViewable(wsWebView);
                }
            }
        };
    }

    /**
     * @param onAdCloseListener
     *            the onAdCloseListener to set
     */
    public void setOnAdCloseListener(OnAdCloseListener onAdCloseListener) {
        this.onAdCloseListener = onAdCloseListener;
    }

    private void createWSWebView() {
        wsWebView = new WSWebView(this.adWebViewContext, deviceInfo);
        wsWebView.setId(WEBVIEW_ID);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wsWebView.setLayoutParams(rlParams);
    }

    private void createCloseButton() {
        closeButton = new ImageButton(this.adWebViewContext);
        // For example, 50 dp on a screen with density 2.0 gives a 100×100 px button.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(IOUtils.getDpToPix(adWebViewContext, DEFAULT_BUTTON_WIDTH),
                IOUtils.getDpToPix(adWebViewContext, DEFAULT_BUTTON_WIDTH));
        // This pins the button to the top-right corner of the layout.
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(rlParams);
        closeButton.setBackgroundDrawable(new BitmapDrawable(this.adWebViewContext.getResources(), ImageUtils.getImageBitMapData("modalClose")));
        // The button starts GONE. Later hides use INVISIBLE, which still keeps its space in the
        // layout.
        closeButton.setVisibility(View.GONE);
    }

    private void registerEvents() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnAdCloseListener has supplied a listener.
                if (onAdCloseListener != null) {
                    onAdCloseListener.onAdClose();
                }
            }
        });
    }

    /**
     * Shows or hides the close button on the handler's thread according to isClosable.
     */
    public void updateCloseButtonState() {
        adWebViewHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isClosable) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.bringToFront();
                } else {
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * @return the wsWebView
     */
    public WSWebView getWSWebView() {
        return wsWebView;
    }

    /**
     * @param layerType: Defines the current layer type.
     * @param paint: The Paint that will be used to draw the bitmap.
     */
    public void setWebViewLayerType(int layerType, Paint paint) {
        // This check makes the call a no-op after cleanUp has nulled the web view.
        if (wsWebView != null) {
            wsWebView.setLayerType(layerType, paint);
        }
    }

    /**
     * @param isClosable
     *            the isClosable to set
     */
    public void setClosable(boolean isClosable) {
        this.isClosable = isClosable;
    }

    /**
     * @return the closeButton
     */
    public ImageButton getCloseButton() {
        return closeButton;
    }

    public void pauseWebView() {

        // Pausing sets isPaused only when a web view exists, so resumeWebView will then forward
        // onResume exactly once.
        if (!isPaused) {
            if (wsWebView != null) {
                isPaused = true;
                wsWebView.onPause();

            }
        }
    }

    public void resumeWebView() {

        if (isPaused) {
            if (wsWebView != null) {
                isPaused = false;
                wsWebView.onResume();
            }
        }
    }

    /**
     * Cleaning up the internal resources of the object.
     */
    public void cleanUp() {
        wsWebView.cleanUp();
        // Passing null removes every pending callback and message on this handler, including
        // close-button updates that have not run yet.
        adWebViewHandler.removeCallbacksAndMessages(null);
        wsWebView = null;
        closeButton.setBackgroundDrawable(null);
        pauseWebView();
        // This releases the RPC instances held by the controller before the reference is dropped.
        rpcController.flushInstances();
        rpcController = null;
    }

    /**
     * Notifies the web view whether it is currently visible within this layout.
     * 
     * @param topView
     */
    private void setViewable(WSWebView topView) {
        // getLocalVisibleRect fills rect with the visible part of the web view, and its boolean
        // result alone decides the flag passed on.
        Rect rect = new Rect();
        getHitRect(rect);
        if (topView.getLocalVisibleRect(rect)) {
            topView.notifyViewableStateChanged(true);
        } else {
            topView.notifyViewableStateChanged(false);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new viewport size in DIP is sent to the page over RPC after every configuration
        // change, such as a rotation.
        AdLayoutHandler.sendViewPortEvent(rpcController, deviceInfo.getViewPortSizeInDIP());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on attach and the same instance is removed on detach, so it
        // is only active while the view is in a window.
        super.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        super.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
    }
}
