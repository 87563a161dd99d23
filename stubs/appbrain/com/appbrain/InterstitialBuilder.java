// Stand-in for the AppBrain SDK, which no registry serves: it has no ad to show.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class InterstitialBuilder {

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setFinishOnExit(Activity activity) {
        return this;
    }

    /** Answers whether an interstitial was shown: the stand-in never has one. */
    public boolean show(Context context) {
        return false;
    }
}
