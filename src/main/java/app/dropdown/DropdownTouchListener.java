/*
 * Reacts to touch exploration being switched on or off by hiding or exposing a dropdown's end icon
 * to accessibility services. It acts only when the AutoCompleteTextView is present and not
 * editable. Equality and hash code delegate to the wrapped holder.
 */
package app.dropdown;

import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import com.google.android.material.internal.CheckableImageButton;

import listeners.TouchExplorationHandler;

import textfield.DropdownMenuState;

import androidx.core.view.ViewCompat;

import widgets.EditTextUtils;

public final class DropdownTouchListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final TouchExplorationListener holder;

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The holder must be a TouchExplorationHandler whose owner is a DropdownMenuState, or
        // these casts throw ClassCastException.
        DropdownMenuState dropdownMenuState = (DropdownMenuState) ((TouchExplorationHandler) this.holder).owner;
        AutoCompleteTextView autoCompleteTextView = dropdownMenuState.autoCompleteTextView;
        if (autoCompleteTextView != null && !EditTextUtils.isEditable(autoCompleteTextView)) {
            CheckableImageButton checkableImageButton = dropdownMenuState.endIconButton;
            // With touch exploration on, the icon is marked not important so exploration skips it;
            // with it off, the icon is marked important.
            int importance = enabled ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES;
            ViewCompat.setImportantForAccessibility(checkableImageButton, importance);
        }
    }

    public DropdownTouchListener(TouchExplorationListener holder) {
        this.holder = holder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DropdownTouchListener)) {
            return false;
        }
        DropdownTouchListener other = (DropdownTouchListener) obj;
        // Two wrappers around equal holders are equal, so a new instance can match an earlier one
        // in equality-based lookups.
        return this.holder.equals(other.holder);
    }

    @Override
    public final int hashCode() {
        return this.holder.hashCode();
    }
}
