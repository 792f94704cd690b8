package com.library.fable.legend.fablemessenger;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the usage events between two times as launch records.
 */
public class UsageQuery {
    private final Context context;

    public UsageQuery(Context context) {
        this.context = context;
    }

    /**
     * One record each time a package comes to the foreground, in start order, ending at that
     * package's next pause.
     */
    public List<AppUsageRecord> query(long start, long end) {
        List<AppUsageRecord> records = new ArrayList<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(start, end);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                records.add(new AppUsageRecord(event.getPackageName(), event.getTimeStamp()));
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                // Ends this package's records that are still open, newest first.
                for (int i = records.size() - 1; i >= 0; i--) {
                    AppUsageRecord record = records.get(i);
                    if (record.getPackageName().equals(event.getPackageName())) {
                        if (record.getEndTime() > 0) {
                            break;
                        }
                        record.setEndTime(event.getTimeStamp());
                    }
                }
            }
        }
        return records;
    }
}
