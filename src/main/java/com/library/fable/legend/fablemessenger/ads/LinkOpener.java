/*
 * Two static helpers that each build one implicit intent from string resources and start it from
 * the given context.
 */
package com.library.fable.legend.fablemessenger.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.library.fable.legend.fablemessenger.R;

/**
 * Opens the feedback email and the privacy policy page, whose addresses are settings in
 * strings.xml.
 */
public class LinkOpener {
    public static void openFeedback(Context context) {
        // A SENDTO intent with a mailto: URI lets only mail apps answer it; the subject is the app
        // name followed by " feedback".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url))));
    }
}
