/*
 * Drives the main screen: a power button that turns the alert on or off by writing string flags
 * into the "Settings" preferences, plus buttons for settings, flash, sharing, rating and the
 * privacy policy. onCreate binds the views, asks for phone-state and camera permissions, and calls
 * loadSettings to paint the first state. When a network is available it puts a shimmer placeholder
 * in the banner slot and loads banner and native ads; the interstitial is set up on every create.
 * The preloaded native ad view is later placed in the exit bottom sheet that onBackPressed opens,
 * and AppFlags receives lifecycle and ad-suppression flags.
 */
package com.ixranix.flashlight.alert;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.Flash.FlashMain;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView powerButton, settingsButton, flashButton;
    LinearLayout shareLayout, moreLayout, rateLayout, policyLayout;
    TextView statusText;
    SharedPreferences settings;
    /**
     * Static, so it outlives the activity; onCreate reloads it from "num_of_app_open" and
     * loadSettings only logs it.
     */
    static int appOpenCount = 0;
    /**
     * Last "on_off" value read; loadSettings reads it with default "ON", applyPowerState with
     * default "OFF".
     */
    String onOffValue = null;
    String onStartValue;

    SharedPreferences.Editor settingsEditor;
    /**
     * Only read in onCreate to pick the first icon, which loadSettings repaints right after.
     */
    Boolean powerOn = false;
    int adState = 0;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    LinearLayout adViewLayout;
    private final int pendingCount = 0;
    int clickCount = 0;
    MediaPlayer clickPlayer;
    /**
     * Most recent native ad, kept so it can be destroyed when a newer one replaces it.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Filled ad view for the exit sheet; while it is null, onBackPressed exits without a sheet.
     */
    UnifiedNativeAdView nativeAdView;
    private View bottomSheetView;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Set by the back press that opened the exit sheet, so the next back press here finishes
     * instead of opening another sheet.
     */
    private boolean exitRequested = false;
    LinearLayout adProgressLayout;
    FrameLayout adContainer;
    RelativeLayout shimmerBanner;


    /**
     * Requests one native ad; the result arrives later in the listener, which swaps nativeAd and
     * nativeAdView but attaches nothing to the screen. showExitSheet places the view.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ads));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.

                // The ad shown before is released, and the new one is kept to be released in turn.
                if (MainActivity.this.nativeAd != null) {
                    MainActivity.this.nativeAd.destroy();
                }
                MainActivity.this.nativeAd = unifiedNativeAd;

                // Inflated with no parent so it can be added to a sheet's frame later.
                nativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout_admob, null);
                populateNativeAd(unifiedNativeAd, nativeAdView);


            }
        });
        // Both callbacks only call super, so a failed load leaves nativeAdView as it was, null if
        // no ad has loaded yet.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("E541AAD23C33DFAAB338CE487A9AF819").addTestDevice("E541AAD23C33DFAAB338CE487A9AF819").build());
    }


    /**
     * The adaptive banner API takes a width in density-independent pixels, so the pixel width is
     * divided by density. Example: 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize buildAdSize() {

        // Determine the screen width (less decorations) to use for the ad_layout width.
        Display display = ((WindowManager) getSystemService(MainActivity.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }


    /**
     * Creates a new AdView on each call. On success the banner replaces the shimmer placeholder in
     * adContainer; on failure the placeholder is hidden. The failure callback reads shimmerBanner,
     * so onCreate inflates it before calling this.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.banner));

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (shimmerBanner.getVisibility() == View.VISIBLE) {
                    shimmerBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clears the placeholder so the banner is the container's only child.
                adContainer.removeAllViews();
                adContainer.addView(bannerAd);
            }
        });
        bannerAd.loadAd(adRequest);

    }

    private void openDeveloperPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
    }

    /**
     * Binds each asset view by id, then fills it. A missing optional asset hides its view with
     * INVISIBLE, which keeps its layout space; the headline is set without a null check.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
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

        // Registers the ad with the view after all asset views are set, so the SDK can track
        // clicks and impressions on them.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Called on each power press. With "low" off and "alert" off, it flips "on_off": OFF becomes
     * ON with user_wants 1, anything else becomes OFF with user_wants 0. Example: stored "ON"
     * writes "OFF" and 0 and shows Disabled. With "alert" on, the state is forced off.
     */
    private void applyPowerState() {
        try {
            settings = getSharedPreferences("Settings", MODE_PRIVATE);
            String lowPowerMode = settings.getString("low", "OFF");
            // "app_start" decides which way the charger branch goes below: any value but "OFF"
            // (default "ON") disables, "OFF" enables.
            String stateOnAppOpen = settings.getString("app_start", "ON");

            // In low-power mode, charger_connect values 1 and 2 take the first branch. Any other
            // value, including the default 0, forces "on_off" to OFF and shows it disabled.
            if (lowPowerMode.equals("ON")) {
                int batteryConnect = settings.getInt("charger_connect", 0);
                if (batteryConnect == 1 || batteryConnect == 2) {
                    if (!stateOnAppOpen.equals("OFF")) {
                        powerButton.setImageResource(R.drawable.off);
                        statusText.setText("Disabled");
                        settingsEditor = settings.edit();
                        settingsEditor.putString("on_off", "OFF");
                        settingsEditor.putString("changestatus", "OFF");
                        settingsEditor.apply();
                    } else {
                        powerButton.setImageResource(R.drawable.on);
                        statusText.setText("Enabled");
                        settingsEditor = settings.edit();
                        settingsEditor.putString("on_off", "ON");
                        settingsEditor.putString("changestatus", "ON");
                        settingsEditor.putInt("user_wants", 1);
                        settingsEditor.apply();
                    }
                } else {
                    powerButton.setImageResource(R.drawable.off);
                    statusText.setText("Disabled");
                    String onOffValueCurrent = settings.getString("on_off", "ON");
                    // The alert shows only when "on_off" was already OFF before this press, so the
                    // first forced disable is silent and a later press while still disabled
                    // explains why.
                    if (onOffValueCurrent.equals("OFF")) {
                        showBatteryAlert();
                    }
                    settingsEditor = settings.edit();
                    settingsEditor.putString("on_off", "OFF");
                    settingsEditor.putString("changestatus", "OFF");
                    settingsEditor.apply();
                }
            } else {
                // With no stored value, the default "OFF" here means the first press in this
                // branch turns the alert on.
                onOffValue = settings.getString("on_off", "OFF");
                String alertOnValue = settings.getString("alert", "OFF");
                if (alertOnValue != null && "OFF".equals(alertOnValue)) {
                    if (onOffValue != null && "OFF".equals(onOffValue)) {
                        powerButton.setImageResource(R.drawable.on);
                        statusText.setText("Enabled");
                        settingsEditor = settings.edit();
                        settingsEditor.putString("on_off", "ON");
                        settingsEditor.putInt("user_wants", 1);
                        settingsEditor.apply();

                    } else {
                        powerButton.setImageResource(R.drawable.off);
                        statusText.setText("Disabled");
                        settingsEditor = settings.edit();
                        settingsEditor.putString("on_off", "OFF");
                        settingsEditor.putInt("user_wants", 0);
                        settingsEditor.apply();
                    }
                } else {
                    // Any "alert" value other than OFF forces the disabled state and leaves
                    // user_wants as it was.
                    powerButton.setImageResource(R.drawable.off);
                    statusText.setText("Disabled");
                    settingsEditor = settings.edit();
                    settingsEditor.putString("on_off", "OFF");
                    settingsEditor.apply();
                }
            }
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Loads the next ad into the existing instance, so setupInterstitialAd must have run first.
     * The test device id makes that device receive test ads.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("83C57ACAF52A9907E4F2184A70769916")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Sends a plain-text message with the app's store link, built from the package name, through a
     * chooser. Any exception, such as no app able to take the intent, is swallowed.
     */
    private void shareApp() {
        Intent shareIntent = null;
        try {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "\nLet me recommend you this application\n\nColor Flash Alert On Call and SMS \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Color Flash Alert On Call and SMS");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "choose one"));

        } catch (Exception e) {
        }
    }

    /**
     * Collapses the in-layout bottom sheet if it is expanded, then builds a new exit sheet on each
     * call around the preloaded native ad view.
     */
    private void showExitSheet() {
        Log.d("TAG", "showBottomSheetDialog: ");
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            Log.d("TAG", "showBottomSheetDialog: collasped");
        }


        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.my_layout_bottom_sheet, null);
        FrameLayout layoutAdFrame = layout.findViewById(R.id.ad_frame);

        if (nativeAdView != null) {
            // A view can have only one parent, so a view still attached to an earlier sheet is
            // removed from it here.
            if (nativeAdView.getParent() != null) {
                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            } else {
                layoutAdFrame.addView(nativeAdView);
            }
        } else {
            // onBackPressed calls this only when nativeAdView is non-null, so this branch does not
            // run from that path.
            loadNativeAd();
        }

        View txtExit = layout.findViewById(R.id.txt_exit);
        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag and dismisses the sheet before finishAffinity closes this
                // activity and the ones below it in the task with the same affinity.
                exitRequested = false;
                // Must come before the dismiss listener nulls bottomSheetDialog; the listener
                // fires on dismissal.
                bottomSheetDialog.dismiss();
                finishAffinity();
            }
        });

        // A new dialog object per call; it is shown first and the dismiss listener is set after.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog
                    .getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bottomSheetDialog = null;
            }
        });


    }

    /**
     * Paints the power button at startup. While "onstart" is "0" (its default, so on first run)
     * the alert is forced on and "on_off", "changestatus" and user_wants are written. After this
     * method "onstart" is "2", so later starts only mirror the stored "on_off".
     */
    public void loadSettings() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        onOffValue = settings.getString("on_off", "ON");
        onStartValue = settings.getString("onstart", "0");
        Typeface.createFromAsset(getAssets(), "fonts/gothic.ttf");
        Log.e("No_OF_APP_OPEN", String.valueOf(appOpenCount));
        if (onStartValue.equals("0")) {
            powerButton.setImageResource(R.drawable.on);
            statusText.setText("Enabled");
            settingsEditor = settings.edit();
            settingsEditor.putString("on_off", "ON");
            settingsEditor.putString("changestatus", "ON");
            settingsEditor.putInt("user_wants", 1);
            settingsEditor.apply();
        } else if (onOffValue != null && "OFF".equals(onOffValue)) {
            String alertOnValue = settings.getString("alert", "OFF");
            if (alertOnValue.equals("ON")) {
                powerButton.setImageResource(R.drawable.off);
                statusText.setText("Disabled");
            } else {
                powerButton.setImageResource(R.drawable.off);
                statusText.setText("Disabled");
            }
        } else {
            powerButton.setImageResource(R.drawable.on);
            statusText.setText("Enabled");
        }
        settingsEditor = settings.edit();
        // Written on every call, so the first-run branch above runs only once.
        settingsEditor.putString("onstart", "2");
        settingsEditor.apply();
    }

    /**
     * The settings screen is opened from the listener's onAdClosed callback, not from the click
     * handler, whenever the ad path is taken. The listener also calls loadInterstitialAd again
     * first.
     */
    public void setupInterstitialAd() {
        // Each call replaces interstitialAd with a new instance and starts its first load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                startActivity(new Intent(MainActivity.this, SettingActivityNew.class));
            }
        });
        loadInterstitialAd();
    }

    /**
     * adState 2 marks a power press, and onClick sets 1 for the settings button. The click sound
     * plays before the power state is applied; a press while it plays starts it again from the
     * beginning.
     */
    public void togglePower() {
        adState = 2;
        clickCount++;
        if (clickPlayer != null) {
            if (clickPlayer.isPlaying()) {
                clickPlayer.seekTo(0);
            }
            clickPlayer.start();
        }
        applyPowerState();
    }


    /**
     * Shows the battery threshold from "battery_interval" (default 20); a stored 15 gives "15%" in
     * the message. setCancelable(false) blocks back and outside touches, so only OK closes it.
     */
    public void showBatteryAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        AlertDialog dialog = builder.create();

        dialog.setTitle("Alert!!");
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.icon);
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        int batteryInterval = settings.getInt("battery_interval", 20);
        dialog.setMessage("Button disabled due to battery level reached to adjusted level i.e " + batteryInterval + "% Kindly adjust your battery level from menu or recharge your mobile battery.");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        // With a native ad loaded, the first back press shows the exit sheet.
        if (exitRequested) {
            // finishAffinity needs API 16; on older versions this press only clears the flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
            exitRequested = false;
        } else if (nativeAdView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        } else {
            // Back presses inside the sheet go to the dialog and dismiss it without reaching this
            // method, so the flag stays true and the next press here exits.
            exitRequested = true;
            showExitSheet();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.power_btn:
                togglePower();
                break;
            case R.id.iv_settings:
                adState = 1;
                // When isLoaded() is true, the progress layout shows for 1000 ms before show()
                // runs. The handler posts to the main looper, so hiding the layout there is
                // allowed.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    adProgressLayout.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show();
                            adProgressLayout.setVisibility(View.GONE);
                        }
                    }, 1000);


                } else {
                    // Without a loaded ad, settings opens directly and this activity finishes. On
                    // the ad path, the activity stays and onAdClosed opens settings.
                    startActivity(new Intent(MainActivity.this, SettingActivityNew.class));
                    finish();
                }
                break;
            case R.id.iv_flash:
                startActivity(new Intent(MainActivity.this, FlashMain.class));
                break;
            case R.id.ll_share:
                // Each outside action clears AppFlags.suppressAd before leaving the screen.
                AppFlags.suppressAd = false;
                shareApp();
                break;
            case R.id.ll_more:
                AppFlags.suppressAd = false;
                openDeveloperPage();
                break;

            case R.id.ll_rate:
                AppFlags.suppressAd = false;
                AppFlags.rateApp(this, getPackageName());
                break;
            case R.id.ll_policy:
                AppFlags.suppressAd = false;
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                // The policy screen replaces this activity instead of stacking on it.
                finish();
                break;
            default:
        }
    }


    /**
     * Views must be bound before loadSettings, which writes to powerButton and statusText. The
     * banner placeholder must exist before loadBannerAd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        appOpenCount = settings.getInt("num_of_app_open", 0);

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // togglePower checks for null.
        clickPlayer = MediaPlayer.create(MainActivity.this, R.raw.click);
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        powerButton = findViewById(R.id.power_btn);
        settingsButton = findViewById(R.id.iv_settings);
        flashButton = findViewById(R.id.iv_flash);
        statusText = findViewById(R.id.tv_power);
        shareLayout = findViewById(R.id.ll_share);
        moreLayout = findViewById(R.id.ll_more);
        rateLayout = findViewById(R.id.ll_rate);
        policyLayout = findViewById(R.id.ll_policy);
        adContainer = findViewById(R.id.adView);
        adViewLayout = findViewById(R.id.ll_adview);
        adProgressLayout = findViewById(R.id.ll_showAdsProgress);


        // The permission check runs only on API 21 and above; the grant callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

            };

            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA)


                    .check();
        }

        // powerOn is still false here, so Disabled is shown until loadSettings repaints.
        if (powerOn) {
            powerButton.setImageResource(R.drawable.on);
            statusText.setText("Enabled");
        } else {
            powerButton.setImageResource(R.drawable.off);
            statusText.setText("Disabled");
        }


        powerButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);

        loadSettings();

        // Without a network the ad strip is hidden and no native ad loads, so nativeAdView stays
        // null and a back press exits directly.
        if (NetworkHelper.isNetworkAvailable(MainActivity.this)) {
            adViewLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent so it can be added to adContainer; loadBannerAd later swaps
            // it out or hides it.
            shimmerBanner = (RelativeLayout) inflater.inflate(R.layout.shimmer_banner, null);
            adContainer.removeAllViews();
            adContainer.addView(shimmerBanner);
            shimmerBanner.startLayoutAnimation();

            loadBannerAd();
            loadNativeAd();
        } else {
            adViewLayout.setVisibility(View.GONE);
        }
        // Runs with or without a network, so interstitialAd is non-null for the settings button.
        setupInterstitialAd();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this method sets appClosing true; onPause and onResume reset it to false.
        AppFlags.appClosing = true;
        if (clickPlayer.isPlaying()) {
            clickPlayer.stop();
        }
        // Frees the player's native resources; it cannot be used after this.
        clickPlayer.release();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppFlags.appClosing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppFlags.appClosing = false;
    }


}
