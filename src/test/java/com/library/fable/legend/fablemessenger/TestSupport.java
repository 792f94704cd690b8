/*
 * Fakes the device state the tests read. It sets a default time zone that puts now at local noon,
 * adds packages to Robolectric's package manager and usage events to its usage stats manager, and
 * runs work queued on the main looper. Call useNoonTimeZone before todayStart, since the start of
 * the day depends on the default zone.
 */
package com.library.fable.legend.fablemessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Installed packages, usage events and a clock at local noon for the tests. */
final class TestSupport {
    static final long HOUR = 3600000L;

    /** Makes local time noon now, so that hours of use today fit before now. */
    static void useNoonTimeZone() {
        long now = System.currentTimeMillis();
        // floorMod keeps the time of day between 0 and 24 h, even for a clock before 1970.
        long utcTimeOfDay = Math.floorMod(now, 24 * HOUR);
        // The offset, 12 h minus the UTC time of day, lies in (-12 h, +12 h] and fits an int. At
        // 15:30 UTC it is -3.5 h, so local time reads 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - utcTimeOfDay), "Noon"));
    }

    static long todayStart() {
        Calendar calendar = Calendar.getInstance();
        // Clears the time fields in the default zone, so the result is local midnight.
        unnamed.DateUtil.clearTime(calendar);
        return calendar.getTimeInMillis();
    }

    static void install(String packageName, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.5";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Context context = App.appContext;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A color drawable gives icon lookups for the package something to draw.
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        if (launcher) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = packageName;
            resolveInfo.activityInfo.name = packageName + ".Main";
            // This MAIN/LAUNCHER match, tied to the package, lets a launcher activity named
            // package + ".Main" be resolved for it.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolveInfo);
        }
    }

    /** One use of the package from start to end; an end of 0 leaves it open. */
    static void addUse(String packageName, long start, long end) {
        UsageStatsManager manager = (UsageStatsManager) App.appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(manager).addEvent(packageName, start, UsageEvents.Event.ACTIVITY_RESUMED);
        if (end > 0) {
            shadowOf(manager).addEvent(packageName, end, UsageEvents.Event.ACTIVITY_PAUSED);
        }
    }

    /** Runs what the main thread has queued, layout passes included. */
    static void settle() {
        // Advances the main looper's clock by 100 ms and runs every task due by then, short
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
