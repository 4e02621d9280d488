package textfield;

import android.widget.EditText;

/**
 * A text field that a clear button empties (FilterClickHandler of its second kind).
 */
public class EditTextHolder {
    public final EditText editText;

    public EditTextHolder(EditText editText) {
        this.editText = editText;
    }

    /** After the field is emptied, typing goes on in it. */
    public void onTextCleared() {
        editText.requestFocus();
    }
}
