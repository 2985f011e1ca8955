package com.bellemex.internal.interfaces;

/**
 * Told when provisioning has finished.
 */
public interface ProvisionCompletionListener {

    /**
     * Carries no result; the listener learns only that provisioning ended.
     */
    void onProvisionComplete();
}
