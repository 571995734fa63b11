package com.yang.androidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.util.Collections;

public class DeviceJobsTest extends UnityTestBase {
    private void setWifiRssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void signalLevelComesFromWifiRssiOrMobileStrength() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        setWifiRssi(-55);
        activity.SigalCheck("");
        setWifiRssi(-75);
        activity.SigalCheck("");
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.SigalCheck("");
        activity.SigalStart("");
        TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build())).build());
        idle();
        activity.SigalCheck("");
        activity.SigalStop("");
        setNetwork(-1);
        activity.SigalCheck("");
        assertEquals("[4, 2, 4, 2, 0]", replies("SigalCheck").toString());
    }

    @Test
    public void netCheckRepliesAtOnceAndOnEachTypeChangeUntilStopped() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.NetCheckStart("");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        activity.NetCheckStop("");
        setNetwork(-1);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("[{\"net_connect\":true,\"type\":\"Mobile\"}, {\"net_connect\":true,\"type\":\"Wifi\"}]",
                replies("OnPerCall", "NetStateChange").toString());
    }

    @Test
    public void shareOpensChooserOrToastsWhenWhatsAppIsMissing() throws Exception {
        activity.ShareToWhatApp("{\"title\":\"Share via\",\"content\":\"hello\",\"noInstalled\":\"no WhatsApp\"}");
        assertEquals("no WhatsApp", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        activity.ShareToWhatApp("{\"title\":\"Share via\",\"content\":\"hello\",\"noInstalled\":\"no WhatsApp\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.ShareToOthers("{\"title\":\"Share via\",\"content\":\"hi\"}");
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hi", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        activity.ShareToOthers("not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailNeedsAnEmailAppThenStartsSendWithAttachment() throws Exception {
        String email = "{\"to\":[\"a@b.c\"],\"copy\":[],\"title\":\"T\",\"content\":\"C\",\"attachment\":\"log.txt\"}";
        activity.GGSendEmail(email);
        ComponentName mail = new ComponentName("com.mail", "com.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        // an email app takes both; Robolectric matches the SEND intent itself, Android its mailto selector
        for (IntentFilter filter : new IntentFilter[]{mailto, send}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        }
        activity.GGSendEmail("bad");
        new File(activity.getExternalFilesDir(""), "log.txt").createNewFile();
        activity.GGSendEmail(email);
        assertEquals("[14, 6, 0]", codes("GGSendEmail").toString());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("a@b.c", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("content://com.yang.androidaar.fileprovider/external_files/log.txt",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void linksOpenOnlyWhenAnAppHandlesThem() throws Exception {
        activity.OpenUrl("https://example.com/a");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")), app("com.browser"));
        activity.OpenUrl("https://example.com/a");
        assertEquals("[false, true]", replies("OpenUrl").toString());
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")).setPackage("com.android.vending");
        activity.GoogleMarket("market://details?id=x");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, app("com.android.vending"));
        activity.GoogleMarket("market://details?id=x");
        assertEquals("[false, true]", replies("GoogleMarket").toString());
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void tipsDialogRepliesWhenItsButtonIsPressed() throws Exception {
        activity.Tips01("{\"title\":\"T\",\"msg\":\"M\",\"yes\":\"OK\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        assertTrue(replies("Tips01").isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList(""), replies("Tips01"));
    }

    @Test
    public void copyTextPutsItOnTheClipboard() {
        activity.CopyText("12345");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("playerId", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void restartSetsAnAlarmFinishesAndKills() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        activity.RestartApplication("{}");
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(activity.isFinishing());

        long now = System.currentTimeMillis();
        activity.RestartApplication("{\"time\":50}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 200 && alarm.getTriggerAtMs() < now + 2000);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        activity.KillSelf("");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void stringResourceIsReadByName() {
        assertEquals("YOUR_FACEBOOK_APP_ID", MainActivity.GetStringVaule("facebook_app_id"));
    }
}
