// Stand-in for the ad service's PhoneReceiver: it does nothing.
package com.library.fable.legend.fablemessenger.ggao.phone;

import android.content.Context;

public class PhoneReceiver {
    public static void register(Context context) {
    }
}
