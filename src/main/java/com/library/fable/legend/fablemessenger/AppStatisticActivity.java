/*
 * Shows one app's icon, name, package and version, its launch counts and usage time for today and
 * this month, and per-app rule settings. The package comes from the "extra_key_package_name"
 * extra, and a PrefStore named after it holds the toggles and use_time_length. RecordLoadTask
 * queries usage records for the last 40 days in the background, keeps this package's records, and
 * hands them to showStatistics, which closes the loading dialog and totals them. switchIds,
 * settingKeys and toggles are parallel arrays whose index i names the same control and preference
 * key, so their orders must stay in step.
 */
package com.library.fable.legend.fablemessenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppVersion;
import unnamed.DateUtil;
import unnamed.PrefStore;

public class AppStatisticActivity extends TrackingActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String packageName;
    private PackageManager packageManager;
    private ApplicationInfo appInfo;

    private TextView packageText;
    private TextView versionName;
    private TextView appName;
    private ImageView icon;

    private RecordLoadTask loadTask;

    private TextView todayDuration;
    private TextView todayCount;
    private TextView monthDuration;
    private TextView monthCount;
    private AlertDialog loadingDialog;

    private Switch rulesSwitch;
    private TextView useTimeLength;
    private CheckBox sundayBox;
    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private Switch singlePageSwitch;
    private PrefStore prefs;
    /**
     * Matched by index to settingKeys; onCheckedChanged turns a view id into a key this way, e.g.
     * R.id.friday at index 5 maps to "friday".
     */
    private int[] switchIds = {
            R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday,
            R.id.rules_to_use_switch, R.id.single_page_to_remind_switch,
    };
    /**
     * Built in initViews in the same order as settingKeys; null until then, which
     * restoreCheckStates checks.
     */
    private CompoundButton[] toggles = null;
    public static String[] settingKeys = new String[]{
            "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday",
            "rules_to_use_switch", "single_page_to_remind_switch"
    };

    public static void start(Context ctx, String packageName) {
        Intent i = new Intent(ctx, AppStatisticActivity.class);
        i.putExtra("extra_key_package_name", packageName);
        // A non-activity context can only start an activity with NEW_TASK.
        if (!(ctx instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_statistic);

        packageName = getIntent().getStringExtra("extra_key_package_name");
        // A missing or empty extra falls back to a fixed default package.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.facebook.katana";
        }
        // One store per package keeps each app's rules separate; initViews reads it, so it must
        // exist first.
        prefs = new PrefStore(packageName);

        initViews();

        packageText.setText(packageName);

        packageManager = getPackageManager();
        try {
            // If the package is not installed the error is logged, the icon, name and version keep
            // their layout defaults, and statistics still load.
            appInfo = packageManager.getApplicationInfo(packageName, 0);
            icon.setImageDrawable(packageManager.getApplicationIcon(packageName));
            appName.setText(packageManager.getApplicationLabel(appInfo));
            versionName.setText(MessageFormat.format("Version name: {0}", AppVersion.getVersionName(packageName)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        loadingDialog = new AlertDialog.Builder(this)
                .setTitle("initializing...")
                .setMessage("this might take a few minutes, please wait.")
                .create();
        loadingDialog.show();

        // The task is started after the dialog is shown; deliverRecords closes it through
        // showStatistics.
        loadTask = new RecordLoadTask(this);
        loadTask.execute();
        // query usage
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    private void initViews() {
        icon = findViewById(R.id.logo);
        appName = findViewById(R.id.app_name);
        packageText = findViewById(R.id.app_package);
        versionName = findViewById(R.id.app_version_name);
        findViewById(R.id.launch).setOnClickListener(this);

        todayDuration = findViewById(R.id.today_use_duration);
        todayCount = findViewById(R.id.today_use_count);
        monthDuration = findViewById(R.id.month_use_duration);
        monthCount = findViewById(R.id.month_use_count);

        rulesSwitch = findViewById(R.id.rules_to_use_switch);
        rulesSwitch.setOnCheckedChangeListener(this);
        useTimeLength = findViewById(R.id.use_time_length);
        useTimeLength.setOnClickListener(this);
        // Shows the stored value or 0 when none is stored, while the picker opens at 1 in that
        // case.
        useTimeLength.setText(String.valueOf(prefs.getInt("use_time_length", 0)));
        singlePageSwitch = findViewById(R.id.single_page_to_remind_switch);
        singlePageSwitch.setOnCheckedChangeListener(this);
        mondayBox = findViewById(R.id.monday);
        mondayBox.setOnCheckedChangeListener(this);
        tuesdayBox = findViewById(R.id.tuesday);
        tuesdayBox.setOnCheckedChangeListener(this);
        wednesdayBox = findViewById(R.id.wednesday);
        wednesdayBox.setOnCheckedChangeListener(this);
        thursdayBox = findViewById(R.id.thursday);
        thursdayBox.setOnCheckedChangeListener(this);
        fridayBox = findViewById(R.id.friday);
        fridayBox.setOnCheckedChangeListener(this);
        saturdayBox = findViewById(R.id.saturday);
        saturdayBox.setOnCheckedChangeListener(this);
        sundayBox = findViewById(R.id.sunday);
        sundayBox.setOnCheckedChangeListener(this);
        toggles = new CompoundButton[] { sundayBox, mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox,
                saturdayBox, rulesSwitch, singlePageSwitch};

        // Listeners are already attached, so any restored change fires onCheckedChanged and writes
        // the same value back; the rules state is then applied explicitly for the case where
        // nothing changed.
        restoreCheckStates();
        setRulesEnabled(prefs.getBoolean("rules_to_use_switch", false));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The rules switch also enables or disables the controls that depend on it.
        if (buttonView.getId() == R.id.rules_to_use_switch) {
            setRulesEnabled(isChecked);
        }
        // Linear lookup of the view id in switchIds gives the key's index; an id not in the list
        // leaves idx at 0.
        int idx = 0;
        for (int i = 0; i < switchIds.length; i++) {
            if (switchIds[i] == buttonView.getId()) {
                idx = i;
                break;
            }
        }
        prefs.putBoolean(settingKeys[idx], isChecked);
    }

    private void restoreCheckStates() {
        if (toggles != null) {
            for (int i = 0 ; i < toggles.length; i++) {
                String key = settingKeys[i];
                toggles[i].setChecked(prefs.getBoolean(key, false));
            }
        }
    }

    /**
     * The rules switch itself is left enabled so it can turn the rules back on.
     */
    private void setRulesEnabled(boolean enable) {
        useTimeLength.setEnabled(enable);
        mondayBox.setEnabled(enable);
        tuesdayBox.setEnabled(enable);
        wednesdayBox.setEnabled(enable);
        thursdayBox.setEnabled(enable);
        fridayBox.setEnabled(enable);
        saturdayBox.setEnabled(enable);
        sundayBox.setEnabled(enable);
        singlePageSwitch.setEnabled(enable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.launch:
                AppLauncher.launch(this, packageName);
                break;
            case R.id.use_time_length: {
                // The picker opens at the stored value, or 1 if none is stored.
                NumberPickerDialog d = new NumberPickerDialog(this, new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        // Called when OK is pressed. The value is shown and stored at once.
                        useTimeLength.setText("" + newVal);
                        prefs.putInt("use_time_length", newVal);
                    }
                }, 24, 1, 2).setValue(prefs.getInt("use_time_length", 1));
                d.setTitle("Set Number");
                d.show();
                break;
            }
        }
    }

    private void showStatistics(ArrayList<AppUsageRecord> list) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        long now = System.currentTimeMillis();

        // todayStart, after DateUtil.clearTime, marks the start of today; setting day 1 on the
        // same calendar keeps that time of day on the month's first day.
        Calendar todayStart = Calendar.getInstance();
        todayStart.setTimeInMillis(now);
        DateUtil.clearTime(todayStart);
        long today = todayStart.getTimeInMillis();
        todayStart.set(Calendar.DAY_OF_MONTH, 1); //reset date to 1st
        long firstDay = todayStart.getTimeInMillis();

        long durationToday = 0;
        long durationMonth = 0;
        int recordToday = 0;
        int recordMonth = 0;
        for (AppUsageRecord rec : list) {
            // Comparisons are strict and every today record also counts toward the month; e.g. one
            // session from 10:00 to 10:30 today adds 1 to both counts and 30 minutes to both
            // durations. A record with no positive end time counts as a launch but adds no time.
            if (rec.getStartTime() > today) {
                recordToday++;
                if (rec.getEndTime() > 0)
                    durationToday += (rec.getEndTime() - rec.getStartTime());
            }
            if (rec.getStartTime() > firstDay) {
                recordMonth++;
                if (rec.getEndTime() > 0)
                    durationMonth += (rec.getEndTime() - rec.getStartTime());
            }
        }

        todayDuration.setText(formatDuration(durationToday));
        todayCount.setText(String.valueOf(recordToday));
        monthDuration.setText(formatDuration(durationMonth));
        monthCount.setText(String.valueOf(recordMonth));
    }

    private String formatDuration(long ms) {
        // Truncates rather than rounds; e.g. 5,430,000 ms is 90 whole minutes, shown as "1 Hours,
        // 30 Minutes", and leftover seconds are dropped.
        long mins = (ms / 1000) / 60;
        long hours = mins / 60;
        mins = mins % 60;
        return String.format(Locale.ENGLISH, "%d Hours, %d Minutes", hours, mins);
    }

    /**
     * Holds the activity weakly and copies its package name, so the background query does not
     * touch the activity.
     */
    static class RecordLoadTask extends AsyncTask<Void, Void, ArrayList<AppUsageRecord>> {
        private final String packageName;
        WeakReference<AppStatisticActivity> activityRef;

        @Override
        protected ArrayList<AppUsageRecord> doInBackground(Void... voids) {
            return loadRecords(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<AppUsageRecord> appUsageRecords) {
            deliverRecords(appUsageRecords);
        }

        RecordLoadTask(AppStatisticActivity a) {
            activityRef = new WeakReference<>(a);
            packageName = a.packageName;
        }

        protected ArrayList<AppUsageRecord> loadRecords(Void... params) {
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            // Forty days back always covers the whole current month (at most 30 earlier days plus
            // today), which showStatistics needs for its monthly totals.
            calendar.add(Calendar.DAY_OF_MONTH, -40);
            long fortyDaysAgo = calendar.getTimeInMillis();

            // Queries through the application context rather than the activity, and keeps only
            // records whose package name matches.
            List<AppUsageRecord> list = new UsageQuery(App.appContext)
                    .query(fortyDaysAgo, now);

            ArrayList<AppUsageRecord> result = new ArrayList<>();
            for (AppUsageRecord record : list) {
                if (packageName.equals(record.getPackageName())) {
                    result.add(record);
                }
            }
            return result;
        }

        protected void deliverRecords(ArrayList<AppUsageRecord> result) {
            super.onPostExecute(result);
            AppStatisticActivity act = activityRef.get();
            // Results for a collected or finishing activity are dropped, so views of a closing
            // screen are not updated.
            if (act != null && !act.isFinishing()) {
                act.showStatistics(result);
            }
        }

    }

}
