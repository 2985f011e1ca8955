/*
 * Checks the ad's in and out animations and the animation events the app hears. The first test
 * runs three ads through one ad space: it checks the first ad's animating-in events, then the
 * switcher's animations on the second run, then that turning animation off clears them and turning
 * it back on restores an animation set. The second test feeds the animation controller an ad with
 * no animation settings and checks the fallback sets it builds.
 */
package com.bellemex;

import static com.bellemex.AdSpaceHarness.awaitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.bellemex.example.ExampleActivity;
import com.bellemex.internal.animation.AdAnimationController;
import com.bellemex.internal.entity.AdAnimationObject;
import com.bellemex.internal.views.WSViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad's in and out animations, and the events the app hears of them. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    private AdSpaceHarness host;
    private final ExampleActivity.PrintingListener[] listener = new ExampleActivity.PrintingListener[1];

    @Before
    public void setUp() throws Exception {
        host = new AdSpaceHarness();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void theFirstAdAnimatesInAndTheNextIsSwitchedWithTheAdsAnimations() throws Exception {
        AdSpace adSpace = host.addAdSpace("normal", listener);
        adSpace.runAd();
        // The numbers on these lines are matched as the listener prints them.
        awaitEvent(listener[0], "onAnimatedIn 320 50 0 0");
        assertTrue(AdSpaceHarness.contains(listener[0].heard, "onAnimatingIn 320 50 0 0"));

        // Real time passes so the next run is outside the request threshold.
        Thread.sleep(300);
        adSpace.runAd();
        WSViewSwitcher switcher = (WSViewSwitcher) AdSpaceHarness.child(adSpace, WSViewSwitcher.class);
        // The second ad goes into the switcher's other child, index 1.
        AdSpaceHarness.runUntil("the switch", () -> switcher.getDisplayedChild() == 1);
        // "left fade" in, "right" out.
        AnimationSet in = (AnimationSet) switcher.getInAnimation();
        assertTrue(in.getAnimations().get(0) instanceof TranslateAnimation);
        assertTrue(in.getAnimations().get(1) instanceof AlphaAnimation);
        AnimationSet out = (AnimationSet) switcher.getOutAnimation();
        // The out set is a single translation, while the in set pairs a translation with a fade.
        assertEquals(1, out.getAnimations().size());
        assertTrue(out.getAnimations().get(0) instanceof TranslateAnimation);

        // Off: the next switch is not animated. On again: the next ad's own animations.
        adSpace.setAnimationEnabled(false);
        // Turning animation off clears both switcher animations at once, before any further
        // switch.
        assertNull(switcher.getInAnimation());
        assertNull(switcher.getOutAnimation());
        adSpace.setAnimationEnabled(true);
        Thread.sleep(300);
        adSpace.runAd();
        // The third ad switches back to child 0.
        AdSpaceHarness.runUntil("the switch back", () -> switcher.getDisplayedChild() == 0);
        assertTrue(switcher.getInAnimation() instanceof AnimationSet);
    }

    @Test
    public void anAdWithoutAnimationsStillTellsOfItsSwitch() throws Exception {
        // An ad holding only a status, so it carries no animation settings.
        AdAnimationObject animations = new AdAnimationController()
                .calculateAdAnimations(new AdAnimationObject(), new AdInfo("{\"status\":\"ok\"}"));
        // An empty set would never start, so its listener would never be called.
        for (AnimationSet set : new AnimationSet[]{animations.getInAnimation(), animations.getOutAnimation()}) {
            // Each set holds exactly one fade, so it has something to start.
            assertEquals(1, set.getAnimations().size());
            Animation none = set.getAnimations().get(0);
            assertTrue(none instanceof AlphaAnimation);
        }
        // Expand and collapse animations are built even for an ad without settings.
        assertTrue(animations.getExpandAnimation() != null && animations.getCollapseAnimation() != null);
    }
}
