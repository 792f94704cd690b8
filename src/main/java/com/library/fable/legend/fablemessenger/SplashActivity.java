/*
 * Forwards straight to the main screen and finishes itself, so pressing back there doesn't return
 * to this blank screen.
 */
package com.library.fable.legend.fablemessenger;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens MainActivity and finishes.
 */
public class SplashActivity extends TrackingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
