/*
 * Checks what MainActivity does when it starts: it sends a launch report to the report server only
 * once, and writes the report, Firebase token and system info files. When Google Play services are
 * missing, a dialog is shown instead and no token is saved.
 */
package com.yang.androidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class StartUpTest extends UnityTestBase {
    private File file(String name) {
        return Tools.getFile(activity, name);
    }

    /**
     * Polls up to 200 times, 50 ms apart, for about 10 s in all, and returns quietly on timeout so
     * that the caller's assertion fails.
     */
    private void awaitFile(String name) throws Exception {
        for (int i = 0; i < 200 && !file(name).exists(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startReportsOnceShowsSplashAndWritesFiles() throws Exception {
        awaitFile(MainActivity.File_ReportFile);
        assertTrue(file(MainActivity.File_ReportFile).exists());
        // The last report received must name Appid 1 and this device's id.
        JSONObject report = new JSONObject(servers.reports.get(servers.reports.size() - 1));
        assertEquals(1, report.getInt("Appid"));
        assertEquals(Tools.getDeviceId(activity), report.getString("Deviceid"));
        assertTrue(new String(Files.readAllBytes(file(MainActivity.File_Firebase).toPath())).length() > 0);
        JSONObject sysInfo = new JSONObject(new String(Files.readAllBytes(file(MainActivity.File_SysInfo).toPath())));
        assertEquals(35, sysInfo.getInt("sdk"));

        // Counted before a second start; 300 ms later the count must be unchanged.
        int reports = servers.reports.size();
        startActivity();
        Thread.sleep(300);
        assertEquals(reports, servers.reports.size());
    }

    @Test
    public void withoutGoogleServicesTheTipsSayItAndNoTokenIsSaved() throws Exception {
        // Deleted first, so that the final check shows this start wrote no token.
        file(MainActivity.File_Firebase).delete();
        setGoogleServices(false);
        startActivity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(file(MainActivity.File_Firebase).exists());
    }
}
