/*
 * Declares no methods; CapabilityManager only stores the instance it is given.
 */
package com.bellemex.internal.capability;

public interface PermissionResultCallBlock {
}
