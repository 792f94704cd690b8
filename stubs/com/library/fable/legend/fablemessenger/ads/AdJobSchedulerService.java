// Stand-in for the ad service's scheduler: a service that schedules nothing.
package com.library.fable.legend.fablemessenger.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdJobSchedulerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
