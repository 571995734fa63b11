/*
 * Drives MainActivity's APK install and location calls the way Unity would, then checks which
 * screens start and which replies come back. The install test takes one request through the
 * confirm dialog, the unknown-sources settings screen and the install permission before the
 * installer opens. The location test sends the same call through a denied permission, disabled
 * providers, a simulated GPS fix, a short timeout and a pause, then reads the five replies in
 * order.
 */
package com.yang.androidaar;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.util.Arrays;

public class InstallAndLocationTest extends UnityTestBase {
    /**
     * Both location permissions, in the order the grant results below follow.
     */
    private static final String[] LocationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void installAsksForUnknownSourcesThenStartsTheInstaller() throws Exception {
        // The file must exist in the apks directory under the external files folder; the second
        // call below shows that a name with no file starts nothing.
        File apk = new File(activity.getExternalFilesDir(""), "apks/game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        activity.InstallApk("game.apk");
        // Confirming the dialog leads to the unknown-sources settings screen, and idle lets that
        // start run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Granted before that screen is answered, as if the user had allowed installs there.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // answer takes the intent the activity last started for a result, delivers RESULT_OK for
        // it and returns that intent.
        Intent settings = answer(RESULT_OK, null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // After the settings screen, the activity still requests the install permission, and
        // granting it by hand below is what starts the installer.
        assertEquals(31001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(31001, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The APK is handed to the installer as a FileProvider content URI, not as a file path.
        assertEquals("content://com.yang.androidaar.fileprovider/external_files/apks/game.apk", installer.getDataString());

        // Clears earlier starts so that the null check sees only what none.apk starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.InstallApk("none.apk");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationNeedsPermissionAndServiceThenRepliesAFix() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLm = shadowOf(lm);
        // Without location permission the call first asks for it, and denying both is expected to
        // give the first reply, code 11.
        activity.GoogleLoc("{\"timeout\":3}");
        assertEquals(31004, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(31004, LocationPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // With permission granted but both providers off, the second call is expected to reply 12.
        shadowOf(activity.getApplication()).grantPermissions(LocationPermissions);
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.GoogleLoc("{\"timeout\":3}");

        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.GoogleLoc("{\"timeout\":3}");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // The fix reaches the waiting third request once the looper runs, which gives a code 0
        // reply whose msg is a JSON array of points.
        shadowLm.simulateLocation(fix);
        idle();

        // Waited on for up to 10 s with no new fix; this fourth reply still has code 0, but its
        // text contains Timeout.
        activity.GoogleLoc("{\"timeout\":1}");
        awaitReply("GoogleLoc", 4);
        activity.GoogleLoc("{\"timeout\":3}");
        // Pausing while the fifth request waits is expected to end that request with code 1.
        activity.onPause();
        assertEquals(Arrays.asList(11, 12, 0, 0, 1), codes("GoogleLoc"));
        // The msg of the third reply is itself a JSON array string, and its first point carries
        // the latitude and the provider label Gps.
        JSONObject point = new JSONArray(new JSONObject(replies("GoogleLoc").get(2)).getString("msg")).getJSONObject(0);
        assertEquals(12.5, point.getDouble("lat"), 1e-6);
        assertEquals("Gps", point.getString("msg"));
        assertTrue(replies("GoogleLoc").get(3).contains("Timeout"));

        // OpenLocSettions is expected to open the system location settings for a result.
        activity.OpenLocSettions("");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
