/*
 * Robolectric tests of the incoming-call flash alert, run against a shadow camera "0" whose torch
 * switches are timestamped and a 6 % battery. Phone-state broadcasts go through ring, whose return
 * value, the started service or null, shows whether the alert fired. The blink test measures real
 * timing from the switching thread with 3 s polling deadlines; the other tests walk the Settings
 * rules and the timing screen's bars and test button. battery, running and drag fake what those
 * paths read, while changes and awaitDark read the torch log.
 */
package com.ixranix.flashlight.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.torch.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallAlertTest {

    private static final String RINGING = TelephonyManager.EXTRA_STATE_RINGING;
    private Application app;
    private CameraManager cameras;
    /** Every torch switch as {nanoTime, 1 on / 0 off}, recorded on the thread that switches. */
    private final List<long[]> torch = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera "0" reports a flash, so the app's search for a flash camera finds it.
        shadowOf(cameras).addCamera("0", flash);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(new long[] {System.nanoTime(), on ? 1 : 0});
            }
        }, null);
        // The CAMERA grant and the flash feature let FlashSupportChecker's checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        battery(12, 200); // 6 %, above the default threshold of 5
        // On for 8 x 12 ms, off for 1 x 12 ms.
        app.getSharedPreferences("FlashOnCallFun", 0).edit().putInt("onTime", 8).putInt("offTime", 1).commit();
    }

    /**
     * Two rounds, ending the ring with IDLE and then OFFHOOK; each checks blink timing, that a
     * second ring keeps the blink phase, and that the ending state stops the service even at 1 %
     * battery.
     */
    @Test
    public void ringingBlinksTorchUntilCallEndsOrIsAnswered() throws Exception {
        for (String end : new String[] {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            torch.clear();
            // Resets the battery, which the previous round left at 1 %.
            battery(12, 200);
            Intent on = ring(RINGING);
            assertEquals(MainService.class.getName(), on.getComponent().getClassName());
            // startCommand returns while the torch keeps switching on another thread, so the loop
            // below polls for up to 3 s.
            ServiceController<MainService> service = Robolectric.buildService(MainService.class, on).create().startCommand(0, 1);
            List<long[]> c = changes();
            // Seven changes, on-off-on-off-on-off-on, give six intervals to time.
            for (long stop = System.nanoTime() + 3_000_000_000L; c.size() < 7 && System.nanoTime() < stop; c = changes()) {
                Thread.sleep(5);
            }
            assertTrue("torch blinks", c.size() >= 7);
            long shortestOff = Long.MAX_VALUE;
            for (int i = 1; i < 7; i++) {
                long ms = (c.get(i)[0] - c.get(i - 1)[0]) / 1_000_000;
                // An interval that starts at an on switch is an on phase.
                if (c.get(i - 1)[1] == 1) {
                    // 90 ms rather than 96 leaves room for truncation to whole milliseconds and
                    // timer slack.
                    assertTrue("on for onTime (96 ms), was " + ms + " ms", ms >= 90);
                } else {
                    shortestOff = Math.min(shortestOff, ms);
                }
            }
            // Only the shortest off gap is tested, so one late switch does not fail it, while 12
            // ms is still told apart from 96.
            assertTrue("off for offTime (12 ms), was " + shortestOff + " ms", shortestOff < 90);

            // A second ring while the torch is lit leaves the running blink alone: off comes next.
            for (long stop = System.nanoTime() + 3_000_000_000L; torch.get(torch.size() - 1)[1] != 1 && System.nanoTime() < stop; ) {
                Thread.sleep(1);
            }
            // seen is the log length, so torch.get(seen) is the first switch after the second
            // ring.
            int seen = torch.size();
            service.withIntent(on).startCommand(0, 2);
            for (long stop = System.nanoTime() + 3_000_000_000L; torch.size() == seen && System.nanoTime() < stop; ) {
                Thread.sleep(1);
            }
            assertEquals("off after on", 0, torch.get(seen)[1]);

            // Lists MainService as running in the shadow ActivityManager while the call ends; the
            // list is cleared again after destroy.
            running(true);
            battery(2, 200); // 1 %, below the threshold: the call still stops the alert
            Intent off = ring(end);
            assertNotNull(end + " sends Turn Off", off);
            assertEquals("Turn Off", off.getAction());
            service.withIntent(off).startCommand(0, 2);
            // Turn Off must make the service stop itself, not only darken the torch.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // The switching thread may still be mid-cycle, so this waits for a settled dark log.
            assertTrue(end + " leaves the torch off", awaitDark());
            service.destroy();
            running(false);
            assertFalse(shadowOf(cameras).getTorchMode("0"));
        }
    }

    /**
     * Each rule alone blocks the ring, and each setting is restored before the next check so only
     * one rule fails at a time.
     */
    @Test
    public void ringingStartsNothingOnLowBatteryCallAlertOffOrUnchosenRingerMode() {
        // 10 / 200 is exactly 5 %, and the battery must be strictly above the threshold.
        battery(10, 200); // 5 %, at the threshold
        assertNull(ring(RINGING));
        battery(12, 200);
        settings().putInt("Fcall", 0).commit();
        assertNull(ring(RINGING));
        settings().putInt("Fcall", 1).putString("on_off", "OFF").commit();
        assertNull(ring(RINGING));
        settings().putString("on_off", "ON").commit();
        // With every other rule allowing it, the sms_mode letters decide for calls too.
        assertRingerModeRule();
    }

    /**
     * With Flock 0, screen broadcasts store Fscreen 0 or 1; a ring fires while the screen is off
     * and is refused while it is on and unlocked. Once the keyguard reports locked, Fcall, on_off
     * and sms_mode decide as usual.
     */
    @Test
    public void lockedScreenRuleFollowsScreenStateAndKeyguard() {
        settings().putInt("Flock", 0).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getSharedPreferences("Settings", 0).getInt("Fscreen", -1));
        assertNotNull("screen off: the usual rule", ring(RINGING));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getSharedPreferences("Settings", 0).getInt("Fscreen", -1));
        assertNull("screen on and unlocked", ring(RINGING));
        // Restricted input mode makes the keyguard report the phone as locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        settings().putInt("Fcall", 0).commit();
        assertNull("locked, call alert off", ring(RINGING));
        settings().putInt("Fcall", 1).putString("on_off", "OFF").commit();
        assertNull("locked, alert powered off", ring(RINGING));
        settings().putString("on_off", "ON").commit();
        assertRingerModeRule();
    }

    /**
     * Values are stored as dragged and shown as milliseconds in steps of 12: 40 x 12 = 480 and 7 x
     * 12 = 84. A second, freshly built screen must show the same labels, read back from
     * FlashOnCallFun.
     */
    @Test
    public void timingDragsStoreOnAndOffTimesAndLabelTheirMilliseconds() {
        FlashCallSettingsActivity screen = Robolectric.setupActivity(FlashCallSettingsActivity.class);
        drag(screen.findViewById(R.id.seekBar_on), 40);
        drag(screen.findViewById(R.id.seekBar_off), 7);
        SharedPreferences timings = app.getSharedPreferences("FlashOnCallFun", 0);
        assertEquals(40, timings.getInt("onTime", -1));
        assertEquals(7, timings.getInt("offTime", -1));
        for (FlashCallSettingsActivity shown : new FlashCallSettingsActivity[] {screen, Robolectric.setupActivity(FlashCallSettingsActivity.class)}) {
            assertEquals("480", ((TextView) shown.findViewById(R.id.on_time_interval)).getText().toString());
            assertEquals("84", ((TextView) shown.findViewById(R.id.off_time_interval)).getText().toString());
        }
    }

    /**
     * Three ways end a test run, the 6 s timer, a second click and pausing the screen, and each
     * must stop MainService.
     */
    @Test
    public void testButtonRunsServiceForSixSecondsOrUntilSecondClickOrLeaving() {
        ActivityController<FlashCallSettingsActivity> screen = Robolectric.buildActivity(FlashCallSettingsActivity.class).setup();
        View test = screen.get().findViewById(R.id.testing);
        for (int way = 0; way < 3; way++) {
            test.performClick();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MainService.class.getName(), started.getComponent().getClassName());
            running(true);
            if (way == 0) {
                // The main looper clock moves 5.9 s without a stop; 100 ms more reaches 6 s.
                ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
                assertNull("still testing", shadowOf(app).getNextStoppedService());
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            } else if (way == 1) {
                test.performClick();
            } else {
                screen.pause();
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            assertNotNull("stopped, way " + way, stopped);
            assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
            running(false);
        }

        // Below API 26 the screen flashes in place, and leaving it releases the camera.
        screen.resume();
        // Forcing SDK_INT to 25 sends the click down the in-place path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        test.performClick();
        // Reads CallFlashController's static camera so its release on pause can be checked.
        Camera camera = ReflectionHelpers.getStaticField(CallFlashController.class, "cameraInstance");
        screen.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    /** sms_mode holds the letters of the ringer modes that flash: S silent, V vibrate, N normal. */
    private void assertRingerModeRule() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // All seven non-empty subsets, plus "null", which holds none of the uppercase S, V or N
        // and so must never fire.
        for (String mode : new String[] {"N", "V", "S", "NV", "NS", "VS", "NVS", "null"}) {
            settings().putString("sms_mode", mode).commit();
            for (int ringer = 0; ringer < 3; ringer++) {
                // Ringer modes 0, 1 and 2 are silent, vibrate and normal, the index into "SVN";
                // with "NS", mode 1 looks for V, finds none and expects no start.
                audio.setRingerMode(ringer);
                assertEquals(mode + " in ringer mode " + ringer, mode.indexOf("SVN".charAt(ringer)) >= 0, ring(RINGING) != null);
            }
        }
    }

    /**
     * Broadcasts a phone-state change, drains the main looper so the receivers run, and pops the
     * next started service, or null when none started.
     */
    private Intent ring(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private SharedPreferences.Editor settings() {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
    }

    /**
     * Sticky, so the level stays for later readers; the percentage is level over scale, 12 / 200 =
     * 6 %.
     */
    private void battery(int level, int scale) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private void running(boolean yes) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MainService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(yes ? Collections.singletonList(info) : Collections.emptyList());
    }

    private static void drag(SeekBar bar, int progress) {
        // Wraps setProgress in start and stop tracking calls, like a finger drag, so a listener
        // that acts on either hook runs.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** The torch switches with repeats dropped, from its first switch on. */
    private List<long[]> changes() {
        List<long[]> out = new ArrayList<>();
        // Iterating a synchronized list must hold its lock, since the switching thread can add
        // entries meanwhile.
        synchronized (torch) {
            for (long[] e : torch) {
                // Until the first on, only on entries are taken; after that an entry is kept when
                // it differs from the last kept one, so off, on, on, off gives on, off.
                if (out.isEmpty() ? e[1] == 1 : out.get(out.size() - 1)[1] != e[1]) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    /** Waits up to 3 s for the torch to be off with no switch on for 300 ms. */
    private boolean awaitDark() throws InterruptedException {
        for (long stop = System.nanoTime() + 3_000_000_000L; System.nanoTime() < stop; Thread.sleep(10)) {
            Long lastOn = null;
            long[] last = null;
            synchronized (torch) {
                for (long[] e : torch) {
                    last = e;
                    // lastOn ends as the time of the latest on switch, and last as the final
                    // entry.
                    lastOn = e[1] == 1 ? Long.valueOf(e[0]) : lastOn;
                }
            }
            // An empty log counts as dark, as does a final off whose last on switch came more than
            // 300 ms ago.
            if ((last == null || last[1] == 0) && (lastOn == null || System.nanoTime() - lastOn > 300_000_000L)) {
                return true;
            }
        }
        return false;
    }
}
