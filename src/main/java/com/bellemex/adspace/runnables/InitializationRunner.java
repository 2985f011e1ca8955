/*
 * Runs start-up work for an ad space. It adds the provisioning session key index to the ad manager
 * as an extra URL parameter, requests a location update when a location manager exists and GPS is
 * enabled, and then publishes any existing exception log.
 */
package com.bellemex.adspace.runnables;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.managers.ProvisionManager;

/**
 * Initialization tasks runner.
 */
public class InitializationRunner implements Runnable {

    private AdSpaceController controller;

    public InitializationRunner(AdSpaceController adSpaceController) {
        this.controller = adSpaceController;
    }

    @Override
    public void run() {
        String sessionIndex = ProvisionManager.sharedInstance(controller.model().getDeviceInfo()).getSessionKeyIndex();

        // A null index adds no parameter.
        if (sessionIndex != null) {
            controller.model().getAdManager().setExtraURLParameter("sessionKeyIndex", sessionIndex);
        }

        if (controller.getLocationManager() != null && controller.isGPSEnabled()) {
            controller.getLocationManager().requestLocationUpdate();
        }

        controller.publishExistingExceptionLog();

    }
}
