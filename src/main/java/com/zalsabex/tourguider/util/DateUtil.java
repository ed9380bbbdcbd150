package com.zalsabex.tourguider.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the device's time zone. Months are zero-based, as Calendar gives them.
 */
public class DateUtil {

    private static final String COMMON_DATE_PATTERN = "yyyy.MM.dd";
    private static final String COMMON_TIME_PATTERN = "yyyy.MM.dd HH:mm";

    /**
     * For example (2018, 2, 5) gives "2018.03.05".
     */
    public static String formatCommonDateStr(int year, int month, int day) {
        return formatCommonDateStr(getTimestamp(year, month, day));
    }

    public static String formatCommonDateStr(long millis) {
        return format(COMMON_DATE_PATTERN, millis);
    }

    public static String formatCommonTimeStr(long millis) {
        return format(COMMON_TIME_PATTERN, millis);
    }

    /**
     * 获取某天零点的时间戳（本地时区，毫秒）
     */
    public static long getTimestamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    private static String format(String pattern, long millis) {
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(millis));
    }
}
