/*
 * Robolectric tests of the flashlight screens on a shadow phone with flash camera "0", CAMERA
 * granted and the flash feature present, judged by the shadow's torch mode. Timed behaviour such
 * as SOS is advanced with the main looper's clock instead of real waiting. Screens reached from
 * FlashMain's rows are built from the intent FlashMain started. Further tests cover a missing
 * flash or permission, teardown and lifecycle destroy leaving the torch off, the colour screen,
 * the vertical brightness bar and the colour picker dialog.
 */
package com.ixranix.flashlight.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.Flash.ColorScreen;
import com.ixranix.flashlight.alert.Flash.FlashMain;
import com.ixranix.flashlight.alert.Utils.ColorPickerDialog;
import com.ixranix.flashlight.alert.Utils.ColorWheelView;
import com.ixranix.flashlight.alert.torch.FlashController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    private Application app;
    private CameraManager cameras;
    private LifecycleRegistry lifecycle;
    /**
     * Returns the field at call time, so a test can build the registry with this owner before the
     * field is assigned.
     */
    private final LifecycleOwner owner = () -> lifecycle;

    /** A phone with a flash camera "0" whose torch is off, CAMERA granted. */
    @Before
    public void phoneWithTorch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        addCamera(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private void addCamera(boolean flash) throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera("0", characteristics);
        // Every test starts with the torch off.
        cameras.setTorchMode("0", false);
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private static void seconds(int n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void touch(View view, float x, float y) {
        // Only an ACTION_DOWN is sent; VerticalSeekBar sets progress on the down event itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static int background(View view) {
        // Casts to ColorDrawable, so a background of any other kind throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void torchRowTurnsTorchOnAndOff() {
        FlashMain main = Robolectric.setupActivity(FlashMain.class);
        tap(main, R.id.rl_tourch_on);
        assertTrue(torch());
        tap(main, R.id.rl_tourch_on);
        assertFalse(torch());
    }

    /**
     * The torch lights at once and flips each second; stopping darkens it, and no pending flip
     * relights it over the next 3 s.
     */
    @Test
    public void sosBlinksOnceASecondUntilStopped() {
        FlashMain main = Robolectric.setupActivity(FlashMain.class);
        TextView label = main.findViewById(R.id.tv_sos);
        tap(main, R.id.rl_sos);
        assertEquals("STOP BLINKING", label.getText().toString());
        assertTrue(torch());
        seconds(1);
        assertFalse(torch());
        seconds(1);
        assertTrue(torch());

        tap(main, R.id.rl_sos);
        assertEquals("SOS LIGHT", label.getText().toString());
        assertFalse(torch());
        seconds(3);
        assertFalse(torch());
    }

    @Test
    public void phoneWithoutFlashGetsErrorDialog() {
        // The feature is removed before the screen is set up, so the check made during setup
        // fails.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        FlashMain main = Robolectric.setupActivity(FlashMain.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry, your device does not support flash light",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Tapping the torch row after the dialog must leave the torch dark.
        tap(main, R.id.rl_tourch_on);
        assertFalse(torch());
    }

    @Test
    public void torchStaysOffWithoutCameraPermissionOrCameraFlash() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FlashMain main = Robolectric.setupActivity(FlashMain.class);
        // Denied CAMERA sends FlashMain to TedPermissionActivity.
        assertEquals(TedPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.rl_tourch_on);
        assertFalse(torch());

        // Granted, but the only camera has no flash.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Camera "0" is replaced by one without a flash, leaving no flash camera to light.
        shadowOf(cameras).removeCamera("0");
        addCamera(false);
        main = Robolectric.setupActivity(FlashMain.class);
        tap(main, R.id.rl_tourch_on);
        assertFalse(torch());
    }

    @Test
    public void closingTheScreenLeavesTorchOff() {
        ActivityController<FlashMain> screen = Robolectric.buildActivity(FlashMain.class).setup();
        tap(screen.get(), R.id.rl_sos);
        assertTrue(torch());
        // Full teardown mid-SOS; the 3 s that follow show no timer relights the torch.
        screen.pause().stop().destroy();
        assertFalse(torch());
        seconds(3);
        assertFalse(torch());
    }

    /**
     * A bare LifecycleRegistry drives FlashController, so ON_DESTROY reaches cleanup through
     * FlashController_LifecycleAdapter rather than through an activity.
     */
    @Test
    public void lifecycleDestroyReachesCleanupAndStopsBlinking() {
        lifecycle = new LifecycleRegistry(owner);
        // Already resumed, so adding the observer brings it straight up to RESUMED.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        FlashController flash = new FlashController(app);
        lifecycle.addObserver(flash);
        flash.setBlinking(true);
        seconds(1);
        assertTrue(torch());

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertFalse("destroy turns the torch off", torch());
        seconds(1);
        // A further second shows the blink timer stopped as well.
        assertFalse(torch());
    }

    @Test
    public void colourScreenRowOpensColourScreenAndTapShowsNextColour() {
        ColorScreen screen = openFromMain(R.id.rl_color_screen, ColorScreen.class);
        View view = screen.findViewById(R.id.color_screen);
        assertEquals(Color.WHITE, background(view));
        // The first tap moves from index 0 to 1, white to red.
        view.performClick();
        assertEquals(Color.RED, background(view));
    }

    /** Taps a row of the flashlight screen and sets up the screen that it opens. */
    private <T extends Activity> T openFromMain(int row, Class<T> type) {
        FlashMain main = Robolectric.setupActivity(FlashMain.class);
        tap(main, row);
        // The intent FlashMain started is reused to build the screen, extras included.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        // Runs posted work, such as layout, so views have sizes before use.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void screenLightBarSetsWindowBrightness() {
        // 51 of 255 is 0.2, which the bar shows as 20.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        ScreenActivityNew screen = openFromMain(R.id.rl_screen_light, ScreenActivityNew.class);
        SeekBar bar = screen.findViewById(R.id.vertical_seekbar);
        assertEquals(20, bar.getProgress());
        // The touch mapping divides by the height, so the bar must be laid out.
        assertTrue(bar.getHeight() > 0);
        // A touch at a quarter of the height: max 100 minus 25 gives 75, hence brightness 0.75.
        touch(bar, bar.getWidth() / 2f, bar.getHeight() / 4f);
        assertEquals(0.75f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** Opens the colour picker, touches the wheel left of centre, presses button; the wheel's colour. */
    private static int pick(Activity screen, int button) {
        tap(screen, R.id.iv_color);
        // The picker is whatever dialog was shown last.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out so the wheel has a size.
        ShadowLooper.idleMainLooper();
        ColorWheelView wheel = find(dialog.getWindow().getDecorView());
        // A point off the wheel's centre, which the OK case expects to give a colour other than
        // white.
        touch(wheel, wheel.getWidth() * 3 / 8f, wheel.getHeight() / 2f);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return wheel.getColor();
    }

    @Test
    public void colourPickerOkSetsBackgroundToWheelColourAndCancelLeavesIt() {
        ScreenActivityNew screen = openFromMain(R.id.rl_screen_light, ScreenActivityNew.class);
        View root = screen.findViewById(R.id.rl);
        // Cancel leaves the background white although the wheel was touched.
        pick(screen, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.WHITE, background(root));

        int picked = pick(screen, DialogInterface.BUTTON_POSITIVE);
        // A white pick would let the next assertion pass without proving anything.
        assertNotEquals(Color.WHITE, picked);
        assertEquals(picked, background(root));
    }

    private static ColorWheelView find(View view) {
        if (view instanceof ColorWheelView) {
            return (ColorWheelView) view;
        }
        // The loop condition fails at once for a plain View, which then yields null; children are
        // searched depth first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorWheelView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
