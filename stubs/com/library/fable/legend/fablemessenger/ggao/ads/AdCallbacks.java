// Stand-in for the ad service's callbacks; the stand-in AdManager never calls them.
package com.library.fable.legend.fablemessenger.ggao.ads;

import unnamed.AdInstance;

public class AdCallbacks {
    public interface AdCallback {
        void onAdClosed(AdInstance adInstance);
    }
}
