/*
 * Runs a use check when started without an action and then every fifteen minutes on the main
 * thread, and passes the two notification actions on to StatisticNotifier's callback. A check
 * joins the default packages with the set stored under "app" and keeps those whose rule switch and
 * today's weekday box are both on. It then sums today's finished foreground time from one shared
 * usage query and reminds for each package whose sum passes its hour limit.
 */
package com.library.fable.legend.fablemessenger;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.DateUtil;
import unnamed.PrefStore;
import unnamed.StatisticNotifier;

/**
 * Checks the watched packages against their use rules when it starts and at a fixed interval while
 * it runs, and reminds through StatisticNotifier of each package over its rule.
 */
public class StatisticService extends Service {
    /** The messenger packages watched without being added. */
    public static final List<String> defaultPackages = Arrays.asList(
            "com.facebook.katana", "com.facebook.orca", "com.whatsapp", "org.telegram.messenger",
            "com.skype.raider", "jp.naver.line.android", "com.viber.voip", "com.tencent.mm");

    /**
     * 15 × 60 × 1000 = 900,000 ms between checks.
     */
    private static final long CHECK_INTERVAL = 15 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            check();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which then
        // takes the check branch.
        String action = intent == null ? null : intent.getAction();
        if (StatisticNotifier.ACTION_SHOW.equals(action)) {
            StatisticNotifier.showStatistic();
        } else if (StatisticNotifier.ACTION_CANCEL.equals(action)) {
            StatisticNotifier.cancel();
        } else {
            // Removing the pending run first keeps repeated starts from building a second timer
            // chain.
            handler.removeCallbacks(periodicCheck);
            periodicCheck.run();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(periodicCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void check() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this gives 0 for Sunday up to 6 for
        // Saturday, the index into settingKeys.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        long now = calendar.getTimeInMillis();
        DateUtil.clearTime(calendar);
        long today = calendar.getTimeInMillis();
        // Fetched at most once per check, and only when some package passes both switches.
        List<AppUsageRecord> records = null;

        Set<String> packages = new HashSet<>(defaultPackages);
        packages.addAll(new PrefStore("app").getStringSet("app", new HashSet<String>()));
        for (String packageName : packages) {
            PrefStore rules = new PrefStore(packageName);
            if (!rules.getBoolean("rules_to_use_switch", false)
                    || !rules.getBoolean(AppStatisticActivity.settingKeys[weekday], false)) {
                continue;
            }
            if (records == null) {
                records = new UsageQuery(this).query(today, now);
            }
            // Summed as AppStatisticActivity sums today's use.
            long used = 0;
            for (AppUsageRecord record : records) {
                if (packageName.equals(record.getPackageName()) && record.getStartTime() > today
                        && record.getEndTime() > 0) {
                    used += record.getEndTime() - record.getStartTime();
                }
            }
            // The limit is in hours: a limit of 1 gives 3,600,000 ms, so two hours of use
            // (7,200,000 ms) reminds, while a limit of 3 (10,800,000 ms) doesn't.
            if (used > rules.getInt("use_time_length", 0) * 3600000L) {
                remind(packageName, rules, used);
            }
        }
    }

    private void remind(String packageName, PrefStore rules, long used) {
        // The single-page rule wins: it goes to the callback and posts no notification, whatever
        // the notification setting says.
        if (rules.getBoolean("single_page_to_remind_switch", false)) {
            StatisticNotifier.showStatistic();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_notification_state", true)) {
            CharSequence label = packageName;
            PackageManager packageManager = getPackageManager();
            try {
                // The label falls back to the package name when the package isn't installed.
                label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Whole minutes, split into hours and the rest: 7,260,000 ms is 121 minutes, written
            // as 2 hours and 1 minute.
            long minutes = used / 60000;
            StatisticNotifier.postReminder(this, packageName, label, String.format(Locale.ENGLISH,
                    "Used %d Hours, %d Minutes today", minutes / 60, minutes % 60));
        }
    }
}
