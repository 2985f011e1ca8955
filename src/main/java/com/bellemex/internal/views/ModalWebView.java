/*
 * Runs a full-screen Dialog in one of two modes fixed at construction. With MRAID content,
 * setMraidContent moves the ad's views into the container; otherwise the dialog builds its own
 * WebView with a Back/Forward bar and shows pages through loadUrl. show and dismiss report only
 * real transitions to ModalWindowManager and the event listener, and dismiss brackets
 * super.dismiss between the custom listener's onDismissing and onDismiss. The close button and
 * Back go to the custom listener when one is set, else straight to dismiss.
 */
package com.bellemex.internal.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.managers.ModalWindowManager;
import com.bellemex.internal.mraid.OnCustomDismissListener;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.ImageUtils;

/**
 * A full-screen dialog over the app: it shows an expanded MRAID ad (the ad's own views moved into
 * it) or a page in its own web view, the in-app browser. Its close button and Back ask the custom
 * dismiss listener to close it.
 */
public class ModalWebView extends Dialog {

    private static final int CLOSE_BUTTON_SIZE_DP = 40;
    /**
     * Fixed view ids, which the RelativeLayout rules refer to.
     */
    private static final int WEBVIEW_ID = 2344700;
    private static final int CONTROL_BAR_ID = 2344701;

    private final RelativeLayout container;
    private final ImageButton closeButton;
    /**
     * Created only in page mode; it is null in MRAID mode and after cleanUp.
     */
    private WebView webView;
    private LinearLayout controlBar;
    private boolean openedFromMraid;
    private boolean closable = true;
    private OnCustomDismissListener customDismissListener;
    private ModalViewEventListener modalViewEventListener;

    /**
     * @param hasMraidContent true when the dialog shows the ad's own views, false for a page
     */
    public ModalWebView(Context context, boolean hasMraidContent) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.BLACK);
        if (!hasMraidContent) {
            createControlBar(context);
            webView = new WebView(context);
            webView.setId(WEBVIEW_ID);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The web view is laid out above the control bar by the bar's id.
            params.addRule(RelativeLayout.ABOVE, CONTROL_BAR_ID);
            container.addView(webView, params);
        }
        closeButton = new ImageButton(context);
        int size = IOUtils.getDpToPix(context, CLOSE_BUTTON_SIZE_DP);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeButton.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ImageUtils.getImageBitMapData("modalClose")));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissButtonClicked();
            }
        });
        // Added after the web view so the close button draws above it.
        container.addView(closeButton, closeParams);
        setContentView(container);
    }

    private void createControlBar(Context context) {
        controlBar = new LinearLayout(context);
        controlBar.setId(CONTROL_BAR_ID);
        controlBar.setGravity(Gravity.CENTER);
        controlBar.setBackgroundColor(Color.DKGRAY);
        Button back = new Button(context);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and Forward do nothing at the ends of the history.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        Button forward = new Button(context);
        forward.setText("Forward");
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        controlBar.addView(back);
        controlBar.addView(forward);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The bar starts hidden, and setControlBarVisible shows it.
        controlBar.setVisibility(View.GONE);
        container.addView(controlBar, params);
    }

    public void setOpenedFromMraid(boolean openedFromMraid) {
        this.openedFromMraid = openedFromMraid;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
        closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
    }

    public void setCustomDismissListener(OnCustomDismissListener customDismissListener) {
        this.customDismissListener = customDismissListener;
    }

    public void setModalViewEventListener(ModalViewEventListener modalViewEventListener) {
        this.modalViewEventListener = modalViewEventListener;
    }

    public void setControlBarVisible(boolean visible) {
        // MRAID mode has no bar, so the call does nothing there.
        if (controlBar != null) {
            controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Moves the ad's views into the dialog, at the given size, and shows it.
     */
    public void setMraidContent(View content, RelativeLayout.LayoutParams layoutParams) {
        // The caller's params are changed in place to centre the content.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        new ViewReplacer().replace(content, container, getContext(), layoutParams);
        content.setLayoutParams(layoutParams);
        // The moved content was added after the close button, so the button is raised again to
        // stay on top and clickable.
        closeButton.bringToFront();
        show();
    }

    /**
     * Shows the page at the given size in pixels.
     */
    public void loadUrl(String url, int width, int height, boolean closable) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Sizes the page before it loads, centred in the black container.
        webView.setLayoutParams(params);
        loadUrl(url, closable);
    }

    /**
     * Shows the page.
     */
    public void loadUrl(String url, boolean closable) {
        setClosable(closable);
        webView.loadUrl(url);
        show();
    }

    @Override
    public void show() {
        // isShowing is read before super.show, so showing a dialog that is already open is not
        // counted as another presentation.
        boolean wasShowing = isShowing();
        super.show();
        if (!wasShowing) {
            ModalWindowManager.getInstance().onModalPresenting();
            if (modalViewEventListener != null) {
                modalViewEventListener.onModalViewShown();
            }
        }
    }

    @Override
    public void dismiss() {
        // The early return keeps listeners and ModalWindowManager from hearing a second dismissal,
        // as when cleanUp follows a close.
        if (!isShowing()) {
            return;
        }
        if (customDismissListener != null) {
            // onDismissing runs while the dialog still shows, and onDismiss after it is gone.
            customDismissListener.onDismissing(this);
        }
        super.dismiss();
        ModalWindowManager.getInstance().onModalDismissed();
        if (customDismissListener != null) {
            customDismissListener.onDismiss(this);
        }
        if (modalViewEventListener != null) {
            modalViewEventListener.onModalViewDismissed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the close button's path rather than the dialog's default dismissal.
        onDismissButtonClicked();
    }

    private void onDismissButtonClicked() {
        if (customDismissListener != null) {
            // With a custom listener set, the listener decides, and nothing here dismisses the
            // dialog.
            customDismissListener.onDismissButtonClicked();
        } else {
            dismiss();
        }
    }

    public void cleanUp() {
        // Dismisses first, so listeners hear of it before the web view is destroyed and dropped.
        dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Fills the caller's two-element array with the web view's x and y on screen.
     */
    public void getMraidModalWebViewLocation(int[] location) {
        webView.getLocationOnScreen(location);
    }

    public int getMraidModalWebViewWidth() {
        return webView.getWidth();
    }

    public int getMraidModalWebViewHeight() {
        return webView.getHeight();
    }
}
