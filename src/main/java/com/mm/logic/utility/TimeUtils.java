/*
 * Converts between java.util.Date, Calendar, formatted text and the SDK's NET_TIME struct, with
 * most conversions going through a Calendar in the JVM default time zone. NET_TIME is built by
 * copying Calendar fields and adding one to the zero-based month. The reverse path clears a
 * Calendar, subtracts one and sets the fields, so a round trip keeps the fields to the second and
 * drops milliseconds. Parsing and formatting create a new SimpleDateFormat with Locale.US on every
 * call.
 */
package com.mm.logic.utility;

import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and the device SDK's NET_TIME (local time, month 1-12). Seconds are Unix seconds, the same base as
 * Date.getTime() / 1000, so differences of them are lengths.
 */
public class TimeUtils {
    public static NET_TIME Date2NetTime(Date date) {
        return Calendar2NetTime(Date2Calendar(date));
    }

    public static NET_TIME Calendar2NetTime(Calendar c) {
        // Calendar.MONTH is zero-based (January is 0), so adding 1 gives the 1-12 month that
        // NET_TIME holds: March yields dwMonth 3.
        return toNetTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /**
     * A parse failure surfaces as an IllegalArgumentException whose message is the text.
     */
    public static NET_TIME String2NetTime(String text, String format) {
        return Date2NetTime(parse(text, format));
    }

    /** month is 1-12. */
    public static NET_TIME toNetTime(int year, int month, int day, int hour, int minute, int second) {
        NET_TIME t = new NET_TIME();
        t.dwYear = year;
        t.dwMonth = month;
        t.dwDay = day;
        t.dwHour = hour;
        t.dwMinute = minute;
        t.dwSecond = second;
        return t;
    }

    public static Date NetTimeToData(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() zeroes every field first, milliseconds included, so no part of the current time
        // leaks in. The default lenient Calendar rolls over out-of-range fields: dwDay 32 with
        // dwMonth 1 becomes the 1st of February.
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTime();
    }

    /** 00:00:00 of the time's day. */
    public static Date NetTimeToDataEX(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Only year, month and day are set after clear(), so hour, minute and second stay zero.
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay);
        return c.getTime();
    }

    public static long NetTimeToSecode(NET_TIME t) {
        // Whole seconds since 1970 for the local wall time in t. Milliseconds are already zero
        // after clear(), so the division loses nothing.
        return NetTimeToData(t).getTime() / 1000L;
    }

    public static Calendar Date2Calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static String Date2String(Date date, String format) {
        // Locale.US keeps digits and month names independent of the device's locale.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static Date addDate(Date date, int field, int amount) {
        Calendar c = Date2Calendar(date);
        // field is a Calendar field constant, and add carries into larger fields: adding 1 to
        // DAY_OF_MONTH on the 31st of January gives the 1st of February.
        c.add(field, amount);
        return c.getTime();
    }

    public static Date clonDate(Date date) {
        // A new Date with the same millis, so that changing one Date does not change the other.
        return new Date(date.getTime());
    }

    /** The time written in format, as one run of digits (yyyyMMddHHmmss) fit for a file name. */
    public static String getConStringByString(String text, String format) {
        // Each field is zero-padded to its width, so month 5 becomes 05.
        return Date2String(parse(text, format), "yyyyMMddHHmmss");
    }

    private static Date parse(String text, String format) {
        try {
            // parse reads from the start of the text and ignores any trailing text. A start that
            // cannot be parsed throws ParseException, which is rethrown unchecked.
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
