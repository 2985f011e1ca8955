/*
 * Builds a screen holding two ad spaces and gives each one a PrintingListener that receives all
 * five kinds of ad events. onCreate inflates the layout and takes the ad space declared there. It
 * then creates a second ad space in code with sid "media", gives both ad spaces listeners, and
 * adds the second one to the root LinearLayout. Each listener turns every callback into one text
 * line, prints it with its ad space's label and stores it in its own heard list. getCodeAdSpace
 * lets outside code, such as ExampleLauncher, start the ad space made in code with runAd once the
 * activity is visible.
 */
package com.bellemex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.R;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.adspace.models.MediaType;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaEventListener;
import com.bellemex.interfaces.AdMediaSessionEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host app's part: an ad space from the layout (sid "normal", auto start) and one made in
 * code (sid "media"), each with listeners that print every event they hear.
 */
public class ExampleActivity extends Activity {

    /**
     * Ad space inflated from R.layout.example_activity; it is assigned only in onCreate.
     */
    private AdSpace layoutAdSpace;
    /**
     * Ad space built in onCreate and handed out by getCodeAdSpace; it is null until onCreate has
     * run.
     */
    private AdSpace codeAdSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById below returns null and listen fails on it.
        setContentView(R.layout.example_activity);
        // The cast needs the view with id layout_ad_space to be an AdSpace; any other view type
        // throws ClassCastException here.
        layoutAdSpace = (AdSpace) findViewById(R.id.layout_ad_space);
        listen(layoutAdSpace, "layout");
        codeAdSpace = new AdSpace(this, "media", false, false);
        // The listeners are set before addView, so they are in place by the time the view is
        // attached to the window.
        listen(codeAdSpace, "code");
        ((LinearLayout) findViewById(R.id.example_root)).addView(codeAdSpace);
    }

    public AdSpace getCodeAdSpace() {
        return codeAdSpace;
    }

    /**
     * Sets a printing listener for every kind of event on the ad space.
     */
    public static PrintingListener listen(AdSpace adSpace, String name) {
        // One object serves all five listener interfaces, so every event of this ad space lands in
        // one heard list, in the order it arrives.
        PrintingListener listener = new PrintingListener(name);
        adSpace.setAdEventListener(listener);
        adSpace.setAdErrorEventListener(listener);
        adSpace.setAdAnimationEventListener(listener);
        adSpace.setAdMediaEventListener(listener);
        adSpace.setAdMediaSessionEventListener(listener);
        // Returned so a caller can read its heard list; onCreate does not use the returned value.
        return listener;
    }

    /**
     * Prints each event it hears, and keeps it ("onAdLoaded normal") in heard.
     */
    public static class PrintingListener implements AdEventListener, AdErrorEventListener, AdAnimationEventListener,
            AdMediaEventListener, AdMediaSessionEventListener {

        /**
         * Label put in front of each printed line only; it is not stored in heard.
         */
        private final String name;
        /**
         * Synchronized because callbacks may add lines while another thread reads the list.
         */
        public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        PrintingListener(String name) {
            this.name = name;
        }

        /**
         * Joins the event name and each value with single spaces, using each value's text, where
         * null shows as "null". For example, print("onAdResized", 320, 50) stores "onAdResized 320
         * 50" and prints "[code ad space] onAdResized 320 50".
         */
        private void print(String event, Object... values) {
            StringBuilder line = new StringBuilder(event);
            for (Object value : values) {
                line.append(' ').append(value);
            }
            heard.add(line.toString());
            System.out.println("[" + name + " ad space] " + line);
        }

        @Override
        public void onAdLoading(AdSpace sender) {
            print("onAdLoading");
        }

        @Override
        public void onAdLoaded(AdSpace sender, AdInfo.AdType adType) {
            print("onAdLoaded", adType);
        }

        @Override
        public void onNoAdRecieved(AdSpace sender) {
            print("onNoAdRecieved");
        }

        @Override
        public void onPrefetchAd(AdSpace sender, PrefetchStatus prefetchStatus) {
            print("onPrefetchAd", prefetchStatus);
        }

        @Override
        public void onAdPresenting(AdSpace sender, boolean animated, AdInfo.AdType adType) {
            print("onAdPresenting", animated, adType);
        }

        @Override
        public void onAdPresented(AdSpace sender, boolean animated, AdInfo.AdType adType) {
            print("onAdPresented", animated, adType);
        }

        @Override
        public void onAdDismissing(AdSpace sender, boolean animated, AdInfo.AdType adType) {
            print("onAdDismissing", animated, adType);
        }

        @Override
        public void onAdDismissed(AdSpace sender, boolean animated, AdInfo.AdType adType) {
            print("onAdDismissed", animated, adType);
        }

        @Override
        public void onAdClosing(AdSpace sender, AdInfo.AdType adType) {
            print("onAdClosing", adType);
        }

        @Override
        public void onAdClosed(AdSpace sender, AdInfo.AdType adType) {
            print("onAdClosed", adType);
        }

        @Override
        public void onFailedWithError(Object sender, ExceptionTypes type, String message, Exception exception) {
            // Only the type and the message go into the line; the sender and the Exception
            // argument are not recorded.
            print("onFailedWithError", type, message);
        }

        @Override
        public void onAnimatingIn(AdSpace sender, int width, int height, int x, int y) {
            // Values appear in the order width, height, x, y, as the interface passes them.
            print("onAnimatingIn", width, height, x, y);
        }

        @Override
        public void onAnimatedIn(AdSpace sender, int width, int height, int x, int y) {
            print("onAnimatedIn", width, height, x, y);
        }

        @Override
        public void onAnimatingOut(AdSpace sender, int width, int height, int x, int y) {
            print("onAnimatingOut", width, height, x, y);
        }

        @Override
        public void onAnimatedOut(AdSpace sender, int width, int height, int x, int y) {
            print("onAnimatedOut", width, height, x, y);
        }

        @Override
        public void onAdExpanded(AdSpace sender, AnimationDirection direction, int width, int height) {
            print("onAdExpanded", direction, width, height);
        }

        @Override
        public void onAdCollapsed(AdSpace sender, AnimationDirection direction, int width, int height) {
            print("onAdCollapsed", direction, width, height);
        }

        @Override
        public void onAdResized(AdSpace sender, int width, int height) {
            print("onAdResized", width, height);
        }

        @Override
        public void onMediaStarting(AdSpace sender, MediaType mediaType) {
            print("onMediaStarting", mediaType);
        }

        @Override
        public void onMediaStopped(AdSpace sender, MediaType mediaType) {
            print("onMediaStopped", mediaType);
        }

        @Override
        public void onMediaCompleted(AdSpace sender, MediaType mediaType) {
            print("onMediaCompleted", mediaType);
        }

        @Override
        public void onMediaSessionStarting(AdSpace sender) {
            print("onMediaSessionStarting");
        }

        @Override
        public void onMediaSessionFinished(AdSpace sender) {
            print("onMediaSessionFinished");
        }
    }
}
