/*
 * Exposes a remote-callable static method to the web content over the wisper RPC layer. It reports
 * how the hosting AdSpace should end the ad. The AdSpace is taken from the remote controller's
 * extras under the key "adspace".
 */
package com.bellemex.adspace;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AdEndAction;
import com.bellemex.wisper.base.WisperObject;
import com.bellemex.wisper.classrepresentation.CallBlock;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.WisperClassInstance;
import com.bellemex.wisper.controller.RemoteObjectController;
import com.bellemex.wisper.messagetype.Request;
import com.bellemex.wisper.messagetype.Response;

public class WSController extends WisperObject {
	public WSController() {
		super();
	}
	
	public static RPCClass registerRpcClass(){
		// Registered under the remote class name "wisp.ctrl"; script calls resolve against this
		// name.
		RPCClass rpcClass = new RPCClass(WSController.class, "wisp.ctrl");
		RPCClassMethod getEndActionMethod = new RPCClassMethod("getEndAction", "adEndAction"); 
		getEndActionMethod.setCallBlock(new CallBlock(){
			@Override
			public void perform(RemoteObjectController iController, WisperClassInstance instance, RPCClassMethod method, Request iRequest) {
				Response iResponse = iRequest.createResponse();
				// The RemoteObjectController must have been given the AdSpace as an extra named
				// "adspace" before any call arrives.
				AdSpace adSpace = (AdSpace) iController.getExtra("adspace");
				AdEndAction adEndAction = adSpace.retrieveAdEndAction();
				// An end action that matches neither case below leaves the result as an empty
				// string.
				String returnValue = "";
				switch (adEndAction) {
				case DESTROY:
					returnValue = "destroy";
					break;
				case COLLAPSE:
					returnValue = "collapse";
					break;
				}
				iResponse.setResult(returnValue);
				// Replies to the caller with the string result and a null error.
				iRequest.getResponseBlock().perform(iResponse, null);
			}
		});
		rpcClass.addStaticMethod(getEndActionMethod);
		return rpcClass;
	}
}
