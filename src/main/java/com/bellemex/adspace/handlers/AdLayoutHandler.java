/*
 * Lets ad web content resize the native ad view and receive viewport updates over the wisper RPC
 * layer. The static method setSize checks that its single map argument has exactly two numeric
 * entries named width and height. It then rounds them and passes them to the AdSpaceController. A
 * check that fails, or a parse that fails, is answered with an RPC error message carrying the
 * request id.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.wisper.base.WisperObject;
import com.bellemex.wisper.classrepresentation.CallBlock;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.RPCMethodParameterType;
import com.bellemex.wisper.classrepresentation.WisperClassInstance;
import com.bellemex.wisper.controller.RemoteObjectController;
import com.bellemex.wisper.messagetype.Event;
import com.bellemex.wisper.messagetype.RPCEventBuilder;
import com.bellemex.wisper.messagetype.Request;
import com.bellemex.wisper.messagetype.Response;
import com.bellemex.wisper.messagetype.error.ErrorDomain;
import com.bellemex.wisper.messagetype.error.RPCErrorMessage;
import com.bellemex.wisper.messagetype.error.RPCErrorMessageBuilder;

import java.util.HashMap;

import org.json.JSONException;

public class AdLayoutHandler extends WisperObject {

	/**
	 * Shared across all calls: checkSanity writes it and the caller reads it right after, so both
	 * steps must stay in that order.
	 */
	private static String errorMessage;

	public AdLayoutHandler() {
		super();
	}

	public static RPCClass registerRpcClass() {
		RPCClass rpcClass = new RPCClass(AdLayoutHandler.class, "wisp.layout");
		RPCClassMethod setSize = new RPCClassMethod("setSize", "setSize",
				RPCMethodParameterType.HASHMAP);
		setSize.setCallBlock(new CallBlock() {
			@Override
			public void perform(RemoteObjectController iController,
					WisperClassInstance instance, RPCClassMethod method,
					Request iRequest) {
				try {
					Response iResponse = iRequest.createResponse();
					AdSpaceController adSpaceController = (AdSpaceController) iController
							.getExtra("adspaceController");
					// Only the first request parameter is read, and it must be a map.
					HashMap parameters = (HashMap) iRequest.getParams()[0];
					// checkSanity returns true on error, not on success.
					if (checkSanity(parameters)) {
						sendError(iController, iRequest, errorMessage);
					} else {
						// Values are parsed as doubles and rounded, so a width of "320.6" becomes
						// 321.
						int width = (int) Math.round(Double
								.parseDouble(parameters.get("width")
										.toString()));
						int height = (int) Math.round(Double
								.parseDouble(parameters.get("height")
										.toString()));

						adSpaceController.resizeAdView(width, height);
						iRequest.getResponseBlock().perform(iResponse, null);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
					sendError(iController, iRequest, e.getMessage());
				}
			}
		});
		rpcClass.addStaticMethod(setSize);
		return rpcClass;
	}

	/**
	 * Valid input has exactly two entries named width and height, both non-blank and numeric. A
	 * third entry, or a missing one, fails with the length message.
	 */
	private static boolean checkSanity(HashMap parameters) {

		boolean isError = false;
		if (parameters != null) {
			if (parameters.size() != 2 || parameters.get("width") == null
					|| parameters.get("height") == null) {
				errorMessage = "Method parameter length does not match or parameter values null.";
				isError = true;

			} else if (StringUtils.isBlank(parameters.get("width").toString())
					|| StringUtils.isBlank(parameters.get("height").toString())) {
				errorMessage = "Method parameter values null or empty.";
				isError = true;

			} else if (!(isNumber(parameters.get("width").toString()) && isNumber(parameters
					.get("height").toString()))) {
				errorMessage = "Method parameter parsing error.";
				isError = true;
			}
		} else {
			errorMessage = "Method parameter is not provided.";
			isError = true;
		}
		return isError;
	}

	private static void sendError(RemoteObjectController iController,
			Request iRequest, String errorMessage) {
		 // Errors use the ANDROID domain with code 0 and echo the request id so the caller can
		 // match them.
		 RPCErrorMessage message = new RPCErrorMessageBuilder(ErrorDomain.ANDROID,0).withId(iRequest.getIdentifier())
				  																	 .withMessage(errorMessage).build();
		 iController.sendMessage(message);
	}

	/**
	 * Leading "+", a bare ".5" and exponent forms such as "1e3" do not match.
	 */
	private static boolean isNumber(String toMatch) {
		// An optional minus sign, then digits, then an optional fractional part such as "-3" or
		// "4.25".
		return toMatch.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * Sends a static "viewport" event for "wisp.layout" with the given map as its value. A
	 * JSONException while building the event is printed and the event is not sent.
	 */
	public static void sendViewPortEvent(RemoteObjectController iController,
			HashMap viewport) {
		String className = "wisp.layout";
		String eventName = "viewport";
		try {
			Event event = new RPCEventBuilder()
					.withInstanceIdentifier(null)
					.withMethodName(className)
					.withName(eventName)
					.withValue(viewport)
					.buildStaticEvent();
			iController.sendMessage(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
