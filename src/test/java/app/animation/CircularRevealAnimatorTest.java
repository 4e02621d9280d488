/*
 * Tests CircularRevealAnimator.createRevealAnimator on a CircularRevealFrameLayout under
 * Robolectric. The call must return a two-part AnimatorSet that grows the reveal radius to the end
 * value. It must also refuse a layout whose reveal info was never set.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Looper;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CircularRevealAnimatorTest {
    @Test
    public void revealsTheWidgetToTheEndRadius() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(activity);
        activity.setContentView(layout);
        // Starts at centre (10, 20) with radius 0, so reaching the end radius of 150 is a visible
        // change.
        layout.setRevealInfo(new CircularRevealWidget.RevealInfo(10f, 20f, 0f));

        Animator animator = CircularRevealAnimator.createRevealAnimator(layout, 10.7f, 20f, 150f);
        assertEquals(2, ((AnimatorSet) animator).getChildAnimations().size());
        animator.start();
        // Idling the main looper for one second lets the animation run to its end; the check
        // allows 0.01 of float error.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(150f, layout.getRevealInfo().radius, 0.01f);
    }

    @Test
    public void refusesAWidgetWithoutRevealInfo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(activity);
        // Without setRevealInfo, the call itself must throw IllegalStateException before any
        // animator exists.
        assertThrows(IllegalStateException.class, () -> CircularRevealAnimator.createRevealAnimator(layout, 0f, 0f, 10f));
    }
}
