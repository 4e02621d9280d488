/*
 * Routes one click either to a guide reload or to clearing a text field, depending on the kind
 * passed at construction.
 */
package app.cyneren;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import textfield.EditTextHolder;

/**
 * One listener for two targets, chosen by kind. Kind 0 reloads a CyneRenFragment, and any
 * other value clears an EditTextHolder.
 */
public final class FilterClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // A target that is not a CyneRenFragment makes this cast throw ClassCastException.
                com.dongle.library2.CyneRenFragment guide = (com.dongle.library2.CyneRenFragment) this.target;
                guide.reload(false);
                return;
            default:
                EditTextHolder holder = (EditTextHolder) this.target;
                EditText editText = holder.editText;
                // Without an EditText nothing happens, and onTextCleared is not called.
                if (editText != null) {
                    Editable text = editText.getText();
                    // A null Editable skips the clear, but the holder is still told the text was
                    // cleared.
                    if (text != null) {
                        text.clear();
                    }
                    holder.onTextCleared();
                    return;
                }
                return;
        }
    }

    public FilterClickHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
