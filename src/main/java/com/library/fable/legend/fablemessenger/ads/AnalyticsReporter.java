/*
 * Static wrappers that each send one named analytics event, tagged with an activity class name,
 * through the application context.
 */
package com.library.fable.legend.fablemessenger.ads;

import com.library.fable.legend.fablemessenger.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the launch events of TrackingActivity to MobclickAgent.
 */
public class AnalyticsReporter {
    public static void reportDailyFirstLaunch(String className) {
        MobclickAgent.onEvent(App.appContext, "daily_first_launch", className);
    }

    public static void reportLaunchCount(String className, int count) {
        // The event takes a map of strings, so the count goes as its decimal text under "count".
        Map<String, String> event = new HashMap<>();
        event.put("activity", className);
        event.put("count", String.valueOf(count));
        MobclickAgent.onEvent(App.appContext, "launch_count", event);
    }

    public static void reportNewUserLaunch(String className) {
        MobclickAgent.onEvent(App.appContext, "new_user_launch", className);
    }
}
