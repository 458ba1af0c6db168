/*
 * Application subclass that keeps two PDF asset names in a field and does nothing extra at
 * startup.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.app.Application;

public class SampleApplication extends Application {

    final String[] sampleAssets = new String[]{"page_1.pdf", "metro.pdf"};

    /**
     * Called first time application is loaded
     */

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
