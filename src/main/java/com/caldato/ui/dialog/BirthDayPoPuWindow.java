/*
 * Builds a bottom-anchored popup with three scroll wheels for picking a birth date between 1900
 * and the date ten years before today. The constructor must call initDateLimits before it sets the
 * year range, because that call fills dateParts, currentMonth and maxYear from today's date. It
 * then seeds the wheels from a yyyy-MM-dd string, or 1970-1-1 when the string is empty, and sets
 * the day range for the seeded month. Value-change and scroll listeners on the year and month
 * wheels keep the month and day maxima in step, and cap them at today's month and day in the
 * boundary year. Callers read the choice through getBirthDay or getMonthAndday, and both buttons
 * report to the click listener passed in.
 */
package com.caldato.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldato.utils.DatePicker;
import com.raldabex.afibcheck.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthDayPoPuWindow extends PopupWindow {

    private final String tag = "BirthDayPoPuWindow";

    private View contentView;

    private DatePicker yearPicker;

    private DatePicker monthPicker;

    private DatePicker dayPicker;

    private TextView backText;

    private TextView sureText;

    private int year = 1984;

    private int month = 1;

    /**
     * Date string passed to the constructor; it only seeds the wheels and is not updated when they
     * move.
     */
    private String birthDay = "";
    /**
     * Today's date from initDateLimits as year, month and day strings; month and day keep two
     * digits, so a date in month 6 on day 5 gives "06" and "05".
     */
    String[] dateParts;

    /**
     * Today's month with a leading zero removed, e.g. "06" becomes "6", so it can be compared with
     * the month wheel's value.
     */
    String currentMonth;
    /**
     * Current year minus ten, as a string: the highest year the year picker allows.
     */
    String maxYear;

    public BirthDayPoPuWindow(Activity context, View.OnClickListener itemsOnClick,
                              String birthDay) {

        this.birthDay = birthDay;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentView = inflater.inflate(R.layout.choose_birthday_date, null);

        yearPicker = (DatePicker) contentView.findViewById(R.id.year_num);
        monthPicker = (DatePicker) contentView.findViewById(R.id.month_num);
        dayPicker = (DatePicker) contentView.findViewById(R.id.day_num);
        backText = (TextView) contentView.findViewById(R.id.txt_back);
        sureText = (TextView) contentView.findViewById(R.id.txt_sure);

        // 设置弹出窗体的View
        this.setContentView(this.contentView);
        // 设置弹出窗体的宽
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(com.privizo.R.style.AnimBottom);
        // 实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Must run before the range calls below, which read dateParts[0].
        initDateLimits();
        yearPicker.setMinValue(1900);
        // The maximum matches maxYear. For a current year of N this is N - 10.
        yearPicker.setMaxValue(Integer.valueOf(dateParts[0]) - 10);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        yearPicker.setWrapSelectorWheel(true);
        monthPicker.setWrapSelectorWheel(true);
        dayPicker.setWrapSelectorWheel(true);
        // Date.getYear counts from 1900 and getMonth from 0, hence the offsets below: "1990-05-20"
        // gives 1990, 5 and 20.
        if (!TextUtils.isEmpty(birthDay)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(birthDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            yearPicker.setValue(date.getYear() + 1900);
            monthPicker.setValue(date.getMonth() + 1);
            dayPicker.setValue(date.getDate());
        } else {
            yearPicker.setValue(1970);
            monthPicker.setValue(1);
            dayPicker.setValue(1);
        }
        // Runs after seeding so the day wheel fits the seeded month, e.g. a seeded February 1991
        // caps days at 28.
        updateDayMaxForMonth();

        // Keeps the inner text fields from taking focus, so values change by scrolling, not by
        // typing.
        yearPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        setNumberPicker(yearPicker);
        setNumberPicker(monthPicker);
        setNumberPicker(dayPicker);
        setSelectionDividerHeight(yearPicker);
        setSelectionDividerHeight(monthPicker);
        setSelectionDividerHeight(dayPicker);
        // The month-length range is set first and the boundary-year cap second; in the reverse
        // order the full month length would overwrite a cap at today's day.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMaxForMonth();
                updateMonthMax();
            }
        });
        // Same order as for the year wheel: month length first, then the boundary-year day cap.
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMaxForMonth();
                updateDayMaxForBoundYear();
            }
        });

        // Scroll states also recheck the caps, so they follow the wheel during a drag or fling and
        // not only when the value changes.
        yearPicker.setOnScrollListener(yearScrollListener);
        monthPicker.setOnScrollListener(monthScrollListener);
        // 设置按钮监听
        sureText.setOnClickListener(itemsOnClick);
        backText.setOnClickListener(itemsOnClick);

    }


    /**
     * Dismisses the popup when a finger lifts above the top of lin_layout, and consumes every
     * touch by returning true.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            int height = contentView.findViewById(R.id.lin_layout).getTop();
            int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP
                    && y < height) {


                BirthDayPoPuWindow.this.dismiss();
            }

            return true;
        }

    };


    /**
     * All three scroll states run the same month-cap update.
     */
    private NumberPicker.OnScrollListener yearScrollListener = new NumberPicker.OnScrollListener() {

        public void onScrollStateChange(NumberPicker view, int scrollState) {


            switch (scrollState) {
                case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:

                    updateMonthMax();

                    break;
                case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

                    updateMonthMax();
                    break;
                case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    updateMonthMax();
                    break;
            }

        }
    };


    /**
     * Rechecks the boundary-year day cap on every scroll state of the month wheel.
     */
    private NumberPicker.OnScrollListener monthScrollListener = new NumberPicker.OnScrollListener() {

        public void onScrollStateChange(NumberPicker view, int scrollState) {


            switch (scrollState) {
                case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:

                    updateDayMaxForBoundYear();

                    break;
                case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

                    updateDayMaxForBoundYear();
                    break;
                case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    updateDayMaxForBoundYear();
                    break;
            }

        }
    };


    /**
     * Acts only when the boundary year is selected. Example: today is the 15th of month 6 and
     * month 6 is selected, so days stop at 15. Any other month gets its own length. Other years are
     * left unchanged.
     */
    private void updateDayMaxForBoundYear() {

        if (String.valueOf(yearPicker.getValue()).equals(maxYear) || String.valueOf(yearPicker.getMaxValue()) == maxYear) {

            if (monthPicker.getValue() == Integer.valueOf(currentMonth)) {
                // Integer.valueOf accepts the leading zero, so a day part "05" caps the wheel at
                // 5.
                dayPicker.setMaxValue(Integer.valueOf(dateParts[2]));

            } else {
                // Any other month in the boundary year gets its full length back, which undoes a
                // cap left by today's month.
                updateDayMaxForMonth();
            }

        }

    }

    /**
     * In the boundary year months stop at currentMonth and the day cap is rechecked; in any other
     * year all 12 months return. Example: if today is in month 6 of year N, choosing N - 10 cuts
     * the month wheel to 1..6.
     */
    private void updateMonthMax() {

        if (String.valueOf(yearPicker.getValue()).equals(maxYear) || String.valueOf(yearPicker.getMaxValue()) == maxYear) {
            monthPicker.setMaxValue(Integer.valueOf(currentMonth));
            updateDayMaxForBoundYear();
        } else {

            monthPicker.setMaxValue(12);
        }

    }

    /**
     * Formats today as yyyy-MM-dd and splits on "-", so dateParts always holds three parts.
     */
    private void initDateLimits() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime = format.format(new Date());
        dateParts = dateTime.split("-");
        // The month has two digits, so removing one leading zero is enough: "09" gives "9", and
        // "11" stays "11".
        if (dateParts[1].startsWith("0")) {

            currentMonth = dateParts[1].substring(1);


        } else {
            currentMonth = dateParts[1];
        }
        maxYear = String.valueOf((Integer.valueOf(dateParts[0]) - 10));
    }

    /**
     * Sets the day range from the month and year pickers. Months 1, 3, 5, 7, 8, 10 and 12 get 31
     * days, months 4, 6, 9 and 11 get 30. February gets 29 in leap years and 28 otherwise.
     * Example: 1900 is divisible by 100 but not by 400, so it has 28; 2000 has 29.
     */
    private void updateDayMaxForMonth() {


        switch (monthPicker.getValue()) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayPicker.setMaxValue(31);
                dayPicker.setMinValue(1);

                break;

            case 4:
            case 6:
            case 9:
            case 11:
                dayPicker.setMaxValue(30);
                dayPicker.setMinValue(1);

                break;

            case 2:// 判断是否是闰年，非闰年2月28天，闰年29天
                int selectedYear = yearPicker.getValue();
                boolean leapYear = (selectedYear % 4 == 0 && selectedYear % 100 != 0) || (selectedYear % 400 == 0);
                if (leapYear) {
                    dayPicker.setMaxValue(29);
                    dayPicker.setMinValue(1);

                } else {// 平年
                    dayPicker.setMaxValue(28);
                    dayPicker.setMinValue(1);

                }

                break;
            // Not reached while the month wheel is limited to 1..12; the day range would be left
            // as it was.
            default:
                break;
        }

    }


    /**
     * Sets NumberPicker's private mSelectionDividerHeight to 2 pixels through reflection. If no
     * field has that name the loop ends with no change, and a failed set is only printed.
     */
    private void setSelectionDividerHeight(NumberPicker numberPicker) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    /**
     * Parts are not zero-padded, e.g. 1990-5-3; SimpleDateFormat with yyyy-MM-dd still parses
     * this, so the result can be passed back to the constructor.
     */
    public String getBirthDay() {

        return yearPicker.getValue() + "-" + monthPicker.getValue() + "-" + dayPicker.getValue();
    }

    /**
     * Month and day only, unpadded, e.g. 5-3.
     */
    public String getMonthAndday() {

        return monthPicker.getValue() + "-" + dayPicker.getValue();
    }

    /**
     * Changes text color and size only when given an EditText; any other view is left as it is.
     */
    public void setNumberPicker(View v) {
        if (v instanceof EditText) {
            ((EditText) v).setTextColor(0x333333);
            ((EditText) v).setTextSize(15);
        }
    }

}
