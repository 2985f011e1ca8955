package com.bellemex.internal.interfaces;

/**
 * Told when a modal view (browser, expanded ad) is shown and dismissed.
 */
public interface ModalViewEventListener {

    void onModalViewShown();

    /**
     * Pairs with onModalViewShown for the same modal view.
     */
    void onModalViewDismissed();
}
