/*
 * Application subclass that, when the process starts, stores itself in the static appContext,
 * initialises the ad SDK, starts background services, registers the Wi-Fi, phone and SMS receivers
 * and the charging controller, and installs global ad callbacks. The statistic notifier's show
 * action opens StatisticResultActivity, and closing any ad is routed to redirectToSplash, which
 * opens SplashActivity for five listed ad ids when AdCounter reports enabled. Other classes read
 * appContext, for example RecordLoadTask's usage query.
 */
package com.library.fable.legend.fablemessenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.library.fable.legend.fablemessenger.ads.AdJobSchedulerService;
import com.library.fable.legend.fablemessenger.ads.AdSdkInitializer;
import com.library.fable.legend.fablemessenger.ggao.ads.AdConfig;
import com.library.fable.legend.fablemessenger.ggao.ads.AdCounter;
import com.library.fable.legend.fablemessenger.ggao.ads.AdManager;
import com.library.fable.legend.fablemessenger.ggao.charge.AdChargingController;
import com.library.fable.legend.fablemessenger.ggao.phone.PhoneReceiver;
import com.library.fable.legend.fablemessenger.ggao.sms.SmsReceiver;
import com.library.fable.legend.fablemessenger.ggao.wifi.WifiReceiver;
import com.library.fable.legend.fablemessenger.statistic.StatisticResultActivity;

import unnamed.AdInstance;
import unnamed.StatisticNotifier;

public class App extends Application {

    /**
     * Set first thing in onCreate so static callers and background tasks have a context that
     * outlives any activity.
     */
    public static Context appContext;

    /**
     * Does nothing when AdCounter is disabled; otherwise only ad ids 25, 26, 23, 47 and 27 open
     * SplashActivity. NEW_TASK is needed because ctx may be the application context rather than an
     * activity.
     */
    public static void redirectToSplash(Context ctx, int adTypeId) {
        if (!AdCounter.isEnabled()) {
            return;
        }
        int[] adsNeedRedirect = { 25, 26, 23, 47, 27 };
        for (int adId : adsNeedRedirect) {
            if (adTypeId == adId) {
                Intent intent = new Intent(ctx, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AdSdkInitializer.init(this);

        // The job scheduler service is started only on Lollipop and later, the API level where
        // JobScheduler exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, AdJobSchedulerService.class));
        }

        WifiReceiver.register(this);
        AdChargingController.init(this);
        PhoneReceiver.register(this);
        SmsReceiver.register(this);
        startService(new Intent(this, StatisticService.class));
        StatisticNotifier.setCallback(new StatisticNotifier.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onShowStatistic() {
                // Uses the application context because no activity is available in this callback.
                StatisticResultActivity.start(App.appContext);
            }
        });

        AdConfig adConfig = AdManager.getConfig();
        // Ad events are received but ignored.
        adConfig.eventListener = new AdConfig.OnAdEventListener() {
            @Override
            public void onAdEvent(AdInstance ad) {
            }
        };

        adConfig.closedListener = new AdConfig.OnAdClosedListener() {
            @Override
            public void onAdClosed(AdInstance ad) {
                // Every ad close passes the closed ad's id to redirectToSplash, which decides
                // whether to open the splash screen.
                redirectToSplash(appContext, ad.getId());
            }
        };
    }
}
