/*
 * Publishes device facts to the Wisper remote side as static methods of the remote class
 * wisp.device.system.properties. Screen size, screen density and the advertising id are handled by
 * call blocks. Each block reads the Android Context from the controller's "context" extra and
 * replies through the request's response block. The advertising id arrives asynchronously through
 * a fetch task callback, and a fetch failure is turned into an error response by a shared helper.
 * The other entries are bound by name to plain static getters that read Build and Locale values.
 */
package com.bellemex.adframework.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bellemex.wisper.base.WisperObject;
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
import com.bellemex.internal.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * This class provides the implementation for the Wisper device property
 * interface.
 * 
 * The device system properties class is a static helper class that allows for
 * fetching information about the current device that the application is running
 * on, as well as read the user's advertisement identifier.
 * 
 */
public class SystemProperties extends WisperObject {

	/**
	 * Register the device system properties class with the RPC Registry.
	 * 
	 * @return an RPCClass representation of an Android SystemProperties object
	 */
	public static RPCClass registerRpcClass() {
		RPCClass systemProperties = new RPCClass(SystemProperties.class, "wisp.device.system.properties");

		// The call blocks answer through the request's response block themselves instead of
		// returning a value, so each one must call perform on it exactly once.
		RPCClassMethod screenSizeFunction = new RPCClassMethod("screenSize", new CallBlock() {

			@Override
			public void perform(RemoteObjectController remoteObjectController, WisperClassInstance classInstance, RPCClassMethod method, Request request) {
				// The controller must carry the Android Context under the extra key "context";
				// without it this block cannot reach the window service.
				Context context = (Context) remoteObjectController.getExtra("context");
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();

				Point point = new Point();
				// getSize fills the point in pixels with the display's usable app area, which can
				// be smaller than the physical panel because system decorations may be left out.
				display.getSize(point);

				Response response = new Response(request);
				// The result is a two-key map, for example {width=1080, height=1920} for a 1080 by
				// 1920 pixel area.
				HashMap<String,Integer> map = new HashMap<String, Integer>();
				map.put("width", point.x);
				map.put("height", point.y);
				response.setResult(map);
				request.getResponseBlock().perform(response, null);
			}
		});

		RPCClassMethod screenScaleFunction = new RPCClassMethod("screenScale", new CallBlock() {

			@Override
			public void perform(RemoteObjectController remoteObjectController, WisperClassInstance classInstance, RPCClassMethod method, Request request) {
				Context context = (Context) remoteObjectController.getExtra("context");
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

				Display display = windowManager.getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);

				// density is the factor from density-independent pixels to real pixels, dpi
				// divided by 160, so a 320 dpi screen replies 2.0.
				float densityPixels = outMetrics.density;

				Response response = new Response(request);
				response.setResult(densityPixels);
				request.getResponseBlock().perform(response, null);
			}
		});

		RPCClassMethod idfaFunction = new RPCClassMethod("idfa", new CallBlock() {

			@Override
			public void perform(RemoteObjectController remoteObjectController, WisperClassInstance classInstance, RPCClassMethod method, final Request request) {
				Context context = (Context) remoteObjectController.getExtra("context");
				AdvertisementIdFetchTask.AdvertisementIdFetcherCallback callback = new AdvertisementIdFetchTask.AdvertisementIdFetcherCallback() {
					
					@Override
					public void didReceiveAdvertisementId(String advertisementId, Exception exception) {
						// The reply is sent only from this callback, once the fetch task reports
						// either an id or an exception.
						if (exception == null) {
							Response response = new Response(request);
							response.setResult(advertisementId);
							request.getResponseBlock().perform(response, null);
						} else {
							// A failure becomes an error result instead of an id; the helper
							// supplies a default text when the exception message is blank.
							sendErrorResponseForRequest(request, exception.getMessage());  
						}
					}
				};
				AdvertisementIdFetchTask advertisementIdFetchTask = new AdvertisementIdFetchTask(callback, context);
				advertisementIdFetchTask.execute();
			}
		});

		// Each entry's first argument is the remote method name. For the name-bound entries the
		// second argument is the name of a static getter below, so renaming a getter means
		// updating its string here.
		systemProperties.addStaticMethod(screenSizeFunction);
		systemProperties.addStaticMethod(screenScaleFunction);
		systemProperties.addStaticMethod(idfaFunction);
		systemProperties.addStaticMethod(new RPCClassMethod("manufacturer", "getManufacturer"));
		systemProperties.addStaticMethod(new RPCClassMethod("platform", "getPlatform"));
		systemProperties.addStaticMethod(new RPCClassMethod("model", "getModel"));
		systemProperties.addStaticMethod(new RPCClassMethod("osVersion", "getOsVersion"));
		systemProperties.addStaticMethod(new RPCClassMethod("locale", "getLocale"));
		systemProperties.addStaticMethod(new RPCClassMethod("codeName", "getCodeName"));
		systemProperties.addStaticMethod(new RPCClassMethod("productName", "getProductName"));
		systemProperties.addStaticMethod(new RPCClassMethod("serialNumber", "getSerialNumber"));
		systemProperties.addStaticMethod(new RPCClassMethod("architectures", "getArchitectures"));

		return systemProperties;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Locale.toString joins language and country with an underscore, for example en_US, or gives
	 * just the language, such as en, when no country is set.
	 */
	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	public static String getCodeName() {
		return Build.VERSION.CODENAME;
	}

	public static String getProductName() {
		return Build.PRODUCT;
	}

	/**
	 * Reading the serial needs a permission the app may lack, and Build.getSerial then throws
	 * SecurityException. The constant Build.UNKNOWN is returned instead, so callers get a string
	 * either way.
	 */
	public static String getSerialNumber() {
		try {
			return Build.getSerial();
		} catch (SecurityException e) {
			return Build.UNKNOWN;
		}
	}

	/**
	 * The ABIs are listed in order of preference, for example arm64-v8a before armeabi-v7a.
	 */
	public static String[] getArchitectures() {
		return Build.SUPPORTED_ABIS;
	}

	/**
	 * Builds an ANDROID-domain error with code 0, tagged with the request's identifier, and
	 * delivers it as the result through the request's response block.
	 */
	private static void sendErrorResponseForRequest(Request request, String errorMessage)
	{
		Response response = request.createResponse();
		// When StringUtils finds the message blank, a fixed text is used, so the error always
		// carries some message.
		String message = StringUtils.isBlank(errorMessage) ? "Advertising id unavailable" : errorMessage;
		RPCErrorMessage errorMsg = new RPCErrorMessageBuilder(ErrorDomain.ANDROID, 0).withId(request.getIdentifier()).withMessage(message).build();
		response.setResult(errorMsg);
		request.getResponseBlock().perform(response, null);
	}

}
