package com.bellemex.internal.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.bellemex.AdInfo;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.internal.entity.AdAnimationObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the ad space's view animations from the ad's in and out animation types.
 */
public class AdAnimationController {

    /**
     * In milliseconds: fades take 300 ms, every other animation 500 ms.
     */
    private static final long DURATION = 500;
    private static final long FADE_DURATION = 300;

    private final Map<String, String> animationParams = new HashMap<String, String>();
    /**
     * With the default DOWN, expand and collapse pivot at the top edge, so the ad grows and
     * shrinks downward.
     */
    private AnimationDirection expandDirection = AnimationDirection.DOWN;

    public void addAnimationParams(String key, String value) {
        animationParams.put(key, value);
    }

    public void setExpandDirection(AnimationDirection expandDirection) {
        this.expandDirection = expandDirection;
    }

    /**
     * Fills the given object with the in, out, expand and collapse animations of the ad and returns
     * it; null (animations off) stays null. In and out sets are never null: an ad without them gets
     * sets that change nothing.
     */
    public AdAnimationObject calculateAdAnimations(AdAnimationObject adAnimation, AdInfo adInfo) {
        if (adAnimation == null) {
            return null;
        }
        AdInfo.AdAnimationType in = adInfo != null ? adInfo.getInAnimation() : null;
        AdInfo.AdAnimationType out = adInfo != null ? adInfo.getOutAnimation() : null;
        // Without adInfo there is no movement and no fade, so both sets get only the placeholder.
        adAnimation.setInAnimation(createSet(in, true, adInfo != null && adInfo.isFadeInAnimation()));
        adAnimation.setOutAnimation(createSet(out, false, adInfo != null && adInfo.isFadeOutAnimation()));
        // Pivot Y of 1 is the bottom edge, so the ad grows upward; 0 is the top edge.
        float grow = expandDirection == AnimationDirection.UP ? 1f : 0f;
        // Expand starts at half height and collapse at double height, both ending at the view's
        // size. So a 50 px to 100 px expand shows 50 to 100, and a 100 px to 50 px collapse shows
        // 100 to 50.
        adAnimation.setExpandAnimation(timed(new ScaleAnimation(1f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, grow)));
        adAnimation.setCollapseAnimation(timed(new ScaleAnimation(1f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, grow)));
        return adAnimation;
    }

    private AnimationSet createSet(AdInfo.AdAnimationType type, boolean in, boolean fade) {
        // The animations of a set share one interpolator.
        AnimationSet set = new AnimationSet(true);
        Animation movement = createMovement(type, in);
        if (movement != null) {
            set.addAnimation(timed(movement));
        }
        if (fade) {
            set.addAnimation(timed(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f)));
        }
        if (set.getAnimations().isEmpty()) {
            // An empty set never starts, so its listener would never hear of the switch.
            set.addAnimation(new AlphaAnimation(1f, 1f));
        }
        return set;
    }

    /**
     * The ad comes in from the side its type names and goes out towards it.
     */
    private Animation createMovement(AdInfo.AdAnimationType type, boolean in) {
        // No type means no movement, only a fade or the placeholder.
        if (type == null) {
            return null;
        }
        // Distances are fractions of the view's own size. Coming in goes from a full size away (1)
        // to 0; going out goes from 0 to 1. LEFT coming in moves from -1 to 0, entering from the
        // left; going out it moves from 0 to -1.
        float far = in ? 1f : 0f;
        float near = in ? 0f : 1f;
        switch (type) {
            case LEFT:
                return relativeTranslate(-far, -near, 0, 0);
            case RIGHT:
                return relativeTranslate(far, near, 0, 0);
            case UP:
                return relativeTranslate(0, 0, -far, -near);
            case DOWN:
                return relativeTranslate(0, 0, far, near);
            case ZOOM_IN:
                // ZOOM_IN grows from nothing to full size on the way in and to double size on the
                // way out. ZOOM_OUT does the reverse.
                return in ? centredScale(0f, 1f, 0f, 1f) : centredScale(1f, 2f, 1f, 2f);
            case ZOOM_OUT:
                return in ? centredScale(2f, 1f, 2f, 1f) : centredScale(1f, 0f, 1f, 0f);
            // The rotations are shown by squashing one axis about the centre; nothing turns.
            case ROTATE_X:
                return in ? centredScale(1f, 1f, 0f, 1f) : centredScale(1f, 1f, 1f, 0f);
            case ROTATE_Y:
                return in ? centredScale(0f, 1f, 1f, 1f) : centredScale(1f, 0f, 1f, 1f);
            // Any other type has no movement.
            default:
                return null;
        }
    }

    private static Animation relativeTranslate(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static Animation centredScale(float fromX, float toX, float fromY, float toY) {
        return new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    private static Animation timed(Animation animation) {
        // A duration is chosen by kind and replaces any set before.
        animation.setDuration(animation instanceof AlphaAnimation ? FADE_DURATION : DURATION);
        return animation;
    }

    /**
     * Named animations of the video player: "verticalSlide" moves by the "fromYDelta" and
     * "toYDelta" pixels of the params; "fadeIn" and "fadeOut" change the opacity.
     */
    public Animation getAnimation(String name, Map<String, String> params) {
        if ("verticalSlide".equals(name)) {
            // Both params must be present as float text. A missing key makes Float.parseFloat
            // throw a NullPointerException, and bad text a NumberFormatException. The deltas are
            // absolute pixels.
            Animation slide = timed(new TranslateAnimation(0, 0, Float.parseFloat(params.get("fromYDelta")), Float.parseFloat(params.get("toYDelta"))));
            // Keeps the view at its end position once the slide is over.
            slide.setFillAfter(true);
            return slide;
        } else if ("fadeIn".equals(name)) {
            return timed(new AlphaAnimation(0f, 1f));
        } else if ("fadeOut".equals(name)) {
            return timed(new AlphaAnimation(1f, 0f));
        }
        // An unknown name gives null.
        return null;
    }
}
