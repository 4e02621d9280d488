package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import app.animation.d;

public final class CircularRevealAnimator {
    public static Animator createRevealAnimator(d revealable, float centerX, float centerY, float endRadius) {
        // ofObject is built before the null check, so a missing RevealInfo throws before anything
        // starts.
        ObjectAnimator ofObject = ObjectAnimator.ofObject(revealable, d.b_2.a, d.a_2.b, new d.d_2[]{new d.d_2(centerX, centerY, endRadius)});
        d.d_2 revealInfo = revealable.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float startRadius = revealInfo.c;
        // The cast requires revealable to be a View. Centers are truncated to int, so 10.7 becomes
        // 10.
        Animator createCircularReveal = ViewAnimationUtils.createCircularReveal((View) revealable, (int) centerX, (int) centerY, startRadius, endRadius);
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators start at the same moment.
        animatorSet.playTogether(ofObject, createCircularReveal);
        return animatorSet;
    }
}
