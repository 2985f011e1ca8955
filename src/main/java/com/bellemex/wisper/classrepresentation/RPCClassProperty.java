package com.bellemex.wisper.classrepresentation;

/**
 * A property the script writes by its map name; the value goes to the named setter.
 */
public class RPCClassProperty {

    private final String mapName;
    private final RPCClassPropertyMode mode;
    /**
     * Name of a public one-argument method; it receives the converted value.
     */
    private final String setterName;
    /**
     * Decides how the written value is converted; INSTANCE looks the value up as an instance id.
     */
    private final RPCMethodParameterType type;

    public RPCClassProperty(String mapName, RPCClassPropertyMode mode, String setterName, RPCMethodParameterType type) {
        this.mapName = mapName;
        this.mode = mode;
        this.setterName = setterName;
        this.type = type;
    }

    public String getMapName() {
        return mapName;
    }

    public RPCClassPropertyMode getMode() {
        return mode;
    }

    public String getSetterName() {
        return setterName;
    }

    public RPCMethodParameterType getType() {
        return type;
    }
}
