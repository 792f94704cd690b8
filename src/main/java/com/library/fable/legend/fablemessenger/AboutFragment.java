/*
 * Builds the about screen from R.layout.activity_about and sends taps on the feedback and privacy
 * rows to this fragment's own onClick. The version text comes from AppVersion.getVersionName(). A
 * notification switch image mirrors the boolean preference "key_notification_state", and each tap
 * flips that preference and calls MainActivity to enable or disable notifications. The banner is
 * posted after a short delay on a main-thread handler, and that pending post is cancelled again in
 * onPause.
 */
package com.library.fable.legend.fablemessenger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.fable.legend.fablemessenger.ads.LinkOpener;
import com.library.fable.legend.fablemessenger.ggao.ads.AdManager;

import unnamed.AppVersion;

/**
 * About screen with the version name, feedback and privacy links, a notification toggle and a
 * banner in ad slot 1003. The banner is loaded in onCreate, shown in onResume and destroyed in
 * onDestroy.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {
    private FrameLayout adContainer;
    /**
     * Shared by onResume, which posts the banner runnable, and onPause, which removes every
     * pending callback and message on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.loadAd(1003);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_about, null);

        // If a lookup here throws, the trace is printed and the listeners after the failing line
        // are left unset.
        try {
            adContainer = view.findViewById(R.id.ad_container);
            RelativeLayout feedback = view.findViewById(R.id.rl_feedback);
            feedback.setOnClickListener(this);
            RelativeLayout privacy = view.findViewById(R.id.rl_privacy);
            privacy.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs whether or not the try block threw, so the version text is
            // still filled in after an earlier failure.
            TextView versionText = view.findViewById(R.id.tv_verson_number);
            versionText.setText(AppVersion.getVersionName());
        }
        final ImageView notificationSwitch = view.findViewById(R.id.notification_switch);
       // 设置 Switch 初始状态
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // A missing key counts as true, so a fresh install shows the switch as on.
        final boolean state = preferences.getBoolean("key_notification_state", true);
        notificationSwitch.setImageResource(state ? R.mipmap.swich_on : R.mipmap.swich_off);
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The preference is read again on each tap instead of using the outer state, which
                // is fixed when the view is built. For example, stored true disables
                // notifications, shows swich_off and stores false, and the next tap then reads
                // false and turns them back on.
                final boolean state = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("key_notification_state", true);
                if (!state) {
                    MainActivity.enableNotification(v.getContext());
                } else {
                    MainActivity.disableNotification(v.getContext());
                }
                notificationSwitch.setImageResource(!state ? R.mipmap.swich_on : R.mipmap.swich_off);
                // apply() updates the in-memory preferences at once, so the next tap reads the new
                // value even before the disk write ends.
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putBoolean("key_notification_state", !state).apply();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only rl_feedback and rl_privacy have this fragment as their listener; any other id falls
        // through to default and does nothing.
        switch (v.getId()) {
            case R.id.rl_feedback:
                LinkOpener.openFeedback(getContext());
                break;
            case R.id.rl_privacy:
                try {
                    LinkOpener.openPrivacyPolicy(getContext());
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The banner is posted 200 ms later on the main thread, unless onPause comes first.
            // adContainer is read only when the runnable runs.
            handler.postDelayed(new Runnable() {
                public void run() {
                    AdManager.showBanner(1003, adContainer);
                }
            }, 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null drops the delayed banner runnable, so showBanner does not run while the
        // fragment is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with loadAd(1003) in onCreate, so the slot's ad lives exactly as long as the
        // fragment instance.
        AdManager.destroyAd(1003);
    }
}
