package com.ixranix.flashlight.alert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.ixranix.Color.flashlight.alert.notification.R;

/**
 * Launch screen that forwards to StartPrivacyActivity after a fixed delay and then closes itself;
 * that screen goes on to MainActivity at once once the policy was accepted.
 */
public class SplashActivity extends AppCompatActivity {

    public static SplashActivity             instance;
    Handler handler;

    public void openMainActivity () {

        startActivity(new Intent(getApplicationContext(), StartPrivacyActivity.class));
        finish();

    }

    public void cancelNavigation() {
        handler.removeMessages(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Static reference to the splash screen on show; onDestroy clears it.
        instance = this;

        // Main-looper handler, so openMainActivity runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        MobileAds.initialize(this, getString(R.string.app_id));
        // Splash stays up for 3500 ms before navigation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        }, 3500L);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early cancels the pending navigation.
        cancelNavigation();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
