/*
 * Settings screen for how the flashlight blinks on an incoming SMS: three seek bars set the
 * on-time, off-time and flash count, which are kept in SharedPreferences. The test button toggles
 * a live preview. Below Android O the preview runs in an in-process SmsFlashController; from O on
 * it runs in MainServiceSms, started with the timings converted to milliseconds. The testing flag
 * tracks the preview: onPause always ends it, and an EventBus "Destroyed" message received between
 * onStart and onStop resets the flag and the label. A native ad fills a placeholder, and a
 * preloaded interstitial is shown on back before the screen finishes.
 */
package com.ixranix.flashlight.alert;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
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
import com.ixranix.flashlight.alert.torch.MainServiceSms;
import com.ixranix.flashlight.alert.model.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlashSmsSettingsActivity extends AppCompatActivity {

    /**
     * Each seek bar's progress maps to one of onTime, offTime and flashCount, and each value is
     * shown in the matching TextView.
     */
    SeekBar onTimeSeekBar, offTimeSeekBar, flashCountSeekBar;
    TextView flashCountText, onTimeText, offTimeText, testSettingText;
    SmsFlashController flashTester;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;
    /**
     * These hold raw seek bar progress, not milliseconds, and onCreate overwrites these initial
     * values with the stored ones.
     */
    int onTime = 100;
    int offTime = 100;
    int flashCount = 5;
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView nativeAdView;
    LinearLayout adProgressLayout;
    /**
     * The value is 1 while a preview started from this screen is thought to be running, otherwise
     * 0.
     */
    private int testing = 0;
    private int pendingAction = 0;

    /**
     * Builds a native ad request from the unit id in resources. When an ad arrives, it inflates
     * the custom ad layout, fills it and puts it into the placeholder frame.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ads));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The ad shown before is released, and the new one is kept to be released in turn.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;

                FrameLayout frameLayout =
                        findViewById(R.id.placeholder_native_ad_sms);
                nativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.custom_native_advanced_admob, null);
                populateNativeAdView(unifiedNativeAd, nativeAdView);
                // Clearing the frame first keeps only one ad view in the placeholder when a later
                // ad replaces an earlier one.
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
                Toast.makeText(FlashSmsSettingsActivity.this, "OnAdToLoad", Toast.LENGTH_SHORT).show();
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("E5BEA6884317F351C65AAF0E67D37C9E").build());
    }

    /**
     * Scans the running services for one whose class name matches MainServiceSms. It returns false
     * when none matches or when the lookup throws, so callers treat an error as "not running".
     */
    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MainServiceSms.class.getName().equals(service.service.getClassName())) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All asset views are registered with the ad view before any are filled. Each optional asset
     * that is null hides its view as INVISIBLE, which keeps its layout space so the card's size
     * does not jump between ads.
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
        // The ad is attached only after its asset views are bound, so the SDK can link them to
        // this ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Expects interstitialAd to have been created with its unit id, which onCreate does before
     * calling this.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("E5BEA6884317F351C65AAF0E67D37C9E").build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Applies the fade animation to every way the screen closes, including the finish called after
     * the interstitial.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.finish();
    }


    /**
     * If an interstitial is ready, back shows a progress overlay and then the ad after 1000 ms.
     * The ad's onAdClosed listener calls finish, so the screen closes once the ad is dismissed
     * rather than through super.onBackPressed. With no ad loaded, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            adProgressLayout.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                    adProgressLayout.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters. The interstitial is configured before loadInterstitialAd runs, and the
     * stored values are read and applied to the bars before their listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_sms_settings);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        flashTester = new SmsFlashController(FlashSmsSettingsActivity.this);
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        adProgressLayout = findViewById(R.id.ll_showAdsProgress);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });

        loadInterstitialAd();
        loadNativeAd();

        // The keys "onTimeSMS", "offTimeSMS" and "flashCount" in this file hold the raw progress
        // values.
        prefs = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        onTimeSeekBar = findViewById(R.id.seekBar_on);
        offTimeSeekBar = findViewById(R.id.seekBar_off);
        flashCountSeekBar = findViewById(R.id.seekBarFlashes);
        testSettingText = findViewById(R.id.tv_test_setting);

        offTimeText = findViewById(R.id.off_time_interval);
        onTimeText = findViewById(R.id.on_time_interval);
        flashCountText = findViewById(R.id.sms_flash_txt);

        // When nothing has been stored yet, the defaults are 30, 25 and 5, which differ from the
        // field initializers.
        onTime = prefs.getInt("onTimeSMS", 30);
        offTime = prefs.getInt("offTimeSMS", 25);
        flashCount = prefs.getInt("flashCount", 5);


        // The listeners are not attached yet, so these calls do not trigger saves. The labels are
        // therefore set by hand just below.
        onTimeSeekBar.setProgress(onTime);
        offTimeSeekBar.setProgress(offTime);
        flashCountSeekBar.setProgress(flashCount);

        // The labels show the flash's milliseconds, progress times 12, so the default on-time of
        // 30 reads "360".
        onTimeText.setText(String.valueOf(onTime * 12));
        offTimeText.setText(String.valueOf(offTime * 12));
        flashCountText.setText(String.valueOf(flashCount));


        // The field and label update on every move, but the preference is written only when the
        // drag ends, so one drag produces one write.
        onTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onTime = progress;
                onTimeText.setText(String.valueOf(onTime * 12));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("onTimeSMS", onTime).apply();
            }
        });

        offTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offTime = progress;
                offTimeText.setText(String.valueOf(offTime * 12));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("offTimeSMS", offTime).apply();
            }
        });
        flashCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                flashCount = progress;
                flashCountText.setText(String.valueOf(flashCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt("flashCount", flashCount).apply();
            }
        });

        // The same button starts and stops the preview, and the testing flag decides which.
        findViewById(R.id.testingSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android O the flash is tested in-process; from O on it runs in MainServiceSms.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (testing == 0) {
                        Log.d("TAG", "testSmsSetting: " + onTime);

                        flashTester.start();
                        testing = 1;
                        testSettingText.setText("STOP TESTING");

                    } else {

                        flashTester.stop();
                        testing = 0;
                        testSettingText.setText("START TESTING");

                    }
                } else {
                    // A preview starts only if MainServiceSms is not already running, and testing
                    // becomes 1 only in that case. The service receives milliseconds, so the
                    // defaults send onTime 360, offTime 300 and flashCount 5.
                    if (testing == 0) {
                        if (!isServiceRunning()) {
                            testing = 1;
                            testSettingText.setText("STOP TESTING");
                            startService(new Intent(FlashSmsSettingsActivity.this, MainServiceSms.class)
                                    .putExtra("onTime", onTime * 12)
                                    .putExtra("offTime", offTime * 12)
                                    .putExtra("flashCount", flashCount)
                                    .setAction("Turn On"));
                        }
                    } else {
                        // The label is reset whether or not the service is found. testing returns
                        // to 0 only if the service was running; otherwise onMessageEvent's
                        // "Destroyed" handling is what resets it.
                        try {
                            testSettingText.setText("TEST SETTINGS");

                            if (isServiceRunning()) {
                                testing = 0;
                                stopService(new Intent(FlashSmsSettingsActivity.this, MainServiceSms.class)
                                        .putExtra("onTime", onTime)
                                        .putExtra("offTime", offTime)
                                        .putExtra("flashCount", flashCount));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


            }
        });
    }


    /**
     * Clearing the listener means a late onAdClosed cannot call finish on an activity that is
     * already destroyed.
     */
    @Override
    protected void onDestroy() {
        try {
            interstitialAd.setAdListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop while this screen is
     * registered. Only the text "Destroyed" is acted on; it resets the flag and the button label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder event) {
        Log.d("onMessageEvent", "onMessageEvent: " + event.text);
        if (event.text.equals("Destroyed")) {
            testing = 0;
            testSettingText.setText("TEST SETTINGS");
        }

    }

    /**
     * Leaving the screen always ends any preview: the in-process tester is stopped below Android
     * O, testing is cleared, and a running MainServiceSms is stopped on any version.
     */
    @Override
    protected void onPause() {
        try {
            testSettingText.setText("TEST SETTINGS");

            // Below Android O the test runs in flashTester, which stops here too.
            if (testing == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                flashTester.stop();
            }
            testing = 0;
            if (isServiceRunning()) {
                stopService(new Intent(FlashSmsSettingsActivity.this, MainServiceSms.class)
                        .putExtra("onTime", onTime)
                        .putExtra("offTime", offTime)
                        .putExtra("flashCount", flashCount));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Registration here is paired with unregister in onStop, so events are received only while the
     * screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    /**
     * Unregistering before super.onStop stops event delivery to this screen once it is no longer
     * visible.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
