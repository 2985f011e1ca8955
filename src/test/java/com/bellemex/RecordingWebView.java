package com.bellemex;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's web view, keeping every URL loaded, as the page would see each of them. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Robolectric keeps only the last URL; this keeps all of them. It is synchronized because
     * loads can come from another thread than the test's.
     */
    public final List<String> loaded = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loaded.add(url);
    }
}
