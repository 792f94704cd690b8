/*
 * Drives the app's start-up under Robolectric and pins the day arithmetic it relies on. One test
 * follows the intent SplashActivity starts into MainActivity and reads the pager's tab titles. The
 * other checks DateUtil's day numbers and midnight clearing against the default time zone.
 */
package com.library.fable.legend.fablemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DateUtil;

/**
 * The app's start, as the README's start command runs it: SplashActivity leads to MainActivity,
 * whose screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void splashOpensMainWithThreeTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // By the time setup returns, the splash screen has already finished itself and queued its
        // next activity.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        PagerAdapter tabs = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        StringBuilder screen = new StringBuilder("Screen: " + main.getTitle() + "\nTabs:");
        for (int i = 0; i < tabs.getCount(); i++) {
            screen.append(" [").append(tabs.getPageTitle(i)).append(']');
        }
        System.out.println(screen);
        assertEquals("Screen: Fable Messenger\nTabs: [Statistic] [Web apps] [About]", screen.toString());
    }

    @Test
    public void julianDayChangesAtLocalMidnight() {
        // At GMT+5, UTC midnight of day 20000 is 05:00 local, and local midnight falls at 19:00
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        long hour = 3600000L;
        long utcMidnight = 20000 * 24 * hour;
        // 12:00 UTC is 17:00 local on the same day. 2440588 is the Julian Day Number of
        // 1970-01-01, so day 20000 maps to 2460588.
        assertEquals(2440588 + 20000, DateUtil.toJulianDay(utcMidnight + 12 * hour));
        // 18:00 UTC is 23:00 local, and 19:00 UTC plus 1 ms is just past local midnight, so the
        // day number steps by one.
        assertEquals(DateUtil.toJulianDay(utcMidnight + 18 * hour) + 1, DateUtil.toJulianDay(utcMidnight + 19 * hour + 1));
        // 19:00 and 42:00 after UTC midnight are 00:00 and 23:00 of one local day, so both give
        // the same number.
        assertEquals(DateUtil.toJulianDay(utcMidnight + 19 * hour), DateUtil.toJulianDay(utcMidnight + 42 * hour));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcMidnight + 18 * hour);
        DateUtil.clearTime(calendar);
        // clearTime moves 23:00 local back to local midnight, which is 5 hours before UTC
        // midnight.
        assertEquals(utcMidnight - 5 * hour, calendar.getTimeInMillis());
    }
}
