/*
 * Starts ad runs and prefetches once device provisioning allows it. A run or prefetch goes ahead
 * only when the device is provisioned, the SDK is enabled, permissions are held and the sid is
 * valid. Otherwise the task is re-posted on the controller's UI handler after a delay. Each
 * attempt then publishes the controller's stored exception log.
 */
package com.bellemex.adspace.handlers;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.RunTaskState;
import com.bellemex.internal.managers.ProvisionManager;

public class AdHandler {
	private AdSpaceController adSpaceController;

	public AdHandler(AdSpaceController adSpaceController) {
		this.adSpaceController = adSpaceController;
	}

	public void runAd() {
		// A run starts only from READY; handleRunAd switches the state to IN_PROGRESS, so repeated
		// calls are ignored until something sets it back.
		if (adSpaceController.model().getAdSpaceRunTaskState() == RunTaskState.READY) {
			handleRunAd();
		}
	}

	private void handleRunAd() {
		// Retries re-enter handleRunAd directly, which skips the READY check since the state is
		// already IN_PROGRESS.
		adSpaceController.model().setAdSpaceRunTaskState(RunTaskState.IN_PROGRESS);
		ProvisionManager provisionManager = ProvisionManager.sharedInstance(adSpaceController.model().getDeviceInfo());
		if (provisionManager.isProvisioned()) {
			// When provisioned but any check fails, nothing runs and no retry is scheduled.
			if (provisionManager.isSdkEnabled() && adSpaceController.hasRequiredPermissions() && adSpaceController.checkValidSid()) {
				adSpaceController.model().getAdManager().runAd();
			}
		} else {
			handleProvision(provisionManager, new Runnable() {
				@Override
				public void run() {
					handleRunAd();
				}
			});
		}
		adSpaceController.publishExistingExceptionLog();
	}

	public void prefetchAd() {
		handlePrefetchAd();
	}

	private void handlePrefetchAd() {
		ProvisionManager provisionManager = ProvisionManager.sharedInstance(adSpaceController.model().getDeviceInfo());
		if (provisionManager != null && provisionManager.isProvisioned()) {
			if (provisionManager.isSdkEnabled() && adSpaceController.hasRequiredPermissions() && adSpaceController.checkValidSid()) {
				adSpaceController.model().getAdManager().prefetchAd();
			}
		} else {
			handleProvision(provisionManager, new Runnable() {
				@Override
				public void run() {
					prefetchAd();
				}
			});
		}
		adSpaceController.publishExistingExceptionLog();
	}

	private void handleProvision(ProvisionManager provisionManager, Runnable adTask) {
		// After a FAILED provision, this asks for provisioning again and retries in 5000 ms,
		// unless the maximum number of tries is reached; then the task is dropped. Any other
		// state, or a null manager, is polled again after 500 ms.
		if (provisionManager != null && provisionManager.getProvisionState() == ProvisionManager.ProvisionState.FAILED) {
			provisionManager.provision();
			if (!provisionManager.isMaxProvisionerTryReached()) {
				adSpaceController.getAdUiHandler().postDelayed(adTask, 5000);
			}
		} else {
			adSpaceController.getAdUiHandler().postDelayed(adTask, 500);
		}
	}
}
