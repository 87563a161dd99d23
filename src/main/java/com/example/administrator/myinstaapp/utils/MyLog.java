/*
 * Passes each message unchanged to Android's Log.e under the given tag.
 */
package com.example.administrator.myinstaapp.utils;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
