package widgets;

import android.widget.AutoCompleteTextView;

public final class EditTextUtils {
    /**
     * A text view without a key listener takes no typing, so it is only a dropdown.
     */
    public static boolean isEditable(AutoCompleteTextView editText) {
        return editText.getKeyListener() != null;
    }
}
