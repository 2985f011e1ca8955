/*
 * Exposes an audio player to scripts through Wisper RPC under the class name wisp.ai.Audio.
 * registerRpcClass declares the play, pause and stop methods and the src, currentTime and volume
 * properties, and each property names the setter that receives writes to it. Each instance hands
 * all playback to its own AvController and gets its ad space, ad state and web view context once
 * the remote object controller is set. Events from the controller go back to the script as
 * instance events while that remote controller is held.
 */
package com.bellemex.internal.views.avrpc;

import android.content.Context;
import android.util.Log;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AdState;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.wisper.base.Wisper;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCClassProperty;
import com.bellemex.wisper.classrepresentation.RPCClassPropertyMode;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.controller.RemoteObjectController;

import java.util.Random;

public class RPCAudioController implements AvController.InstanceEventCallback, Wisper {

    protected AvController controller;
    protected Context context;
    /**
     * A random id from 1 to 1000, used in log lines and when asking the ad space for a listener;
     * two instances can draw the same id.
     */
    protected int mediaInstanceId;
    private static final String TAG = "RPCAudioController";
    protected AdState adState;
    private AdSpace adSpace;
    protected RemoteObjectController remoteObjectController;

    public RPCAudioController() {
        // The controller gets this instance as its InstanceEventCallback, so its events arrive in
        // onEvent.
        controller = new AvController(this);
        mediaInstanceId = new Random().nextInt(1000) + 1;
        Log.d(TAG, "New instance created: " + mediaInstanceId);
    }

    public static RPCClass registerRpcClass() {
        RPCClass rpcClass = new RPCClass(RPCAudioController.class,
                "wisp.ai.Audio");
        RPCClassMethod playMethod = new RPCClassMethod("play", "play");
        RPCClassMethod pauseMethod = new RPCClassMethod("pause", "pause");
        RPCClassMethod stopMethod = new RPCClassMethod("stop", "stop");

        // Writes to src call setSource with a string; currentTime and volume take numbers, which
        // reach the setters below as doubles.
        RPCClassProperty src = new RPCClassProperty("src",
                RPCClassPropertyMode.READ_WRITE, "setSource",
                RPCMethodParameterType.STRING);
        RPCClassProperty currentTime = new RPCClassProperty("currentTime",
                RPCClassPropertyMode.READ_WRITE, "setCurrentTime",
                RPCMethodParameterType.NUMBER);
        RPCClassProperty volume = new RPCClassProperty("volume",
                RPCClassPropertyMode.READ_WRITE, "setMediaVolume",
                RPCMethodParameterType.NUMBER);

        rpcClass.addInstanceMethod(playMethod);
        rpcClass.addInstanceMethod(pauseMethod);
        rpcClass.addInstanceMethod(stopMethod);

        rpcClass.addProperty(src);
        rpcClass.addProperty(currentTime);
        rpcClass.addProperty(volume);

        return rpcClass;
    }

    @Override
    public void setRemoteObjectController(
            RemoteObjectController remoteObjectController) {
        this.remoteObjectController = remoteObjectController;
        // Expects the "adspace" and "webview" extras; the listener is set on the controller before
        // attach is called.
        adSpace = (AdSpace) remoteObjectController.getExtra("adspace");
        WSWebView webView = (WSWebView) remoteObjectController
                .getExtra("webview");
        this.adState = adSpace.getProvidedAdState();
        setMediaEventListener(adSpace.getAvListenerInstance(this,
                mediaInstanceId));
        this.context = webView.getContext();
        controller.attach(context, null, false);
    }

    public void setSource(String src) {
        controller.setSource(src);
    }

    public void play() {
        controller.play();
    }

    public void pause() {
        controller.pause();
    }

    public void stop() {
        controller.stop();
    }

    /**
     * @param seconds the time to play from
     */
    public void setCurrentTime(double seconds) {
        // Narrowed to float before it is handed to the controller.
        controller.setCurrentTime((float) seconds);
    }

    /**
     * @param volume from 0 to 1
     */
    public void setMediaVolume(double volume) {
        controller.setVolume((float) volume);
    }

    @Override
    public void destruct() {
        Log.e(TAG, "Method called: destruct() " + mediaInstanceId);
        // Cleared before the controller is torn down, so events raised during destruct are not
        // sent to the script side.
        remoteObjectController = null;
        controller.destruct();
    }

    /**
     * Restore player
     */
    public void adSpaceResumed() {
        Log.d(TAG, "Method called: adSpaceResumed() " + mediaInstanceId);
        controller.adSpaceResumed();
    }

    /**
     * Pause the player
     */
    public void adSpacePaused() {
        Log.e(TAG, "Method called: adSpacePaused() " + mediaInstanceId);
        controller.adSpacePaused();
    }

    @Override
    public void onEvent(String event, Object value) {
        Log.d(TAG, "Sending event: " + event + ", Value: " + value + ", Id: "
                + mediaInstanceId);
        // Events that arrive before setRemoteObjectController or after destruct are only logged
        // and then dropped.
        if (remoteObjectController != null) {
            remoteObjectController.sendInstanceEvent(this, event, value);
        }
    }

    protected void setMediaEventListener(AvPlayerStateHandler avPlayerStateHandler) {
        controller.setAvListener(avPlayerStateHandler);
    }

}
