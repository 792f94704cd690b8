/*
 * Shows a calendar and, for the chosen day, a list of usage records that belong to tracked
 * packages. A day selection builds the local-time range for that day, queries UsageQuery, keeps
 * only records whose package is in StatisticService.defaultPackages or the saved "app" set, and
 * hands them to the nested adapter. The banner that asks for usage permission is checked again at
 * view creation and on every resume. A tap on any registered view other than the month label opens
 * the usage access settings.
 */
package com.library.fable.legend.fablemessenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.PrefStore;

public class StatisticFragment extends BaseFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener, CalendarView.OnMonthChangeListener {

    private CalendarLayout calendarLayout;
    private TextView monthText;
    private View permissionLayout;
    private PackageManager packageManager;
    private AppUsageAdapter adapter;

    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_statistic, null);
        permissionLayout = view.findViewById(R.id.request_permission_layout);
        // Taken from the application context; bindItem uses it to turn package names into labels
        // and icons.
        packageManager = App.appContext.getPackageManager();

        final View openSetting = view.findViewById(R.id.open_setting);
        openSetting.setOnClickListener(this);
        calendarLayout = view.findViewById(R.id.calendar_layout);
        monthText = view.findViewById(R.id.yyyyMM);
        monthText.setOnClickListener(this);
        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        RecyclerView launchList = view.findViewById(R.id.launch_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.appContext);
        adapter = new AppUsageAdapter();
        launchList.setLayoutManager(layoutManager);
        launchList.setAdapter(adapter);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnMonthChangeListener(this);

        // onResume repeats this check, so the banner hides after the user grants access in
        // settings and returns.
        updatePermissionVisibility();
        return view;
    }

    private void updatePermissionVisibility() {
        final Context context = getContext();
        final boolean showRequest = !MainActivity.hasUsagePermission(context);
        permissionLayout.setVisibility(showRequest ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePermissionVisibility();
    }

    @Override
    public void onClick(View v) {
        // Only yyyyMM and open_setting have this listener. yyyyMM is ignored, so the default
        // branch handles the settings button.
        switch (v.getId()) {
            case R.id.yyyyMM:
                break;
            default:
                final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                final Context ctx = v.getContext();
                intent.putExtra("package", ctx.getPackageName());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Locale.ENGLISH keeps ASCII digits on any device locale, and %02d pads the month, so
        // month 3 shows as "03".
        monthText.setText(String.format(Locale.ENGLISH, "%d-%02d", year, month));
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The calendar library's months start at 1 and java.util.Calendar's start at 0, hence the
        // minus one. The time is set to local midnight, and milliseconds are cleared on the next
        // line.
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 0, 0, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        final long dayStart = c.getTimeInMillis();
        // Adding one day and taking away 1 ms gives 23:59:59.999 of the same day, so the range is
        // inclusive. Calendar arithmetic also handles month ends and days that are not 24 hours
        // long.
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        c.add(java.util.Calendar.MILLISECOND, -1);
        long dayEnd = c.getTimeInMillis();
        final List<AppUsageRecord> records = new UsageQuery(App.appContext).query(dayStart, dayEnd);
        // Copying into a new HashSet keeps addAll from changing StatisticService.defaultPackages.
        final Set<String> packages = new HashSet<>(StatisticService.defaultPackages);
        packages.addAll(new PrefStore("app").getStringSet("app", new HashSet<String>()));
        final List<AppUsageRecord> filterRecord = new ArrayList<>();

        // This keeps a record when its package is in the set, in query order. The break stops
        // after the first match, so no record is added twice.
        for (AppUsageRecord record : records) {
            for (String app : packages) {
                if (app.equals(record.getPackageName())) {
                    filterRecord.add(record);
                    break;
                }
            }
        }
        // The adapter's list is cleared and refilled in place, and then the whole list is redrawn.
        adapter.items.clear();
        adapter.items.addAll(filterRecord);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getRequestCode() {
        // 1005 keeps this fragment apart from FreeAppFragment, which returns 1004.
        return 1005;
    }

    /**
     * The adapter is raw-typed. onBindViewHolder casts to UsageViewHolder, which holds because
     * createItemHolder builds only that type.
     */
    class AppUsageAdapter extends RecyclerView.Adapter {
        List<AppUsageRecord> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((UsageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public UsageViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new UsageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_usage_statistics, parent, false));
        }

        /**
         * The label starts as the package name. It is replaced by the app label only if the
         * package is found, so a failed lookup leaves the package name and no icon.
         */
        public void bindItem(UsageViewHolder holder, final int position) {
            final AppUsageRecord record = items.get(position);
            holder.labelText.setText(record.getPackageName());
            // With an end time above 0 the row shows a start–end range, and otherwise only the
            // start. "hh:mm AA" gives 12-hour time with an AM/PM marker.
            if (record.getEndTime() > 0) {
                holder.rangeText.setText(String.format("%s ~ %s", DateFormat.format("hh:mm AA", record.getStartTime()), DateFormat.format("hh:mm AA", record.getEndTime())));
            } else {
                holder.rangeText.setText(DateFormat.format("hh:mm AA", record.getStartTime()));
            }
            // Holders are recycled, so the listener is set again on every bind and captures this
            // row's record.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStatisticActivity.start(v.getContext(), record.getPackageName());
                }
            });
            try {
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(record.getPackageName(), PackageManager.GET_META_DATA);
                holder.labelText.setText(packageManager.getApplicationLabel(applicationInfo));
                final Drawable icon = packageManager.getApplicationIcon(applicationInfo);
                holder.iconView.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                // Clearing the icon stops a recycled holder from keeping the icon of an app it
                // showed before.
                holder.iconView.setImageDrawable(null);
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class UsageViewHolder extends RecyclerView.ViewHolder {
            TextView rangeText;
            ImageView iconView;
            TextView labelText;

            UsageViewHolder(View itemView) {
                super(itemView);
                rangeText = itemView.findViewById(R.id.launch_range);
                iconView = itemView.findViewById(R.id.icon);
                labelText = itemView.findViewById(R.id.label);
            }
        }
    }
}
