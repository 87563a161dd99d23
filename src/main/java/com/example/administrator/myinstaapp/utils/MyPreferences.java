package com.example.administrator.myinstaapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. The screens call the getters both statically and on the instance, so
 * the members are static and getInstance keeps the context's preferences.
 */
public class MyPreferences {

    private static final MyPreferences INSTANCE = new MyPreferences();
    private static SharedPreferences sPrefs;

    public static MyPreferences getInstance(Context context) {
        sPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return INSTANCE;
    }

    public static String getAccessToken() {
        return sPrefs.getString("access_token", "");
    }

    public static void setAccessToken(String accessToken) {
        sPrefs.edit().putString("access_token", accessToken).apply();
    }

    public static String getSecretAccessToken() {
        return sPrefs.getString("secret_access_token", "");
    }

    public static void setSecretAccessToken(String secretAccessToken) {
        sPrefs.edit().putString("secret_access_token", secretAccessToken).apply();
    }

    /** Seconds since the epoch at which the last interstitial showed, "0" before any. */
    public static String getLastAdTime() {
        return sPrefs.getString("last_ad_time", "0");
    }

    public static void setLastAdTime(String lastAdTime) {
        sPrefs.edit().putString("last_ad_time", lastAdTime).apply();
    }

    public static boolean getIsAdsDisabled() {
        return sPrefs.getBoolean("is_ads_disabled", false);
    }
}
