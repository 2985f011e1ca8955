/*
 * Registry entry that the controller looks up by map name while routing calls. Static methods,
 * instance methods and properties sit in three maps, each keyed by its own map names, so one name
 * can exist in more than one map. The getters return null for unknown names, and the controller
 * turns that null into an error for the script.
 */
package com.bellemex.wisper.classrepresentation;

import java.util.HashMap;
import java.util.Map;

/**
 * A Java class as the script sees it: its map name, static and instance methods, properties.
 */
public class RPCClass {

    private final Class<?> javaClass;
    private final String mapName;
    private final Map<String, RPCClassMethod> staticMethods = new HashMap<String, RPCClassMethod>();
    private final Map<String, RPCClassMethod> instanceMethods = new HashMap<String, RPCClassMethod>();
    private final Map<String, RPCClassProperty> properties = new HashMap<String, RPCClassProperty>();

    public RPCClass(Class<?> javaClass, String mapName) {
        this.javaClass = javaClass;
        this.mapName = mapName;
    }

    public void addStaticMethod(RPCClassMethod method) {
        // Adding a method under a map name already present replaces the earlier entry, with no
        // error.
        staticMethods.put(method.getMapName(), method);
    }

    /**
     * The controller also looks in this map under "~" for a call block that replaces the default
     * constructor.
     */
    public void addInstanceMethod(RPCClassMethod method) {
        instanceMethods.put(method.getMapName(), method);
    }

    public void addProperty(RPCClassProperty property) {
        properties.put(property.getMapName(), property);
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }

    public String getMapName() {
        return mapName;
    }

    public RPCClassMethod getStaticMethod(String mapName) {
        return staticMethods.get(mapName);
    }

    public RPCClassMethod getInstanceMethod(String mapName) {
        return instanceMethods.get(mapName);
    }

    public RPCClassProperty getProperty(String mapName) {
        return properties.get(mapName);
    }
}
