/*
 * Drives AddAppActivity in its two modes, reached through MainActivity's menu or a direct intent,
 * and checks its search ordering, the list rows and the "app" set in PrefStore. Setup installs
 * five packages; the tests expect the one installed with false and the one with an empty label
 * never to be listed.
 */
package com.library.fable.legend.fablemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class AddAppTest {
    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.install("com.example.mailbox", "Mail box", true);
        TestSupport.install("com.example.gmail", "Gmail", true);
        TestSupport.install("com.example.chat", "Chat", true);
        TestSupport.install("com.example.service", "Service", false);
        TestSupport.install("com.example.nolabel", "", true);
    }

    @Test
    public void addStoresCheckedApps() {
        // One package is already watched, yet the add list still offers it.
        new PrefStore("app").putStringSet("app", new HashSet<>(Arrays.asList("com.example.gmail")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.add_app);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals("add", add.getStringExtra("func"));
        AddAppActivity activity = Robolectric.buildActivity(AddAppActivity.class, add).setup().get();
        TestSupport.settle();
        assertEquals("Add app", activity.getSupportActionBar().getTitle());
        List<String> labels = labels(activity);
        assertEquals(new HashSet<>(Arrays.asList("Chat", "Gmail", "Mail box")), new HashSet<>(labels));

        RecyclerView apps = activity.findViewById(R.id.apps);
        apps.findViewHolderForAdapterPosition(labels.indexOf("Chat")).itemView.performClick();
        apps.findViewHolderForAdapterPosition(labels.indexOf("Mail box")).itemView.performClick();
        // Saving in add mode joins the checked packages to the stored set rather than replacing
        // it, so the already-watched package stays.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat", "com.example.mailbox", "com.example.gmail")),
                new PrefStore("app").getStringSet("app", null));
        // Saving then shows a dialog, and its positive button finishes the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageRemovesCheckedApps() {
        // The third package isn't installed: it isn't listed, so the list has two rows, and saving
        // drops it from the stored set along with the checked one.
        new PrefStore("app").putStringSet("app", new HashSet<>(Arrays.asList(
                "com.example.chat", "com.example.gmail", "com.example.gone")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.manage);
        AddAppActivity activity = Robolectric.buildActivity(AddAppActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        assertEquals("Manage", activity.getSupportActionBar().getTitle());
        assertEquals(2, labels(activity).size());
        // In manage mode a checked row marks its package for removal.
        int gmail = labels(activity).indexOf("Gmail");
        ((RecyclerView) activity.findViewById(R.id.apps)).findViewHolderForAdapterPosition(gmail).itemView.performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat")), new PrefStore("app").getStringSet("app", null));

        // The up button and the back key each finish the screen, checked on two separate
        // instances.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        AddAppActivity other = Robolectric.buildActivity(AddAppActivity.class, new Intent().putExtra("func", "manage"))
                .setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void searchPutsClosestLabelsFirst() {
        // Two more labels that hold "mail" at different places, to show the ordering among equally
        // alike labels.
        TestSupport.install("com.example.xmail", "xmail", true);
        TestSupport.install("com.example.mailx", "mailx", true);
        AddAppActivity activity = Robolectric.buildActivity(AddAppActivity.class, new Intent().putExtra("func", "add"))
                .setup().get();
        TestSupport.settle();
        ((SearchView) activity.findViewById(R.id.search_badge)).setQuery("MAIL", false);
        TestSupport.settle();
        // "Gmail" and the others are 0.8 alike with case ignored, then by where "MAIL" stands
        // (nowhere, case kept) and label order; "Mail box" is 0.5 alike, "Chat" less.
        assertEquals(Arrays.asList("Gmail", "mailx", "xmail", "Mail box", "Chat"), labels(activity));
        ((SearchView) activity.findViewById(R.id.search_badge)).setQuery("mail", false);
        TestSupport.settle();
        // With case kept, "mail" stands at 0 in "mailx" and at 1 in the other two labels, which
        // keep label order; "Mail box" stays after them because it is less alike.
        assertEquals(Arrays.asList("mailx", "Gmail", "xmail", "Mail box", "Chat"), labels(activity));
    }

    /**
     * Reads the shown labels in adapter order through each position's view holder, so every row
     * must be laid out.
     */
    private static List<String> labels(AddAppActivity activity) {
        RecyclerView apps = activity.findViewById(R.id.apps);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = apps.findViewHolderForAdapterPosition(i);
            labels.add(((TextView) holder.itemView.findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }
}
