// Stand-in for the ad service's WifiReceiver: it does nothing.
package com.library.fable.legend.fablemessenger.ggao.wifi;

import android.content.Context;

public class WifiReceiver {
    public static void register(Context context) {
    }
}
