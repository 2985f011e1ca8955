/*
 * Holds the script's view of the SDK: registered classes by map name, and live instances by a
 * numeric text id. Incoming JSON goes through handleMessage, which parses the id, method and
 * params, hands them to route, and turns any thrown exception into an error message for that id.
 * Route picks the static, constructor, instance-method, property or release path. Each path either
 * runs a call block, which answers on its own, or reflects into Java and answers through a Request
 * whose response block sends the reply. All outgoing text reaches the gateway on the main thread,
 * through sendMessage.
 */
package com.bellemex.wisper.controller;

import android.os.Handler;
import android.os.Looper;

import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;
import com.bellemex.wisper.base.Wisper;
import com.bellemex.wisper.classrepresentation.CallBlock;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCClassProperty;
import com.bellemex.wisper.classrepresentation.RPCClassPropertyMode;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.classrepresentation.WisperClassInstance;
import com.bellemex.wisper.messagetype.AbstractMessage;
import com.bellemex.wisper.messagetype.RPCEventBuilder;
import com.bellemex.wisper.messagetype.Request;
import com.bellemex.wisper.messagetype.Response;
import com.bellemex.wisper.messagetype.ResponseBlock;
import com.bellemex.wisper.messagetype.error.ErrorDomain;
import com.bellemex.wisper.messagetype.error.RPCErrorMessage;
import com.bellemex.wisper.messagetype.error.RPCErrorMessageBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes the script's calls to the registered classes and sends their answers and events back.
 * The "method" of a request names what is called:
 * <ul>
 * <li>"class.method": a static method; "class~": the constructor, answered with {"id": instance id};</li>
 * <li>"class:method": an instance method, params[0] being the instance id;</li>
 * <li>"class:!": a property write, params [instance id, property, value];</li>
 * <li>"class:~": the instance is released, params [instance id].</li>
 * </ul>
 * Requests without an id get no answer but their errors.
 */
