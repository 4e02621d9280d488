/*
 * Pairs a dropdown's text view with its end icon so one listener can reach both. The test hands it
 * to a TouchExplorationHandler as its owner.
 */
package textfield;

import android.widget.AutoCompleteTextView;

import com.google.android.material.internal.CheckableImageButton;

/**
 * A dropdown's text view and its end icon.
 */
public final class DropdownMenuState {
    public AutoCompleteTextView autoCompleteTextView;
    public CheckableImageButton endIconButton;

    public DropdownMenuState(AutoCompleteTextView autoCompleteTextView, CheckableImageButton endIconButton) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.endIconButton = endIconButton;
    }
}
