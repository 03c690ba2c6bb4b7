/*
 * Screen that sets and tests flash blink timing: two seek bars choose the on and off durations,
 * which are saved to SharedPreferences, and a button runs a trial. Below API 26 the trial toggles
 * flashController directly. From API 26 it starts MainService, shows a six-second countdown and
 * posts a delayed runnable that stops the service; a second tap, onPause or onDestroy cancels
 * whatever is still pending. testState ties these paths together: 0 means idle and 1 means a trial
 * is running. A native ad fills a placeholder, and a preloaded interstitial is shown on back
 * press, with its close callback finishing the activity.
 */
package com.ixranix.flashlight.alert;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.torch.MainService;

public class FlashCallSettingsActivity extends AppCompatActivity {
    /**
     * Seek bar progress values, not milliseconds; the labels show them multiplied by 12.
     */
    int onTime = 100, offTime = 100;
    SeekBar onSeekBar, offSeekBar;
    CallFlashController flashController;
    TextView testStatusText, offIntervalText, onIntervalText, countdownText;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;
    /**
     * 0 when no trial runs and 1 while one runs; each click on the test button branches on it.
     */
    private int testState = 0;
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView nativeAdView;
    LinearLayout adsProgressLayout;

    /**
     * The pending auto-stop for the API 26+ trial, kept in fields so a second tap, onPause and
     * onDestroy can remove it before it fires.
     */
    Runnable stopRunnable;
    Handler stopHandler;
    CountDownTimer testTimer;

