// Stand-in for the ad service's listener settings; the stand-in AdManager never calls them.
package com.library.fable.legend.fablemessenger.ggao.ads;

import unnamed.AdInstance;

public class AdConfig {
    public OnAdEventListener eventListener;
    public OnAdClosedListener closedListener;

    public interface OnAdEventListener {
        void onAdEvent(AdInstance ad);
    }

    public interface OnAdClosedListener {
        void onAdClosed(AdInstance ad);
    }
}
