// Stand-in for the ad service's SmsReceiver: it does nothing.
package com.library.fable.legend.fablemessenger.ggao.sms;

import android.content.Context;

public class SmsReceiver {
    public static void register(Context context) {
    }
}