public class RemoteObjectController {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteObjectController.class);
    private static final String CONSTRUCTOR = "~";
    private static final String PROPERTY = "!";

    private final GatewayCallback gatewayCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Free key-value store on the controller; here values are only kept and handed back.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();
    private final Map<String, RPCClass> classes = new HashMap<String, RPCClass>();
    /**
     * Insertion-ordered, so flushInstances destructs instances, and sendInstanceEvent scans them,
     * from oldest to newest.
     */
    private final Map<String, WisperClassInstance> instances = new LinkedHashMap<String, WisperClassInstance>();
    /**
     * Only ever grows, so ids run "1", "2" and so on, and an id is not reused after its instance
     * is released or flushed.
     */
    private int lastInstanceNumber;

    public RemoteObjectController(GatewayCallback gatewayCallback) {
        this.gatewayCallback = gatewayCallback;
    }

    public void setExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void registerClass(RPCClass rpcClass) {
        classes.put(rpcClass.getMapName(), rpcClass);
    }

    public WisperClassInstance addRpcObjectInstance(Wisper instance, RPCClass rpcClass) {
        // The pre-increment gives the first instance the id "1"; one counter serves every class.
        WisperClassInstance classInstance = new WisperClassInstance(String.valueOf(++lastInstanceNumber), instance, rpcClass);
        instances.put(classInstance.getInstanceIdentifier(), classInstance);
        // The object keeps the controller it was registered with.
        instance.setRemoteObjectController(this);
        return classInstance;
    }

    /**
     * @return the object the script holds under this id, or null
     */
    public Wisper getInstance(String instanceIdentifier) {
        WisperClassInstance classInstance = instances.get(instanceIdentifier);
        return classInstance != null ? classInstance.getInstance() : null;
    }

    public void flushInstances() {
        // The map is copied and cleared before any destruct runs, so a destruct that calls back
        // into the controller finds no instances, and the map is not changed while it is being
        // iterated.
        List<WisperClassInstance> all = new ArrayList<WisperClassInstance>(instances.values());
        instances.clear();
        for (WisperClassInstance classInstance : all) {
            classInstance.getInstance().destruct();
        }
    }

    /**
     * Sends an event about the instance; dropped when the script no longer holds it.
     */
    public void sendInstanceEvent(Wisper instance, String name, Object value) {
        // Linear scan that compares by identity, not equals; the first entry holding this object
        // supplies the id.
        for (WisperClassInstance classInstance : instances.values()) {
            if (classInstance.getInstance() == instance) {
                try {
                    // The class map name becomes the event's class; for example, instance "2" of
                    // "wisp.test" with name "x" gives method "wisp.test:!" and params ["2", "x",
                    // value].
                    sendMessage(new RPCEventBuilder().withInstanceIdentifier(classInstance.getInstanceIdentifier())
                            .withMethodName(classInstance.getRpcClass().getMapName()).withName(name).withValue(value)
                            .buildInstanceEvent());
                } catch (JSONException e) {
                    LOGGER.error("Event {} not sent", name, e);
                }
                return;
            }
        }
    }

    /**
     * Hands the message as JSON to the gateway, on the main thread.
     */
    public void sendMessage(AbstractMessage message) {
        final String json;
        try {
            // Encoded on the caller's thread, so the posted runnable carries only the finished
            // text.
            json = message.toJsonString();
        } catch (JSONException e) {
            LOGGER.error("Message not sent", e);
            return;
        }
        // When already on the main thread, the message is delivered before sendMessage returns;
        // otherwise it is queued to run later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            gatewayCallback.gatewayGeneratedMessage(json);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    gatewayCallback.gatewayGeneratedMessage(json);
                }
            });
        }
    }

    public void handleMessage(String jsonMessage) {
        Object id = null;
        try {
            JSONObject json = new JSONObject(jsonMessage);
            // The id is read first, so errors raised by later steps still name the request; if the
            // text is not JSON at all, the error goes out with a null id.
            id = json.has("id") ? AbstractMessage.fromJsonValue(json.get("id")) : null;
            String method = json.getString("method");
            // Missing params give an empty list, not an error.
            JSONArray rawParams = json.optJSONArray("params");
            List<Object> params = new ArrayList<Object>();
            for (int i = 0; rawParams != null && i < rawParams.length(); i++) {
                params.add(AbstractMessage.fromJsonValue(rawParams.get(i)));
            }
            route(id, method, params);
        } catch (RemoteCallException e) {
            // The controller's own failures send just their message.
            sendError(id, e.getMessage());
        } catch (InvocationTargetException e) {
            // For a Java method that threw, the text of its cause is sent rather than the
            // reflection wrapper.
            sendError(id, String.valueOf(e.getCause()));
        } catch (Exception e) {
            // Anything else, such as a missing "method" key or a failed cast, is sent as its
            // toString.
            sendError(id, String.valueOf(e));
        }
    }

    private void route(Object id, String method, List<Object> params) throws Exception {
        // A colon anywhere selects the instance path, and it is tested before the "~" suffix, so
        // "wisp.test:~" is a release, not a constructor.
        int colon = method.indexOf(':');
        if (colon >= 0) {
            RPCClass rpcClass = findClass(method.substring(0, colon));
            String member = method.substring(colon + 1);
            if (params.isEmpty()) {
                throw new RemoteCallException("No instance id for " + method);
            }
            // Ids are matched as text, so a JSON number 3 finds instance "3".
            WisperClassInstance classInstance = instances.get(String.valueOf(params.get(0)));
            // Reference check: an id that belongs to another class is refused even though it
            // exists.
            if (classInstance == null || classInstance.getRpcClass() != rpcClass) {
                throw new RemoteCallException("No instance " + params.get(0) + " of " + rpcClass.getMapName());
            }
            // View over params without the instance id; each branch below sees only the remaining
            // values.
            List<Object> args = params.subList(1, params.size());
            if (CONSTRUCTOR.equals(member)) {
                // Removed before destruct, so the object leaves the map whatever destruct does;
                // the reply has a null result.
                instances.remove(classInstance.getInstanceIdentifier());
                classInstance.getInstance().destruct();
                answer(newRequest(id, method, args), null);
            } else if (PROPERTY.equals(member)) {
                setProperty(classInstance, id, method, args);
            } else {
                RPCClassMethod classMethod = rpcClass.getInstanceMethod(member);
                if (classMethod == null) {
                    throw new RemoteCallException("No instance method " + member + " in " + rpcClass.getMapName());
                }
                call(classMethod, rpcClass, classInstance, newRequest(id, method, args));
            }
        } else if (method.endsWith(CONSTRUCTOR)) {
            // Strips the trailing "~", so "wisp.test~" looks up "wisp.test".
            RPCClass rpcClass = findClass(method.substring(0, method.length() - 1));
            Request request = newRequest(id, method, params);
            RPCClassMethod constructor = rpcClass.getInstanceMethod(CONSTRUCTOR);
            // A call block registered as instance method "~" replaces reflection and must answer
            // by itself; it is given no instance.
            if (constructor != null && constructor.getCallBlock() != null) {
                constructor.getCallBlock().perform(this, null, constructor, request);
            } else {
                // The default path ignores params and needs a public no-argument constructor on a
                // Wisper type; if either is missing, the call throws and an error is sent.
                Wisper instance = (Wisper) rpcClass.getJavaClass().getConstructor().newInstance();
                HashMap<String, Object> result = new HashMap<String, Object>();
                // The answer is {"id": "n"}, carrying the new instance's id.
                result.put("id", addRpcObjectInstance(instance, rpcClass).getInstanceIdentifier());
                answer(request, result);
            }
        } else {
            // Splits at the last dot because map names hold dots: "wisp.test.echo" gives class
            // "wisp.test" and method "echo". With no dot, dot is -1 and the whole text serves as
            // both class and method name.
            int dot = method.lastIndexOf('.');
            RPCClass rpcClass = findClass(dot > 0 ? method.substring(0, dot) : method);
            RPCClassMethod classMethod = rpcClass.getStaticMethod(method.substring(dot + 1));
            if (classMethod == null) {
                throw new RemoteCallException("No static method " + method.substring(dot + 1) + " in " + rpcClass.getMapName());
            }
            call(classMethod, rpcClass, null, newRequest(id, method, params));
        }
    }

    private RPCClass findClass(String mapName) throws RemoteCallException {
        RPCClass rpcClass = classes.get(mapName);
        if (rpcClass == null) {
            throw new RemoteCallException("No class " + mapName);
        }
        return rpcClass;
    }

    private Request newRequest(final Object id, String method, List<Object> params) {
        // Response block shared by every path: errors are always sent, but results only when the
        // request had an id.
        return new Request(id, method, params.toArray(), new ResponseBlock() {
            @Override
            public void perform(Response response, RPCErrorMessage error) {
                if (error != null) {
                    sendMessage(error);
                } else if (id != null) {
                    sendMessage(response);
                }
            }
        });
    }

    /**
     * Answers at once with the given result; the response block decides whether anything is sent.
     */
    private void answer(Request request, Object result) {
        Response response = request.createResponse();
        response.setResult(result);
        request.getResponseBlock().perform(response, null);
    }

    private void call(RPCClassMethod classMethod, RPCClass rpcClass, WisperClassInstance classInstance, Request request) throws Exception {
        CallBlock callBlock = classMethod.getCallBlock();
        // A call block answers on its own, now or later, so no response is made here.
        if (callBlock != null) {
            callBlock.perform(this, classInstance, classMethod, request);
            return;
        }
        Object target = classInstance != null ? classInstance.getInstance() : null;
        // Instance calls search the object's runtime class; static calls search the registered
        // Java class.
        Class<?> javaClass = target != null ? target.getClass() : rpcClass.getJavaClass();
        answer(request, invoke(javaClass, target, classMethod.getMethodName(), request.getParams(), classMethod.getParameterTypes()));
    }

    private void setProperty(WisperClassInstance classInstance, Object id, String method, List<Object> args) throws Exception {
        // args here is [property name, value], since the instance id was already dropped.
        if (args.size() != 2) {
            throw new RemoteCallException("A property write takes a name and a value");
        }
        // The property name goes through valueOf, so a non-string name is looked up by its text.
        RPCClassProperty property = classInstance.getRpcClass().getProperty(String.valueOf(args.get(0)));
        if (property == null) {
            throw new RemoteCallException("No property " + args.get(0) + " in " + classInstance.getRpcClass().getMapName());
        }
        if (property.getMode() == RPCClassPropertyMode.READ_ONLY) {
            throw new RemoteCallException("Property " + property.getMapName() + " is read only");
        }
        Wisper target = classInstance.getInstance();
        // The setter gets one value, converted by the property's declared type; with INSTANCE, for
        // example, an id turns into its object.
        invoke(target.getClass(), target, property.getSetterName(), new Object[]{args.get(1)},
                new RPCMethodParameterType[]{property.getType()});
        // Answered with a null result only after the setter returns; a setter that throws is
        // answered by the error path instead.
        answer(newRequest(id, method, args), null);
    }

    /**
     * Calls the named public method (static when target is null) that takes as many parameters as
     * are given, with each value converted to its parameter's type.
     */
    private Object invoke(Class<?> javaClass, Object target, String name, Object[] values, RPCMethodParameterType[] types) throws Exception {
        // Matches by name and parameter count only, not by types, and calls the first match in
        // getMethods order; without a target, only static methods qualify.
        for (Method method : javaClass.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == values.length
                    && (target != null || Modifier.isStatic(method.getModifiers()))) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                Object[] args = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    // A missing or short type list leaves the type null, so the conversion goes by
                    // the Java parameter type alone.
                    RPCMethodParameterType type = types != null && i < types.length ? types[i] : null;
                    args[i] = convert(values[i], parameterTypes[i], type);
                }
                return method.invoke(target, args);
            }
        }
        throw new RemoteCallException("No method " + name + " with " + values.length + " parameters in " + javaClass.getSimpleName());
    }

    private Object convert(Object value, Class<?> to, RPCMethodParameterType type) throws RemoteCallException {
        // Null passes through as null, whatever the target type.
        if (value == null) {
            return null;
        }
        // INSTANCE takes precedence over the Java type: the value is read as an id, so 2 finds
        // instance "2".
        if (type == RPCMethodParameterType.INSTANCE) {
            Wisper instance = getInstance(String.valueOf(value));
            if (instance == null) {
                throw new RemoteCallException("No instance " + value);
            }
            return instance;
        }
        // Numbers are narrowed or widened to the parameter type, so 2.9 passed to an int gives 2
        // and 3 passed to a double gives 3.0; other numeric types fall through to the checks
        // below.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (to == int.class || to == Integer.class) {
                return number.intValue();
            } else if (to == long.class || to == Long.class) {
                return number.longValue();
            } else if (to == float.class || to == Float.class) {
                return number.floatValue();
            } else if (to == double.class || to == Double.class) {
                return number.doubleValue();
            }
        }
        // Any value can go to a String parameter; true, for example, becomes "true".
        if (to == String.class) {
            return String.valueOf(value);
        }
        // A list that came from a JSON array becomes an Object[].
        if (to.isArray() && value instanceof List) {
            return ((List<?>) value).toArray();
        }
        // Last check: reference types must already match, while primitive parameters get the boxed
        // value as it is, left to reflection to unbox.
        if (!to.isPrimitive() && !to.isInstance(value)) {
            throw new RemoteCallException("Cannot pass " + value + " as " + to.getSimpleName());
        }
        return value;
    }

    private void sendError(Object id, String message) {
        // Every error is logged and then sent, even for requests without an id, with domain
        // REMOTE_OBJECT and code 0.
        LOGGER.warn("Call {} failed: {}", id, message);
        sendMessage(new RPCErrorMessageBuilder(ErrorDomain.REMOTE_OBJECT, 0).withId(id).withMessage(message).build());
    }

    /**
     * Marks the controller's own failures, whose message is sent to the script as it is.
     */
    private static class RemoteCallException extends Exception {
        RemoteCallException(String message) {
            super(message);
        }
    }
}
