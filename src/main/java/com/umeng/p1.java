package com.umeng;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Input helper: a() sets the EditText's highlight colour and caps its length.
 */
public class p1 {
    private final EditText editText;
    private final int color;
    private final int maxLength;

    public p1(EditText editText, int color, int maxLength) {
        this.editText = editText;
        this.color = color;
        this.maxLength = maxLength;
    }

    public void a() {
        editText.setHighlightColor(color);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
