// A plain stand-in for the StartApp ad SDK, which is not served here: ads are not rebuilt, so this does nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        Log.i("StartAppSDK", "stand-in: init ignored, ads are not served");
    }
}
