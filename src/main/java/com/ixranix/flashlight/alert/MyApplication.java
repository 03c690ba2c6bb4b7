/*
 * Starts the Mobile Ads SDK once per process, creates the app-open ad manager, and registers a
 * receiver for screen on and off broadcasts that lasts as long as the process.
 */
package com.ixranix.flashlight.alert;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixranix.flashlight.alert.model.MyAppOpenManager;

public class MyApplication extends Application {
    /**
     * Static, so the manager stays reachable for the life of the process.
     */
    private static MyAppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialization runs asynchronously; the completion callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        appOpenManager = new MyAppOpenManager(this);
        // ScreenState keeps "Fscreen" current for PhoneStateReceiver.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered in code, not ones declared
        // in the manifest.
        registerReceiver(new ScreenState(), screenFilter);
    }
}
