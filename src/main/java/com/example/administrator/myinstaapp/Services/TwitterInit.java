package com.example.administrator.myinstaapp.Services;

import android.content.Context;

import com.example.administrator.myinstaapp.utils.MyPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterInit {

    /**
     * Builds a new client from the access token pair stored in MyPreferences.
     */
    public static Twitter createService(Context context) {
        MyPreferences.getInstance(context);
        AccessToken accessToken = new AccessToken(MyPreferences.getAccessToken(), MyPreferences.getSecretAccessToken());
        return consumer().getInstance(accessToken);
    }

    /** The app's consumer key pair, with which the sign-in and every client start. */
    public static TwitterFactory consumer() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
        return new TwitterFactory(builder.build());
    }
}
