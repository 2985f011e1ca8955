package com.bellemex.internal.mraid;

import android.content.DialogInterface;

/**
 * Told around a modal web view's dismissal, and when its close button or Back is pressed (the
 * listener decides whether it closes).
 */
public interface OnCustomDismissListener {

    /**
     * Comes while the dialog still shows, before it is dismissed.
     */
    void onDismissing(DialogInterface dialog);

    void onDismiss(DialogInterface dialog);

    /**
     * Back is routed here too, and the dialog stays open unless the listener closes it.
     */
    void onDismissButtonClicked();
}
