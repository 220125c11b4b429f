/*
 * Converts between second counts, epoch milliseconds, Date objects and fixed-pattern date strings.
 * Each call builds a new SimpleDateFormat in the default locale and time zone, so no formatter is
 * shared between calls. The parse helpers catch ParseException, print the stack trace and return
 * null or -1 instead of throwing. normalizeToDay chains parseMillis into formatDayOnly.
 */
package com.umeng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    /**
     * 把时间戳转换成时长。如输入ll=3666，则输出01时01分06秒，如果输入的时长是以天为单位的，则输出格式为 X天X时X分X秒
     *
     * @param ll 时长秒钟
     * @return 返回时间 时长
     */
    public static String formatDuration(long ll) {
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Hours are computed first and whole days are split off from them. For 90061 seconds this
        // gives hour 25, day 1, hour 1, minute 1501-1440-60 = 1 and second 1, so the result is
        // 01天01时01分01秒.
        hour = (int) ((ll / 60) / 60);
        day = hour / 24;
        hour = hour - day * 24;
        minute = (int) ((ll / 60) - (day * 24 * 60) - (hour * 60));
        second = (int) (ll % 60);
        return (day > 0
                ? (String.format("%02d", day) + "天" +
                        String.format("%02d", hour) + "时" +
                        String.format("%02d", minute) + "分" +
                        String.format("%02d", second) + "秒")
                : (String.format("%02d", hour) + "时" +
                        String.format("%02d", minute) + "分" +
                        String.format("%02d", second) + "秒"));
    }

    /**
     * Divides its argument by 3600 and 60, so it is read as seconds, and hours are never folded
     * into days: 90061 gives 25时01分01秒.
     */
    public static String formatHms(long ms) {
        StringBuilder sb = new StringBuilder();
        int hour = (int) (ms / 3600);
        int minute = (int) (ms / 60 - hour * 60);
        int second = (int) (ms % 60);
        sb.append(String.format("%02d", hour)).append("时").append(String.format("%02d", minute)).append("分")
                .append(String.format("%02d", second)).append("秒");
        return sb.toString();
    }

    /**
     * 将时间字符串转换成时间对象
     *
     * @param time 时间字符串
     * @return 时间对象
     */
    public static Date parseDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        Date date = null;
        try {
            // On a ParseException the stack trace is printed and null is returned, so callers must
            // check for null.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date parseDateTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long parseMillis(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // -1 is the marker returned when parsing fails.
        long eventTime = -1;
        try {
            Date d = simpleDateFormat.parse(time);
            eventTime = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return eventTime;
    }

    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的时间字符串转换为"yyyy-MM-dd "格式的日期字符串
     *
     * @param time 时间字符串
     * @return 日期字符串
     */
    public static String normalizeToDay(String time) {
        // If parsing fails, the -1 marker is formatted as an ordinary instant one millisecond
        // before the epoch, so the failure does not show in the returned string.
        return formatDayOnly(parseMillis(time));
    }

    public static String formatDotDate(long ms) {
        // DateFormat.format accepts the long here because it is boxed to a Number, which is
        // treated as epoch milliseconds.
        return new SimpleDateFormat("yyyy.MM.dd").format(ms);
    }

    public static String formatDateTimeMillis(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    public static String formatDateTimeValue(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatTimeOnly(long ms) {
        return new SimpleDateFormat("HH:mm:ss").format(ms);
    }

    public static String formatMonthDayTime(long ms) {
        return new SimpleDateFormat("MM-dd HH:mm:ss").format(ms);
    }

    public static String formatDayOf(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDayOnly(long ms) {
        // The pattern ends in a space, so the returned string carries a trailing space.
        return new SimpleDateFormat("yyyy-MM-dd ").format(ms);
    }

    public static String formatHourKey(long ms) {
        // Produces ten digits with no separators, so keys of equal length sort in time order as
        // plain strings.
        return new SimpleDateFormat("yyyyMMddHH").format(ms);
    }

    public static String formatSlashDateTime(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(ms);
    }

}
