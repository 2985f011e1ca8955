package com.bellemex.internal.browser;

/**
 * Common base for internal browsers; subclasses report through the protected listeners, which stay
 * null until set.
 */
public abstract class WSInternalBrowser {

	protected NavigationEventListener navigationEventListener;
	protected StateEventListener stateEventListener;
	protected String url;

	/**
	 * Stores the url to open; show uses the most recently stored url.
	 */
	public abstract void loadUrl(String url);

	/**
	 * Do not call loadUrl before calling this method.
	 *
	 * @param stateEventListener the listener which the caller wants to listen to see if the InternalBrowser is dismissed or not.
	 */
	public void setStateEventListener(StateEventListener stateEventListener) {
		this.stateEventListener = stateEventListener;
	}

	public abstract void show();

	public abstract void destroy();
}
