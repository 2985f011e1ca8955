package com.bellemex.internal.managers;

import com.bellemex.internal.interfaces.ModalWindowEventListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Counts the shown modal windows and informs the listener when the first
 * one is presented and when the last one is dismissed.
 * 
 *
 */
public class ModalWindowManager {

	private static ModalWindowManager instance = null;
	private final AtomicInteger value = new AtomicInteger();

	private ModalWindowEventListener modalWindowEventListener;

	private ModalWindowManager() {
	};

	static {
		instance = new ModalWindowManager();
	}

	public static ModalWindowManager getInstance() {
		return instance;
	}

	public void setModalWindowEventListener(ModalWindowEventListener modalWindowEventListener) {
		this.modalWindowEventListener = modalWindowEventListener;
	}

	/**
	 * The listener is told before the count rises, so it fires only for the first modal shown
	 * while none are open.
	 */
	public void onModalPresenting() {
		if (value.get() == 0 && modalWindowEventListener != null) {
			modalWindowEventListener.onModalPresenting(this);
		}
		value.incrementAndGet();
	}
	
	public void onModalDismissed() {
		// Decrementing first means the listener fires once the last open modal is dismissed; an
		// unmatched dismiss makes the count negative and stops later notifications.
		value.decrementAndGet();
		if (value.get() == 0 && modalWindowEventListener != null) {
			modalWindowEventListener.onModalDismissed(this);
		} 
	}
}
