/*
 * Connects JavaScript calls from an ad's web view to native Android actions. The constructor
 * registers the controller on the WSWebView under the name "ws_ad", and each mraid_ method reads
 * or updates that web view's WSMraid state before it acts. Expand either moves the ad container
 * into a ModalWebView or loads a separate URL in one, resize hands the container to a
 * WSMraidResizePopupWindow built in the constructor, and close picks its path from the current
 * MRAID state. JavaScript interface calls arrive on a WebView background thread, so most UI work
 * is posted to mraidHandler or to a main-looper Handler. The fields modalView, savedOrientation,
 * isCustomClose and expandUrl carry data from an expand call to the later dismissal callbacks, and
 * state changes go both to the page through notifyMraidStateChange and to the optional
 * WSMraidActionListener.
 */
package com.bellemex.internal.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.internal.browser.StateEventListener;
import com.bellemex.internal.browser.WSInternalBrowser;
import com.bellemex.internal.browser.WSInternalBrowserException;
import com.bellemex.internal.browser.WSInternalBrowserFactory;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;
import com.bellemex.internal.capability.CapabilityManager;
import com.bellemex.internal.capability.PermissionResultCallBlock;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.entity.AdDimensionObject;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.interfaces.WSMraidActionListener;
import com.bellemex.internal.managers.AdManager;
import com.bellemex.internal.managers.HttpManager;
import com.bellemex.internal.mraid.WSMraid.CURRENT_POSITION;
import com.bellemex.internal.mraid.WSMraid.EXPAND_STATES;
import com.bellemex.internal.mraid.WSMraid.FORCE_ORIENTATION_PROPERTIES;
import com.bellemex.internal.mraid.WSMraid.PLACEMENT_TYPES;
import com.bellemex.internal.mraid.WSMraid.RESIZE_CUSTOM_CLOSE_POSITION;
import com.bellemex.internal.mraid.WSMraid.RESIZE_PROPERTIES;
import com.bellemex.internal.mraid.WSMraid.STATES;
import com.bellemex.internal.util.CalendarUtils;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.WSActivityInfo;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.ModalWebView;
import com.bellemex.internal.views.ViewReplacer;
import com.bellemex.internal.views.WSWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * <p>
 * This class represents an MRAID ad controller
 * </p>
 * <p>
 * The controller's duty is to run all mraid commands
 * </p>
 */
public class WSMraidAdController {

    /**
     * Log tag, used when decoding the mraid_open URL fails.
     */
    private static final String TAG = WSMraidAdController.class.getSimpleName();
    private static final int CLOSE_BUTTON_SIZE = 50;
    /**
     * Context every Android call goes through; orientation requests are made only when it is an
     * Activity, and are skipped for any other context.
     */
    private Context mraidContext;
    /**
     * Built once by initMraidResizedPopupWebView in the constructor; resize, close, reset and
     * cleanUp call it without a null check.
     */
    private WSMraidResizePopupWindow wsMraidResizePopupWindow;
    /**
     * Replaced by each expand; mraid_getCurrentPosition reads it when the expand state is
     * WITH_URL, and closeMraidModalView, cleanUp and the dismissal callbacks use it afterwards.
     */
    private ModalWebView modalView;
    /**
     * Removed from adSpace and set back to null by removeResizedViewCloseButton, which runs at the
     * start of every URL expand.
     */
    private Button closeButton;
    /**
     * Taken from the "useCustomClose" expand property; its negation is passed to
     * ModalWebView.setClosable and as the last argument of loadUrl. It keeps its previous value
     * when an expand omits that property.
     */
    private boolean isCustomClose = false;
    /**
     * Kept in a field because it is read later, when the internal browser calls onReady, and not
     * when mraid_open returns.
     */
    private String openUrl;

    private WSWebView webView;
    /**
     * Stored by mraid_expand and read later by the posted runnable in
     * openAdViewInModalViewWithUrl.
     */
    private String expandUrl;
    /**
     * The ad container that is moved between adSpace, the modal view and the resize popup. cleanUp
     * sets it to null, after which mraid_getCurrentPosition reports a zero position and size
     * outside a URL expand.
     */
    private View parentAdViewSwitcher;
    private AdSpace adSpace;
    /**
     * Holds the default and expanded ad sizes in device pixels; recalculateMraidExpandProperties
     * rewrites the expanded size before every expand.
     */
    private AdDimensionObject adDimension;
    private AdManager adManager;
    /**
     * Requested orientation captured before an expand changes it, so that mraid_close and the
     * modal dismissal can put it back. The -1 start value is replaced in the constructor.
     */
    private int savedOrientation = -1;
    private DeviceInfo deviceInfo;
    /**
     * Snapshot taken by mraid_resize. The posted runnable parses this field when it runs, so a
     * second mraid_resize before then changes what the first runnable parses.
     */
    private List<NameValuePair> resizeProperties;
    private ModalViewEventListener modalViewEventListener;
    private WSInternalBrowser wsInternalBrowser;
    private WSMraidActionListener mraidActionListener;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * controller.
     */
    private Handler mraidHandler;
    /**
     * Filled with the default display's metrics in the constructor.
     */
    private DisplayMetrics metrics;

