package com.example.administrator.myinstaapp.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class MyToast {

    /** The loaders fail on their background threads: the toast is shown on the main thread. */
    public static void show(Activity activity, final String text) {
        final Context context = activity.getApplicationContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
