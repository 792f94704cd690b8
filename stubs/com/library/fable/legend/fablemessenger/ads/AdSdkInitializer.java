// Stand-in for the ad SDK's start-up: there is no ad SDK to start.
package com.library.fable.legend.fablemessenger.ads;

import android.content.Context;

public class AdSdkInitializer {
    public static void init(Context context) {
    }
}
