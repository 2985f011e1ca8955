/*
 * Ties one script-visible id to its Java object and to the RPCClass it was registered under. The
 * controller compares that RPCClass by reference, so a call naming another class is refused.
 */
package com.bellemex.wisper.classrepresentation;

import com.bellemex.wisper.base.Wisper;

/**
 * An object the script holds, under the id it knows it by.
 */
public class WisperClassInstance {

    private final String instanceIdentifier;
    private final Wisper instance;
    private final RPCClass rpcClass;

    public WisperClassInstance(String instanceIdentifier, Wisper instance, RPCClass rpcClass) {
        this.instanceIdentifier = instanceIdentifier;
        this.instance = instance;
        this.rpcClass = rpcClass;
    }

    public String getInstanceIdentifier() {
        return instanceIdentifier;
    }

    public Wisper getInstance() {
        return instance;
    }

    public RPCClass getRpcClass() {
        return rpcClass;
    }
}
