package com.bin.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String format(Date date, String pattern) {
        // A new formatter per call, so callers on different threads never share one; default
        // locale and zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // Lenient by default and parses from the start only: "2019-13-01" rolls into the next
            // year, and trailing text is ignored.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reformats date from one pattern to another; text that does not match is returned as it is.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        Date d = date == null ? null : parseDate(date, fromPattern);
        return d == null ? date : format(d, toPattern);
    }

    public static String getTodayPattern(String pattern) {
        return format(new Date(), pattern);
    }

    public static String timeMSecondsStamp2Date(String millis, String pattern) {
        // Non-numeric text throws NumberFormatException.
        return format(new Date(Long.parseLong(millis)), pattern);
    }

    /**
     * ISO text such as "2019-01-02T03:04:05.000+0000" becomes "2019-01-02 03:04:05" (the time as
     * written, zone dropped); other text is returned as it is.
     */
    public static String dealDateFormat(String date) {
        if (date == null || !date.contains("T")) {
            return date;
        }
        String text = date.replace('T', ' ');
        // e.g. "2019-01-02T03:04:05.000+0000" becomes "2019-01-02 03:04:05"; text of 19 or fewer
        // characters is kept whole.
        return text.length() > 19 ? text.substring(0, 19) : text;
    }

    public static boolean isYeaterday(long millis) {
        return isDaysFromToday(millis, -1);
    }

    public static boolean isTomorrowday(long millis) {
        return isDaysFromToday(millis, 1);
    }

    private static boolean isDaysFromToday(long millis, int days) {
        Calendar day = Calendar.getInstance();
        // Compares calendar days in the default zone, not 24-hour spans; adding days also rolls
        // the year across New Year.
        day.add(Calendar.DAY_OF_YEAR, days);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        return day.get(Calendar.YEAR) == time.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}
