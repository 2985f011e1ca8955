package com.bellemex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bellemex.adframework.FrameworkController;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.AdSpaceControllerFactory;
import com.bellemex.adspace.handlers.AdQueueHandler;
import com.bellemex.adspace.models.AdEndAction;
import com.bellemex.adspace.models.AdState;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaEventListener;
import com.bellemex.interfaces.AdMediaSessionEventListener;
import com.bellemex.internal.capability.PermissionResultListener;
import com.bellemex.internal.interfaces.AdSoundsEventListener;
import com.bellemex.internal.views.avrpc.AvPlayerStateHandler;
import com.bellemex.internal.views.avrpc.RPCAudioController;

import java.util.HashMap;
import java.util.Map;

/**
 * A view that hands almost every call to an AdSpaceController. The controller is built once in the
 * constructors and cleared by destroy.
 */
public final class AdSpace extends RelativeLayout {
    /**
     * Static, so one permission listener is shared by all AdSpace instances, and destroying any
     * instance clears it for all of them.
     */
    private static PermissionResultListener listener;
    private AdSpaceController adSpaceController;

    public AdSpace(Context context) {
        // An empty sid with auto start and auto update off; the sid can be set later with setSID.
        this(context, "", false, false);
    }

    public AdSpace(Context context, String sid, boolean autoStart, boolean autoUpdate) {
        this(context, sid, autoStart, autoUpdate, true);

    }

    /**
     * GPS defaults to enabled for every public constructor; setGPSEnabled changes it afterwards.
     */
    private AdSpace(Context context, String sid, boolean autoStart, boolean autoUpdate, boolean gpsEnabled) {
        super(context);
        initializeAdSpace(null, sid, autoStart, autoUpdate, gpsEnabled);
    }

