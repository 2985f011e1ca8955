/*
 * Exposes an internal browser to remote Wisper calls as class wisp.ui.Browser. The remote
 * constructor creates an instance, registers it, and builds a browser through the factory. The
 * constructor request is answered with the instance id only when the browser reports ready, or
 * with an error message if it fails. The remote present call shows the browser. While it is shown
 * the ad space is paused; on dismissal the ad space resumes and a dismissed event goes to the
 * remote side.
 */
package com.bellemex.internal.browser;

import android.content.Context;

import com.bellemex.AdSpace;
import com.bellemex.wisper.base.Wisper;
import com.bellemex.wisper.classrepresentation.CallBlock;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.WisperClassInstance;
import com.bellemex.wisper.controller.RemoteObjectController;
import com.bellemex.wisper.messagetype.Request;
import com.bellemex.wisper.messagetype.Response;
import com.bellemex.wisper.messagetype.error.ErrorDomain;
import com.bellemex.wisper.messagetype.error.RPCErrorMessage;
import com.bellemex.wisper.messagetype.error.RPCErrorMessageBuilder;

import java.util.HashMap;

public class WispInternalBrowser implements Wisper {

	private Context context;
	private RemoteObjectController remoteObjectController;

	private WSInternalBrowser wsInternalBrowser;

	private AdSpace adSpace;
	private String url = "";
	private Request request;

	/**
	 * Result of the constructor response, holding the registered instance id under id.
	 */
	HashMap<String, Object> resultMap;

	public WispInternalBrowser(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void setRemoteObjectController(RemoteObjectController remoteObjectController) {
		this.remoteObjectController = remoteObjectController;
	}

	@Override
	public void destruct() {
		if (wsInternalBrowser != null) {
			wsInternalBrowser.destroy();
			wsInternalBrowser = null;
		}
		context = null;
		remoteObjectController = null;
		adSpace = null;
	}

	public static RPCClass registerRpcClass() {

		final RPCClass classModel = new RPCClass(WispInternalBrowser.class, "wisp.ui.Browser");

		RPCClassMethod presentMethod = new RPCClassMethod("present", "present");
		classModel.addInstanceMethod(presentMethod);

		RPCClassMethod constructorMethod = new RPCClassMethod("~", new CallBlock() {
			@Override
			public void perform(RemoteObjectController remoteObjectController, WisperClassInstance wisperClassInstance, RPCClassMethod method,
					Request request) {
				// Expects the controller to carry the ad space under adspace, and the URL as the
				// first request parameter.
				final AdSpace adSpace = (AdSpace) remoteObjectController.getExtra("adspace");
				Object[] params = request.getParams();
				String url = (String) params[0];

				WispInternalBrowser instance = new WispInternalBrowser(adSpace.getContext(), url);
				WisperClassInstance classInstance = remoteObjectController.addRpcObjectInstance(instance, classModel);

				instance.adSpace = adSpace;
				// The request is kept so the ready or error callback can answer it later.
				instance.request = request;

				instance.resultMap = new HashMap<>();
				instance.resultMap.put("id", classInstance.getInstanceIdentifier());

				instance.initWisperBrowser();
			}
		});

		classModel.addInstanceMethod(constructorMethod);

		return classModel;
	}

	/**
	 * Needs the browser built by the constructor block and not yet destructed.
	 */
	public void present() {
		wsInternalBrowser.show();
	}

	private void initWisperBrowser() {
		wsInternalBrowser = WSInternalBrowserFactory.getWSInternalBrowser(context);
		wsInternalBrowser.setStateEventListener(new WSInternalBrowserStateEventListener());
	}

	private class WSInternalBrowserStateEventListener implements StateEventListener {
		@Override
		public void onReady() {
			// For Custom Tabs this runs after the service connects, so the URL hint can reach the
			// client; the modal browser runs it within initWisperBrowser.
			wsInternalBrowser.loadUrl(url);
			Response response = request.createResponse();
			response.setResult(resultMap);
			request.getResponseBlock().perform(response, null);
		}

		@Override
		public void onShown() {
			adSpace.pause();
		}

		@Override
		public void onDismissed() {
			adSpace.resume();
			if (remoteObjectController != null) {
				// Rechecked inside the posted task because destruct may clear the controller
				// before the task runs.
				adSpace.post(new Runnable() {
					@Override
					public void run() {
						if (remoteObjectController != null)
							remoteObjectController.sendInstanceEvent(WispInternalBrowser.this, "dismissed", 0);
					}
				});
			}
		}

		@Override
		public void onError(WSInternalBrowserException wsInternalBrowserException) {
			// Tied to the constructor request's id so the remote side can match the failure.
			RPCErrorMessage rpcErrorMessage = new RPCErrorMessageBuilder(ErrorDomain.REMOTE_OBJECT, 0).withId(request.getIdentifier())
					.withMessage(wsInternalBrowserException.getErrorMessage()).build();
			remoteObjectController.sendMessage(rpcErrorMessage);
		}
	}

}
