/*
 * Cuts extra digits after the decimal point as the text changes, leaving the integer part and the
 * point itself alone.
 */
package co.fenvadex.id250t_reader.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to at most the given count of digits after its decimal point.
 */
public class DecimalInputTextWatcher implements TextWatcher {
    private final EditText editText;
    private final int decimalDigits;

    public DecimalInputTextWatcher(EditText editText, int decimalDigits) {
        this.editText = editText;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        // Only the first point counts. With 2 digits, 12.345 has 3 after the point and is cut from
        // index 5 to 12.34; with 0 digits, 5.1 becomes 5.
        if (dot >= 0 && text.length() - dot - 1 > decimalDigits) {
            s.delete(dot + 1 + decimalDigits, text.length());
            // The delete fires this watcher again; the second pass finds no excess and stops.
            editText.setSelection(s.length());
        }
    }
}
