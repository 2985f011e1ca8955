/*
 * Declares no methods; CapabilityManager implements it and hands itself to AdSpace.
 */
package com.bellemex.internal.capability;

public interface PermissionResultListener {
}
