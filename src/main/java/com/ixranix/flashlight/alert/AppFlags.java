package com.ixranix.flashlight.alert;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App-wide flags read by the app-open ad, and the store link.
 */
public class AppFlags {
    public static boolean suppressAd = false;
    public static boolean appClosing = false;

    /**
     * Opens the app's store page, on the web when no app takes market:// links.
     */
    public static void rateApp(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
