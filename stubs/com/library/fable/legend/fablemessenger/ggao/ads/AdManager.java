// Stand-in for the ad service's manager: no ad ever loads or shows, so every show answers false
// and its caller goes on at once.
package com.library.fable.legend.fablemessenger.ggao.ads;

import android.content.Context;
import android.view.ViewGroup;

public class AdManager {
    private static final AdConfig config = new AdConfig();

    public static AdConfig getConfig() {
        return config;
    }

    public static void preload(int slot) {
    }

    public static void loadAd(int slot) {
    }

    public static void destroyAd(int slot) {
    }

    public static void notifyClosed(int slot) {
    }

    public static void showBanner(int slot, ViewGroup container) {
    }

    public static boolean showAd(int slot, Context context, AdCallbacks.AdCallback callback) {
        return false;
    }

    public static boolean showInterstitial(int slot, Context context, AdConfig.OnAdClosedListener listener) {
        return false;
    }
}
