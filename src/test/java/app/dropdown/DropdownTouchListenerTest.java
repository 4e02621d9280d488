/*
 * Tests DropdownTouchListener with Robolectric's shadow accessibility manager. Turning touch
 * exploration on and off must hide a non-editable dropdown's end icon from accessibility and then
 * restore it. A field that takes typing must keep its default. Each test builds the view,
 * registers the listener through listenTo, flips the shadow's state and reads the icon's
 * importance.
 */
package app.dropdown;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import com.google.android.material.internal.CheckableImageButton;

import listeners.TouchExplorationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAccessibilityManager;

import textfield.DropdownMenuState;

@RunWith(RobolectricTestRunner.class)
public class DropdownTouchListenerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
    /**
     * The tests rely on the shadow's setTouchExplorationEnabled notifying the registered state
     * listeners.
     */
    private final ShadowAccessibilityManager shadow = Shadows.shadowOf(accessibility);

    private CheckableImageButton listenTo(AutoCompleteTextView textView) {
        // The end icon is an AppCompat image button, so an AppCompat theme is set before it is
        // built.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        CheckableImageButton endIcon = new CheckableImageButton(activity);
        DropdownMenuState state = new DropdownMenuState(textView, endIcon);
        // The listener reaches the text view and icon only through the handler's owner, the
        // DropdownMenuState built above.
        accessibility.addTouchExplorationStateChangeListener(new DropdownTouchListener(new TouchExplorationHandler(state)));
        return endIcon;
    }

    @Test
    public void hidesTheEndIconOfADropdownWhileTouchExplorationIsOn() {
        AutoCompleteTextView dropdown = new AutoCompleteTextView(activity);
        // Without a key listener, EditTextUtils.isEditable reports the view as a pure dropdown.
        dropdown.setKeyListener(null);
        CheckableImageButton endIcon = listenTo(dropdown);

        shadow.setTouchExplorationEnabled(true);
        // While touch exploration is on, the icon must be left out of accessibility.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, endIcon.getImportantForAccessibility());
        shadow.setTouchExplorationEnabled(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, endIcon.getImportantForAccessibility());
    }

    @Test
    public void leavesTheEndIconOfAnEditableFieldAlone() {
        AutoCompleteTextView field = new AutoCompleteTextView(activity);
        field.setKeyListener(TextKeyListener.getInstance());
        CheckableImageButton endIcon = listenTo(field);

        shadow.setTouchExplorationEnabled(true);
        // AUTO is the icon's initial value, so the listener must not have touched it.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, endIcon.getImportantForAccessibility());
    }
}