    /**
     * Current MRAID ad controller
     *
     * @param context                the application context
     * @param adSpace                the AdSpace wrapper
     * @param deviceInfo             the device information
     * @param parentAdViewSwitcher   the parent view switcher
     * @param adWebView              the web-view container
     * @param adDimension            the ad container's dimensions
     * @param adManager              the AdManager
     */
    public WSMraidAdController(Context context,
                               AdSpace adSpace,
                               DeviceInfo deviceInfo,
                               View parentAdViewSwitcher,
                               WSWebView adWebView,
                               AdDimensionObject adDimension,
                               AdManager adManager) {
        this.mraidContext = context;
        this.webView = adWebView;
        this.parentAdViewSwitcher = parentAdViewSwitcher;
        this.adSpace = adSpace;
        this.adManager = adManager;
        this.adDimension = adDimension;
        // Binds mraidHandler to the constructing thread's looper; later calls from the JavaScript
        // bridge thread use it to get back onto that thread.
        mraidHandler = new Handler();
        metrics = new DisplayMetrics();
        this.deviceInfo = deviceInfo;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // This rotation-based value is replaced by the branch below, which sets the final
        // savedOrientation.
        savedOrientation = getScreenOrientation();

        // Exposes every @JavascriptInterface method of this controller to page scripts as the
        // object ws_ad; the methods without that annotation stay hidden from the page.
        this.webView.addJavascriptInterface(this, "ws_ad");

        // With an Activity, the saved value is the requested orientation, an ActivityInfo constant
        // that can be given back to setRequestedOrientation. Otherwise it is the Configuration
        // orientation value.
        if (mraidContext instanceof Activity) {
            savedOrientation = ((Activity) mraidContext).getRequestedOrientation();
        } else {
            savedOrientation = mraidContext.getResources().getConfiguration().orientation;
        }
        // Built last, because the popup builder takes adSpace, the container, the web view and the
        // ad manager that are assigned above.
        initMraidResizedPopupWebView();
    }

    /**
     * <p>
     * This method will remove OnLayoutChangedListener from a View
     * </p>
     *
     * @param v view instance
     * @param onLayoutChangedListener the listener
     */
    public static void removeOnLayoutChangeListener(View v, View.OnLayoutChangeListener onLayoutChangedListener) {
        // Used by the one-shot layout listeners in expand and resize to unregister themselves on
        // their first callback.
        v.removeOnLayoutChangeListener(onLayoutChangedListener);
    }

    /**
     * <p>
     * Sets the {@link WSMraidActionListener}
     * </p>
     *
     * @param mraidActionListener,
     *            the listener
     */

    public void setWSMraidActionListener(WSMraidActionListener mraidActionListener) {
        this.mraidActionListener = mraidActionListener;
    }

    /**
     * <p>
     * Sets the {@link ModalViewEventListener}
     * </p>
     *
     * @param modalViewEventListener,
     *            the listener
     */
    public void setModalViewEventListener(
            ModalViewEventListener modalViewEventListener) {
        // mraid_open calls this listener without a null check from the browser's onShown and
        // onDismissed, so it must be set before the page opens a URL.
        this.modalViewEventListener = modalViewEventListener;
    }

    /**
     * MRAID log method - the message is ignored
     *
     * @param message
     *            , the message to display in log
     */
    @JavascriptInterface
    public void mraid_log(String message) {
    }

    /**
     * MRAID expand method - expand an MRAID ad
     */
    @JavascriptInterface
    public void mraid_expand(String url) {
        // Interstitials are already full screen, so expand does nothing for them: no state change
        // and no error event.
        if (webView.getMraidPlacementType() != PLACEMENT_TYPES.INTERSTITIAL) {
            // Stored before the state check, so the URL runnable can read it after this call has
            // returned.
            this.expandUrl = url;
            // Recomputes the expanded size and isCustomClose from the current expand properties
            // before either modal path reads them.
            recalculateMraidExpandProperties();
            STATES currentAdState = webView.getMraidState();
            // Only a DEFAULT or RESIZED ad can expand; a call in EXPANDED or HIDDEN state is
            // ignored.
            if ((currentAdState == STATES.DEFAULT) || (currentAdState == STATES.RESIZED)) {
                // The page passes the literal string "undefined" when no URL was given; that case
                // moves the existing container into the modal, and any other value is loaded as a
                // new page.
                if (url.equals("undefined")) {
                    openAdViewInModalViewWithoutUrl();
                } else {
                    openAdViewInModalViewWithUrl();
                }
            }
        }
    }



