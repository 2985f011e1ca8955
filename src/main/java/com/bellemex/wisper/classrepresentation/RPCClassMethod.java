package com.bellemex.wisper.classrepresentation;

/**
 * A method the script calls by its map name: either a call block, or the Java method of the given
 * name.
 */
public class RPCClassMethod {

    private final String mapName;
    private final String methodName;
    /**
     * One type per Java parameter, in order; the array is kept as given. Parameters beyond its
     * length are converted by their Java type alone.
     */
    private final RPCMethodParameterType[] parameterTypes;
    private CallBlock callBlock;

    public RPCClassMethod(String mapName, String methodName, RPCMethodParameterType... parameterTypes) {
        this.mapName = mapName;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    /**
     * The cast picks the other constructor; a bare null would select this one again. The method
     * gets no name and no parameter types.
     */
    public RPCClassMethod(String mapName, CallBlock callBlock) {
        this(mapName, (String) null);
        this.callBlock = callBlock;
    }

    public String getMapName() {
        return mapName;
    }

    public String getMethodName() {
        return methodName;
    }

    public RPCMethodParameterType[] getParameterTypes() {
        return parameterTypes;
    }

    /**
     * When set, the controller runs the block and ignores the method name.
     */
    public CallBlock getCallBlock() {
        return callBlock;
    }

    public void setCallBlock(CallBlock callBlock) {
        this.callBlock = callBlock;
    }
}
