// Stand-in for Google Analytics (play-services-analytics is not served): builds a hit's parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Unlike Google's, lacks inherited HitBuilder setters such as setCustomDimension.
     */
    public static class ScreenViewBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        public ScreenViewBuilder set(String name, String value) {
            mParams.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
