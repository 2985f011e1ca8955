/*
 * Serves the two static methods of the wisp.ai.calendar namespace: addEventFromICS takes an ICS
 * file URL and addEvent takes a HashMap of event fields. Each call builds a fresh RPCCalendar from
 * the controller and request, checks the calendar permission, and runs an ICSCalendar or
 * JSONCalendar over a ModernCalendar. The HashMap path runs on the calling thread, while the ICS
 * path downloads in an AsyncTask and replies in onPostExecute. An error is parked in
 * wsCalendarException until the reply is sent, and destruct then drops the context, controller and
 * request.
 */
package com.bellemex.internal.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.bellemex.internal.capability.CapabilityManager;
import com.bellemex.internal.capability.PermissionResultCallBlock;
import com.bellemex.internal.device.DeviceInfo;
import com.bellemex.internal.managers.HttpManager;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.wisper.base.Wisper;
import com.bellemex.wisper.classrepresentation.CallBlock;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.classrepresentation.WisperClassInstance;
import com.bellemex.wisper.controller.RemoteObjectController;
import com.bellemex.wisper.messagetype.Request;
import com.bellemex.wisper.messagetype.Response;
import com.bellemex.wisper.messagetype.error.ErrorDomain;
import com.bellemex.wisper.messagetype.error.RPCErrorMessage;
import com.bellemex.wisper.messagetype.error.RPCErrorMessageBuilder;

import java.util.HashMap;

/**
 * Handling of wisp.ai.calendar namespace messages coming from HTML
 * Is getting messages, processes the request, and send Wisper Response or Error back to the HTML
 *
 */

public class RPCCalendar implements Wisper {
    /**
     * Written by whichever step fails, read when the error reply is built, and reset to null once
     * that reply is sent.
     */
    private WSCalendarException wsCalendarException;
    private Context context;
    /**
     * Static, so it is shared by all instances and holds the web view of the most recent call;
     * setRemoteObjectController reads it too.
     */
    private static WSWebView webview;

    private Request request;
    RemoteObjectController remoteObjectController;

    private static RPCCalendar getRPCCalendar(RemoteObjectController remoteObjectController,
                                              Request request) {
        RPCCalendar rpcCalendar = new RPCCalendar();
        rpcCalendar.request = request;
        rpcCalendar.remoteObjectController = remoteObjectController;
        // The controller must carry a WSWebView under the extra key "webview"; its context is what
        // the calendar and permission checks use.
        webview = (WSWebView) remoteObjectController.getExtra("webview");
        rpcCalendar.context = webview.getContext();
        return rpcCalendar;
    }

    /**
     * Register the RPCClass that handling communition between HTML & native SDK
     *
     * @return RPCClass - configuration for RPCCalendar's static methods
     */
    public static RPCClass registerRpcClass() {
        RPCClass classModel = new RPCClass(RPCCalendar.class, "wisp.ai.calendar");

        RPCClassMethod rpcClassMethodFromICS = new RPCClassMethod("addEventFromICS",
                "addEventFromICS", RPCMethodParameterType.STRING);
        RPCClassMethod rpcClassMethodWithCalendarEvent = new RPCClassMethod("addEvent", "addEvent",
                RPCMethodParameterType.HASHMAP);

        rpcClassMethodFromICS.setCallBlock(new CallBlock() {

            @Override
            public void perform(RemoteObjectController remoteObjectController, WisperClassInstance classInstance,
                                RPCClassMethod method, Request request) {
                RPCCalendar rpcCalendar = RPCCalendar.getRPCCalendar(remoteObjectController, request);
                // The first request parameter is cast directly, so a non-String value ends the
                // call with a ClassCastException.
                String url = (String) request.getParams()[0];
                rpcCalendar.addEventFromICS(url);
            }

        });

        rpcClassMethodWithCalendarEvent.setCallBlock(new CallBlock() {

            @Override
            public void perform(RemoteObjectController remoteObjectController, WisperClassInstance classInstance,
                                RPCClassMethod method, Request request) {
                RPCCalendar rpcCalendar = RPCCalendar.getRPCCalendar(remoteObjectController, request);
                HashMap jsonCalendarEvent = (HashMap) request.getParams()[0];
                rpcCalendar.addEvent(jsonCalendarEvent);
            }

        });

        classModel.addStaticMethod(rpcClassMethodFromICS);
        classModel.addStaticMethod(rpcClassMethodWithCalendarEvent);
        return classModel;

    }

