/*
 * Works as a base activity that counts, per subclass simple name, how many times each screen is
 * created on the current day, keeping the counts in the "daily_sp" preference store. It reports
 * the first launch of each day, every launch count, and launches made while the user still counts
 * as new. It also passes onResume and onPause to MobclickAgent.
 */
package com.library.fable.legend.fablemessenger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.library.fable.legend.fablemessenger.ads.AnalyticsReporter;
import com.umeng.analytics.MobclickAgent;

import unnamed.DateUtil;
import unnamed.PrefStore;

@SuppressLint("Registered")
public class TrackingActivity extends AppCompatActivity {
    private static final PrefStore dailySp = new PrefStore("daily_sp");
    private static final PrefStore userSp = new PrefStore("user_la_sp");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String className = getClass().getSimpleName();

        final int julianDay = DateUtil.toJulianDay(System.currentTimeMillis());
        final int savedJulianDay = dailySp.getInt("julianday", 0);
        int launchCount = dailySp.getInt(className, 0);
        // A new day clears the whole daily store, so every screen's count starts again, and the
        // current day is saved after the clear. A third launch on the same day stores a count of
        // 3.
        if (savedJulianDay != julianDay) {
            dailySp.getPreferences().edit().clear().apply();
            launchCount = 1;
            dailySp.putInt("julianday", julianDay);
        } else {
            launchCount += 1;
        }
        dailySp.putInt(className, launchCount);
        // The first launch of the day is always reported. A later SplashActivity launch on the
        // same day marks the user as no longer new.
        if (launchCount == 1) {
            AnalyticsReporter.reportDailyFirstLaunch(className);
        } else if (SplashActivity.class.getSimpleName().equals(className)) {
            userSp.putBoolean("isNewUser", false);
        }
        AnalyticsReporter.reportLaunchCount(className, launchCount);

        // This is read after the write above, so the launch that clears the flag does not report
        // itself as a new-user launch.
        final boolean isNewUser = userSp.getBoolean("isNewUser", true);
        if (isNewUser) {
            AnalyticsReporter.reportNewUserLaunch(className);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
