package com.yang.androidaar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

/**
 * Plays Unity's part: a phone with Google Play services, the stand-in servers running, MainActivity
 * started and the callback targets set. Singletons and stand-in state start empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    static final String[] Singletons = {
            "com.yang.androidaar.LaunchReport", "com.yang.androidaar.LocationHelper2", "com.yang.androidaar.LoginHelper",
            "com.yang.androidaar.PayHelper", "com.yang.androidaar.ActivityMgr", "com.yang.androidaar.action.ActionFacebook",
            "com.yang.androidaar.action.ActionGoogle", "com.yang.androidaar.action.ActionShareToOthers",
            "com.yang.androidaar.action.ActionWhatApp", "com.yang.androidaar.firebase.FirebaseHelper",
            "com.yang.androidaar.network.NetworkHelper", "com.yang.androidaar.pay.PaytmHelper",
            "com.yang.androidaar.photo.AliyunOSSHelper", "com.yang.androidaar.photo.PhotoManager",
            "com.yang.androidaar.sigal.SignalHelper", "com.yang.androidaar.views.SplashHelper",
            "com.google.android.gms.auth.api.signin.GoogleSignIn", "com.facebook.AccessToken", "com.paytm.pgsdk.PaytmPGService"};

    protected StandInServers servers;
    protected MainActivity activity;

    @Before
    public void startUnity() throws Exception {
        for (String name : Singletons) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // each test has its own files folder, which FileProvider would otherwise keep from the first
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        UnityPlayer.Messages.clear();
        servers = StandInServers.start();
        // A device's android id; Robolectric reads Settings.System for it, where Android hands on to Secure.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        setGoogleServices(true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity = startActivity();
    }

    /** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or none for -1. */
    protected static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    protected static void setGoogleServices(boolean installed) {
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        } else {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        }
    }

    protected static MainActivity startActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.SetCallArgs("Go", "OnCall");
        main.SetPersistCallArgs("PerGo", "OnPerCall");
        idle();
        return main;
    }

    /** Answers what the code last started for a result, as that screen would, and returns its intent. */
    protected Intent answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(started.requestCode, resultCode, data);
        idle();
        return started.intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The msg of every reply under func, in order, sent to the given method of Unity. */
    protected static List<String> replies(String method, String func) throws Exception {
        List<String> msgs = new ArrayList<>();
        for (String[] m : UnityPlayer.Messages) {
            JSONObject jo = new JSONObject(m[2]);
            if (m[1].equals(method) && jo.getString("func").equals(func)) {
                msgs.add(jo.getString("msg"));
            }
        }
        return msgs;
    }

    protected static List<String> replies(String func) throws Exception {
        return replies("OnCall", func);
    }

    /** The "code" of every JSON reply under func. */
    protected static List<Integer> codes(String func) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (String msg : replies(func)) {
            codes.add(new JSONObject(msg).getInt("code"));
        }
        return codes;
    }

    /** Waits up to 10 s, running the main looper, for the count-th reply under func and returns it. */
    protected static String awaitReply(String func, int count) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            List<String> msgs = replies(func);
            if (msgs.size() >= count) {
                return msgs.get(count - 1);
            }
            Thread.sleep(50);
        }
        fail("no reply " + count + " under " + func + "; got " + replies(func));
        return null;
    }

    protected static JSONObject awaitJson(String func) throws Exception {
        return new JSONObject(awaitReply(func, 1));
    }
}
