package com.library.fable.legend.fablemessenger;

/**
 * One time a package was in the foreground. The end time is 0 while the use has no end.
 */
public class AppUsageRecord {
    private final String packageName;
    private final long startTime;
    private long endTime;

    public AppUsageRecord(String packageName, long startTime) {
        this.packageName = packageName;
        this.startTime = startTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
