/*
 * Runs StatisticService checks for one watched package with two hours of use recorded today,
 * varies that package's rules, and checks which reminders post and which page opens. Each check
 * builds a fresh service and starts it with the given intent, so a plain intent runs a check,
 * while a notification's saved intent replays its action.
 */
package com.library.fable.legend.fablemessenger;

import static com.library.fable.legend.fablemessenger.TestSupport.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.library.fable.legend.fablemessenger.statistic.StatisticResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import unnamed.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final String WHATSAPP = "com.whatsapp";

    @Before
    public void setUp() {
        TestSupport.useNoonTimeZone();
        long now = System.currentTimeMillis();
        TestSupport.install(WHATSAPP, "WhatsApp", true);
        // Two hours of use ending an hour ago; each test stores its own rules through setRules().
        TestSupport.addUse(WHATSAPP, now - 3 * HOUR, now - HOUR);
    }

    @Test
    public void notificationRemindsAndItsTapOpensStatisticPage() {
        setRules(true, 1, true, false);
        check(new Intent());
        List<Notification> notifications = notifications();
        // 7,200,000 ms is over the one-hour limit of 3,600,000 ms, and 120 minutes prints as 2
        // hours and 0 minutes.
        assertEquals(1, notifications.size());
        assertEquals("WhatsApp", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Used 2 Hours, 0 Minutes today", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Posting a reminder opens no page by itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PendingIntent tap = notifications.get(0).contentIntent;
        assertTrue(shadowOf(tap).isService());
        // Replaying the tap's intent sends ACTION_SHOW, and the test expects the callback to start
        // StatisticResultActivity as a new task from the application context.
        check(shadowOf(tap).getSavedIntent());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StatisticResultActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        StatisticResultActivity page = Robolectric.buildActivity(StatisticResultActivity.class, opened).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof StatisticFragment);
    }

    @Test
    public void singlePageOpensStatisticPageAtOnce() {
        setRules(true, 1, true, true);
        check(new Intent());
        // With the single-page rule the page opens at once and no notification is posted.
        assertTrue(notifications().isEmpty());
        assertEquals(StatisticResultActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReminderUnderHoursOrOffToday() {
        // Each pair is the rule switch and today's box, matched by index to an hour limit: a
        // 3-hour limit is above the two hours used, a box that is off skips today, and a switch
        // that is off skips the package. Each case runs with and without the single-page rule.
        boolean[][] rulesOnTodayBox = {{true, true}, {true, false}, {false, true}};
        int[] hours = {3, 1, 1};
        for (int i = 0; i < hours.length; i++) {
            for (boolean singlePage : new boolean[]{false, true}) {
                setRules(rulesOnTodayBox[i][0], hours[i], rulesOnTodayBox[i][1], singlePage);
                check(new Intent());
                assertTrue(notifications().isEmpty());
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        }
    }

    @Test
    public void aboutSwitchTurnsRemindersOffAndOn() {
        setRules(true, 1, true, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.settle();
        ImageView notificationSwitch = main.findViewById(R.id.notification_switch);
        // The switch starts on, since "key_notification_state" reads true when it was never
        // stored.
        assertEquals(R.mipmap.swich_on, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());
        check(new Intent());
        assertEquals(1, notifications().size());

        // Turning it off stores false and clears the posted reminder; later checks then post
        // nothing, because remind() needs that setting.
        notificationSwitch.performClick();
        assertEquals(R.mipmap.swich_off, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("key_notification_state", true));
        assertTrue(notifications().isEmpty());
        check(new Intent());
        assertTrue(notifications().isEmpty());

        // Clearing earlier starts makes the next started service the one this switch sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        notificationSwitch.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StatisticService.class.getName(), started.getComponent().getClassName());
        // The switch starts the service with no action, so running that intent checks and posts
        // again.
        check(started);
        assertEquals(1, notifications().size());
    }

    private static void setRules(boolean rulesOn, int hours, boolean todayBox, boolean singlePage) {
        PrefStore rules = new PrefStore(WHATSAPP);
        for (int day = 0; day < 7; day++) {
            // Every day is turned on first, then today's box is set, so only todayBox decides
            // whether today counts.
            rules.putBoolean(AppStatisticActivity.settingKeys[day], true);
        }
        rules.putBoolean("rules_to_use_switch", rulesOn);
        // This is the same 0-to-6 weekday index that the service's check computes.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        rules.putBoolean(AppStatisticActivity.settingKeys[today], todayBox);
        rules.putBoolean("single_page_to_remind_switch", singlePage);
        rules.putInt("use_time_length", hours);
    }

    private static void check(Intent intent) {
        // Flags 0 and start id 1; each call goes through onCreate() and then onStartCommand()
        // once.
        Robolectric.buildService(StatisticService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) App.appContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }
}
