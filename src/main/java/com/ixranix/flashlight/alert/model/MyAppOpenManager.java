/*
 * Creates a single interstitial, starts loading it in the constructor and registers itself for
 * every activity's lifecycle. Only onActivityStarted acts: it shows the ad once it has loaded,
 * unless suppressAd or appClosing in AppFlags is set. Nothing in this class loads a second ad.
 */
package com.ixranix.flashlight.alert.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.AppFlags;

/**
 * The app-open ad: loaded once with the application, shown when an activity starts unless an
 * action asked to suppress it or the app is closing.
 */
public class MyAppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final InterstitialAd appOpenAd;

    public MyAppOpenManager(Application application) {
        appOpenAd = new InterstitialAd(application);
        appOpenAd.setAdUnitId(application.getString(R.string.interstitial));
        appOpenAd.loadAd(new AdRequest.Builder().build());
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The flags are read on every start, so setting suppressAd before starting an activity
        // skips the ad for that start.
        if (appOpenAd.isLoaded() && !AppFlags.suppressAd && !AppFlags.appClosing) {
            appOpenAd.show();
        }
    }

    /**
     * The remaining callbacks exist only to satisfy the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
