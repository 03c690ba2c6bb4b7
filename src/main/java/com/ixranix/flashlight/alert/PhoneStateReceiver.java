/*
 * Reacts to phone-state broadcasts. When a call rings and the battery is above the stored
 * threshold, it reads the flash settings from the "Settings" preferences and starts the flash
 * alert if the current ringer mode matches the chosen mode. When the call goes off-hook or idle,
 * it stops the alert. On Android O and later the alert runs in MainService, which is started or
 * told to stop through intents; on older versions a CallFlashController is driven directly.
 * onReceive sets the shared context, prefs and controller fields before any helper uses them.
 */
package com.ixranix.flashlight.alert;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixranix.flashlight.alert.torch.MainService;

/**
 * Turns the flash alert on when a call rings and off when the call is answered or ends. It turns
 * it on only while the battery is above the threshold the user set.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private boolean isRinging;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    CallFlashController alertHelper;

    AudioManager audioManager;

    public int lastStatus = -1;
    String lastState = null;
    String lastNumber = null;


    /**
     * Reads the sticky battery broadcast without registering a real receiver and scales it to
     * percent: level 42 of scale 100 gives 42, and level 150 of scale 200 gives 75. Any failure, a
     * null sticky intent included, returns 0, which no threshold of zero or more lets pass for a
     * ringing call.
     */
    public static int getBatteryLevel(Context context) {
        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            return (level * 100) / scale;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Needs context and alertHelper already set by onReceive. On Android O and later it starts
     * MainService in the foreground with action "Turn On" and onTime 1, skipping the start if the
     * service is already listed as running. On older versions it starts the controller in-process.
     */
    private void startAlertService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isServiceRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, MainService.class).setAction("Turn On").putExtra("onTime", 1));
                } else {
                    context.startService(new Intent(context, MainService.class).setAction("Turn On"));
                }
            }
        } else {
            alertHelper.start();
        }
    }

    /**
     * Returns false when CALL_STATUS was never written; it also replaces the prefs field.
     */
    private boolean readCallStatus(Context context) {
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return prefs.getBoolean("CALL_STATUS", false);
    }

    /**
     * Walks every running service the system reports and matches MainService by its full class
     * name. An exception during the query counts as not running, so startAlertService would then
     * try to start it and turnOffService would skip stopping it.
     */
    private boolean isServiceRunning() {
        try {
            for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (MainService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses apply, so later reads see the new value at once from memory while the disk write may
     * still be pending.
     */
    private void setCallStatus(boolean status, Context context) {
        editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean("CALL_STATUS", status);
        editor.apply();
    }

    /**
     * Acts only when MainService is running. On O and later it sends the running service a "Turn
     * Off" action rather than stopping it; on older versions it stops the service outright.
     * Exceptions are logged and swallowed.
     */
    public void turnOffService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isServiceRunning()) {
                    context.startService(new Intent(context, MainService.class).setAction("Turn Off"));
                }
            } else {
                if (isServiceRunning()) {
                    context.stopService(new Intent(context, MainService.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A new controller is created on every broadcast, and it is the one startAlertService and
        // the pre-O stop path use.
        alertHelper = new CallFlashController(context);
        this.context = context;
        // fetches the state of the phone line
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // fetches the battery interval
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The default threshold is 5. The check is strictly greater, so at exactly 5% a ringing
        // call starts nothing. Any other state passes, so an ended call always stops the alert.
        int batteryThreshold = prefs.getInt("battery_interval", 5);
        Log.d("bettarylevel", "onReceive:        " + batteryThreshold + "       " + getBatteryLevel(this.context));
        // With threshold 5 and battery 30, a ring gets through. With threshold 40 and battery 30,
        // a ring is blocked, while an idle or off-hook state still passes so it can stop the
        // alert.
        if (batteryThreshold < getBatteryLevel(this.context) || !TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                try {
                    // A missing state extra leaves state null; the exception this throws is caught
                    // at the end, so the broadcast then does nothing.
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        editor = prefs.edit();
                        editor.putBoolean("CALL_ON", true);
                        editor.apply();
                        isRinging = true;
                        if (readCallStatus(context)) {
                            setCallStatus(true, context);

                        }
                        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        int fcall = prefs.getInt("Fcall", 1);
                        int lockStatus = prefs.getInt("Flock", 1);
                        String onOff = prefs.getString("on_off", "ON");
                        int screenStatus = prefs.getInt("Fscreen", 1);

                        // ringer mode: 0 silent, 1 vibrate, 2 normal
                        if (lockStatus == 0 && (screenStatus == 1 || screenStatus == 2)) {
                            if (km.inKeyguardRestrictedInputMode() && fcall == 1 && onOff.equals("ON")) {
                                String flashMode = prefs.getString("sms_mode", "NVS");
                                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                int ringerMode = audioManager.getRingerMode();
                                // The stored mode lists the ringer modes that allow the flash by
                                // the letters N, V and S, and the literal string "null" disables
                                // it. For example, "NV" with the phone on silent matches no
                                // branch, so nothing starts, while "NVS" matches all three modes.
                                if (!flashMode.equals("null")) {
                                    if (flashMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                        startAlertService();
                                    } else if (flashMode.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                        startAlertService();
                                    } else if (flashMode.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                        startAlertService();
                                    } else if (flashMode.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                        startAlertService();
                                    } else if (flashMode.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                        startAlertService();
                                    } else if (flashMode.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                        startAlertService();
                                    } else if ((ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_NORMAL) & flashMode.equals("NVS")) {
                                        startAlertService();
                                    }
                                }
                            }
                        } else if (fcall == 1 && onOff.equals("ON")) {
                            String flashMode = prefs.getString("sms_mode", "NVS");
                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            int ringerMode = audioManager.getRingerMode();
                            if (!flashMode.equals("null")) {
                                if (flashMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                    startAlertService();
                                } else if (flashMode.equals("V") & ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                    startAlertService();
                                } else if (flashMode.equals("S") & ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                    startAlertService();
                                } else if (flashMode.equals("NV") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                    startAlertService();
                                } else if (flashMode.equals("NS") & (ringerMode == AudioManager.RINGER_MODE_NORMAL | ringerMode == AudioManager.RINGER_MODE_SILENT)) {
                                    startAlertService();
                                } else if (flashMode.equals("VS") & (ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                                    startAlertService();
                                } else if ((ringerMode == AudioManager.RINGER_MODE_VIBRATE | ringerMode == AudioManager.RINGER_MODE_SILENT | ringerMode == AudioManager.RINGER_MODE_NORMAL) & flashMode.equals("NVS")) {
                                    startAlertService();
                                }
                            }
                        }

                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                turnOffService(context);
                                setCallStatus(false, context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            alertHelper.stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
