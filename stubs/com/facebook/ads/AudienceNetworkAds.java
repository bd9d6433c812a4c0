// Stand-in for the ad network SDK's start-up call (the real SDK can't run on a JVM): nothing to start.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
