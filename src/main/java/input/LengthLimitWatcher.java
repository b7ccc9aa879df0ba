/*
 * Trims an EditText's content to maxLength right after each change, whatever its source; the other
 * two TextWatcher callbacks do nothing.
 */
package input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Cuts the text of the field back to at most maxLength characters as it is typed or pasted.
 */
public class LengthLimitWatcher implements TextWatcher {
    public final EditText editText;
    public final int maxLength;

    public LengthLimitWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Keeps the first maxLength characters. The delete re-enters this method, which then
            // finds the length within the limit and stops.
            s.delete(maxLength, s.length());
        }
    }
}
