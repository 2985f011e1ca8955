/*
 * Registers a static "echo" method under "wisp.test", so the script call "wisp.test.echo" with one
 * string gets that same string back unchanged.
 */
package com.bellemex.wisper.base;

import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;

/**
 * "wisp.test": lets the ad's script check that the bridge answers.
 */
public class WisperTestObject extends WisperObject {

    public static RPCClass registerRpcClass() {
        RPCClass rpcClass = new RPCClass(WisperTestObject.class, "wisp.test");
        rpcClass.addStaticMethod(new RPCClassMethod("echo", "echo", RPCMethodParameterType.STRING));
        return rpcClass;
    }

    /**
     * A null argument reaches here as null and is returned as null.
     */
    public static String echo(String message) {
        return message;
    }
}
