/*
 * Exposes a video player to the remote side as the RPC class "wisp.ai.Video", forwarding method
 * calls and property writes to the player controller and its video view. registerRpcClass builds
 * the class description and binds each remote property name to the setter that runs when the
 * remote side writes it. setRemoteObjectController must run before any setter, because it fetches
 * the ad space and web view from the remote controller's extras, sets the ad state, media listener
 * and context, and then attaches the player controller. The show setters change flags on the
 * controller's shared VideoControlPanel and then have the video view reapply them.
 */
package com.bellemex.internal.views.avrpc;

import com.bellemex.AdSpace;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCClassProperty;
import com.bellemex.wisper.classrepresentation.RPCClassPropertyMode;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.controller.RemoteObjectController;

import java.util.HashMap;

public class RPCVideoController extends RPCAudioController {

    private static final String TAG = "RPCVideoController";
    /**
     * Ad space taken from the remote controller's "adspace" extra; it supplies the ad state and
     * the media event listener.
     */
    private AdSpace adSpace;

    /**
     * Each of the sixteen properties is READ_WRITE and names the method called on a write, with
     * the value type it expects. For example, "src" calls setSource with a string, and "frame"
     * calls setVideoFrame with a HashMap. The four instance methods map remote names to Java
     * methods of the same name.
     */
    public static RPCClass registerRpcClass() {
        RPCClass videoController = new RPCClass(RPCVideoController.class, "wisp.ai.Video");
        RPCClassMethod play = new RPCClassMethod("play", "play");
        RPCClassMethod pause = new RPCClassMethod("pause", "pause");
        RPCClassMethod stop = new RPCClassMethod("stop", "stop");
        RPCClassMethod close = new RPCClassMethod("close", "close");

        RPCClassProperty source = new RPCClassProperty("src", RPCClassPropertyMode.READ_WRITE, "setSource",
                RPCMethodParameterType.STRING);
        RPCClassProperty currentTime = new RPCClassProperty("currentTime", RPCClassPropertyMode.READ_WRITE,
                "setCurrentTime", RPCMethodParameterType.NUMBER);
        RPCClassProperty volume = new RPCClassProperty("volume", RPCClassPropertyMode.READ_WRITE, "setMediaVolume",
                RPCMethodParameterType.NUMBER);
        RPCClassProperty controls = new RPCClassProperty("controls", RPCClassPropertyMode.READ_WRITE,
                "controlsVisibility", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty closeButton = new RPCClassProperty("closeButton", RPCClassPropertyMode.READ_WRITE,
                "showCloseButton", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty fullscreen = new RPCClassProperty("fullscreen", RPCClassPropertyMode.READ_WRITE,
                "setFullscreen", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty fullscreenButton = new RPCClassProperty("fullscreenButton", RPCClassPropertyMode.READ_WRITE,
                "showFullscreenButton", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty iconPath = new RPCClassProperty("iconPath", RPCClassPropertyMode.READ_WRITE,
                "setProviderIcon", RPCMethodParameterType.STRING);
        RPCClassProperty closableDelay = new RPCClassProperty("closableDelay", RPCClassPropertyMode.READ_WRITE,
                "setClosableDelay", RPCMethodParameterType.NUMBER);
        RPCClassProperty title = new RPCClassProperty("title", RPCClassPropertyMode.READ_WRITE,
                "setTitle", RPCMethodParameterType.STRING);
        RPCClassProperty frame = new RPCClassProperty("frame", RPCClassPropertyMode.READ_WRITE,
                "setVideoFrame", RPCMethodParameterType.HASHMAP);
        RPCClassProperty playPauseButton = new RPCClassProperty("playPauseButton", RPCClassPropertyMode.READ_WRITE,
                "showPlayPauseButton", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty timeLabel = new RPCClassProperty("timeLabel", RPCClassPropertyMode.READ_WRITE,
                "showVideoTimeLabel", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty bufferingIndicator = new RPCClassProperty("bufferingIndicator", RPCClassPropertyMode.READ_WRITE,
                "showBufferingIndicator", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty progressBar = new RPCClassProperty("progressBar", RPCClassPropertyMode.READ_WRITE,
                "showProgressBar", RPCMethodParameterType.BOOLEAN);
        RPCClassProperty controlsContainer = new RPCClassProperty("controlsContainer", RPCClassPropertyMode.READ_WRITE,
                "showControlsContainer", RPCMethodParameterType.BOOLEAN);

        videoController.addInstanceMethod(play);
        videoController.addInstanceMethod(pause);
        videoController.addInstanceMethod(stop);
        videoController.addProperty(source);
        videoController.addProperty(currentTime);
        videoController.addProperty(controls);
        videoController.addProperty(closeButton);
        videoController.addProperty(fullscreen);
        videoController.addProperty(fullscreenButton);
        videoController.addProperty(iconPath);
        videoController.addProperty(closableDelay);
        videoController.addProperty(volume);
        videoController.addProperty(title);
        videoController.addInstanceMethod(close);
        videoController.addProperty(frame);
        videoController.addProperty(playPauseButton);
        videoController.addProperty(timeLabel);
        videoController.addProperty(bufferingIndicator);
        videoController.addProperty(progressBar);
        videoController.addProperty(controlsContainer);

        return videoController;
    }

    @Override
    public void setRemoteObjectController(RemoteObjectController remoteObjectController) {
        this.remoteObjectController = remoteObjectController;
        // The casts expect an AdSpace under "adspace" and a WSWebView under "webview". A value of
        // another type throws ClassCastException, and an absent extra fails at the next method
        // call on it.
        adSpace = (AdSpace) remoteObjectController.getExtra("adspace");
        adState = adSpace.getProvidedAdState();
        // The listener comes from the ad space, built from this object and its mediaInstanceId.
        setMediaEventListener(adSpace.getAvListenerInstance(this, mediaInstanceId));
        WSWebView webView = (WSWebView) this.remoteObjectController.getExtra("webview");
        // The context is stored before attach and is later read by setVideoFrame for the screen
        // density.
        context = webView.getContext();
        // Attaching comes last, once the context and ad space are in place.
        controller.attach(context, adSpace, true);
    }

    public void close() {
        controller.close();
    }

    public void setFullscreen(boolean fullscreen) {
        controller.setFullscreen(fullscreen);
    }

    public void controlsVisibility(boolean visible) {
        // Controls visibility goes straight to the video view, unlike the show setters, which
        // first write a flag on the control panel.
        controller.getVideoView().setControlsVisible(visible);
    }

    public void setProviderIcon(String url) {
        controller.getVideoView().setProviderIcon(url);
    }

    /**
     * @param seconds how long the video plays before it may be closed
     */
    public void setClosableDelay(int seconds) {
        controller.getVideoView().setClosableDelay(seconds);
    }

    public void setTitle(String title) {
        controller.getVideoView().setTitle(title);
    }

    /**
     * @param frame x, y, width and height in dp
     */
    public void setVideoFrame(HashMap frame) {
        // Frame values arrive in dp and are scaled by the display density into pixels before the
        // controller places the video.
        float density = context.getResources().getDisplayMetrics().density;
        controller.setVideoFrame(pixels(frame, "x", density), pixels(frame, "y", density),
                pixels(frame, "width", density), pixels(frame, "height", density));
    }

    /**
     * Reads one frame entry as a number and rounds value times density to the nearest int. For
     * example, a width of 101 at density 1.5 gives 151.5, which rounds to 152. A missing or
     * non-numeric entry yields 0.
     */
    private static int pixels(HashMap frame, String key, float density) {
        Object value = frame.get(key);
        return value instanceof Number ? Math.round(((Number) value).floatValue() * density) : 0;
    }

    public void showCloseButton(boolean show) {
        // The flag is set first so that the following manage call can apply the new value.
        controller.videoControlPanel.showCloseButton = show;
        controller.getVideoView().manageCloseButtonVisibility();
    }

    public void showFullscreenButton(boolean show) {
        controller.videoControlPanel.showFullscreenButton = show;
        controller.getVideoView().manageFullscreenButtonVisibility();
    }

    public void showPlayPauseButton(boolean show) {
        controller.videoControlPanel.showPlayPauseButton = show;
        controller.getVideoView().managePlayPauseButtonVisibility();
    }

    public void showVideoTimeLabel(boolean show) {
        controller.videoControlPanel.showVideoTimeLabel = show;
        controller.getVideoView().manageVideoTimeLabelVisibility();
    }

    public void showBufferingIndicator(boolean show) {
        controller.videoControlPanel.showBufferingIndicator = show;
        controller.getVideoView().manageBufferingIndicatorVisibility();
    }

    public void showProgressBar(boolean show) {
        controller.videoControlPanel.showProgressBar = show;
        controller.getVideoView().manageProgressBarVisibility();
    }

    /**
     * Uses the same flag-then-manage order as the other show setters.
     */
    public void showControlsContainer(boolean show) {
        controller.videoControlPanel.showControlsContainer = show;
        controller.getVideoView().manageControlsContainerVisibility();
    }
}
