package com.umeng;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Input helper: apply() sets the EditText's highlight colour and caps its length.
 */
public class LengthInputFilter {
    private final EditText editText;
    private final int color;
    private final int maxLength;

    public LengthInputFilter(EditText editText, int color, int maxLength) {
        this.editText = editText;
        this.color = color;
        this.maxLength = maxLength;
    }

    public void apply() {
        editText.setHighlightColor(color);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
