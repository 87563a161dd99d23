// Stand-in for the AppBrain SDK, which no registry serves: it has no remote settings.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    private static final Settings SETTINGS = new Settings();

    public static void init(Context context) {
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    public static class Settings {
        /** No remote settings reach the stand-in, so every key is unset. */
        public String get(String key) {
            return null;
        }
    }
}
