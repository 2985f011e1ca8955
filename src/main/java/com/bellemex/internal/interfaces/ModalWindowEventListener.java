package com.bellemex.internal.interfaces;

import com.bellemex.internal.managers.ModalWindowManager;

/**
 * Told when the modal window manager presents or dismisses its window.
 */
public interface ModalWindowEventListener {

    /**
     * Both methods receive the manager whose window changed, so one listener can serve several
     * managers.
     */
    void onModalPresenting(ModalWindowManager modalWindowManager);

    void onModalDismissed(ModalWindowManager modalWindowManager);
}
