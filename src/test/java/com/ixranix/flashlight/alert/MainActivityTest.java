/*
 * Checks the main screen's buttons by clicking them and inspecting what results: the status text
 * and icon, the values stored in the "Settings" preferences, and the intents started for share,
 * store, policy, settings and flashlight. Each test launches a fresh activity, with the click
 * sound's media data registered and both runtime permissions granted in setUp. The last test
 * denies those permissions and follows the request through the permission library's own activity,
 * showing that its listener runs only once the permissions are actually held.
 */
package com.ixranix.flashlight.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.ixranix.Color.flashlight.alert.notification.R;
import com.ixranix.flashlight.alert.Flash.FlashMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setUp grants these so that launching the main screen does not start the permission request;
     * the permission test denies them again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow media player only prepares data sources it has been told about, so the click
        // sound is registered as 50 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(50, 0));
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String nextStarted(Context context) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void powerButtonTogglesTheAlert() {
        MainActivity activity = launch();
        // A click sound played in a state that does not allow it fails the test.
        shadowOf(activity.clickPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        ImageView power = activity.findViewById(R.id.power_btn);
        TextView status = activity.findViewById(R.id.tv_power);
        SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        assertEquals("Enabled", status.getText().toString());
        assertEquals(R.drawable.on, shadowOf(power.getDrawable()).getCreatedFromResId());

        power.performClick();
        assertEquals("Disabled", status.getText().toString());
        assertEquals(R.drawable.off, shadowOf(power.getDrawable()).getCreatedFromResId());
        // The -1 and null defaults tell a value that was never written apart from a stored 0 or
        // "OFF".
        assertEquals("OFF", settings.getString("on_off", null));
        assertEquals(0, settings.getInt("user_wants", -1));

        power.performClick();
        assertTrue("the click sound plays again", activity.clickPlayer.isPlaying());
        assertEquals("Enabled", status.getText().toString());
        assertEquals(R.drawable.on, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertEquals("ON", settings.getString("on_off", null));
        assertEquals(1, settings.getInt("user_wants", -1));

        // A later launch shows the stored state, not the first-launch default.
        assertEquals("Enabled", ((TextView) launch().findViewById(R.id.tv_power)).getText().toString());
        // This clicks the first activity's button; the fresh launch then shows the state that
        // click stored.
        power.performClick();
        assertEquals("Disabled", ((TextView) launch().findViewById(R.id.tv_power)).getText().toString());

        // In low-power mode with no charger state stored, a press turns the alert off and shows it.
        power.performClick();
        settings.edit().putString("low", "ON").commit();
        power.performClick();
        assertEquals("Disabled", status.getText().toString());
        assertEquals(R.drawable.off, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertEquals("OFF", settings.getString("on_off", null));
    }

    @Test
    public void shareMoreAndRateOpenTheirPages() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ll_share).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT carries the text/plain intent with the
        // store link.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        activity.findViewById(R.id.ll_more).performClick();
        assertTrue(nextStarted(app).contains("/store/apps/developer?id="));

        activity.findViewById(R.id.ll_rate).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), nextStarted(app));

        // With no app for market:// links, the web store page opens.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.ll_rate).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + web, nextStarted(app));
    }

    @Test
    public void policyRowOpensThePolicyAndBackReturns() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ll_policy).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Unlike the flashlight icon below, the policy row finishes the main screen, and back on
        // the policy screen starts it again.
        assertTrue(activity.isFinishing());

        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), ((TextView) screen.findViewById(R.id.tv_policy)).getText().toString());
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void iconsOpenSettingsAndFlashlightAndBackFinishes() {
        MainActivity activity = launch();
        activity.findViewById(R.id.iv_flash).performClick();
        assertEquals(FlashMain.class.getName(), nextStarted(app));
        // The flashlight icon leaves the main screen open, while the settings icon finishes it.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_settings).performClick();
        assertEquals(SettingActivityNew.class.getName(), nextStarted(app));
        assertTrue(activity.isFinishing());

        // No native ad is loaded, so back leaves the app at once.
        MainActivity other = launch();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void permissionRequestReachesTheListenerOnlyWhenGranted() {
        // With both permissions denied, launching the main screen starts the permission library's
        // request activity.
        shadowOf(app).denyPermissions(PERMISSIONS);
        launch();
        assertEquals(TedPermissionActivity.class.getName(), nextStarted(app));

        // A one-element array lets the listener lambdas count calls, since a local int cannot be
        // changed from inside them.
        int[] heard = {0};
        // The first round leaves the permissions denied and the second grants them before the
        // result arrives, so the count moves from 0 to 1 only on the second round.
        for (boolean grant : new boolean[]{false, true}) {
            new TedPermission(app).setPermissionListener(() -> heard[0]++).setPermissions(PERMISSIONS).check();
            Intent request = shadowOf(app).getNextStartedActivity();
            TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
            assertEquals(PERMISSIONS.length, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);
            if (grant) {
                shadowOf(app).grantPermissions(PERMISSIONS);
            }
            // Both rounds pass DENIED results, yet the listener runs in the granted round, so the
            // library decides from the permissions actually held, not from this array.
            asking.onRequestPermissionsResult(10, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertTrue(asking.isFinishing());
            assertEquals(grant ? 1 : 0, heard[0]);
        }

        // Already granted: heard at once, nothing asked.
        shadowOf(app).clearNextStartedActivities();
        new TedPermission(app).setPermissionListener(() -> heard[0]++).setPermissions(PERMISSIONS).check();
        // The count goes from 1 to 2 with nothing queued, so with the permissions already held the
        // library calls the listener straight away.
        assertEquals(2, heard[0]);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
