package com.caldato.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The NumberPicker the birthday popup inflates from choose_birthday_date.
 */
public class DatePicker extends NumberPicker {

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
