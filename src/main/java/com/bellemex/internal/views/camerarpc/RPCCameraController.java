package com.bellemex.internal.views.camerarpc;

import com.bellemex.wisper.base.WisperObject;
import com.bellemex.wisper.classrepresentation.RPCClass;

/**
 * "wisp.ai.Camera": registered with the ad's RPC classes; it offers no members yet.
 */
public class RPCCameraController extends WisperObject {

    /**
     * With no members, the script can still create an instance through "wisp.ai.Camera~" and
     * release it.
     */
    public static RPCClass registerRpcClass() {
        return new RPCClass(RPCCameraController.class, "wisp.ai.Camera");
    }
}
