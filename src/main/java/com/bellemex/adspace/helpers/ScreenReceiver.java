/*
 * Pauses the ad space when the screen turns off and resumes it when the user unlocks the device.
 * The isAdSpacePausedFromScreenReceiver flag limits resuming to pauses this receiver made itself.
 */
package com.bellemex.adspace.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellemex.adspace.AdSpaceController;

public class ScreenReceiver extends BroadcastReceiver {

	private boolean isAdSpacePausedFromScreenReceiver;
	private AdSpaceController adSpaceController;

	public ScreenReceiver(AdSpaceController adSpaceController) {
		this.adSpaceController = adSpaceController;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_USER_PRESENT)) {
			if (isAdSpacePausedFromScreenReceiver && adSpaceController.isPaused()) {
				adSpaceController.resume();
				isAdSpacePausedFromScreenReceiver = false;
			}
		}
		else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			// An ad space that is already paused leaves the flag false, so that pause survives the
			// next unlock.
			if(!adSpaceController.isPaused()) {
				adSpaceController.pause();
				isAdSpacePausedFromScreenReceiver = true;
			}
		} 		
	}
}
