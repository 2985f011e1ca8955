package com.bellemex.interfaces;

import com.bellemex.exception.ExceptionTypes;

/**
 * The app's listener for errors. The sender is the AdSpace, or the SDK part that failed.
 */
public interface AdErrorEventListener {

    /**
     * The sender is typed Object; check it is an AdSpace before casting.
     */
    void onFailedWithError(Object sender, ExceptionTypes type, String message, Exception exception);
}