    /**
     * This function is used to add calendar event passing the HashMap containing needed attributes
     *
     * @param jsonCalendarEvent - HashMap containing needed calendar event information
     */
    public void addEvent(HashMap jsonCalendarEvent) {
        // Only the returned boolean is acted on; the callback block passed in overrides nothing.
        boolean permissionResult = CapabilityManager.isCalendarCapabilityPermitted(context, new PermissionResultCallBlock() {
        }, true);
        if (permissionResult)
            createCalendarEventFromJSON(jsonCalendarEvent);
        else
            refuseWithoutPermission();

    }

    /**
     * Runs synchronously on the thread that delivered the request, so the reply is sent before
     * this method returns.
     */
    private void createCalendarEventFromJSON(HashMap jsonCalendarEvent) {
        final WSCalendar wsCalendar = new JSONCalendar();
        BaseCalendar adCalendar = new ModernCalendar(context);

        wsCalendar.setCalendar(adCalendar);
        try {
            wsCalendar.createCalendar(jsonCalendarEvent);
            sendRPCCalendarResponse();
        } catch (WSCalendarException e) {
            wsCalendarException = e;
            sendRPCCalendarError();
        }
        // Runs after either reply, since both replies need request and remoteObjectController,
        // which destruct clears.
        destruct();
    }

    /**
     * This function is used to add calendar event passing the URL where .ICS file is located
     *
     * @param eventUrl - URL of the ICS file
     */

    public void addEventFromICS(String eventUrl) {
        boolean permissionResult = CapabilityManager.isCalendarCapabilityPermitted(context, new PermissionResultCallBlock() {
        }, true);
        if (permissionResult)
            createCalendarEventFromICS(eventUrl);
        else
            refuseWithoutPermission();
    }

    /**
     * Without the calendar permission no event is added: the page is told so, and may ask again
     * once the user has granted it.
     */
    private void refuseWithoutPermission() {
        // getErrorMessage has no case for CALENDAR_EVENT_ADD_FAIL, so this error reply carries an
        // empty message.
        wsCalendarException = new WSCalendarException(WSCalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL);
        sendRPCCalendarError();
        destruct();
    }

    private void createCalendarEventFromICS(String url) {
        // The ICS path fetches over the network, so the work goes to ICSCalendarCreateTask instead
        // of the calling thread.
        WSCalendar wsCalendar = new ICSCalendar(new HttpManager(), new DeviceInfo(context).getDeviceUserAgent());
        BaseCalendar adCalendar = new ModernCalendar(context);

        wsCalendar.setCalendar(adCalendar);
        new ICSCalendarCreateTask(wsCalendar).execute(url);
    }

    /*
        * Send Error Message to HTML in case of any error occurred during calendar event creation
        */
    private void sendRPCCalendarError() {
        try {
            // Every calendar failure uses the ANDROID domain with code 0; only the message
            // differs, and the request identifier ties the error to the call.
            RPCErrorMessage rpcErrorMessage = new RPCErrorMessageBuilder(ErrorDomain.ANDROID,
                    0).withId(request.getIdentifier()).withMessage(wsCalendarException.getErrorMessage()).build();
            remoteObjectController.sendMessage(rpcErrorMessage);
            wsCalendarException = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Send Success Message to HTML after calendar event creation
     */
    private void sendRPCCalendarResponse() {
        Response response = request.createResponse();
        response.setResult("Calendar event was successfully saved");
        remoteObjectController.sendMessage(response);
    }

    /**
     * doInBackground only records a failure in the outer wsCalendarException; onPostExecute reads
     * it to choose the reply and then calls destruct.
     */
    private class ICSCalendarCreateTask extends AsyncTask<Object, Void, Void> {


        WSCalendar wsCalendar;

        public ICSCalendarCreateTask(WSCalendar wsCalendar){
            this.wsCalendar = wsCalendar;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                wsCalendar.createCalendar(params[0]);
            } catch (WSCalendarException e) {
                wsCalendarException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isErrorOccurred()) {
                sendRPCCalendarError();
            } else {
                sendRPCCalendarResponse();
            }
            destruct();
        }

    }
    /**
     * Null or an OK code both count as success; for example an exception built with the
     * no-argument constructor keeps code OK and produces a success reply.
     */
    private boolean isErrorOccurred(){
        return !(wsCalendarException == null
                || wsCalendarException.getErrorCode() == WSCalendarException.ErrorCode.OK);
    }



        /**
         * Takes the context from the static webview, so a getRPCCalendar call must have set it
         * first.
         */
        @Override
        public void setRemoteObjectController(
                RemoteObjectController remoteObjectController) {
            this.remoteObjectController = remoteObjectController;
            this.context = webview.getContext();

        }

        @Override
        public void destruct() {
            this.context = null;
            this.remoteObjectController = null;
            this.request = null;
        }
}
