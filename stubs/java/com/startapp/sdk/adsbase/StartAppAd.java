// A plain stand-in for the StartApp ad SDK, which is not served here: ads are not rebuilt, so this does nothing.
package com.startapp.sdk.adsbase;

public final class StartAppAd {
    private StartAppAd() {
    }

    public static void disableSplash() {
    }
}
