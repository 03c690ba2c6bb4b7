/*
 * Shows a full-screen light whose window brightness the user sets with a vertical seek bar and
 * whose background colour comes from a colour picker. onCreate starts the seek bar at the current
 * system brightness. Only when a network is available does it put a shimmer placeholder in the ad
 * container and then request an adaptive banner, which replaces the placeholder when it loads or
 * hides it when it fails. Without a network the whole ad area is hidden and no ad is requested.
 */
package com.ixranix.flashlight.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.Utils.ColorPickerDialog;
import com.ixranix.flashlight.alert.Utils.VerticalSeekBar;

public class ScreenActivityNew extends AppCompatActivity {

    private RelativeLayout rootLayout;
    float brightness;
    private AdView adView;
    FrameLayout adContainer;
    RelativeLayout shimmerLayout;
    LinearLayout adLayout;

    /**
     * Converts the screen width from pixels to density-independent units, so 1080 pixels at
     * density 3.0 gives 360. It then asks for an anchored adaptive banner of that width in the
     * current orientation.
     */
    @SuppressLint("InlinedApi")
    private AdSize getAdSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Relies on onCreate having set adContainer and shimmerLayout first, since both callbacks use
     * them. When the ad loads, the container's contents, which are the shimmer placeholder, are
     * swapped for the ad. When it fails, only the placeholder is hidden.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner));
        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (shimmerLayout.getVisibility() == View.VISIBLE) {
                    shimmerLayout.setVisibility(View.GONE);
                }
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Starts the picker at white. The chosen colour is rebuilt from its red, green and blue parts,
     * which forces full opacity, so a half-transparent pick such as 0x80FF0000 paints opaque red.
     */
    private void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog(this, Color.WHITE,
                new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        rootLayout.setBackgroundColor(Color.rgb(Color.red(color),
                                Color.green(color), Color.blue(color)));
                    }
                });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        rootLayout = findViewById(R.id.rl);
        adContainer = findViewById(R.id.adView);
        adLayout = findViewById(R.id.ll_adview);
        VerticalSeekBar verticalSeekBar = findViewById(R.id.vertical_seekbar);

        // Stays 0 if the setting cannot be read, which puts the bar at its start; a system value
        // of 128 becomes 50 percent.
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // system brightness is 0..255, the seek bar works in percent
        verticalSeekBar.setProgress((screenBrightness * 100) / 255);
        // The listener is attached after the initial setProgress, so opening the screen leaves the
        // window brightness unchanged until the bar moves.
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Turns percent into the window's 0.0 to 1.0 brightness, so 50 gives 0.5. This
            // overrides brightness for this window only and does not change the system setting.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brightness = (progress);
                brightness /= 100;
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.screenBrightness = brightness;
                getWindow().setAttributes(wmlp);

            }
        });
        ImageView color = findViewById(R.id.iv_color);
        color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });


        if (NetworkHelper.isNetworkAvailable(ScreenActivityNew.this)) {
            adLayout.setVisibility(View.VISIBLE);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The placeholder must exist before loadBannerAd runs, because its failure callback
            // reads shimmerLayout.
            shimmerLayout = (RelativeLayout) inflater.inflate(R.layout.shimmer_banner, null);
            adContainer.removeAllViews();
            adContainer.addView(shimmerLayout);
            shimmerLayout.startLayoutAnimation();

            loadBannerAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }
}
