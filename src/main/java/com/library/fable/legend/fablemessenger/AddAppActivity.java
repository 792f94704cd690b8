/*
 * Shows a three-column grid of apps with checkboxes and saves the chosen package names to the
 * "app" string set in PrefStore. The "func" extra picks the mode: "add" loads every launchable
 * installed app except this one on a background LoadAppsTask behind a loading dialog, while other
 * values list the packages already stored. Both paths end in showApps, which fills allApps, the
 * list the adapter reads and whose selected flags the checkboxes write. The save item then merges
 * or removes the checked packages, and leaving goes through finishWithAd so an interstitial may
 * show first. Typing in the search box re-sorts allApps by label similarity rather than filtering
 * it.
 */
package com.library.fable.legend.fablemessenger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.fable.legend.fablemessenger.ggao.ads.AdConfig;
import com.library.fable.legend.fablemessenger.ggao.ads.AdManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AdInstance;
import unnamed.PrefStore;

public class AddAppActivity extends TrackingActivity implements
        SearchView.OnQueryTextListener {

    public static PrefStore addAppPrefs = new PrefStore("add_app_act");

    /**
     * Value of the "func" extra, read once in onCreate; only "add" selects add mode, and every
     * other value gives the manage (remove) mode.
     */
    private String mode;
    private RecyclerView appList;
    /**
     * Refilled by showApps together with allApps, but the adapter, search and save all read
     * allApps instead.
     */
    ArrayList<AppItem> displayedApps = new ArrayList<>();
    /**
     * Backing list of the grid; search reorders it in place, and its items carry the checked state
     * that the save action reads.
     */
    ArrayList<AppItem> allApps = new ArrayList<>();
    private PackageManager packageManager;
    private AppListAdapter adapter;
    private AlertDialog loadingDialog;
    private SearchView searchView;

    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);

        // Ad id 1001 is later shown as the interstitial in finishWithAd and 1002 as the banner in
        // onResume, so both are requested early.
        AdManager.preload(1001);
        AdManager.preload(1002);

        Intent intent = getIntent();
        mode = intent.getStringExtra("func");

        if (getSupportActionBar() != null) {
            getSupportActionBar()
                    .setTitle(isAddMode() ? "Add app" : "Manage");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        searchView = findViewById(R.id.search_badge);
        searchView.setOnQueryTextListener(this);
        appList = findViewById(R.id.apps);
        adContainer = findViewById(R.id.ad_container);
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AppListAdapter();
        appList.setAdapter(adapter);


    }

    private boolean isAddMode() {
        return mode.equals("add");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before LoadAppsTask is built, because the task's constructor copies this
        // field.
        packageManager = getPackageManager();

        // The list is rebuilt on every resume. The loading dialog stays up until showApps
        // dismisses it. A dialog left from an earlier resume is dismissed first.
        if (isAddMode()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new AlertDialog.Builder(this)
                    .setTitle("initializing...")
                    .setMessage("this might take a few minutes, please wait.")
                    .create();
            loadingDialog.show();
            new LoadAppsTask(this).execute();
        } else {
            // Manage mode reads the stored set synchronously; a stored package that is no longer
            // installed throws NameNotFoundException and is skipped, so it is never listed.
            Set<String> addedApps = new PrefStore("app")
                    .getStringSet("app", new HashSet<String>());
            List<AppItem> items = new ArrayList<>();
            for (String packageName : addedApps) {
                try {
                    ApplicationInfo appInfo = packageManager
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    AppItem item = new AppItem(packageManager, appInfo);
                    items.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            showApps(items);
        }
        // The banner is requested again on every resume, in both modes.
        AdManager.showBanner(1002, adContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing when the activity is destroyed is closed here, since the
        // task result may never arrive.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAd();
    }

    /**
     * If showInterstitial returns true, finishing waits for the ad's close callback, which also
     * reports notifyClosed(1001); if it returns false the activity finishes at once.
     */
    private void finishWithAd() {
            if (!AdManager.showInterstitial(1001, this, new AdConfig.OnAdClosedListener() {
                @Override
                public void onAdClosed(AdInstance ad) {
                    AddAppActivity.this.finish();
                    AdManager.notifyClosed(1001);
                }
            })) {
                AddAppActivity.this.finish();
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finishWithAd();
        } else if (item.getItemId() == R.id.save) {
            // originalAdded gets every listed package and appsSelected only the checked ones; both
            // are sets, so duplicates collapse.
            HashSet<String> appsSelected = new HashSet<>();
            HashSet<String> originalAdded = new HashSet<>();
            for (AppItem app : allApps) {
                originalAdded.add(app.packageName);
                if (app.selected) {
                    appsSelected.add(app.packageName);
                }
            }
            // Remove mode stores the listed packages minus the checked ones, e.g. stored {a, b, c}
            // with b checked becomes {a, c}. Uninstalled entries also drop out, since they were
            // never listed. Add mode adds the checked packages to the stored set.
            if (!isAddMode()) {
                originalAdded.removeAll(appsSelected);
                new PrefStore("app").putStringSet("app", originalAdded);
            } else {
                // Add mode takes a union, e.g. stored {a} with b and c checked becomes {a, b, c};
                // re-checking an already stored package changes nothing.
                appsSelected.addAll(new PrefStore("app").getStringSet("app", new HashSet<String>()));
                new PrefStore("app").putStringSet("app", appsSelected);
            }

            // The same dialog appears in both modes, and OK leaves through finishWithAd.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Add success!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithAd();
                        }
                    }).create();
            dialog.show();
        }
        // Returns the superclass result even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Submitting adds nothing; the list is already reordered on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Sorts allApps in place so no app is hidden: higher similarity first, then the earlier
        // position of the query in the label (indexOf gives -1 when absent), then alphabetical.
        // With "cam", "Camera" scores 1 - 3/6 = 0.5 and "Calendar" 1 - 6/8 = 0.25, so Camera comes
        // first. An empty query gives every non-empty label a score of 0 and an index of 0, so the
        // list falls back to alphabetical order.
        Collections.sort(allApps, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(AppItem app1, AppItem app2) {
                float s1 = similarity(app1.label, newText);
                float s2 = similarity(app2.label, newText);
                if (s1 != s2) {
                    // Larger similarity sorts earlier, giving descending order.
                    return s1 > s2 ? -1 : 1;
                }
                int i1 = app1.label.indexOf(newText);
                int i2 = app2.label.indexOf(newText);
                if (i1 != i2) {
                    return i1 - i2;
                }
                return app1.label.compareTo(app2.label);
            }
        });

        // Every position may have moved, so the whole data set is redrawn and the grid scrolls to
        // the best match.
        adapter.notifyDataSetChanged();
        appList.smoothScrollToPosition(0);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        MenuItem item = menu.findItem(R.id.save);
        // The same menu resource serves both modes; only the save item's title changes.
        if (isAddMode()) {
            item.setTitle("save");
        } else {
            item.setTitle("remove");
        }
        return true;
    }

    //    Levenshtein distance (or edit distance)
    private int levenshteinDistance(String str1, String str2) {

        int len1 = str1.length();
        int len2 = str2.length();
        if (len1 == 0) {
            return len2;
        }
        if (len2 == 0) {
            return len1;
        }

        int[][] dp = new int[len1 + 1][len2 + 1];

        // Row and column zero hold the cost of deleting or inserting that many characters.
        for (int i = 0; i <= len1; i++) {
            dp[i][0] = i;
        }

        for (int j = 0; j <= len2; j++) {
            dp[0][j] = j;
        }

        for (int i = 1; i <= len1; i++) {
            for (int j = 1; j <= len2; j++) {
                char ch1 = str1.charAt(i - 1);
                char ch2 = str2.charAt(j - 1);
                // Characters whose codes differ by exactly 32 also count as a match, which makes
                // ASCII letters match their other case, e.g. 'A' (65) and 'a' (97).
                int cost = ch1 == ch2 || ch1 == ch2 - 32 || ch1 - 32 == ch2 ? 0 : 1;
                // Cheapest of deleting from str1, inserting into str1, or substituting (free on a
                // match).
                dp[i][j] = minOfThree(dp[i-1][j] + 1, dp[i][j-1] + 1, dp[i-1][j-1] + cost);
            }
        }

        return dp[len1][len2];
    }

    private int minOfThree(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    public float similarity(String str1, String str2) {
        // Scales the distance to the longer length, so identical strings score 1 and completely
        // different ones 0; e.g. distance 3 between "cam" and "Camera" gives 1 - 3/6 = 0.5.
        return 1f - (((float)levenshteinDistance(str1, str2)) / Math.max(str1.length(), str2.length()));
    }

    /**
     * Reads allApps directly, so any reordering of that list shows after notifyDataSetChanged.
     */
    class AppListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem(((AppViewHolder) holder), position);
        }

        public AppViewHolder createItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_add_watched_app, parent, false);
            return new AppViewHolder(itemView);
        }

        public void bindItem(final AppViewHolder holder, final int position) {
            holder.iconView.setImageDrawable(allApps.get(position).getIcon());
            holder.nameView.setText(allApps.get(position).label);

            // Tapping anywhere on the tile toggles the checkbox, which fires the listener set
            // below.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            holder.checkBox.setFocusable(false);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is cleared before setChecked; otherwise a recycled holder would
            // fire the previous binding's listener and write this state onto another item's
            // selected flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(allApps.get(position).selected);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is captured at bind time; a re-sort rebinds every row through
                    // notifyDataSetChanged, so captured positions are refreshed.
                    allApps.get(position).selected = isChecked;
                }
            });
        }

        @Override
        public int getItemCount() {
            return allApps.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            AppCompatCheckBox checkBox;
            ImageView iconView;
            TextView nameView;

            AppViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.app_name);
                iconView = itemView.findViewById(R.id.logo);
                checkBox = itemView.findViewById(R.id.check);
            }
        }
    }

    /**
     * Replaces both lists, redraws, and closes the loading dialog if one exists; this is the only
     * place the dialog is dismissed after loading.
     */
    private void showApps(List<AppItem> items) {
        displayedApps.clear();
        allApps.clear();
        allApps.addAll(items);
        displayedApps.addAll(items);
        adapter.notifyDataSetChanged();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Label and icon are loaded at construction; the icon is held softly so the runtime may clear
     * it under memory pressure, and getIcon then reloads it from PackageManager.
     */
    private static class AppItem {
        /**
         * Starts false in both modes; checkboxes set it and the save action reads it.
         */
        boolean selected = false;
        PackageManager packageManager;
        SoftReference<Drawable> iconRef;
        ApplicationInfo appInfo;
        String label;
        String packageName;

        AppItem(PackageManager pm, ApplicationInfo info) {
            this.packageName = info.packageName;
            packageManager = pm;
            this.label = pm.getApplicationLabel(info).toString();
            appInfo = info;
            iconRef = new SoftReference<>(packageManager.getApplicationIcon(info));
        }

        public Drawable getIcon() {
            Drawable icon = null;
            if (iconRef != null) {
                icon = iconRef.get();
            }
            if (icon == null) {
                icon = packageManager.getApplicationIcon(appInfo);
                iconRef = new SoftReference<>(icon);
            }
            return icon;
        }
    }

    /**
     * Holds the activity only weakly so a pending load does not keep a closed activity alive; the
     * package manager and own package name are copied in the constructor for use on the background
     * thread.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, List<AppItem>> {
        private PackageManager packageManager;
        private String ownPackage;
        WeakReference<AddAppActivity> activityRef;

        @Override
        protected List<AppItem> doInBackground(Void... params) {
            return loadInstalledApps();
        }

        @Override
        protected void onPostExecute(List<AppItem> items) {
            onAppsLoaded(items);
        }

        public LoadAppsTask(AddAppActivity act) {
            activityRef = new WeakReference<>(act);
            packageManager = act.packageManager;
            ownPackage = act.getPackageName();
        }

        protected List<AppItem> loadInstalledApps(Void... params) {
            List<AppItem> result = new ArrayList<>();
            // Each installed app also gets a launcher-intent query and an AppItem with its icon,
            // which makes this slow on devices with many apps, hence the dialog.
            List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo info : list) {
                String name = packageManager.getApplicationLabel(info).toString();
                String packageName = info.packageName;
                // This app itself is never offered.
                if (ownPackage.equals(packageName)) {
                    continue;
                }

                // only apps that have a launcher entry
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setPackage(packageName);
                // Only apps with at least one launcher activity and a non-empty label are kept.
                if (packageManager.queryIntentActivities(i, 0).size() > 0) {
                    if (!TextUtils.isEmpty(name)) {
                        AppItem item = new AppItem(packageManager, info);
                        result.add(item);
                    }
                }
            }
            return result;
        }

        /**
         * Runs on the main thread after loading; if the activity has been collected, the result is
         * dropped.
         */
        protected void onAppsLoaded(List<AppItem> result) {
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                activity.showApps(result);
            }
        }
    }


}
