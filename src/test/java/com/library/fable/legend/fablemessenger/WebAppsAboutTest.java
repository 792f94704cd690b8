/*
 * Checks the web-apps grid and the page a tile opens, the About tab's version, feedback and
 * privacy links, and the per-day launch counts kept in preferences. Each test builds its
 * activities fresh through Robolectric. It reads the results from started intents, views or
 * PrefStore.
 */
package com.library.fable.legend.fablemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import unnamed.DateUtil;
import unnamed.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class WebAppsAboutTest {
    @Test
    public void webAppTileOpensItsSite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.web_app_grid);
        assertEquals(48, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        Set<Integer> logos = new HashSet<>();
        for (int logo : FreeAppAdapter.logoResIds) {
            logos.add(logo);
        }
        // The logo table holds 48 distinct ids, as many as the grid has tiles.
        assertEquals(48, logos.size());

        // With no view to recycle, getView inflates a new tile for position 24, the 25th entry,
        // and the test fires its click listener.
        android.view.View tile = grid.getAdapter().getView(24, null, grid);
        assertEquals("Mocospace", ((TextView) tile.findViewById(R.id.app_name)).getText().toString());
        tile.performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(FreeAppActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://www.mocospace.com/", site.getStringExtra("url"));
        assertEquals("Mocospace", site.getStringExtra("name"));
        assertEquals(R.mipmap.fp_mocospace, site.getIntExtra("logo", 0));

        FreeAppActivity page = Robolectric.buildActivity(FreeAppActivity.class, site).setup().get();
        assertEquals("Mocospace", page.getTitle().toString());
        // The WebView is set directly as the page's content, so it is the first child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("http://www.mocospace.com/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersionAndOpensFeedbackAndPrivacy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.settle();
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_verson_number)).getText().toString());

        main.findViewById(R.id.rl_feedback).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@example.com", feedback.getDataString());
        main.findViewById(R.id.rl_privacy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy", privacy.getDataString());
    }

    @Test
    public void launchesAreCountedPerDay() {
        // daily_sp holds each activity's launch count under its simple class name, plus the Julian
        // day those counts belong to. user_la_sp holds the new-user flag.
        PrefStore daily = new PrefStore("daily_sp");
        PrefStore user = new PrefStore("user_la_sp");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, daily.getInt("SplashActivity", 0));
        // The flag still reads true after the first launch, either stored or by default, and the
        // second launch turns it false.
        assertTrue(user.getBoolean("isNewUser", true));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(2, daily.getInt("SplashActivity", 0));
        assertFalse(user.getBoolean("isNewUser", true));

        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences.Editor yesterday = daily.getPreferences().edit();
        // Writing yesterday's Julian day straight into the store makes the next launch see a new
        // day.
        yesterday.putInt("julianday", DateUtil.toJulianDay(System.currentTimeMillis()) - 1).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // On a new day the counts start over: the splash count is 1 again, MainActivity's count is
        // gone, and the stored day moves to today.
        assertEquals(1, daily.getInt("SplashActivity", 0));
        assertEquals(0, daily.getInt("MainActivity", 0));
        assertEquals(DateUtil.toJulianDay(System.currentTimeMillis()), daily.getInt("julianday", 0));
    }
}
