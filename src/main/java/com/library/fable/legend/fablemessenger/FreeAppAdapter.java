/*
 * Supplies grid cells from three parallel arrays that share one index per entry, so position i
 * means logoResIds[i], siteUrls[i] and appNames[i]. A tap first asks AdManager to show the ad in
 * slot 1001. If the ad is shown, FreeAppActivity opens only when the ad is closed, after which the
 * slot is destroyed and loaded again. If showAd returns false, the activity opens at once.
 */
package com.library.fable.legend.fablemessenger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.fable.legend.fablemessenger.ggao.ads.AdCallbacks;
import com.library.fable.legend.fablemessenger.ggao.ads.AdManager;

import unnamed.AdInstance;

public class FreeAppAdapter extends BaseAdapter {
    /**
     * All three arrays hold 48 entries in the same order. getCount uses appNames.length, so an
     * entry added to appNames alone makes getView index past the end of the other two arrays.
     */
    public static final int[] logoResIds = {
            R.mipmap.fp_facebook, R.mipmap.fp_twitter, R.mipmap.fp_instagram, R.mipmap.fp_snapchat,
            R.mipmap.fp_dailymotion, R.mipmap.fp_vk, R.mipmap.fp_pinterest, R.mipmap.fp_outlook, R.mipmap.fp_google_mail,
            R.mipmap.fp_quora, R.mipmap.fp_yahoo, R.mipmap.fp_aol, R.mipmap.fp_yandex, R.mipmap.fp_vine,
            R.mipmap.fp_badoo, R.mipmap.fp_flickr, R.mipmap.fp_9gag, R.mipmap.fp_google_plus, R.mipmap.fp_zoosk,
            R.mipmap.fp_vimeo, R.mipmap.fp_linkedin, R.mipmap.fp_flipboard, R.mipmap.fp_topface, R.mipmap.fp_myspace,
            R.mipmap.fp_mocospace, R.mipmap.fp_tumblr, R.mipmap.fp_reddit, R.mipmap.fp_mailru,
            R.mipmap.fp_aaeaaq, R.mipmap.fp_buzzfeed, R.mipmap.fp_weheartit, R.mipmap.fp_yelp, R.mipmap.fp_sound_cloud,
            R.mipmap.fp_fandango, R.mipmap.fp_cyworld, R.mipmap.fp_digg, R.mipmap.fp_classmates_media,
            R.mipmap.fp_136e5a, R.mipmap.fp_oyybaf, R.mipmap.fp_lastfm, R.mipmap.fp_pyybafil, R.mipmap.fp_boxlogo,
            R.mipmap.fp_q4ybaf, R.mipmap.fp_33890, R.mipmap.fp_slack, R.mipmap.fp_netflix, R.mipmap.fp_medium,
            R.mipmap.fp_meetup
    };

    public static final String[] siteUrls = {
            "https://www.facebook.com/", "https://twitter.com/login", "https://www.instagram.com/?hl=en", "https://accounts.snapchat.com/accounts/login", "http://www.dailymotion.com",
            "https://vk.com/", "https://in.pinterest.com/", "https://outlook.live.com/owa/", "https://mail.google.com/mail/u/0/", "https://www.quora.com/",
            "https://messenger.yahoo.com/", "http://www.aol.in/", "https://mail.yandex.com/", "https://vine.co/", "https://badoo.com/",
            "https://www.flickr.com/", "http://9gag.com/", "https://plus.google.com/", "https://www.zoosk.com/", "https://vimeo.com/",
            "https://in.linkedin.com/", "https://flipboard.com/", "https://topface.com/", "https://myspace.com/signin", "http://www.mocospace.com/",
            "https://www.tumblr.com/", "https://www.reddit.com/", "https://mail.ru/", "http://www.pof.com/", "https://www.buzzfeed.com/?country=in",
            "http://weheartit.com/", "https://www.yelp.com/sf", "https://soundcloud.com/", "http://www.fandango.com/", "http://www.cyworld.com/cymain/?f=cymain",
            "http://digg.com/", "http://www.classmates.com/","https://www.matchandtalk.com/en/", "https://www.meetme.com/", "https://www.last.fm/",
            "https://www.twoo.com/", "https://www.box.com/home", "https://ok.ru/", "http://www2.wayn.com/", "https://slack.com/", "https://www.netflix.com/in/","https://medium.com/","https://www.meetup.com/"
    };
    public static final String[] appNames = {"Facebook", "Twitter", "Instagram", "Snapchat", "Dailymotion",
            "VK", "Pinterest", "Outlook", "Gmail",
            "Quora", "Yahoo Messenger", "Aol", "Yandex mail", "Vine",
            "Badoo", "Flickr", "9gag", "Google+", "Zoosk", "Vimeo",
            "Linkedin", "Flipboard", "Topface", "My space",
            "Mocospace", "Tumblr", "Reddit", "Mail.ru"
            ,"Plenty of fish","Buzzfeed","Weheartit","Yelp","Soundcloud","Fandango","Cyworld"
            ,"Digg","Classmates","Matchandtalk","Meetme","Last.fm","Twoo","Box","Ok","Wayn","Slack","Netflix","Medium","Meetup"
    };

    @Override
    public int getCount() {
        // The count comes from appNames only, so it is the length the other two arrays must match.
        return appNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the display name string, not the URL or the logo id.
        return appNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view still shows an earlier position, which is why the logo, name and click
        // listener are all set again below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_watched_app, parent, false);
        }
        ImageView logo = convertView.findViewById(R.id.logo);
        TextView name = convertView.findViewById(R.id.app_name);
        logo.setImageResource(logoResIds[position]);
        name.setText(appNames[position]);
        // The listener is replaced on each bind and captures the final position, so a recycled
        // cell never opens its previous entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // showAd returns whether an ad was actually shown. When it was, opening the site
                // waits for onAdClosed, so a tap starts FreeAppActivity from only one of the two
                // paths.
                boolean adShown = AdManager.showAd(1001, v.getContext(), new AdCallbacks.AdCallback() {
                    @Override
                    public void onAdClosed(AdInstance adInstance) {
                        FreeAppActivity.start(v.getContext(), siteUrls[position], appNames[position], logoResIds[position]);
                        // The ad that was just shown is destroyed and slot 1001 is loaded again
                        // before a later tap.
                        AdManager.destroyAd(1001);
                        AdManager.loadAd(1001);
                    }
                });
                if (!adShown) {
                    // This is the direct path used when no ad was shown, with the same extras as
                    // the callback path.
                    FreeAppActivity.start(v.getContext(), siteUrls[position], appNames[position], logoResIds[position]);
                }
            }
        });
        return convertView;
    }
}
