// Stand-in for the ad service's counter: ads are never enabled.
package com.library.fable.legend.fablemessenger.ggao.ads;

public class AdCounter {
    public static boolean isEnabled() {
        return false;
    }
}
