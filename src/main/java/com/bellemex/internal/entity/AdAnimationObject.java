/*
 * Holds four Android animations for one ad: AnimationSet objects for entering and leaving, and
 * single Animation objects for expanding and collapsing. Each one is a plain field with a getter
 * and setter, and a field left unset stays null. Nothing here builds, starts or checks the
 * animations.
 */
package com.bellemex.internal.entity;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class AdAnimationObject {
    private AnimationSet inAnimation;
    private AnimationSet outAnimation;
    /**
     * Expand and collapse take a plain Animation, but in and out need an AnimationSet, so a lone
     * entering or leaving animation must first be wrapped in a set.
     */
    private Animation expandAnimation;
    private Animation collapseAnimation;

    public AnimationSet getInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(AnimationSet inAnimation) {
        this.inAnimation = inAnimation;
    }

    public AnimationSet getOutAnimation() {
        return outAnimation;
    }

    public void setOutAnimation(AnimationSet outAnimation) {
        this.outAnimation = outAnimation;
    }

    public Animation getExpandAnimation() {
        return expandAnimation;
    }

    public void setExpandAnimation(Animation expandAnimation) {
        this.expandAnimation = expandAnimation;
    }

    public Animation getCollapseAnimation() {
        return collapseAnimation;
    }

    public void setCollapseAnimation(Animation collapseAnimation) {
        this.collapseAnimation = collapseAnimation;
    }

}
