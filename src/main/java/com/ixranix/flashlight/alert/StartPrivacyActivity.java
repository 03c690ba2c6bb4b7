/*
 * Shows a privacy-acceptance screen on first launch and then forwards to MainActivity. The
 * "firstTimeInside" flag in the "FlashOnCallMain" preferences reads true when missing. Accepting
 * writes false, so later launches skip the layout, initialize ads and go straight on. Both paths
 * finish this activity, so back does not return to it.
 */
package com.ixranix.flashlight.alert;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.ixranix.Color.flashlight.alert.notification.R;

public class StartPrivacyActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    public void acceptPrivacy () {

        MobileAds.initialize(this, getString(R.string.app_id));

        // apply saves the flag in the background, and the navigation right after does not wait for
        // it.
        preferences.edit().putBoolean("firstTimeInside", false).apply();

        startActivity(new Intent(this, MainActivity.class));
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("FlashOnCallMain", MODE_PRIVATE);

        if (!preferences.getBoolean("firstTimeInside", true)) {

            MobileAds.initialize(this, getString(R.string.app_id));
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else {
            setContentView(R.layout.activity_start_privacy);
            findViewById(R.id.btn_accept).setOnClickListener(v -> acceptPrivacy());
        }
    }

}
