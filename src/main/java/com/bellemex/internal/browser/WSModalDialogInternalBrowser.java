/*
 * Shows a URL in a modal web view dialog with a control bar. loadUrl only stores the URL, and show
 * loads it. Dialog shown and dismissed events become state events, and the dismiss button closes
 * the dialog.
 */
package com.bellemex.internal.browser;

import android.content.Context;
import android.content.DialogInterface;

import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.mraid.OnCustomDismissListener;
import com.bellemex.internal.views.ModalWebView;

public class WSModalDialogInternalBrowser extends WSInternalBrowser {

	private ModalWebView modalWebView;

	public WSModalDialogInternalBrowser(Context context) {
		modalWebView = new ModalWebView(context, false);
		modalWebView.setModalViewEventListener(new ModalWebViewStateEventListener());
		// Only the dismiss button acts; the other dismiss callbacks do nothing.
		modalWebView.setCustomDismissListener(new OnCustomDismissListener() {
			@Override
			public void onDismissing(DialogInterface dialog) {

			}

			@Override
			public void onDismissButtonClicked() {
				modalWebView.dismiss();
			}

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	@Override
	public void loadUrl(String url) {
		this.url = url;
	}

	@Override
	public void setStateEventListener(StateEventListener stateEventListener) {
		super.setStateEventListener(stateEventListener);
		// Nothing needs binding, so readiness is reported at once, synchronously inside this call.
		stateEventListener.onReady();
	}

	@Override
	public void show() {
		modalWebView.setControlBarVisible(true);
		modalWebView.loadUrl(url, false);
	}

	@Override
	public void destroy() {
		modalWebView.cleanUp();
	}

	/**
	 * Forwards to the state listener, which must be set before the dialog is shown.
	 */
	private class ModalWebViewStateEventListener implements ModalViewEventListener {

		@Override
		public void onModalViewShown() {
			stateEventListener.onShown();
		}

		@Override
		public void onModalViewDismissed() {
			stateEventListener.onDismissed();
		}
	}
}