    /**
     * Requests a native ad and, when one arrives, shows it in the placeholder frame.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ads));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The ad shown before is released, and the new one is kept to be released in turn.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                FrameLayout frameLayout = findViewById(R.id.placeholder_native_ad_call);
                // A fresh view is inflated for each loaded ad, and the frame's old children are
                // removed before it is added, so only one ad view is ever shown.
                nativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.custom_native_advanced_admob, null);

                populateNativeAdView(ad, nativeAdView);
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdView);

            }
        });


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                Toast.makeText(FlashCallSettingsActivity.this, "OnAdToLoad", Toast.LENGTH_SHORT).show();
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    /**
     * Returns true when MainService is among the running services, matched by class name; any
     * exception from the lookup gives false.
     */
    private boolean isServiceRunning() {

        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MainService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asset views are registered on the ad view before they are filled. Any asset the ad lacks is
     * made INVISIBLE rather than GONE, so the layout keeps its space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline_txt));
        adView.setAdvertiserView(adView.findViewById(R.id.advatisor_ad_txt));
        adView.setBodyView(adView.findViewById(R.id.ad_body_txt));

        adView.setMediaView(adView.findViewById(R.id.media_view_ad));
        adView.setCallToActionView(adView.findViewById(R.id.btn_ad_call_toaction));
        adView.setIconView(adView.findViewById(R.id.nat_Ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getMediaContent() == null) {
            adView.getMediaView().setVisibility(View.INVISIBLE);
        } else {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            adView.getMediaView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Called last, after every asset view has been set and filled.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Requires interstitialAd to have been created, as onCreate does before calling this.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);


    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same fade pair used on entry, so leaving the screen fades as well.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // The progress layout stays visible for 1000 ms before interstitialAd.show() runs and the
        // layout is hidden.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            adsProgressLayout.setVisibility(View.VISIBLE);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                    adsProgressLayout.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_call_settings);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        flashController = new CallFlashController(this);

        adsProgressLayout = findViewById(R.id.ll_showAdsProgress);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        // Closing the interstitial is what ends this screen on the back-press path.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                FlashCallSettingsActivity.this.finish();
            }
        });
        loadInterstitialAd();
        loadNativeAd();
        prefs = getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        onSeekBar = findViewById(R.id.seekBar_on);
        offSeekBar = findViewById(R.id.seekBar_off);
        testStatusText = findViewById(R.id.tv_test_tsting);
        offIntervalText = findViewById(R.id.off_time_interval);
        onIntervalText = findViewById(R.id.on_time_interval);
        countdownText = findViewById(R.id.txtval);
        // Stored values are progress units. The labels show the flash's milliseconds, progress
        // times 12, so the default 25 shows "300".
        onTime = prefs.getInt("onTime", 25);
        offTime = prefs.getInt("offTime", 30);
        // The listeners are attached only after these calls, so these two labels are set by hand
        // here. With the defaults, offTime 30 shows "360".
        onSeekBar.setProgress(onTime);
        offSeekBar.setProgress(offTime);
        onIntervalText.setText(String.valueOf(onTime * 12));
        offIntervalText.setText(String.valueOf(offTime * 12));
        // Six seconds, the same delay as the API 26+ auto-stop. Integer division floors the tick
        // label, so 2500 ms left shows "Testing 2".
        testTimer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                countdownText.setText("Testing " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                countdownText.setVisibility(View.GONE);

            }
        };
        onSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                onTime = progress;
                // The label follows the thumb live, while the value is stored only when the drag
                // ends.
                onIntervalText.setText(String.valueOf(progress * 12));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // apply() writes in the background; only drags by the user reach here, not the
                // setProgress calls in onCreate.
                prefsEditor.putInt("onTime", onTime).apply();


            }
        });


        offSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offTime = progress;
                offIntervalText.setText(String.valueOf(progress * 12));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("offTime", offTime).apply();

            }
        });

        findViewById(R.id.testing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 26 each tap simply flips between starting and stopping
                // flashController, with no countdown or timeout.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (testState == 0) {
                        Log.d("TAG", "testSmsSetting: " + onTime);
                        flashController.start();
                        testState = 1;
                        testStatusText.setText("STOP TESTING");
                    } else {
                        flashController.stop();
                        testState = 0;
                        testStatusText.setText("START TESTING");
                    }
                } else {

                    if (testState == 0) {
                        // If MainService is already running, the tap does nothing and testState
                        // stays 0.
                        if (!isServiceRunning()) {
                            testState = 1;
                            testStatusText.setText("STOP TESTING");
                            startService(new Intent(FlashCallSettingsActivity.this, MainService.class).setAction("Turn On"));
                            testTimer.start();
                            countdownText.setVisibility(View.VISIBLE);
                            // Runs after 6000 ms unless removed first, and resets the screen to
                            // idle only if the service is still running then.
                            stopRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (isServiceRunning()) {
                                        testStatusText.setText("TEST SETTINGS");
                                        testState = 0;
                                        stopService(new Intent(FlashCallSettingsActivity.this, MainService.class));
                                    }
                                }
                            };
                            // Created on the click's thread, which is the main thread, so the
                            // runnable can update views.
                            stopHandler = new Handler();
                            stopHandler.postDelayed(stopRunnable, 6000);
                        }

                    } else {
                        // Second tap on API 26+: the label and countdown are reset at once.
                        try {
                            testStatusText.setText("TEST SETTINGS");
                            countdownText.setVisibility(View.GONE);
                            if (testTimer != null) {
                                testTimer.cancel();
                            }
                            // The service is stopped and the pending auto-stop removed only when
                            // the service is still running.
                            if (isServiceRunning()) {
                                testState = 0;
                                stopService(new Intent(FlashCallSettingsActivity.this, MainService.class));
                                try {
                                    if (stopHandler != null) {
                                        stopHandler.removeCallbacks(stopRunnable);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the pending auto-stop so it cannot call stopService after the activity is gone.
        try {
            if (stopHandler != null) {
                stopHandler.removeCallbacks(stopRunnable);
                stopRunnable = null;
                stopHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Detaches the listener so a later ad close no longer calls finish() on this activity.
            interstitialAd.setAdListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Below API 26 the test runs in flashController, which stops here too.
            if (testState == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                flashController.stop();
            }
            testState = 0;

            // Leaving the screen ends any trial: the service, the countdown and the pending
            // auto-stop are all cleared, whatever testState was.
            if (isServiceRunning()) {
                stopService(new Intent(this, MainService.class));
            }
            testStatusText.setText("TEST SETTINGS");
            countdownText.setVisibility(View.GONE);
            if (testTimer != null) {
                testTimer.cancel();
            }
            try {
                if (stopHandler != null) {
                    stopHandler.removeCallbacks(stopRunnable);
                    stopRunnable = null;
                    stopHandler = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // If an earlier step threw, the service is still stopped so a trial does not outlive
            // the pause.
            if (isServiceRunning()) {
                stopService(new Intent(this, MainService.class));
            }
            e.printStackTrace();
        }
        super.onPause();
    }
}
