/*
 * Counts nested claims of a media session and notifies the media-session listener only when that
 * count rises from zero or falls back to zero. It also builds a remote-callable class, named
 * "wisp.ctrl.media", whose two static methods start or finish a session on the controller. The
 * constructor stores the controller in a static field that registerRpcClass reads, so an instance
 * must be built before registration, and each new instance replaces that field.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.AdSpace;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.listeners.ListenerDispatch;
import com.bellemex.wisper.base.WisperObject;
import com.bellemex.wisper.classrepresentation.CallBlock;
import com.bellemex.wisper.classrepresentation.RPCClass;
import com.bellemex.wisper.classrepresentation.RPCClassMethod;
import com.bellemex.wisper.classrepresentation.WisperClassInstance;
import com.bellemex.wisper.controller.RemoteObjectController;
import com.bellemex.wisper.messagetype.Request;
import com.bellemex.wisper.messagetype.Response;

public class AdMediaSessionHandler extends WisperObject {

	private AdSpace adSpace;
	private ListenerDispatch listenerDispatch;
	/**
	 * Number of claims not yet released; it never drops below zero because finishMediaSession
	 * ignores calls when it is already zero.
	 */
	private int totalActiveMediaSession;

	private static AdSpaceController adSpaceController;
	
	public AdMediaSessionHandler(AdSpace adSpace,
			AdSpaceController adSpaceController,
			ListenerDispatch listenerDispatch) {
		AdMediaSessionHandler.adSpaceController = adSpaceController;
		this.adSpace = adSpace;
		this.listenerDispatch = listenerDispatch;
		totalActiveMediaSession = 0;
	}

	public static RPCClass registerRpcClass() {
		// Copied into a final local so the call blocks keep the controller present at
		// registration, even if a later constructor replaces the static field.
		final AdSpaceController controller = AdMediaSessionHandler.adSpaceController;

		RPCClass mediaSessionClass = new RPCClass(AdMediaSessionHandler.class,
				"wisp.ctrl.media");

		RPCClassMethod claimMediaSessionMethod = new RPCClassMethod(
				"claimSession", "claimMediaSession");

		claimMediaSessionMethod.setCallBlock(new CallBlock() {
			public void perform(RemoteObjectController remoteObjectController,
					WisperClassInstance classInstance, RPCClassMethod method,
					Request request) {
				Response response = request.createResponse();
				controller.startMediaSession();
				// Replies with a fresh, empty response only after the controller call returns.
				request.getResponseBlock().perform(response, null);
			}
		});

		mediaSessionClass.addStaticMethod(claimMediaSessionMethod);

		RPCClassMethod releaseMediaSessionMethod = new RPCClassMethod(
				"releaseSession", "releaseMediaSession");

		releaseMediaSessionMethod.setCallBlock(new CallBlock() {
			public void perform(RemoteObjectController remoteObjectController,
					WisperClassInstance classInstance, RPCClassMethod method,
					Request request) {
				Response response = request.createResponse();
				controller.finishMediaSession();
				request.getResponseBlock().perform(response, null);
			}
		});
		mediaSessionClass.addStaticMethod(releaseMediaSessionMethod);

		return mediaSessionClass;

	}

	public void startMediaSession() {
		// Only the first open claim notifies the listener, and the count still rises when no
		// listener is set. For example, start, start, finish, finish produces one starting event
		// and one finished event.
		if (totalActiveMediaSession == 0
				&& listenerDispatch.getMediaSessionEventListener() != null) {
			listenerDispatch.getMediaSessionEventListener()
					.onMediaSessionStarting(adSpace);
		}
		totalActiveMediaSession++;
	}

	public void finishMediaSession() {
		// A release with no open claim is ignored, so the listener never hears a finish that has
		// no matching start.
		if (totalActiveMediaSession > 0) {
			totalActiveMediaSession--;
			if (totalActiveMediaSession == 0
					&& listenerDispatch.getMediaSessionEventListener() != null) {
				listenerDispatch.getMediaSessionEventListener()
						.onMediaSessionFinished(adSpace);
			}
		}
	}

}
