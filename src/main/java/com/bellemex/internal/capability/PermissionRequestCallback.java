/*
 * Told by Capability.requestPermission, with true, just before it asks the system.
 */
package com.bellemex.internal.capability;

public interface PermissionRequestCallback {
    void onRequestPermission(boolean isRequested);
}