    public AdSpace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeAdSpace(attrs, null, false, false, true);
    }

    /**
     * The shared framework controller is initialized before the ad controller is built. XML
     * attributes take precedence; the code path is used only when attrs is null.
     */
    private void initializeAdSpace(AttributeSet attrs, String sid, boolean autoStart, boolean autoUpdate, boolean gpsEnabled) {
        FrameworkController fw = FrameworkController.sharedInstance();
        fw.initialize(this.getContext());

        if (attrs != null) {
            adSpaceController = new AdSpaceControllerFactory().initFromXml(this, attrs);
        }
        else {
            adSpaceController = new AdSpaceControllerFactory().initFromCode(this, sid, autoStart, autoUpdate, gpsEnabled);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes can arrive after destroy has cleared the controller, so null is checked here.
        if (adSpaceController != null) {
            adSpaceController.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Visibility changes can arrive after destroy has cleared the controller, so null is
        // checked here.
        if (adSpaceController != null) {
            adSpaceController.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * Listener for all the events related to Ads process.
     */
    public void setAdEventListener(AdEventListener listener) {
        adSpaceController.setAdEventListener(listener);
    }

    /**
     * Request listener for requesting permissions
     */
    public static void setRequestListener(PermissionResultListener listener) {

        AdSpace.listener = listener;
    }

    /**
     * Listener for all events of entering and exiting ad's animations
     *
     */
    public void setAdAnimationEventListener(AdAnimationEventListener listener) {
        adSpaceController.setAdAnimationEventListener(listener);
    }

    /**
     * Listener for AdSpace errors.
     *
     */
    public void setAdErrorEventListener(AdErrorEventListener listener) {
        adSpaceController.setAdErrorEventListener(listener);
    }

    /**
     * Listener for all events coming from active media sessions.
     *
     */
    public void setAdMediaSessionEventListener(AdMediaSessionEventListener listener) {
        adSpaceController.setAdMediaSessionEventListener(listener);
    }

    /**
     * Listener for media based events coming from ads.
     *
     */
    public void setAdMediaEventListener(AdMediaEventListener listener) {
        adSpaceController.setAdMediaEventListener(listener);
    }

    /**
     * Runs/shows the Ad.
     *
     */
    public void runAd() {
        adSpaceController.runAd();
    }

    /**
     * Prepares the Ad for the show.
     *
     */
    public void prefetchAd() {
        adSpaceController.prefetchAd();
    }

    /**
     * Closes the Ad.
     *
     */
    public void closeAd() {
        adSpaceController.closeAd();
    }

    /**
     * Pauses the AdSpace.
     *
     */
    public void pause() {
        adSpaceController.pause();
    }

    /**
     * Resumes the AdSpace.
     *
     */
    public void resume() {
        adSpaceController.resume();
    }

    /**
     * Detaches the controller and releases the controller and the permission request listener.
     *
     */
    public void destroy() {
        // The controller is told it is detached before the reference is dropped, because cleanUp
        // leaves no way to reach it afterwards.
        adSpaceController.onDetachedFromWindow();
        cleanUp();
    }

    /**
     * Retrieves the player state handler for the given audio controller and media instance.
     */
    public AvPlayerStateHandler getAvListenerInstance(final RPCAudioController controller, final int mediaInstanceId) {
        return adSpaceController.getAvListenerInstance(controller, mediaInstanceId);
    }

    /**
     * Retrieves the information about whether AdSpace is currently in a paused state.
     *
     */
    public boolean isPaused() {
        return adSpaceController.isPaused();
    }

    /**
     * Returns an AdInfo object with the information about the next Ad.
     *
     */
    public AdInfo getNextAdInfo() {
        return adSpaceController.getNextAdInfo();
    }

    /**
     * Retrieves AdInfo object containing current ad informations.
     *
     */
    public AdInfo getCurrentAdInfo() {
        // Reads through the controller's model rather than a direct controller getter.
        return adSpaceController.model().getCurrentAdInfo();
    }

    /**
     * Extra parameters to be used when constructing the ad request.
     *
     */
    public Map<String, String> getExtraParameters(){
        return adSpaceController.getExtraParameters();
    }

    /**
     * Auto start ad runner
     *
     */
    public void setAutoStart(boolean autoStart) {
        adSpaceController.setAutoStart(autoStart);
    }

    /**
     * Auto update ad runner
     *
     */
    public void setAutoUpdate(boolean autoUpdate) {
        adSpaceController.setAutoUpdate(autoUpdate);
    }

    public String getSID() {
        return adSpaceController.getSid();
    }

    public void setSID(String sid) {
        adSpaceController.setSID(sid);
    }

    public boolean getRegulatedMode() {
        return adSpaceController.getRegulatedMode();
    }

    public void setRegulatedMode(boolean regulatedMode) {
        adSpaceController.setRegulatedMode(regulatedMode);
    }

    public void setGPSEnabled(boolean gpsEnabled) {
        adSpaceController.setGPSEnabled(gpsEnabled);
    }

    public AdQueueHandler getQueueHandler() {
        return adSpaceController.getQueueHandler();
    }

    public boolean getAnimationEnabled() {
        return adSpaceController.getAnimationEnabled();
    }

    public void setAnimationEnabled(boolean isAdAnimationEnabled) {
        adSpaceController.setAnimationEnabled(isAdAnimationEnabled);
    }

    public AdState getProvidedAdState() {
        return adSpaceController.getProvidedAdState();
    }

    public AdEndAction retrieveAdEndAction() {
        return adSpaceController.retrieveAdEndAction();
    }

    public void setAdEndAction(AdEndAction action) {
        adSpaceController.setAdEndAction(action);
    }

    public void setAdSoundsEvenetListener(AdSoundsEventListener adSoundsEventListener) {
        adSpaceController.setAdSoundsEventListener(adSoundsEventListener);
    }

    /**
     * Also clears the static permission listener, which affects other AdSpace instances too.
     */
    private void cleanUp() {
        this.adSpaceController = null;
        listener = null;
    }

    public HashMap<String, Number> getFrameDictionary() {
        // Returns the model's frame as a map of Number values.
        return adSpaceController.model().getFrame().asHashMap();
    }
}
