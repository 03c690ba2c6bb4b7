/*
 * Drives the app's launch path under Robolectric, from the splash screen to the privacy consent
 * screen to the main screen, by collecting the intents each screen starts and building the next
 * screen from them. It also checks that accepting the privacy screen writes a stored flag, and
 * that a later launch reads it and skips straight to the main screen. The steps share the
 * application's started-activity queue and its preferences, so they must run in this order.
 */
package com.ixranix.flashlight.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixranix.Color.flashlight.alert.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensPrivacyScreenThenMainAndRemembersAcceptance() {
        Application app = RuntimeEnvironment.getApplication();
        // Left with back before its time is up, the splash screen opens nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Advancing the main looper by 3500 ms runs any delayed start the splash had queued, so
        // the null check below proves that leaving the screen cancelled it rather than that it had
        // not fired yet.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The same 3500 ms wait, this time without pressing back, lets the delayed start fire and
        // hand over to the privacy screen.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartPrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building the privacy screen from the intent the splash sent mirrors how the system would
        // deliver it.
        StartPrivacyActivity privacy = Robolectric.buildActivity(StartPrivacyActivity.class, next).setup().get();
        privacy.findViewById(R.id.btn_accept).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
        // The read defaults to true, so false can only come from a value the accept click wrote.
        assertFalse(app.getSharedPreferences("FlashOnCallMain", Context.MODE_PRIVATE).getBoolean("firstTimeInside", true));

        // A second launch passes the privacy screen at once.
        StartPrivacyActivity again = Robolectric.buildActivity(StartPrivacyActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
