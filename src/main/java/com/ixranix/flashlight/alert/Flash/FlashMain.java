/*
 * Main flashlight screen. Two buttons drive a FlashController for a steady torch or SOS blinking,
 * and two others open screen-light activities. onCreate binds the views, registers the controller
 * as a lifecycle observer and asks for camera permission. It shows a dialog when there is no
 * flash, loads a banner only when a network is available, and sets up an interstitial. torchOn and
 * sosOn mirror what the UI last asked the controller to do. A back press shows a loaded
 * interstitial, and closing that ad finishes the activity; otherwise back leaves at once.
 */
package com.ixranix.flashlight.alert.Flash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.NetworkHelper;
import com.ixranix.flashlight.alert.ScreenActivityNew;
import com.ixranix.flashlight.alert.torch.FlashController;

import java.util.concurrent.TimeUnit;

public class FlashMain extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout torchButton, sosButton, colorScreenButton, screenLightButton,
            shimmerBanner;
    FlashController flashBlinker;
    /**
     * Only sosOn has an initializer, but torchOn and hasFlash are fields and also start false.
     */
    boolean torchOn, hasFlash, sosOn = false;
    int pendingMode = 0;
    /**
     * onClick sets this to 1 for torch, 2 for SOS and 0 for color screen; the screen light button
     * leaves it unchanged.
     */
    int lastMode = 0;

    TextView onOffText, sosText;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    FrameLayout adContainer;
    LinearLayout adLayout, progressLayout;

    // Banner size matching the screen width in dp
    private AdSize getScreenAdSize() {
        // Width in dp is widthPixels divided by density, so 1080 px at density 3.0 gives 360 dp
        // for the adaptive anchored banner in the current orientation.
        Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    private void loadBanner() {
        // The banner is built in code and goes into adContainer only once it loads, replacing the
        // shimmer placeholder.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getScreenAdSize();
        bannerAd.setAdSize(adSize);

        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // shimmerBanner is set on the same network path in onCreate that calls loadBanner,
                // so it is present here. On failure the placeholder is hidden and no banner takes
                // its place.
                if (shimmerBanner.getVisibility() == View.VISIBLE) {
                    shimmerBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clearing the container drops the placeholder so that only the banner shows.
                adContainer.removeAllViews();
                adContainer.addView(bannerAd);
            }
        });

        bannerAd.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("83C57ACAF52A9907E4F2184A70769916").build();
        // interstitialAd must already exist, so setupInterstitialAd creates it before its first
        // load.
        interstitialAd.loadAd(adRequest);
    }

    private void showNoFlashDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Sorry, your device does not support flash light");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public void setupInterstitialAd () {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close. Since the ad is shown only from a back
                // press, closing it also ends the screen.
                loadInterstitialAd();
                finish();
            }
        });
        loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        // isLoaded is false while the request is pending or after it failed, and then back goes
        // through at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            // The progress overlay stays up for one second before interstitialAd.show() is called,
            // then is hidden.
            progressLayout.setVisibility(View.VISIBLE);

            // The main-looper handler keeps show and the visibility change on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                    progressLayout.setVisibility(View.GONE);
                }
            }, 1000L);

        }
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_tourch_on:

                lastMode = 1;

                if (!torchOn) {
                    // The torch branch switches only the steady flash and leaves sosOn and
                    // blinking as they are.
                    flashBlinker.setFlashOn(true);
                    torchOn = true;
                } else {
                    flashBlinker.setFlashOn(false);
                    torchOn = false;
                }
                break;

            case R.id.rl_sos:

                lastMode = 2;

                if (!sosOn) {
                    // The label shows what the next tap will do.
                    sosText.setText("STOP BLINKING");
                    flashBlinker.setFlashOn(true);
                    // setBlinking returns the object on which setInterval sets a one-second
                    // interval.
                    flashBlinker.setBlinking(true).setInterval(1, TimeUnit.SECONDS);
                    sosOn = true;
                } else {
                    sosText.setText("SOS LIGHT");
                    flashBlinker.setFlashOn(false);
                    flashBlinker.setBlinking(false);
                    sosOn = false;
                    // Stopping SOS leaves the flash off, so a later torch tap turns it on.
                    torchOn = false;
                }
                break;

            case R.id.rl_color_screen:

                lastMode = 0;

                // Opening the color screen leaves the flash state as it is.
                startActivity(new Intent(FlashMain.this, ColorScreen.class));

                break;

            case R.id.rl_screen_light:

                startActivity(new Intent(FlashMain.this, ScreenActivityNew.class));

                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_flash_main);


        torchButton = findViewById(R.id.rl_tourch_on);
        sosButton = findViewById(R.id.rl_sos);
        colorScreenButton = findViewById(R.id.rl_color_screen);
        screenLightButton = findViewById(R.id.rl_screen_light);
        onOffText = findViewById(R.id.tv_on_off);
        sosText = findViewById(R.id.tv_sos);

        adContainer = findViewById(R.id.adView);
        adLayout = findViewById(R.id.ll_adview);

        progressLayout = findViewById(R.id.ll_showAdsProgress);

        torchButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);

        colorScreenButton.setOnClickListener(this);
        screenLightButton.setOnClickListener(this);

        // The controller gets this activity as its context and is added as an observer of its
        // lifecycle.
        flashBlinker = new FlashController(this);
        getLifecycle().addObserver(flashBlinker);

        // The request runs only on API 21 and up. Its granted callback is empty, so the check only
        // prompts the user for camera access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {

                }
            };
            new TedPermission(this)
                    .setPermissionListener(permissionListener)
                    .setPermissions(Manifest.permission.CAMERA)
                    .check();
        }

        // hasFlash is read only here, to decide whether to show the dialog.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasFlash) {
            showNoFlashDialog();
        }

        // Without a network the whole ad area is hidden and no banner is requested, but the
        // interstitial is set up either way.
        if (NetworkHelper.isNetworkAvailable(this)) {
            adLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The placeholder is inflated with no parent and fills the container until the banner
            // loads or fails.
            shimmerBanner = (RelativeLayout) inflater.inflate(R.layout.shimmer_banner, null);
            adContainer.removeAllViews();
            adContainer.addView(shimmerBanner);
            shimmerBanner.startLayoutAnimation();
            loadBanner();
        } else {
            adLayout.setVisibility(View.GONE);
        }

        setupInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from turning the flash off or cleaning up is caught, so the banner is
            // still destroyed and super.onDestroy still runs.
            flashBlinker.setFlashOn(false);
            flashBlinker.cleanup();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
