/*
 * Shows a settings screen for flash alerts and keeps each choice in the "Settings"
 * SharedPreferences file as soon as it changes. onCreate binds the views, registers the click and
 * seek bar listeners, and then copies the saved values back into the fields and widgets through
 * loadToggleStates, loadSmsMode and loadIntervals. Each toggle flips an int or Boolean field,
 * swaps the check or uncheck icon, and writes the new value. The SMS switch is turned on only once
 * the notification listener is enabled, and that is checked again when the settings screen
 * returns. When the network is up, a placeholder is shown in the ad area until a banner loads.
 */
package com.ixranix.flashlight.alert;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.services.MainNotificationService;

/**
 * One click handler serves all six toggle rows, and onClick tells them apart by view id.
 */
public class SettingActivityNew
        extends AppCompatActivity
        implements View.OnClickListener{
    /**
     * These toggle flags hold 1 for on and 0 for off, which matches the ints stored under the
     * "Fsms", "Fcall", "Fnot" and "Flock" keys.
     */
    int smsEnabled = 0;
    int callEnabled = 0;
    int notificationEnabled = 0;
    int lockEnabled = 0;
    TextView headerText;
    ImageView callSwitch;
    ImageView smsSwitch;
    ImageView unlockScreenSwitch;
    ImageView normalModeSwitch;
    ImageView vibrateModeSwitch;
    ImageView silentModeSwitch;
    RelativeLayout callLayout;
    RelativeLayout smsLayout;
    RelativeLayout unlockScreenLayout;
    RelativeLayout normalModeLayout;
    RelativeLayout vibrateModeLayout;
    RelativeLayout silentModeLayout;
    LinearLayout testSettingLayout;
    /**
     * prefs is set in onCreate before any load or toggle method runs, because every one of them
     * reads or writes through it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * smsMode holds the letter form of the three mode flags below and is the value saved under
     * "sms_mode".
     */
    String smsMode;
    Boolean normalMode = false;
    Boolean vibrateMode = false;
    Boolean silentMode = false;
    /**
     * These hold the last seek bar values. loadIntervals replaces the initial numbers with the
     * saved values or their defaults.
     */
    int smsFlashes = 0;
    int smsInterval = 0;
    int batteryInterval = 15;
    TextView smsFlashText;
    TextView smsIntervalText;
    TextView extraText;
    TextView batteryIntervalText;
    SeekBar smsFlashSeekBar;
    SeekBar smsIntervalSeekBar;
    SeekBar batteryIntervalSeekBar;
    private boolean notificationListenerEnabled;
    FrameLayout adContainer;
    RelativeLayout shimmerBanner;
    LinearLayout adViewLayout;
    private AdView adView;
    boolean pendingChange=false;
    /**
     * changeCount goes up on every mode toggle and on every battery seek bar change, including
     * changes made from code.
     */
    int changeCount=0;
    /**
     * Turns the screen width from pixels into density-independent units, because the adaptive
     * banner size is chosen by width in dp. For example, 1080 px at density 2.75 gives 392.7,
     * which the cast truncates to 392.
     */
    private AdSize buildAdSize() { Display display = ((WindowManager)                         getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Builds a new AdView on each call and sizes it to the current orientation before loading. The
     * listener then decides what stays in adContainer.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest =
                new AdRequest.Builder().build(); AdSize adSize = buildAdSize(); adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() { 
            @Override
            public void onAdFailedToLoad(int errorCode) { 
                // If the load fails, the shimmer placeholder is hidden, so the ad area no longer
                // shows the loading animation.
                super.onAdFailedToLoad(errorCode);         if (shimmerBanner.getVisibility() == View.VISIBLE)
                            shimmerBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() { super.onAdLoaded();        
                        // On success the placeholder is cleared so that only the loaded banner
                        // sits in the container.
                        adContainer.removeAllViews();        
                        adContainer.addView(adView);
            }
        });
        adView.loadAd(adRequest);
    }
    /**
     * Flips the call flash flag, updates the icon, and saves the new value under "Fcall" right
     * away with apply.
     */
    public void toggleCall() {
        if (callEnabled == 0) {
            callEnabled = 1;
            callSwitch.setImageResource(R.drawable.check);
            editor = prefs.edit();
            editor.putInt("Fcall", callEnabled);
            editor.apply();
        } else {
            callEnabled = 0;
            callSwitch.setImageResource(R.drawable.uncheck);
            editor = prefs.edit();
            editor.putInt("Fcall", callEnabled);
            editor.apply();
        }
    }
    /**
     * Works the same way as toggleCall, but for the unlock-screen flag saved under "Flock".
     */
    public void toggleLock() {
        if (lockEnabled == 0) {
            lockEnabled = 1;
            unlockScreenSwitch.setImageResource(R.drawable.check);
            editor = prefs.edit();
            editor.putInt("Flock", lockEnabled);
            editor.apply();
        } else {
            lockEnabled = 0;
            unlockScreenSwitch.setImageResource(R.drawable.uncheck);
            editor = prefs.edit();
            editor.putInt("Flock", lockEnabled);
            editor.apply();
        }
    }
    /**
     * Turning SMS flash on needs notification access for MainNotificationService. Turning it off
     * is always allowed and is saved at once.
     */
    public void toggleSms() {
        // The secure setting is a list of enabled listener component names. The check looks for
        // this app's flattened component name inside it, and a null setting counts as not enabled.
        String notificationListeners = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        ComponentName cn = new ComponentName(this, MainNotificationService.class);
        boolean checkSMSPermission = notificationListeners != null && notificationListeners.contains(cn
                .flattenToString());
        // Without access, the flag stays 0 here. The final state is written in onActivityResult
        // once the user comes back from the listener settings screen.
        if (smsEnabled == 0) {
            if (!checkSMSPermission) {
                // Ask the user to grant notification access; the result is handled in onActivityResult
                startActivityForResult(
                        new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 444);
            } else {
                smsEnabled = 1;
                smsSwitch.setImageResource(R.drawable.check);
                editor = prefs.edit();
                editor.putInt("Fsms", smsEnabled);
                editor.apply();
            }
        } else {
            smsEnabled = 0;
            smsSwitch.setImageResource(R.drawable.uncheck);
            editor = prefs.edit();
            editor.putInt("Fsms", smsEnabled);
            editor.apply();
        }
    }
    /**
     * Defaults are 3 flashes, interval 50 and battery interval 5, and they replace the field
     * initializers. The listeners are already registered by the time onCreate calls this, so
     * setProgress fires onProgressChanged when the value differs, and that writes the same value
     * back to prefs.
     */
    public void loadIntervals() {
        smsFlashes = prefs.getInt("sms_flashes", 3);
        smsInterval = prefs.getInt("sms_interval", 50);
        batteryInterval = prefs.getInt("battery_interval", 5);
        if (batteryInterval == 15) {
            batteryIntervalSeekBar.setProgress(batteryInterval);
            batteryIntervalText.setText(String.valueOf(15));
        } else {
            batteryIntervalSeekBar.setProgress(batteryInterval);
            batteryIntervalText.setText(String.valueOf(batteryInterval));
        }
        // setProgress limits the value to the bar's max, which onCreate sets to 10 flashes and 250
        // for the interval. The text, though, shows the stored number as it is.
        if (smsFlashes == 10) {
            smsFlashSeekBar.setProgress(smsFlashes);
            smsFlashText.setText(String.valueOf(10));

        } else {
            smsFlashSeekBar.setProgress(smsFlashes);
            smsFlashText.setText(String.valueOf(smsFlashes));
        }
        if (smsInterval == 250) {
            smsIntervalSeekBar.setProgress(smsInterval);
            smsIntervalText.setText(String.valueOf(smsInterval));

        } else {
            smsIntervalSeekBar.setProgress(smsInterval);
            smsIntervalText.setText(String.valueOf(smsInterval));
        }
    }
    /**
     * Defaults: call and unlock-screen are on (1), SMS is off (0). onResume calls this again, so
     * the icons always follow what is stored, not only the in-memory fields.
     */
    public void loadToggleStates() {
        callEnabled = prefs.getInt("Fcall", 1);
        smsEnabled = prefs.getInt("Fsms", 0);
        // notificationEnabled is read here but has no switch icon on this screen.
        notificationEnabled = prefs.getInt("Fnot", 0);
        lockEnabled = prefs.getInt("Flock", 1);
        if (callEnabled == 0) {
            callSwitch.setImageResource(R.drawable.uncheck);
        } else {
            callSwitch.setImageResource(R.drawable.check);
        }
        if (smsEnabled == 0) {
            smsSwitch.setImageResource(R.drawable.uncheck);
        } else {
            smsSwitch.setImageResource(R.drawable.check);
        }
        if (lockEnabled == 0) {
            unlockScreenSwitch.setImageResource(R.drawable.uncheck);
        } else {
            unlockScreenSwitch.setImageResource(R.drawable.check);
        }
    }
    // The SMS mode is stored as letters: N = normal, V = vibrate, S = silent
    public void loadSmsMode() {
        smsMode = prefs.getString("sms_mode", "null");
        if (smsMode.equals("null")) {
            normalModeSwitch.setImageResource(R.drawable.check);
            vibrateModeSwitch.setImageResource(R.drawable.check);
            silentModeSwitch.setImageResource(R.drawable.check);
            normalMode = true;
            vibrateMode = true;
            silentMode = true;
            smsMode = "NVS";
            editor = prefs.edit();
            editor.putString("sms_mode", smsMode);
            editor.apply();

        }
        // Each of these tests compares the whole string, so at most one combination branch
        // applies. If all three modes are off, saveSmsMode stores a value that matches none of
        // them, so the flags keep their false defaults and the icons are left as they are.
        if (smsMode.equals("N")) {
            normalModeSwitch.setImageResource(R.drawable.check);
            vibrateModeSwitch.setImageResource(R.drawable.uncheck);
            silentModeSwitch.setImageResource(R.drawable.uncheck);
            normalMode = true;
            vibrateMode = false;
            silentMode = false;
        }
        if (smsMode.equals("V")) {
            normalModeSwitch.setImageResource(R.drawable.uncheck);
            vibrateModeSwitch.setImageResource(R.drawable.check);
            silentModeSwitch.setImageResource(R.drawable.uncheck);
            normalMode = false;
            vibrateMode = true;
            silentMode = false;
        }
        if (smsMode.equals("S")) {
            normalModeSwitch.setImageResource(R.drawable.uncheck);
            vibrateModeSwitch.setImageResource(R.drawable.uncheck);
            silentModeSwitch.setImageResource(R.drawable.check);
            normalMode = false;
            vibrateMode = false;
            silentMode = true;
        }
        if (smsMode.equals("NV")) {
            normalModeSwitch.setImageResource(R.drawable.check);
            vibrateModeSwitch.setImageResource(R.drawable.check);
            silentModeSwitch.setImageResource(R.drawable.uncheck);
            normalMode = true;
            vibrateMode = true;
            silentMode = false;
        }
        if (smsMode.equals("NS")) {
            normalModeSwitch.setImageResource(R.drawable.check);
            vibrateModeSwitch.setImageResource(R.drawable.uncheck);
            silentModeSwitch.setImageResource(R.drawable.check);
            normalMode = true;
            vibrateMode = false;
            silentMode = true;
        }
        if (smsMode.equals("VS")) {
            normalModeSwitch.setImageResource(R.drawable.uncheck);
            vibrateModeSwitch.setImageResource(R.drawable.check);
            silentModeSwitch.setImageResource(R.drawable.check);
            normalMode = false;
            vibrateMode = true;
            silentMode = true;
        }
        if (smsMode.equals("NVS")) {
            normalModeSwitch.setImageResource(R.drawable.check);
            vibrateModeSwitch.setImageResource(R.drawable.check);
            silentModeSwitch.setImageResource(R.drawable.check);
            normalMode = true;
            vibrateMode = true;
            silentMode = true;
        }
    }
    /**
     * Returns true only if accessibility is on globally and the enabled services list contains the
     * given component string, compared without regard to case.
     */
    public boolean isAccessibilityServiceEnabled() {
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the exception is logged and the flag stays 0, which leads
            // straight to false.
            accessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("Ads", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("Ads", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The enabled services value is a colon-separated list of package/class names. For
        // example, "a/b:c/d" is split into "a/b" and then "c/d", and each part is tested in turn.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.d("Ads", "***ACCESSIBILIY IS ENABLED***: ");
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("Ads","Setting: "+ settingValue);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService =
                            mStringColonSplitter.next();
                    Log.d("Ads","Setting: "+ accessibilityService);
                    if (accessibilityService.equalsIgnoreCase("com.ixranix.flashlight.alert/com.ixranix.flashlight.alert.services.NotificationService")) {
                        Log.d("Ads","We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
            Log.d("Ads", "***END***");
        }
        else {
            Log.d("Ads", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }
    /**
     * Each mode toggle flips one flag and its icon, then calls saveSmsMode, which rebuilds the
     * whole string from all three flags.
     */
    public void toggleNormalMode() {
        changeCount++;
        if (normalMode) {
            normalModeSwitch.setImageResource(R.drawable.uncheck);
            normalMode = false;
        } else {
            normalModeSwitch.setImageResource(R.drawable.check);
            normalMode = true;
        }
        saveSmsMode();

    }
    public void toggleSilentMode() {
        changeCount++;
        if (silentMode) {
            silentModeSwitch.setImageResource(R.drawable.uncheck);
            silentMode = false;
        } else {
            silentModeSwitch.setImageResource(R.drawable.check);
            silentMode = true;
        }
        saveSmsMode();

    }
    /**
     * The checks go from single modes to pairs to all three, and each match overwrites smsMode, so
     * the most complete match wins. For example, with normal and silent on, smsMode becomes "N",
     * then "S", then "NS", and stays "NS" because the NV, VS and NVS tests fail.
     */
    public void saveSmsMode() {
        if (normalMode) {
            smsMode = "N";
        }
        if (vibrateMode) {
            smsMode = "V";
        }
        if (silentMode) {
            smsMode = "S";
        }
        if (normalMode & vibrateMode) {
            smsMode = "NV";
        }
        if (normalMode & silentMode) {
            smsMode = "NS";
        }
        if (vibrateMode & silentMode) {
            smsMode = "VS";
        }
        if (normalMode & vibrateMode & silentMode) {
            smsMode = "NVS";
        }
        // When no mode is on, the string is stored empty, so loadSmsMode treats it as saved and
        // does not switch back to all three.
        if (!normalMode & !vibrateMode & !silentMode) {
            smsMode = "";
        }
        editor = prefs.edit();
        editor.putString("sms_mode", smsMode);
        editor.apply();
    }
    public void toggleVibrateMode() {
        changeCount++;
        if (vibrateMode) {
            vibrateModeSwitch.setImageResource(R.drawable.uncheck);
            vibrateMode = false;
        } else {
            vibrateModeSwitch.setImageResource(R.drawable.check);
            vibrateMode = true;
        }
        saveSmsMode();
    }
    /**
     * The fade transition is set after super.finish so it applies to this activity's exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    boolean waitingForAccessibility=false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "onActivityResult:        " + requestCode + "            " + resultCode);
        if (requestCode == 444) {
            String notificationListeners = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
            ComponentName cn = new ComponentName(this, MainNotificationService.class);
            notificationListenerEnabled = notificationListeners != null && notificationListeners.contains(cn
                    .flattenToString());
            // The switch and the "Fsms" value are always rewritten to match the access actually
            // granted, whether the user enabled it or not.
            if (!notificationListenerEnabled) {
                smsEnabled = 0;
                smsSwitch.setImageResource(R.drawable.uncheck);
                editor = prefs.edit();
                editor.putInt("Fsms", smsEnabled);
                editor.apply();
            } else {

                 smsEnabled = 1;
                smsSwitch.setImageResource(R.drawable.check);
                editor = prefs.edit();
                editor.putInt("Fsms", smsEnabled);
                editor.apply();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Back opens MainActivity and then finishes this screen, so leaving settings always lands on
     * the main screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_call: {
                toggleCall();
                break;
            }
            case R.id.rl_sms: {
                toggleSms();
                break;

            }
            case R.id.rl_unlock_screen: {
                toggleLock();
                break;

            }
            case R.id.rl_normal_mod: {
                toggleNormalMode();
                break;

            }
            case R.id.rl_viberate_mod: {
                toggleVibrateMode();
                break;

            }
            case R.id.rl_silent_mod: {
                toggleSilentMode();
                break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        headerText = findViewById(R.id.tv_g_setting);
        callSwitch = findViewById(R.id.sw_call);
        smsSwitch = findViewById(R.id.sw_sms);
        unlockScreenSwitch = findViewById(R.id.sw_unlock_screen);
        normalModeSwitch = findViewById(R.id.sw_normal);
        vibrateModeSwitch = findViewById(R.id.sw_vibrate);
        silentModeSwitch = findViewById(R.id.sw_silent);
        smsIntervalText = findViewById(R.id.sms_flashes_interval);
        batteryIntervalText = findViewById(R.id.textView28);
        extraText = findViewById(R.id.textView27);
        smsFlashText = findViewById(R.id.sms_flash_txt);
        smsFlashSeekBar = findViewById(R.id.sms_flash_sb);
        smsIntervalSeekBar = findViewById(R.id.sms_interval_sb);
        batteryIntervalSeekBar = findViewById(R.id.seekBar);
        callLayout = findViewById(R.id.rl_call);
        smsLayout = findViewById(R.id.rl_sms);
        unlockScreenLayout = findViewById(R.id.rl_unlock_screen);
        normalModeLayout = findViewById(R.id.rl_normal_mod);
        vibrateModeLayout = findViewById(R.id.rl_viberate_mod);
        silentModeLayout = findViewById(R.id.rl_silent_mod);
        testSettingLayout = findViewById(R.id.ll_test_setting);
        callLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        unlockScreenLayout.setOnClickListener(this);
        normalModeLayout.setOnClickListener(this);
        vibrateModeLayout.setOnClickListener(this);
        silentModeLayout.setOnClickListener(this);
        adContainer = findViewById(R.id.adView);
        adViewLayout=findViewById(R.id.ll_adview);
        testSettingLayout.setOnClickListener(this);
        // Records at start-up whether notification access is already granted, using the same check
        // as toggleSms.
        String notificationListeners = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        ComponentName cn = new ComponentName(this, MainNotificationService.class);
        notificationListenerEnabled = notificationListeners != null && notificationListeners.contains(cn
                .flattenToString());
        // On API 21 and above, TedPermission asks for phone state and camera access. The granted
        // callback does nothing.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }
            };

            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA
                    )
                    .check();

        }

        // These maxes set the upper limits of the SMS flash count and SMS interval bars, so stored
        // values above them are shown clamped.
        smsFlashSeekBar.setMax(10);
        smsIntervalSeekBar.setMax(250);
        smsFlashSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                smsFlashes = value;
                smsFlashText.setText(String.valueOf(value));
                editor = prefs.edit();
                editor.putInt("sms_flashes", smsFlashes);
                editor.apply();


            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the label is redrawn from the field, which already holds the
                // last progress value.
                smsFlashText.setText(String.valueOf(smsFlashes));

            }
        });
        smsIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                smsInterval = value;
                smsIntervalText.setText(String.valueOf(value));
                editor = prefs.edit();
                editor.putInt("sms_interval", smsInterval);
                editor.apply();


            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                smsIntervalText.setText(String.valueOf(smsInterval));

            }
        });
        batteryIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
               // Unlike the SMS bars, the battery bar also counts each change in changeCount.
               changeCount++;
                batteryInterval = value;
                batteryIntervalText.setText(String.valueOf(value));
                editor = prefs.edit();
                editor.putInt("battery_interval", batteryInterval);
                editor.apply();


            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                batteryIntervalText.setText(String.valueOf(batteryInterval));

            }
        });
        // Loading runs after the listeners are attached, so restoring the bars also re-saves their
        // values.
        loadToggleStates();
        loadSmsMode();
        loadIntervals();
        // A shimmer layout is inflated into the ad container as a placeholder. The AdView listener
        // later swaps it for the banner or hides it. Without a network the whole ad row is hidden
        // and no request is made.
        if (NetworkHelper.isNetworkAvailable(this)) {

            adViewLayout.setVisibility(View.VISIBLE);

                LayoutInflater inflater = (LayoutInflater)
                         getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 shimmerBanner = (RelativeLayout)
                         inflater.inflate(R.layout.shimmer_banner, null);
                    adContainer.removeAllViews();
                    adContainer.addView(shimmerBanner);
                    shimmerBanner.startLayoutAnimation();
                    loadBannerAd();

        } else
            adViewLayout.setVisibility(View.GONE);
        // These two labels open separate screens for call and SMS flash settings.
        findViewById(R.id.tv_call_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivityNew.this, FlashCallSettingsActivity.class));
            }
        });
        findViewById(R.id.tv_sms_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivityNew.this, FlashSmsSettingsActivity.class));
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForAccessibility) {
           boolean hasAccesibility = isAccessibilityServiceEnabled();
           if (hasAccesibility) {
               smsEnabled = 1;
               smsSwitch.setImageResource(R.drawable.check);
               editor = prefs.edit();
               editor.putInt("Fsms", smsEnabled);
               editor.apply();
               waitingForAccessibility=false;
          }
       }
       loadToggleStates();
    }
}
