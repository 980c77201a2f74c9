/*
 * Checks TimeUtils conversions between Date, NET_TIME, strings and epoch seconds in the default
 * zone, where NET_TIME months run from 1 while Calendar's run from 0.
 */
package com.mm.logic.utility;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.NET_TIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void netTimeUsesMonthsFrom1AndRoundTripsThroughDate() {
        // 31 January 2016 23:59:30 local time
        Calendar c = new GregorianCalendar(2016, Calendar.JANUARY, 31, 23, 59, 30);
        NET_TIME t = TimeUtils.Date2NetTime(c.getTime());
        assertEquals(2016, t.dwYear);
        assertEquals(1, t.dwMonth);
        assertEquals(31, t.dwDay);
        assertEquals(59, t.dwMinute);
        // toNetTime with month 1 must give the same instant as the Calendar built with JANUARY.
        assertEquals(c.getTime(), TimeUtils.NetTimeToData(TimeUtils.toNetTime(2016, 1, 31, 23, 59, 30)));
        // NetTimeToSecode gives whole seconds since the epoch, matching the calendar's
        // milliseconds divided by 1000.
        assertEquals(c.getTimeInMillis() / 1000, TimeUtils.NetTimeToSecode(t));

        NET_TIME parsed = TimeUtils.String2NetTime("2016-02-01 00:00:10", "yyyy-MM-dd HH:mm:ss");
        assertEquals(2, parsed.dwMonth);
        // From 23:59:30 to 00:00:10 the next day is 30 + 10 = 40 s, across the month change.
        assertEquals(40, TimeUtils.NetTimeToSecode(parsed) - TimeUtils.NetTimeToSecode(t));
        // NetTimeToDataEX drops the time of day, giving midnight at the start of 31 January.
        assertEquals(new GregorianCalendar(2016, Calendar.JANUARY, 31).getTime(), TimeUtils.NetTimeToDataEX(t));
    }
}
