/*
 * Opens a site in a full-screen web view under the caller's chosen title and logo. start() packs
 * the URL, name and logo resource into intent extras, and onCreate() reads them back by the same
 * three keys, so the keys must match in both methods.
 */
package com.library.fable.legend.fablemessenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web app's site, with its name as title and its logo in the action bar.
 */
public class FreeAppActivity extends TrackingActivity {
    public static void start(Context ctx, String url, String name, int logoResId) {
        Intent intent = new Intent(ctx, FreeAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("logo", logoResId);
        // A context that is not an activity has no task to start into, so the platform needs
        // NEW_TASK here.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("name"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Without a "logo" extra the id read is 0.
            actionBar.setLogo(intent.getIntExtra("logo", 0));
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the web view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