    /**
     * Open ad view in modal view without url.
     */
    private void openAdViewInModalViewWithoutUrl() {
        // Posted to the main looper, because views are created and moved here and this method is
        // reached from the JavaScript bridge thread.
        Handler mainHandler = new Handler(mraidContext.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Ad refreshes stay paused while expanded; the onDismiss callback below resumes
                // them.
                adManager.pauseAdUpdate();

                // One-shot listener: EXPANDED is reported to the page and the action listener only
                // after the web view has been laid out at its new place, so the page sees the
                // final layout.
                webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Unregisters itself first, so that later layout passes do not report
                        // EXPANDED again.
                        WSMraidAdController.removeOnLayoutChangeListener(webView, this);
                        webView.setMraidExpandState(EXPAND_STATES.WITHOUT_URL);
                        webView.notifyMraidStateChange(STATES.EXPANDED);
                        publishMraidContainerExpanded(AnimationDirection.FULLSCREEN, adDimension.getExpandedAdWidth(), adDimension.getExpandedAdHeight());
                        Log.d("layout_debug", "Left: " + left + " Top: " + top + " Right: " + right + " Bottom: " + bottom + " - OLD Left: " + oldLeft + " Top: " + oldTop + " Right: " + oldRight + " Bottom: " + oldBottom);
                    }
                });

                modalView = new ModalWebView(mraidContext, true);
                modalView.setOpenedFromMraid(true);
                // With custom close the modal gets no closable flag and the creative has to call
                // mraid_close itself.
                modalView.setClosable(!isCustomClose);
                modalView.setCustomDismissListener(new OnCustomDismissListener() {

                    @Override
                    public void onDismissing(DialogInterface dialog) {

                    }

                    @Override
                    @SuppressLint("WrongConstant")
                    public void onDismiss(DialogInterface dialog) {
                        if (mraidContext instanceof Activity)
                            ((Activity) mraidContext).setRequestedOrientation(savedOrientation);
                        webView.setMraidExpandState(EXPAND_STATES.NONE);
                        webView.resetMraidOrientationProperties();
                        webView.notifyMraidStateChange(STATES.DEFAULT);
                        publishMraidContainerCollapsed(AnimationDirection.FULLSCREEN, adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
                        adManager.resumeAdUpdate();
                        adSpace.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDismissButtonClicked() {
                        // Goes through closeMraidModalView, which puts the container back into
                        // adSpace before dismissing.
                        closeMraidModalView();
                    }
                });
                // Captured again right before updateOrientation changes it, so that onDismiss
                // restores the orientation from just before this expand.
                if (mraidContext instanceof Activity) {
                    savedOrientation = ((Activity) mraidContext).getRequestedOrientation();
                }
                modalView.setModalViewEventListener(modalViewEventListener);
                // Set to EXPANDED before updateOrientation, because updateOrientation only applies
                // orientation properties in EXPANDED state or for interstitials.
                webView.getWSMraid().setState(STATES.EXPANDED);
                // When isMraidExpandPossible is false, only the orientation request is made and
                // the container stays where it is.
                if (!isMraidExpandPossible()) {
                    updateOrientation();
                } else {
                    updateOrientation();
                    // Moves the container into the modal at the expanded pixel size recalculated
                    // in mraid_expand.
                    modalView.setMraidContent(parentAdViewSwitcher, new RelativeLayout.LayoutParams(adDimension.getExpandedAdWidth(), adDimension.getExpandedAdHeight()));
                    webView.setModalChildViewShowing(true);
                    // A resized ad being expanded leaves its popup through the dedicated
                    // dismissFromWithoutUrlExpand path.
                    if (wsMraidResizePopupWindow.isShowing()) {
                        wsMraidResizePopupWindow.dismissFromWithoutUrlExpand();
                    }
                }
            }
        });
    }

    /**
     * Open ad view in modal view with URL.
     */
    private void openAdViewInModalViewWithUrl() {
        // Posted to mraidHandler; the modal is built and loaded on that handler's thread.
        mraidHandler.post(new Runnable() {
            @Override
            public void run() {
                adManager.pauseAdUpdate();
                // Removes any resize close button from adSpace before the new page covers the ad.
                removeResizedViewCloseButton();
                modalView = new ModalWebView(mraidContext, false);
                modalView.setOpenedFromMraid(true);
                webView.setModalChildViewShowing(true);
                // With a URL the container is never moved, so the close button only dismisses the
                // dialog; the restore work is done by the OnDismissListener below.
                modalView.setCustomDismissListener(new OnCustomDismissListener() {
                    @Override
                    public void onDismissing(DialogInterface dialog) {

                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                    @Override
                    public void onDismissButtonClicked() {
                        modalView.dismiss();
                    }
                });

                // Runs after every dismissal of this modal: resets the container's layout
                // parameters and size to the default ad, then publishes the collapse, resumes
                // refreshes and reports DEFAULT.
                modalView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both branches apply the same MATCH_PARENT by WRAP_CONTENT parameters.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                            parentAdViewSwitcher
                                    .setLayoutParams(new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                        } else {
                            parentAdViewSwitcher.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }

                        webView.setViewSize(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
                        adSpace.requestLayout();
                        publishMraidContainerCollapsed(AnimationDirection.FULLSCREEN, adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
                        adManager.resumeAdUpdate();
                        webView.notifyMraidStateChange(STATES.DEFAULT);
                        webView.setMraidExpandState(EXPAND_STATES.NONE);
                        webView.resetMraidOrientationProperties();
                    }
                });

                modalView.setModalViewEventListener(modalViewEventListener);

                modalView.setControlBarVisible(false);
                // The single-argument URLDecoder.decode uses the platform default charset. The
                // page is loaded at the expanded size and gets its own close control unless custom
                // close is set.
                modalView.loadUrl(URLDecoder.decode(expandUrl), adDimension.getExpandedAdWidth(), adDimension.getExpandedAdHeight(), !isCustomClose);
                // Any resize popup still showing is dismissed, which also runs its restore task.
                closeMraidResizePopupAd();
                // The expand state WITH_URL makes mraid_getCurrentPosition measure the modal's web
                // view instead of the container.
                webView.setMraidExpandState(EXPAND_STATES.WITH_URL);
                webView.notifyMraidStateChange(STATES.EXPANDED);
                publishMraidContainerExpanded(AnimationDirection.FULLSCREEN, adDimension.getExpandedAdWidth(), adDimension.getExpandedAdHeight());
            }
        });
    }

    /**
     * Recalculate mraid expand properties for fullscreen property.
     */
    private void recalculateMraidExpandProperties() {
        // Starts from the full device size; a width or height property overrides it after
        // conversion from MRAID points to device pixels. For example, "320.7" is parsed to 320.7,
        // cut to 320 points and then converted.
        List<NameValuePair> expandProperties =  webView.getMraidExpandProperties();
        int expandWidth = Integer.parseInt(deviceInfo.getDeviceWidth());
        int expandHeight = Integer.parseInt(deviceInfo.getDeviceHeight());
        // With no expand properties the ad expands to the full device size and isCustomClose keeps
        // its earlier value.
        if (expandProperties != null) {

            for (NameValuePair nameValuePair : expandProperties) {
                // Names match ignoring case. A non-numeric width or height makes
                // Double.parseDouble throw, which leaves adDimension unchanged and ends
                // mraid_expand before any state check.
                if (nameValuePair.getName().equalsIgnoreCase("height")) {
                    expandHeight = IOUtils.convertMraidPointToDevicePixel((int) Double.parseDouble(nameValuePair.getValue()), mraidContext);
                } else if (nameValuePair.getName().equalsIgnoreCase("width")) {
                    expandWidth = IOUtils.convertMraidPointToDevicePixel((int) Double.parseDouble(nameValuePair.getValue()), mraidContext);
                } else if (nameValuePair.getName().equalsIgnoreCase("useCustomClose")) {
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text,
                    // including null, turns custom close off.
                    isCustomClose = Boolean.parseBoolean(nameValuePair.getValue());
                }
            }
        }
        // Both values are written even when no property changed them, so a later expand without
        // properties returns to the full device size.
        adDimension.setExpandedAdWidth(expandWidth);
        adDimension.setExpandedAdHeight(expandHeight);
    }

    @JavascriptInterface
    public void mraid_setExpandProperties(String expandProperties) {
        // Only stores the string in the web view's WSMraid; this method applies nothing.
        webView.getWSMraid().setExpandProperties(expandProperties);
    }

    /**
     * MRAID close method - close an MRAID ad
     */
    @JavascriptInterface
    @SuppressLint("WrongConstant")
    public void mraid_close() {
        // State is read once, on the calling thread, before any work is posted.
        STATES currentAdState = webView.getMraidState();
        // The saved orientation is requested again for every state, before the state-specific
        // close work.
        if (mraidContext instanceof Activity) {
            ((Activity) mraidContext)
                    .setRequestedOrientation(savedOrientation);
        }
        // DEFAULT hides the ad, EXPANDED collapses the modal, and RESIZED dismisses the popup,
        // whose dismiss listener restores the container; any other state gets only the orientation
        // restore.
        if (currentAdState == STATES.DEFAULT) {
            doDefaultStateCloseTask();
        } else if (currentAdState == STATES.EXPANDED) {
            doExpandedStateCloseTask();
        } else if (currentAdState == STATES.RESIZED) {
            mraidHandler.post(new Runnable() {
                @Override
                public void run() {
                    wsMraidResizePopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * This method will perform the default state close task
     */
    private void doDefaultStateCloseTask() {
        // Reports HIDDEN and not viewable to the page before adSpace closes the ad.
        mraidHandler.post(new Runnable() {
            @Override
            public void run() {
                // hide the ad
                webView.notifyMraidStateChange(STATES.HIDDEN);
                webView.notifyViewableStateChanged(false);
                adSpace.closeAd();
            }
        });
    }

    /**
     * This method will perform the expanded state close task
     */
    private void doExpandedStateCloseTask() {
        // Posted to the main looper, because the parent view and the modal are changed here.
        Handler mainHandler = new Handler(mraidContext.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // The web view's parent is cast to AdWebView; its closable flag is cleared and its
                // close button refreshed before the modal closes.
                AdWebView parent = (AdWebView) webView.getParent();
                parent.setClosable(false);
                parent.updateCloseButtonState();
                // Does nothing unless the modal exists and is showing; otherwise it returns the
                // container to adSpace and dismisses the modal.
                closeMraidModalView();
            }
        });
    }

    /**
     * MRAID open url method
     */
    @JavascriptInterface
    public void mraid_open(String url) {
        // Kept in a field that onReady reads later, so a second mraid_open before that callback
        // loads the newer URL.
        openUrl = url;
        mraidHandler.post(new Runnable() {
            @Override
            public void run() {
                // Refreshes are paused only for an ad in DEFAULT state; onDismissed resumes them
                // only if the state is DEFAULT again at that time.
                if (webView.getMraidState() == STATES.DEFAULT) {
                    adManager.pauseAdUpdate();
                }
                webView.setModalChildViewShowing(true);
                // A new browser comes from the factory on each call. Its listener loads and shows
                // the URL on onReady, then forwards onShown and onDismissed to the modal view
                // listener.
                wsInternalBrowser = WSInternalBrowserFactory.getWSInternalBrowser(mraidContext);
                wsInternalBrowser.setStateEventListener(new StateEventListener() {
                    @Override
                    public void onReady() {
                        try {
                            // The URL is decoded as UTF-8. If that encoding is reported
                            // unsupported, the error is only logged and the browser is never
                            // shown.
                            wsInternalBrowser.loadUrl(URLDecoder.decode(openUrl, "UTF-8"));
                            wsInternalBrowser.show();
                        } catch (UnsupportedEncodingException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onShown() {
                        // onShown is posted to mraidHandler, while onDismissed calls the listener
                        // directly on the thread the browser uses for it.
                        mraidHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                modalViewEventListener.onModalViewShown();
                            }
                        });
                    }

                    @Override
                    public void onDismissed() {
                        if (webView.getMraidState() == STATES.DEFAULT) {
                            adManager.resumeAdUpdate();
                        }
                        modalViewEventListener.onModalViewDismissed();
                    }

                    @Override
                    public void onError(WSInternalBrowserException wsInternalBrowserException) {

                    }
                });
            }
        });

    }

    /**
     * MRAID resize method
     */
    @JavascriptInterface
    public void mraid_resize() {
        // Reads the properties set earlier by mraid_setResizeProperties; a null or empty list ends
        // in the "Resize properties not set" error event.
        resizeProperties = webView.getWSMraid().getResizeProperties();
        if (resizeProperties != null && !resizeProperties.isEmpty()) {
            STATES currentAdState = webView.getMraidState();
            // Interstitials cannot resize; for them the call ends without any error event.
            if (webView.getMraidPlacementType() != PLACEMENT_TYPES.INTERSTITIAL) {
                // Only DEFAULT or RESIZED ads may resize, so a resized ad can be resized again;
                // EXPANDED or HIDDEN ads get an error event.
                if (currentAdState == STATES.DEFAULT || currentAdState == STATES.RESIZED) {
                    mraidHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Parses the field, not the local snapshot, on mraidHandler's thread;
                            // all sizes come back in device pixels.
                            ResizedMraidProperties resizeProperties = parseResizeProperties(WSMraidAdController.this.resizeProperties);
                            // One-shot listener: RESIZED state, the size change event and the
                            // listener call are sent only after the web view lays out at its new
                            // size.
                            webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    WSMraidAdController.removeOnLayoutChangeListener(webView, this);
                                    webView.getWSMraid().setState(STATES.RESIZED);
                                    webView.notifyMraidStateChange(STATES.RESIZED);
                                    // The page's size change event and the listener get device
                                    // pixels from parseResizeProperties, not MRAID points.
                                    webView.getWSMraid().fireSizeChangeEvent(resizeProperties.getWidth(), resizeProperties.getHeight());
                                    publishMraidContainerResized(resizeProperties.getWidth(), resizeProperties.getHeight());
                                }
                            });
                            // The popup is placed first, then the web view is given the new size
                            // and relaid out, which fires the listener above.
                            mraidResizedAdInPopup(resizeProperties.width, resizeProperties.height, resizeProperties.offsetX, resizeProperties.offsetY, resizeProperties.closePosition, resizeProperties.offScreen);
                            webView.setViewSize(resizeProperties.getWidth(), resizeProperties.getHeight());
                            webView.requestLayout();
                        }
                    });
                } else {
                    webView.getWSMraid().fireErrorEvent("Resize : cannot resize an ad that is not in default state.", "resize");
                }
            }
        } else {
            webView.getWSMraid().fireErrorEvent("Resize properties not set", "resize");
        }
    }

    /**
     * MRAID set orientation properties method
     *
     * @param orientation, the orientation value to set this to
     */

    @JavascriptInterface
    public void mraid_setOrientationProperties(String orientation) {
        // The properties are stored first, then updateOrientation applies them only when the ad is
        // EXPANDED or an interstitial; in other states they wait for the next expand.
        webView.getWSMraid().setOrientationProperties(orientation);
        updateOrientation();
    }

    @JavascriptInterface
    public void mraid_setResizeProperties(String properties, String dummy) {
        // Only stores the properties; mraid_resize reads them back through getResizeProperties and
        // parses them when it runs.
        webView.getWSMraid().setResizeProperties(properties);
    }

    /**
     * MRAID play video method
     *
     * @param videoURL , the video url
     */
    @JavascriptInterface
    public void mraid_playVideo(String videoURL) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoURL), "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mraidContext.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity that can play the video, goes back to the page as a
            // "playVideo" error event instead of being thrown.
            webView.getWSMraid().fireErrorEvent(e.getMessage(), "playVideo");
        }
    }

    /**
     * MRAID store picture method
     *
     * @param pictureURL , the picture URL
     */
    @JavascriptInterface
    public void mraid_storePicture(final String pictureURL) {
        // The dialog is built on mraidHandler's thread, because dialogs need a looper thread and
        // the bridge thread has none.
        mraidHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only "Ok" starts the download. "Cancel", the back key or a touch outside
                // (setCancelable(true)) close the dialog without saving.
                AlertDialog alertDialog = new AlertDialog.Builder(mraidContext).setCancelable(
                        true).setMessage("Do you want to save the picture?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        storePictureIntoPhoneMemory(pictureURL);

                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }

                }).show();
            }
        });

    }

    /**
     * This method will store the picture into phone memory
     *
     * @param pictureURL , the picture URL
     */
    private void storePictureIntoPhoneMemory(String pictureURL) {
        // When storage access is not allowed, nothing is saved and no error event is sent to the
        // page.
        boolean isStorageCapabilityPermitted = CapabilityManager.isStorageCapabilityPermitted(mraidContext, new PermissionResultCallBlock() {
        }, true);

        // the download and save run on a background thread
        if (isStorageCapabilityPermitted) {
            // The download and the file write run on the AsyncTask's background thread.
            new StorePictureTask().execute(pictureURL);
        }
    }

    /**
     * The Class StorePictureTask.
     */
    private class StorePictureTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Only the first URL passed to execute is handled.
            saveInFile(params[0]);
            return null;
        }
    }

    /**
     * Save in file.
     */
    private void saveInFile(String pictureURL) {
        FileOutputStream fos = null;
        try {
            // Without a public cache directory the method returns quietly, with no file and no
            // error event.
            File f = IOUtils.getExternalStoragePublicCacheDir();
            if (f == null) {
                return;
            }

            final HttpManager httpManager = new HttpManager();
            URL url = new URL(pictureURL);
            // The multi-argument URI constructor quotes characters not allowed in path and query,
            // and toASCIIString encodes non-ASCII ones. A space in the path becomes %20, and the
            // fragment is dropped because null is passed for it.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                    url.getPath(), url.getQuery(), null);
            String originUrl = uri.toASCIIString();
            // The file name is a random UUID plus the content type with "image/" replaced by a
            // dot, so "image/png" gives a name ending in ".png". Any exception in these steps ends
            // in the "storePicture" error event.
            final String contentType = httpManager.getContentType(originUrl);

            final File toFile = new File(f, UUID.randomUUID().toString()
                    + contentType.replace("image/", "."));

            // The whole response body is read into memory before the file is written.
            byte[] byteArray = httpManager.getResponseFromHttpRequest(originUrl, null);

            fos = new FileOutputStream(toFile);

            fos.write(byteArray);

            //do the scan of the image
            MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnectionClient() {
                // The scanner steps run in order: connect, onMediaScannerConnected scans the new
                // file, and onScanCompleted disconnects.
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    mediaScannerConnection.disconnect();
                }

                @Override
                public void onMediaScannerConnected() {
                    mediaScannerConnection.scanFile(toFile.getAbsolutePath(),
                            null);
                }
            };

            // Assigned before connect, because the client callbacks above read this field when
            // they fire.
            mediaScannerConnection = new MediaScannerConnection(mraidContext, mediaScannerConnectionClient);
            mediaScannerConnection.connect();

        } catch (Exception ex) {
            webView.getWSMraid().fireErrorEvent(ex.getMessage(), "storePicture");
        } finally {
            // The stream is flushed and closed even after a failure; errors while closing are
            // ignored.
            if (fos != null) {
                try {

                    fos.flush();
                    fos.close();
                } catch (Exception ioex) {

                }
            }
        }
    }

    /**
     * MRAID create calendar method
     *
     * @param calendarEntryObject , the settings to set the calender with
     */
    @JavascriptInterface
    public void mraid_createCalendarEntry(String calendarEntryObject) {
        try {
            // The argument is URL-encoded JSON, decoded as UTF-8 before parsing; CalendarUtils
            // turns it into an ICalEvent.
            JSONObject calendarEventJSONObject = new JSONObject(URLDecoder.decode(calendarEntryObject, "utf-8"));
            ICalEvent calendarEvent = CalendarUtils.buildCalendarEvent(calendarEventJSONObject);
            // ACTION_EDIT with the event item type opens a calendar editor with the fields filled
            // in, so the user confirms the entry before it is saved.
            Intent calIntent = new Intent(Intent.ACTION_EDIT);
            calIntent.setType("vnd.android.cursor.item/event");
            // The event's description becomes the calendar title, and its summary becomes the
            // calendar description.
            calIntent.putExtra(Events.TITLE, calendarEvent.getDescription());
            calIntent.putExtra(Events.EVENT_LOCATION, calendarEvent.getLocation());
            calIntent.putExtra(Events.DESCRIPTION, calendarEvent.getSummary());
            // Start and end are passed as epoch milliseconds from the event's Date values.
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarEvent.getStartDate().getTime());
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarEvent.getEndDate().getTime());
            calIntent.putExtra(CalendarContract.Events.STATUS, calendarEvent.getStatus());
            // A recurrence rule is added only when the event has one.
            if (calendarEvent.getRecurrenceRule() != null) {
                calIntent.putExtra(CalendarContract.Events.RRULE, calendarEvent.getRecurrenceRule());
            }
            mraidContext.startActivity(calIntent);
        } catch (Exception exp) {
            // Any failure, whether decoding, JSON, event building or starting the activity, is
            // printed and sent to the page as a "createCalendarEvent" error event.
            exp.printStackTrace();
            webView.getWSMraid().fireErrorEvent(exp.getMessage(), "createCalendarEvent");
        }
    }

    /**
     * MRAID get orientation property
     *
     * @return the orientation of the current configuration
     */
    @JavascriptInterface
    public int mraid_getOrientation() {
        // Returns a Configuration orientation value (ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE, for example), not an ActivityInfo screen orientation constant.
        return mraidContext.getResources().getConfiguration().orientation;
    }

    /**
     * This method will update the orientation
     * <p/>
     * We check the current state first - and apply the orientation only in the expanded state or for interstitials
     */
    private void updateOrientation() {
        // Reads the state kept in WSMraid itself; openAdViewInModalViewWithoutUrl sets it to
        // EXPANDED before calling here, so the properties take effect.
        STATES adState = webView.getWSMraid().getState();
        if (adState == STATES.EXPANDED || webView.getMraidPlacementType() == PLACEMENT_TYPES.INTERSTITIAL) {
            WSMraidOrientationProperties wsMraidOrientationProperties = webView.getWSMraid().getOrientationProperties();
            setOrientation(wsMraidOrientationProperties.allowOrientationChange, wsMraidOrientationProperties.forceOrientation);
        }
    }

    /**
     * This method will return the screen orientation according to
     * {@link Surface#ROTATION_90} , {@link Surface#ROTATION_180} , {@link Surface#ROTATION_270} ,
     *
     * @return the matching {@link ActivityInfo} screen orientation
     */
    private int getScreenOrientation() {

        int rotation;
        // The rotation of the default display, taken from the Activity's window manager when there
        // is one, otherwise from the system service.
        if (mraidContext instanceof Activity) {
            rotation = ((Activity) mraidContext).getWindowManager().getDefaultDisplay().getRotation();
        } else {
            rotation = ((WindowManager) mraidContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }

        int width = deviceInfo.getDeviceWidthInInteger();
        int height = deviceInfo.getDeviceHeightInInteger();
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Portrait-natural mapping: 0 is PORTRAIT, 90 is LANDSCAPE, 180 is REVERSE_PORTRAIT
            // and 270 is REVERSE_LANDSCAPE. Default covers only values outside the four rotation
            // constants.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // if the device's natural orientation is landscape or if the device
            // is square:
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * This method will set the orientation settings of the Activity
     *
     * @param allowOrientationChange, the orientation to set the view with
     * @param forceOrientation,       the force orientation as dictates in the MRAID requirements (portrait / landscape / none)
     */
    private void setOrientation(final boolean allowOrientationChange, FORCE_ORIENTATION_PROPERTIES forceOrientation) {
        // Nothing is requested unless the context is an Activity.
        if (mraidContext instanceof Activity) {
            int currentOrientation = getScreenOrientation();

            // A forced orientation keeps the reverse variant when the screen is already in it.
            // Forcing PORTRAIT while upside down keeps REVERSE_PORTRAIT instead of flipping the
            // screen.
            switch (forceOrientation) {
                case PORTRAIT:
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        ((Activity) mraidContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        ((Activity) mraidContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case LANDSCAPE:
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        ((Activity) mraidContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        ((Activity) mraidContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                default:
                    break;

            }

            // Without a forced orientation, allowOrientationChange picks free rotation (SENSOR) or
            // a lock to the current orientation. With a forced orientation, the switch result
            // stands whatever allowOrientationChange says.
            if (allowOrientationChange && forceOrientation == FORCE_ORIENTATION_PROPERTIES.NONE) {
                ((Activity) mraidContext)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                // prevent orientation changes
                if (forceOrientation == FORCE_ORIENTATION_PROPERTIES.NONE) {
                    int screenOrientation = getScreenOrientation();
                    ((Activity) mraidContext).setRequestedOrientation(screenOrientation);
                }
            }
        }
    }

    /**
     * This method will set the close button & resize properties
     *
     * @param resizeProperties , the resize properties as received from the MRAID creative
     */
    private ResizedMraidProperties parseResizeProperties(List<NameValuePair> resizeProperties) {
        // Each value starts as null and stays null when its property is missing; when a name
        // appears twice, the later entry wins.
        Integer width = null;
        Integer height = null;
        String closePosition = null;
        Integer offsetX = null;
        Integer offsetY = null;
        Boolean allowOffScreen = null;
        Iterator<NameValuePair> iter = resizeProperties.iterator();
        while (iter.hasNext()) {
            NameValuePair nvp = iter.next();
            // Entries with no name are skipped, so they cannot match any property.
            if (nvp == null || nvp.getName() == null) {
                continue;
            }
            // Every value is parsed as a double and cut to an int. Text that does not parse leaves
            // 0, so a width of "abc" becomes 0 points before conversion.
            int propertyInteger = 0;
            String propertyValue = nvp.getValue();
            try {
                propertyInteger = (int) Double.parseDouble(propertyValue);
            } catch (Exception e) {
                //nothing to handle here
            }
            // width
            if (nvp.getName().compareTo(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.WIDTH)) == 0) {
                width = IOUtils.convertMraidPointToDevicePixel(propertyInteger, mraidContext);
            }
            // height
            else if (nvp.getName().compareTo(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.HEIGHT)) == 0) {
                height = IOUtils.convertMraidPointToDevicePixel(propertyInteger, mraidContext);
            }
            // offset X
            else if (nvp.getName().compareTo(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.OFFSET_X)) == 0) {
                offsetX = IOUtils.convertMraidPointToDevicePixel(propertyInteger, mraidContext);
            }
            // offset Y
            else if (nvp.getName().compareTo(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.OFFSET_Y)) == 0) {
                offsetY = IOUtils.convertMraidPointToDevicePixel(propertyInteger, mraidContext);
            }
            // custom close position
            else if (nvp.getName().compareTo(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.CUSTOM_CLOSE_POSITION)) == 0) {
                // A null or empty close position falls back to the top-right name; a missing
                // property leaves closePosition null.
                String value = nvp.getValue();
                if (value != null && value.length() > 0) {
                    closePosition = value;
                } else {
                    closePosition = WSMraid.getResizeCustomClosePositionName(RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT);
                }

            }
            // allow off screen
            else if (nvp.getName().compareTo(WSMraid.getResizePropertiesName(RESIZE_PROPERTIES.ALLOW_OFF_SCREEN)) == 0) {
                // Only "true", in any case, allows off-screen placement; any other value,
                // including null, gives false.
                allowOffScreen = Boolean.parseBoolean(nvp.getValue());
            }

        }
        return new ResizedMraidProperties(width, height, closePosition, offsetX, offsetY, allowOffScreen);
    }

    /**
     * This method will remove the resize close button
     */
    public void removeResizedViewCloseButton() {
        // Safe to call repeatedly: after the first call the field is null and nothing more
        // happens.
        if (closeButton != null) {
            adSpace.removeView(closeButton);
            closeButton = null;
        }
    }

    /**
     * This method will publish the container's expanded event
     */
    private void publishMraidContainerExpanded(AnimationDirection direction, int finalWidth, int finalHeight) {
        // The action listener is optional; each publish method does nothing when none is set.
        if (mraidActionListener != null) {
            mraidActionListener.onExpanded(direction, finalWidth, finalHeight);
        }
    }

    /**
     * This method will publish the container's collapsed event
     */
    private void publishMraidContainerCollapsed(AnimationDirection direction, int finalWidth, int finalHeight) {
        if (mraidActionListener != null) {
            mraidActionListener.onCollapsed(direction, finalWidth, finalHeight);
        }
    }

    /**
     * This method will publish the container's resized method
     */
    private void publishMraidContainerResized(int finalWidth, int finalHeight) {
        if (mraidActionListener != null) {
            mraidActionListener.onResized(finalWidth, finalHeight);
        }
    }

    @JavascriptInterface
    public String mraid_getCurrentPosition() {
        // Position and size start at zero and stay there when no container is available.
        int[] location = {0, 0};
        int currentWidth = 0;
        int currentHeight = 0;
        EXPAND_STATES mraidExpandState = webView.getMraidExpandState();
        // During a URL expand the modal's web view is measured; otherwise the ad container is
        // measured wherever it currently sits.
        if (mraidExpandState == EXPAND_STATES.WITH_URL) {
            modalView.getMraidModalWebViewLocation(location);
            // Moves y to below the status bar. A view at screen y 300 px with a 75 px status bar
            // gives 225 px before the conversion to points.
            location[1] -= deviceInfo.getStatusBarHeight();
            currentWidth = modalView.getMraidModalWebViewWidth();
            currentHeight = modalView.getMraidModalWebViewHeight();
        } else {
            if (parentAdViewSwitcher != null) {
                parentAdViewSwitcher.getLocationOnScreen(location);
                location[1] -= deviceInfo.getStatusBarHeight();
                currentWidth = parentAdViewSwitcher.getWidth();
                currentHeight = parentAdViewSwitcher.getHeight();
            }
        }

        JSONObject currentPositionObject = new JSONObject();
        try {
            // Each value is converted from device pixels to MRAID points and stored as a string,
            // not a JSON number.
            currentPositionObject.put(WSMraid.getCurrentPositionName(CURRENT_POSITION.X), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(location[0], mraidContext)));
            currentPositionObject.put(WSMraid.getCurrentPositionName(CURRENT_POSITION.Y), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(location[1], mraidContext)));
            currentPositionObject.put(WSMraid.getCurrentPositionName(CURRENT_POSITION.WIDTH), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(currentWidth, mraidContext)));
            currentPositionObject.put(WSMraid.getCurrentPositionName(CURRENT_POSITION.HEIGHT), String.valueOf(IOUtils.convertDevicePixelToMraidPoint(currentHeight, mraidContext)));
        } catch (Exception e) {

        }
        return currentPositionObject.toString();
    }

    /**
     * Initialize the popup window for {@link WSMraidResizePopupWindow}
     */
    private void initMraidResizedPopupWebView() {
        // The popup gets the container, the web view and the ad manager it needs to show a resized
        // ad on its own.
        WSMraidResizePopupWindow.PopupBuilder popupBuilder = new WSMraidResizePopupWindow.PopupBuilder(mraidContext, adSpace, parentAdViewSwitcher, webView, adManager);
        popupBuilder.setDeviceInfo(deviceInfo)
                .setOnDismissListener(new WSMraidResizePopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        doPopupMraidResizedStateCloseTask();
                    }
                });

        wsMraidResizePopupWindow = popupBuilder.build();
    }

    /**
     * This method will resize the ad in a popup window
     *
     * @param width                the width of the ad
     * @param height               the height of the ad
     * @param offsetX              the horizontal offset of the ad from the current view
     * @param offsetY              the vertical offset of the ad from the current view
     * @param closePositionString  the close button position inside the ad's container
     * @param allowOffscreen true if the ad container may be placed offscreen, false otherwise
     */
    private void mraidResizedAdInPopup(final int width, final int height, final int offsetX, final int offsetY, final String closePositionString, final boolean allowOffscreen) {
        // Arguments arrive in device pixels, already converted by parseResizeProperties.
        wsMraidResizePopupWindow.resizedAdInPopup(width, height, offsetX, offsetY, closePositionString, allowOffscreen);
    }

    /**
     * This method will perform the MraidResized state close task and put the view switcher back into the AdSpace
     */
    private void doPopupMraidResizedStateCloseTask() {
        // The container is detached from its current parent (the popup) first, because Android
        // refuses to add a view that already has a parent.
        ViewGroup parentAdViewSwitcherViewParent = (ViewGroup) parentAdViewSwitcher.getParent();
        if (parentAdViewSwitcherViewParent != null) {
            parentAdViewSwitcherViewParent.removeView(parentAdViewSwitcher);
        }
        adSpace.addView(parentAdViewSwitcher);

        // Both branches apply the same MATCH_PARENT by WRAP_CONTENT parameters; the margins are
        // then cleared on these new parameters.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            parentAdViewSwitcher.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            parentAdViewSwitcher
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        ((RelativeLayout.LayoutParams) parentAdViewSwitcher.getLayoutParams()).setMargins(0, 0, 0, 0);
        webView.setPadding(0, 0, 0, 0);
        // The page gets the default size through its size change event before the web view itself
        // is resized.
        webView.getWSMraid().fireSizeChangeEvent(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
        webView.setViewSize(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
        adSpace.requestLayout();
        adSpace.setVisibility(View.VISIBLE);
        if (mraidActionListener != null) {
            // The listener hears the return to the default size as a resize, not as a collapse.
            mraidActionListener.onResized(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
        }
        // The page is told DEFAULT only after the container is back and sized, then ad refreshes
        // resume.
        webView.notifyMraidStateChange(STATES.DEFAULT);
        adManager.resumeAdUpdate();
    }

    /**
     * Perform clean up action
     */
    public void cleanUp() {
        // The popup and the modal are cleaned up only while showing; the browser is destroyed only
        // if mraid_open ever created it.
        if (wsMraidResizePopupWindow.isShowing()) {
            wsMraidResizePopupWindow.cleanUp();
        }
        if (modalView != null && modalView.isShowing()) {
            modalView.cleanUp();
        }

        if (wsInternalBrowser != null) {
            wsInternalBrowser.destroy();
        }

        // Drops the container reference. Methods that use it directly will not work after this, so
        // cleanUp belongs at the end of the controller's life.
        parentAdViewSwitcher = null;
    }

    /**
     * This method will reset the ad and if the ad is currently in a popup - we will close down the popup
     */
    public void resetMraidAd() {
        // A resize popup is always closed. The modal is closed only for an expand without URL, so
        // a page opened with a URL stays open.
        closeMraidResizePopupAd();
        if (webView.getMraidExpandState() == WSMraid.EXPAND_STATES.WITHOUT_URL) {
            closeMraidModalView();
        }
    }

    /**
     * This method will close the resized ad
     */
    private void closeMraidResizePopupAd() {
        if (wsMraidResizePopupWindow.isShowing()) {
            wsMraidResizePopupWindow.dismiss();
        }
    }

    /**
     * This method will close the expanded ad with or without a URL
     */
    private void closeMraidModalView() {
        // Does nothing unless a modal exists and is showing.
        if (modalView != null && modalView.isShowing()) {
            // These default-size parameters are used both for the web view size and for putting
            // the container back.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(adDimension.getDefaultAdWidth(), adDimension.getDefaultAdHeight());
            webView.setViewSize(rl.width, rl.height);
            ViewReplacer vr = new ViewReplacer();
            // The container goes back into adSpace before the dialog is dismissed, so it is in
            // place when the dismissal callbacks run.
            vr.restore(parentAdViewSwitcher, adSpace, mraidContext, rl);
            modalView.dismiss();
        }
    }

    /**
     * Expanding is allowed when no orientation is forced, when the Activity handles orientation
     * changes itself, or when the forced orientation already matches the screen. Forcing LANDSCAPE
     * on a portrait screen whose Activity does not handle those changes gives false, so the
     * container is not moved.
     */
    private boolean isMraidExpandPossible() {
        // in case of current device orientation is not same in orientation properties(allowOrientation set with only landscape etc)
        FORCE_ORIENTATION_PROPERTIES currentOrientation = webView.getWSMraid().convertAndroidOrientationValueIntoMraidOrientation(getScreenOrientation());
        boolean isAllowed = false;
        WSMraidOrientationProperties wsMraidOrientationProperties = webView.getWSMraid().getOrientationProperties();
        if (wsMraidOrientationProperties.forceOrientation == FORCE_ORIENTATION_PROPERTIES.NONE || WSActivityInfo.isActivityHandleOrientationConfigChanges(mraidContext)) {
            isAllowed = true;
        } else if (wsMraidOrientationProperties.forceOrientation == currentOrientation) {
            isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * saveInFile assigns a new connection here before each connect, and the scanner client
     * callbacks read this field when they fire.
     */
    private MediaScannerConnection mediaScannerConnection;
}
