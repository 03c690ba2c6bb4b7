/*
 * Records screen changes by writing Fscreen to the "Settings" preferences, 0 for screen off and 1
 * for screen on. PhoneStateReceiver reads this value to decide whether its lock check applies.
 */
package com.ixranix.flashlight.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ScreenState extends BroadcastReceiver {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public ScreenState() {
        Log.e("Reg", "Screen statet");

    }

    /**
     * Any other action writes the current value again, which starts at 2 for a new instance.
     */
    private int screenState = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Log.e("Scren Stae", intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenState = 0;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenState = 1;
        }
        editor = prefs.edit();
        editor.putInt("Fscreen", screenState);
        editor.apply();
    }

}
