// Stand-in for the ad network SDK's banner size: only the size the app asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_90
}
