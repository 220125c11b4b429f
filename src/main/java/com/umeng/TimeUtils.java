package com.umeng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers that DateFormatUtil does not have. The fixed formats are in DateFormatUtil.
 */
public class TimeUtils {

    private static final String[] weekNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Second-precision digits, e.g. "20240101083015". Used as a record key and a file-name prefix,
     * so it holds no characters a file name cannot.
     */
    public static String formatTime(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(ms);
    }

    public static String format(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(ms);
    }

    /**
     * 星期几，如 "星期六"。A date that does not parse with the pattern gives "".
     */
    public static String getWeekName(String date, String pattern) {
        Date d;
        try {
            d = new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
