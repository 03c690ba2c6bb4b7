/*
 * Tests the SMS flash alert: when a notification from the default SMS app is posted, the listener
 * decides from the stored settings whether to start the flash service. That service blinks the
 * torch and then stops itself, and the timing and settings screens store their rows and bars in
 * preferences. A torch callback registered in setUp writes every torch change into a shared string
 * and a list of times, and runSmsService reads and clears the string after each run. Below Android
 * O the test finds no service started and checks a static camera held by SmsFlashController
 * instead.
 */
package com.ixranix.flashlight.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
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
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.services.MainNotificationService;
import com.ixranix.flashlight.alert.torch.MainServiceSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsAlertTest {

    /**
     * setUp makes this package the default SMS app, so notifications posted from it count as SMS.
     */
    private static final String SMS_APP = "com.example.sms";
    private Application app;
    private CameraManager cameraManager;
    /**
     * Holds the camera id followed by "+" or "-" for each torch change, e.g. "0+0-" for one blink
     * on camera "0". Access is synchronized because the service may switch the torch from a thread
     * other than the test's.
     */
    private final StringBuilder torch = new StringBuilder();
    /**
     * Holds one System.nanoTime reading per torch change, in the same order as the entries in the
     * string above.
     */
    private final List<Long> torchTimes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera(true));
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                synchronized (torch) {
                    torch.append(id).append(on ? "+" : "-");
                    torchTimes.add(System.nanoTime());
                }
            }
        }, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        // 80% lies above every battery_interval the cases use, so battery only blocks the one case
        // that sets it.
        battery(80);
    }

    private static CameraCharacteristics camera(boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        return characteristics;
    }

    private void battery(int level) {
        // Level out of scale 100 gives the percentage. The broadcast is sticky, so a later read of
        // the battery state finds it without a receiver being registered beforehand.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Posts a notification of the given app to the listener; returns the service it started. */
    private Intent post(String pkg) {
        MainNotificationService listener = Robolectric.buildService(MainNotificationService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0,
                new Notification(), Process.myUserHandle(), System.currentTimeMillis()));
        // Returns null when the listener started no service.
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Runs MainServiceSms as the system would, with each further start sent once the torch is lit,
     * waits for it to stop itself; returns the torch changes.
     */
    private String runSmsService(Intent intent, Intent... whileLit) throws InterruptedException {
        ServiceController<MainServiceSms> controller = Robolectric.buildService(MainServiceSms.class, intent);
        // Start ids 1 and 2 tell the first start apart from the later ones.
        controller.create().startCommand(0, 1);
        // One 5-second limit covers both waits, so a service that never lights or never stops
        // fails the assertion below instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        for (Intent again : whileLit) {
            // Each further start waits until the first torch change is logged, so it arrives while
            // the torch is lit.
            while (torch.length() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            controller.withIntent(again).startCommand(0, 2);
        }
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("stopped by itself", shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // The log is cleared after it is read so the next run starts empty. torchTimes is not
        // cleared, so its first entries belong to the first run.
        synchronized (torch) {
            String changes = torch.toString();
            torch.setLength(0);
            return changes;
        }
    }

    @Test
    public void smsFromDefaultAppBlinksTorchFlashCountTimesThenServiceStops() throws Exception {
        // Fsms 1, on_off "ON", and mode "N" with a normal ringer are the conditions under which a
        // post starts the service.
        prefs("Settings").edit().putInt("Fsms", 1).putString("on_off", "ON").putString("sms_mode", "N").commit();
        prefs("FlashOnCallFun").edit().putInt("onTimeSMS", 8).putInt("offTimeSMS", 1).putInt("flashCount", 3).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        Intent started = post(SMS_APP);
        assertEquals(MainServiceSms.class.getName(), started.getComponent().getClassName());
        assertEquals("0+0-".repeat(3), runSmsService(started));
        // The SMS timings are progress units of 12 ms: each flash stays on for 96 ms.
        for (int i = 0; i < 6; i += 2) {
            assertTrue(torchTimes.get(i + 1) - torchTimes.get(i) >= 90_000_000L);
        }
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // A second SMS while the torch is lit leaves the running series to end as it would.
        assertEquals("0+0-".repeat(3), runSmsService(started, started));
    }

    @Test
    public void belowAndroidOTheCameraIsOpenedOnceAndReleasedWhenTheScreenIsLeft() throws Exception {
        // SDK_INT 25 (N_MR1) makes the code take its pre-O path, which opens the older Camera API.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        prefs("Settings").edit().putInt("Fsms", 1).commit();
        // 200 units × 12 ms = 2400 ms on, long enough for the second post to arrive while the
        // camera is still held, and short enough to finish within the 3-second wait below.
        prefs("FlashOnCallFun").edit().putInt("onTimeSMS", 200).putInt("offTimeSMS", 1).putInt("flashCount", 1).commit();
        // A second SMS while the first still holds the camera leaves it to the first, which releases it.
        assertNull(post(SMS_APP));
        Camera first = ReflectionHelpers.getStaticField(SmsFlashController.class, "cameraInstance");
        assertNull(post(SMS_APP));
        for (long end = System.currentTimeMillis() + 3000; !shadowOf(first).isReleased() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(first).isReleased());

        ActivityController<FlashSmsSettingsActivity> screen = Robolectric.buildActivity(FlashSmsSettingsActivity.class).setup();
        // The test button opens a new camera instance, read from the same static field.
        screen.get().findViewById(R.id.testingSms).performClick();
        Camera tested = ReflectionHelpers.getStaticField(SmsFlashController.class, "cameraInstance");
        screen.pause();
        assertTrue("leaving the screen releases the camera", shadowOf(tested).isReleased());
        // Waits 300 ms so the blink started by the test button can finish.
        Thread.sleep(300); // the test's blink ends
    }

    @Test
    public void alertStartsOnlyUnderTheSettingsRules() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // {package, Fsms, on_off, battery level, battery_interval, sms_mode, ringer mode, starts}
        Object[][] cases = {
                {SMS_APP, 1, "ON", 80, 5, "S", AudioManager.RINGER_MODE_SILENT, true},
                {SMS_APP, 1, "ON", 80, 5, "V", AudioManager.RINGER_MODE_VIBRATE, true},
                {"com.example.chat", 1, "ON", 80, 5, "NVS", AudioManager.RINGER_MODE_NORMAL, false},
                {SMS_APP, 0, "ON", 80, 5, "NVS", AudioManager.RINGER_MODE_NORMAL, false},
                {SMS_APP, 1, "OFF", 80, 5, "NVS", AudioManager.RINGER_MODE_NORMAL, false},
                {SMS_APP, 1, "ON", 20, 20, "NVS", AudioManager.RINGER_MODE_NORMAL, false},
                {SMS_APP, 1, "ON", 80, 5, "VS", AudioManager.RINGER_MODE_NORMAL, false},
                {SMS_APP, 1, "ON", 80, 5, "", AudioManager.RINGER_MODE_SILENT, false},
        };
        for (Object[] c : cases) {
            prefs("Settings").edit().putInt("Fsms", (Integer) c[1]).putString("on_off", (String) c[2])
                    .putInt("battery_interval", (Integer) c[4]).putString("sms_mode", (String) c[5]).commit();
            battery((Integer) c[3]);
            audio.setRingerMode((Integer) c[6]);
            Intent started = post((String) c[0]);
            // Arrays.toString(c) as the message names the failing row.
            assertEquals(Arrays.toString(c), c[7], started != null);
        }
    }

    @Test
    public void serviceBlinksOnlyOnACameraWithFlashAndPermission() throws Exception {
        // This intent sets the action and extras itself, so these runs do not depend on stored
        // timings.
        Intent three = new Intent(app, MainServiceSms.class).setAction("Turn On")
                .putExtra("onTime", 1).putExtra("offTime", 1).putExtra("flashCount", 3);
        // A flash count of 0 changes nothing on the torch, yet the service still stops itself,
        // which runSmsService asserts.
        assertEquals("", runSmsService(new Intent(three).putExtra("flashCount", 0)));

        shadowOf(cameraManager).removeCamera("0");
        shadowOf(cameraManager).addCamera("0", camera(false));
        // Camera "0" is replaced by one without a flash, so no torch is switched.
        assertEquals("no camera with a flash", "", runSmsService(three));
        shadowOf(cameraManager).addCamera("1", camera(true));
        // Once a camera with a flash is added as "1", the blinks use that id.
        assertEquals("1+1-".repeat(3), runSmsService(three));

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertEquals("no camera permission", "", runSmsService(three));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // The flash feature is switched off while the camera and permission are present, so only
        // the missing feature keeps the torch dark.
        assertEquals("no flash feature", "", runSmsService(three));
    }

    @Test
    public void smsTimingScreenStoresBarsAndTestsThroughTheService() throws Exception {
        ActivityController<FlashSmsSettingsActivity> controller = Robolectric.buildActivity(FlashSmsSettingsActivity.class).setup();
        FlashSmsSettingsActivity activity = controller.get();
        drag(activity.findViewById(R.id.seekBar_on), 2);
        drag(activity.findViewById(R.id.seekBar_off), 1);
        drag(activity.findViewById(R.id.seekBarFlashes), 4);
        SharedPreferences timing = prefs("FlashOnCallFun");
        // The preferences keep the raw bar positions, not milliseconds.
        assertEquals(2, timing.getInt("onTimeSMS", -1));
        assertEquals(1, timing.getInt("offTimeSMS", -1));
        assertEquals(4, timing.getInt("flashCount", -1));
        for (FlashSmsSettingsActivity shown : new FlashSmsSettingsActivity[] {activity, Robolectric.setupActivity(FlashSmsSettingsActivity.class)}) {
            // The labels show positions × 12, so 2 gives "24" and 1 gives "12". A freshly created
            // screen shows the same values, read back from preferences.
            assertEquals("24", ((TextView) shown.findViewById(R.id.on_time_interval)).getText().toString());
            assertEquals("12", ((TextView) shown.findViewById(R.id.off_time_interval)).getText().toString());
        }

        TextView label = activity.findViewById(R.id.tv_test_setting);
        activity.findViewById(R.id.testingSms).performClick();
        assertEquals("STOP TESTING", label.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainServiceSms.class.getName(), started.getComponent().getClassName());
        // The screen sends the ×12 values as extras, so the service gets 24 and 12, not the bar
        // positions.
        assertEquals(24, started.getIntExtra("onTime", -1));
        assertEquals(12, started.getIntExtra("offTime", -1));
        assertEquals(4, started.getIntExtra("flashCount", -1));

        assertEquals("0+0-".repeat(4), runSmsService(started));
        // The label goes back only after the service has stopped, so the screen notices when the
        // test blink ends.
        assertEquals("TEST SETTINGS", label.getText().toString());
        controller.pause().stop().destroy();
    }

    /**
     * Calls the listener's start and stop tracking callbacks around setProgress, as a user drag
     * would, so code that runs only when the drag ends also runs.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Returns the resource id the image view's drawable was created from, so tests can tell the
     * check icon from the uncheck icon.
     */
    private static int image(SettingActivityNew activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsTogglesBarsAndLinksStoreAndOpen() {
        SettingActivityNew activity = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        SharedPreferences settings = prefs("Settings");
        // Each pair is a row id and its switch image id, and keys[i] is the preference that row[i]
        // toggles between 1 and 0.
        int[][] rows = {{R.id.rl_call, R.id.sw_call}, {R.id.rl_unlock_screen, R.id.sw_unlock_screen}};
        String[] keys = {"Fcall", "Flock"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(R.drawable.check, image(activity, rows[i][1]));
            activity.findViewById(rows[i][0]).performClick();
            assertEquals(keys[i], 0, settings.getInt(keys[i], -1));
            assertEquals(R.drawable.uncheck, image(activity, rows[i][1]));
            activity.findViewById(rows[i][0]).performClick();
            assertEquals(keys[i], 1, settings.getInt(keys[i], -1));
            assertEquals(R.drawable.check, image(activity, rows[i][1]));
        }

        int[] bars = {R.id.sms_flash_sb, R.id.sms_interval_sb, R.id.seekBar};
        String[] barKeys = {"sms_flashes", "sms_interval", "battery_interval"};
        for (int i = 0; i < bars.length; i++) {
            // Each bar is dragged to 7, and 7 must then be stored under the matching key.
            drag(activity.findViewById(bars[i]), 7);
            assertEquals(barKeys[i], 7, settings.getInt(barKeys[i], -1));
        }

        ShadowActivity shadow = shadowOf(activity);
        // Clearing the queue drops anything started during setup, so the next reads see only the
        // row clicks.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.tv_call_setting).performClick();
        assertEquals(FlashCallSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_sms_setting).performClick();
        assertEquals(FlashSmsSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeRowsStoreSmsModeInNvsOrderFromWhatTheScreenLoaded() {
        int[] rows = {R.id.rl_normal_mod, R.id.rl_viberate_mod, R.id.rl_silent_mod};
        int[] images = {R.id.sw_normal, R.id.sw_vibrate, R.id.sw_silent};
        // null: first run, all modes on. Clicking all three rows turns each mode shown on off and each other on.
        for (String mode : new String[] {null, "N", "V", "S", "NV", "NS", "VS", ""}) {
            prefs("Settings").edit().putString("sms_mode", mode).commit();
            SettingActivityNew activity = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
            // With no stored mode the screen shows all three modes on, so null is compared as
            // "NVS".
            String shown = mode == null ? "NVS" : mode;
            String inverse = "";
            for (int i = 0; i < 3; i++) {
                String letter = "NVS".substring(i, i + 1);
                assertEquals(mode + letter, shown.contains(letter) ? R.drawable.check : R.drawable.uncheck, image(activity, images[i]));
                // A letter not shown is turned on by its click and a letter shown is turned off,
                // so the expected mode is the missing letters in N, V, S order, e.g. "VS" gives
                // "N", "" gives "NVS" and null gives "".
                inverse += shown.contains(letter) ? "" : letter;
                activity.findViewById(rows[i]).performClick();
            }
            assertEquals(mode, inverse, prefs("Settings").getString("sms_mode", null));
        }
    }

    @Test
    public void smsRowAsksForNotificationAccessAndStoresWhatWasGranted() {
        SettingActivityNew activity = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        SharedPreferences settings = prefs("Settings");
        // The component is flattened the same way entries appear in
        // enabled_notification_listeners, which separates entries with colons.
        String granted = new ComponentName(app, MainNotificationService.class).flattenToString();
        // The first round has no listeners enabled, so Fsms must end at 0. The second lists this
        // service after another one, so Fsms must end at 1.
        for (String listeners : new String[] {null, "com.example.other/.Listener:" + granted}) {
            activity.findViewById(R.id.rl_sms).performClick();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", request.intent.getAction());
            assertEquals(444, request.requestCode);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners);
            // Both rounds return result code 0, so the different outcomes come from the secure
            // setting the screen reads, not from the result.
            shadowOf(activity).receiveResult(request.intent, 0, null);
            int expected = listeners == null ? 0 : 1;
            assertEquals(expected, settings.getInt("Fsms", -1));
            assertEquals(expected == 1 ? R.drawable.check : R.drawable.uncheck, image(activity, R.id.sw_sms));
        }
        // With access granted the row turns the alert off and on again without asking.
        activity.findViewById(R.id.rl_sms).performClick();
        assertEquals(0, settings.getInt("Fsms", -1));
        activity.findViewById(R.id.rl_sms).performClick();
        assertEquals(1, settings.getInt("Fsms", -1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
