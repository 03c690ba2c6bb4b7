package com.ixranix.flashlight.alert.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ixranix.flashlight.alert.PhoneStateReceiver;
import com.ixranix.flashlight.alert.SmsFlashController;
import com.ixranix.flashlight.alert.torch.MainServiceSms;

/**
 * The SMS flash alert: flashes when the default SMS app posts a notification, under the same
 * "Settings" rules as the call alert.
 */
public class MainNotificationService extends NotificationListenerService {

    /**
     * sms_mode letters by ringer mode: 0 silent, 1 vibrate, 2 normal.
     */
    private static final String RINGER_LETTERS = "SVN";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!sbn.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        int ringerMode = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode();
        if (prefs.getInt("Fsms", 0) == 1
                && prefs.getString("on_off", "ON").equals("ON")
                && PhoneStateReceiver.getBatteryLevel(this) > prefs.getInt("battery_interval", 5)
                && prefs.getString("sms_mode", "NVS").indexOf(RINGER_LETTERS.charAt(ringerMode)) >= 0) {
            // Without extras MainServiceSms takes the SMS timings from its preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(new Intent(this, MainServiceSms.class).setAction("Turn On"));
            } else {
                new SmsFlashController(this).start();
            }
        }
    }
}
