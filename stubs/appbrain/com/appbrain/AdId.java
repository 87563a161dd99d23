// Stand-in for the AppBrain SDK, which no registry serves: the ad placements the app names.
package com.appbrain;

public enum AdId {
    EXIT
}
