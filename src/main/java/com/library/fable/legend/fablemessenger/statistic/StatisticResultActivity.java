/*
 * Shows the statistic tab on a page of its own. start() adds NEW_TASK when the caller isn't an
 * activity, which is the case ReminderTest sees when a reminder tap opens this page.
 */
package com.library.fable.legend.fablemessenger.statistic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.library.fable.legend.fablemessenger.StatisticFragment;
import com.library.fable.legend.fablemessenger.TrackingActivity;

/**
 * The statistic page that a use reminder opens.
 */
public class StatisticResultActivity extends TrackingActivity {
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, StatisticResultActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Statistic");
        // After a recreation the fragment manager restores the fragment itself, so a new one is
        // added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, StatisticFragment.newInstance())
                    .commit();
        }
    }
}
