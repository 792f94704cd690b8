// Stand-in for the ad service's AdChargingController: it does nothing.
package com.library.fable.legend.fablemessenger.ggao.charge;

import android.content.Context;

public class AdChargingController {
    public static void init(Context context) {
    }
}
