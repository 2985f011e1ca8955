package com.bellemex.adspace.runnables;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.AdSpaceFrame;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.internal.entity.AdAnimationObject;
import com.bellemex.internal.entity.AdDimensionObject;
import com.bellemex.internal.interfaces.WSAnimationListener;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.avrpc.AvInstanceHandler;

/**
 * Hides an interactive ad in a 'popup'-way.
 * <p>
 */
public class CloseAdRunnable implements Runnable {

    private AdSpaceController adSpaceController;

    /**
     * Hides an interactive ad in a 'popup'-way.
     * <p/>
     * In case the ad which should be closed is interactive (full screen ad) it usually appears in a
     * 'popup'-way. Hiding such an ad is "contrariwise" and therefore when invoking this method, we
     * apply the "out" animation which should complete by hiding the ad. The ad is not actually
     * immediately hidden from view, but rather is made to get smaller, and when that is complete
     * (animation-wise) the ad is then hidden from view (equivalent to it loading itself and then
     * being hidden from view).
     *
     * @param adSpaceController
     */
    public CloseAdRunnable(AdSpaceController adSpaceController) {
        this.adSpaceController = adSpaceController;
    }

    @Override
    public void run() {
        //check if the ad is already closed
        if (!adSpaceController.isAdSpaceClosed()) {
            // The closed flag is set first so a second queued close returns at once instead of
            // publishing and stopping everything twice.
            try {
                adSpaceController.setAdSpaceClosed(true);
                // Splash ads close without the closing event.
                if (!adSpaceController.isSplashAd()) {
                    adSpaceController.publishAdClosing();
                }

                adSpaceController.terminateMediaPlayer();

                AdWebView currentAdWebView = adSpaceController.getCurrentAdWebView();
                AdWebView nextAdWebView = adSpaceController.getNextAdWebView();
                AvInstanceHandler avInstanceHandler = adSpaceController.getAvInstanceHandler();
                // Both the current and the next web view are stopped, since either may still be
                // loading.
                if (currentAdWebView.getWSWebView() != null) {
                    currentAdWebView.getWSWebView().stopLoading();
                }
                if (nextAdWebView.getWSWebView() != null) {
                    nextAdWebView.getWSWebView().stopLoading();
                }
                if (avInstanceHandler != null) {
                    avInstanceHandler.destroyAllControllers();
                    avInstanceHandler.clearAllControllers();
                }
                final AdAnimationObject adAnimation = adSpaceController.model().getAdAnimation();

                //check if there is closing animation
                if (adSpaceController.isAdAnimationEnabled() && adAnimation != null && adAnimation.getOutAnimation() != null) {

                    // With a modal child view showing, the out animation is skipped and the ad is
                    // hidden straight away.
                    if (currentAdWebView.getWSWebView() != null && !currentAdWebView.getWSWebView().isModalChildViewShowing()) {
                        AnimationSet lastAnimation = adAnimation.getOutAnimation();

                        //create a listener for the animation
                        AnimationSet.AnimationListener animationListener = new AnimationListener();

                        //set the listener to the animation
                        lastAnimation.setAnimationListener(animationListener);

                        // Hiding is left to the listener's end callback, so
                        // hideAdSpaceWhileClosing runs only once the animation finishes.
                        adSpaceController.startAnimation(lastAnimation);
                    } else {
                        adSpaceController.hideAdSpaceWhileClosing();
                    }
                } else {
                    // Without animation enabled or an out animation, the ad is hidden immediately.
                    adSpaceController.hideAdSpaceWhileClosing();
                }
            } catch (Exception e) {
                adSpaceController.setAdSpaceClosed(false);
                adSpaceController.publishErrorRaised(ExceptionTypes.SDK_ERROR, e.getMessage(), e);
            }
        }
    }

    /**
     * Animation listener which listens for the 'close ad' animation.
     *
     */
    private class AnimationListener extends WSAnimationListener {

        /**
         * The frame is read once, when the listener is created, so both callbacks report the same
         * left and top even if the model's frame changes meanwhile.
         */
        AdSpaceFrame frame = adSpaceController.model().getFrame();

        @Override
        public void onAnimationStart(Animation animation) {

            // Dimensions are read at each callback, so they reflect the model as it is then.
            AdDimensionObject adDimensionObject = adSpaceController.model().getAdDimension();

            adSpaceController.publishAdDismissing();
            adSpaceController.publishAnimatingOut(adDimensionObject.getDefaultAdWidth(),
                    adDimensionObject.getDefaultAdHeight(),
                    frame.getLeft(),
                    frame.getTop());
        }

        /**
         * When the animation ends it means that we need to actually hide the ad from view since
         * we've already applied a 'reverse' animation of an 'expand' animation in the method
         * {@link CloseAdRunnable#run()}.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

            AdDimensionObject adDimensionObject = adSpaceController.model().getAdDimension();

            adSpaceController.publishAnimatedOut(adDimensionObject.getDefaultAdWidth(),
                    adDimensionObject.getDefaultAdHeight(),
                    frame.getLeft(),
                    frame.getTop());
            adSpaceController.publishAdDismissed();
            adSpaceController.hideAdSpaceWhileClosing();
        }
    }
}
