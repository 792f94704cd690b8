/*
 * Exercises the usage-statistics screens against usage events and installed packages faked through
 * TestSupport. Each test starts with a noon clock, AsyncTasks that run inline and an installed
 * launcher package labelled Chat. It then drives MainActivity's permission prompt, calendar and
 * launch list, or AppStatisticActivity's totals, launch button and per-package use rules. After
 * each step that queues main-thread work, it calls TestSupport.settle.
 */
package com.library.fable.legend.fablemessenger;

import static com.library.fable.legend.fablemessenger.TestSupport.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import unnamed.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
    private static final String CHAT = "com.example.chat";
    /**
     * Read once per test instance, before setUp moves the time zone. As an absolute instant it
     * stays valid, and after setUp it falls at local noon.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestSupport.useNoonTimeZone();
        // Every AsyncTask's background work runs at once on the calling thread, so only
        // main-thread posts remain for settle to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.install(CHAT, "Chat", true);
    }

    @Test
    public void usageAccessPromptShowsUntilGranted() {
        AppOpsManager appOps = (AppOpsManager) App.appContext.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access ignored for this app, MainActivity shows its request layout.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), App.appContext.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.request_permission_layout).getVisibility());

        main.findViewById(R.id.open_setting).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Access is checked again on resume, so granting it and coming back from settings hides
        // the prompt.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.request_permission_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void pickedDayListsWatchedPackagesOnly() {
        // Chat is the only package in the stored set. The test expects a row for the first package
        // used, which is not installed and so shows its package name as label, and a row for Chat.
        // It expects none for the game package, though its use also falls today.
        new PrefStore("app").putStringSet("app", new HashSet<>(Arrays.asList(CHAT)));
        TestSupport.addUse("com.whatsapp", now - 3 * HOUR, now - 2 * HOUR);
        TestSupport.addUse("com.other.game", now - 150 * 60000L, now - 140 * 60000L);
        TestSupport.addUse(CHAT, now - 90 * 60000L, now - 80 * 60000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalendarView calendarView = main.findViewById(R.id.calendar_view);
        TextView monthText = main.findViewById(R.id.yyyyMM);
        RecyclerView list = main.findViewById(R.id.launch_list);
        Calendar today = Calendar.getInstance();
        // The month header starts at today's month, written as a four-digit year, a hyphen and a
        // two-digit month.
        assertEquals(String.format(Locale.ENGLISH, "%tY-%<tm", today), monthText.getText().toString());

        // The month is 0-based, as java.util.Calendar gives it and as the platform calendar passes
        // it.
        calendarView.onSelectedDayChange(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        View chatRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("com.whatsapp", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.label)).getText().toString());
        assertEquals("Chat", ((TextView) chatRow.findViewById(R.id.label)).getText().toString());
        chatRow.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AppStatisticActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(CHAT, detail.getStringExtra("extra_key_package_name"));

        // Day 1 of the previous month changes the month, so the header follows and the list
        // reloads for a day with no recorded use.
        today.add(Calendar.MONTH, -1);
        calendarView.onSelectedDayChange(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        TestSupport.settle();
        assertEquals(String.format(Locale.ENGLISH, "%tY-%<tm", today), monthText.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsAppAndSumsTodayAndMonth() {
        // With now at local noon, these are a closed two-hour use and an open one with no pause
        // event. The test expects the open use to add a launch but no time.
        TestSupport.addUse(CHAT, now - 3 * HOUR, now - HOUR);
        TestSupport.addUse(CHAT, now - 30 * 60000L, 0);
        long todayStart = TestSupport.todayStart();
        // This half-hour use ends 30 minutes before local midnight, so it counts only toward the
        // month.
        TestSupport.addUse(CHAT, todayStart - HOUR, todayStart - 30 * 60000L);
        TestSupport.addUse("com.whatsapp", now - 50 * 60000L, now - 40 * 60000L);
        AppStatisticActivity detail = startDetail(CHAT);

        assertEquals("Chat", text(detail, R.id.app_name));
        assertEquals(CHAT, text(detail, R.id.app_package));
        assertEquals("Version name: 2.5", text(detail, R.id.app_version_name));
        assertEquals("2 Hours, 0 Minutes", text(detail, R.id.today_use_duration));
        assertEquals("2", text(detail, R.id.today_use_count));
        // The record from before today counts for the month, unless today is its first day.
        boolean firstDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        // The month adds the earlier half hour and its launch: 2 h + 30 min, and 2 + 1 launches.
        assertEquals(firstDay ? "2 Hours, 0 Minutes" : "2 Hours, 30 Minutes", text(detail, R.id.month_use_duration));
        assertEquals(firstDay ? "2" : "3", text(detail, R.id.month_use_count));

        detail.findViewById(R.id.launch).performClick();
        // Chat has a registered launcher activity, so the launch button starts an intent aimed at
        // its package.
        assertEquals(CHAT, shadowOf(detail).getNextStartedActivity().getPackage());

        AppStatisticActivity absent = startDetail("com.absent");
        absent.findViewById(R.id.launch).performClick();
        // An uninstalled package gives no launch intent, so the screen shows a toast and starts
        // nothing.
        assertEquals("Can't open com.absent", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(absent).getNextStartedActivity());
    }

    @Test
    public void useRulesAreKeptPerPackage() {
        AppStatisticActivity detail = startDetail(CHAT);
        Switch rules = detail.findViewById(R.id.rules_to_use_switch);
        // Day boxes stay disabled while the rules switch is off, and become enabled once it is
        // clicked on.
        assertFalse(detail.findViewById(R.id.monday).isEnabled());
        rules.performClick();
        assertTrue(detail.findViewById(R.id.monday).isEnabled());
        assertTrue(detail.findViewById(R.id.use_time_length).isEnabled());
        ((CheckBox) detail.findViewById(R.id.monday)).performClick();
        ((Switch) detail.findViewById(R.id.single_page_to_remind_switch)).performClick();

        detail.findViewById(R.id.use_time_length).performClick();
        NumberPickerDialog dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        assertEquals(1, picker.getMinValue());
        assertEquals(24, picker.getMaxValue());
        // onValueChange is called directly in place of scrolling the picker. Only the positive
        // button keeps the new value; the next block checks this with 9 and the negative button.
        dialog.onValueChange(picker, 1, 5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("5", text(detail, R.id.use_time_length));

        detail.findViewById(R.id.use_time_length).performClick();
        dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        dialog.onValueChange(picker, 5, 9);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertEquals("5", text(detail, R.id.use_time_length));

        // A fresh activity for the same package reads back every choice, so the choices are
        // stored, not held in the old activity. A package never set up keeps Monday unchecked.
        AppStatisticActivity reopened = startDetail(CHAT);
        assertTrue(((Switch) reopened.findViewById(R.id.rules_to_use_switch)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.monday)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.tuesday)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.single_page_to_remind_switch)).isChecked());
        assertTrue(reopened.findViewById(R.id.single_page_to_remind_switch).isEnabled());
        assertEquals("5", text(reopened, R.id.use_time_length));
        assertFalse(((CheckBox) startDetail("com.whatsapp").findViewById(R.id.monday)).isChecked());
    }

    private static AppStatisticActivity startDetail(String packageName) {
        // Runs the detail screen through its lifecycle to resume, then settles so its async loads
        // have filled the views before the caller reads them.
        Intent intent = new Intent().putExtra("extra_key_package_name", packageName);
        AppStatisticActivity activity = Robolectric.buildActivity(AppStatisticActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
