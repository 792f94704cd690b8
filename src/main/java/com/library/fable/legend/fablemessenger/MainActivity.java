/*
 * Hosts three swiped tabs and the menu that opens AddAppActivity, and holds static helpers for the
 * usage-stats permission and the reminder switch. The title array sets both the number of pages
 * and their titles, so its order must match the positions handled in getItem().
 */
package com.library.fable.legend.fablemessenger;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import unnamed.StatisticNotifier;

/**
 * The tabs: Statistic, Web apps and About, with a menu to add or manage watched apps.
 */
public class MainActivity extends TrackingActivity {
    private static final String[] TAB_TITLES = {"Statistic", "Web apps", "About"};

    /** True when this app may read usage stats. */
    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; a default or ignored mode reads as no permission.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Starts StatisticService, so that a check runs at once. */
    public static void enableNotification(Context context) {
        // The intent has no action, so StatisticService takes its check branch: it checks now and
        // restarts its periodic timer.
        context.startService(new Intent(context, StatisticService.class));
    }

    /** Cancels the reminder notifications that are showing. */
    public static void disableNotification(Context context) {
        // Only removes reminders already posted; StatisticService is not stopped here, so later
        // checks may post new ones.
        StatisticNotifier.cancelAll(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only for a page the fragment manager doesn't already hold; any position
                // past 1 gives the About page, matching the third title.
                switch (position) {
                    case 0:
                        return StatisticFragment.newInstance();
                    case 1:
                        return FreeAppFragment.newInstance();
                    default:
                        return AboutFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items open the same screen; the "func" extra picks its mode, "add" or "manage",
        // which AddAppTest sees as the titles "Add app" and "Manage".
        if (item.getItemId() == R.id.add_app || item.getItemId() == R.id.manage) {
            Intent intent = new Intent(this, AddAppActivity.class);
            intent.putExtra("func", item.getItemId() == R.id.add_app ? "add" : "manage");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
