/*
 * Gets the Google user's info and launches an email composer, reporting outcomes as JSON
 * {"code","msg"} through MainActivity.callUnityFunc. getUserInfo goes through checkLogin and
 * returns the login info's JSON. sendEmail checks that an email app exists, builds an ACTION_SEND
 * intent from the JSON fields in msg, and starts it.
 */
package com.yang.androidaar.action;

import android.content.Intent;
import android.net.Uri;

import com.yang.androidaar.MainActivity;
import com.yang.androidaar.MyCode;
import com.yang.androidaar.Tools;
import com.yang.androidaar.login.LoginBase;
import com.yang.androidaar.login.LoginGoogle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionGoogle extends ActionBase {

    static String TAG = "--- ActionGoogle";
    static ActionGoogle instance;

    /**
     * Creates the single shared instance on first use; later calls return the same object.
     */
    public static ActionGoogle getIns() {
        if (null == instance)
            instance = new ActionGoogle();
        return instance;
    }

    @Override
    public LoginBase createLoginIns() {
        return new LoginGoogle();
    }

    /**
     * Sends {"code":code,"msg":msg} to callUnityFunc, using action as the function name; a
     * JSONException is only printed.
     */
    protected void onAction(@MyCode.ECode int code, String action, String msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);
            MainActivity.callUnityFunc(action, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ret json str:
    //{
    //  "email":"xxx"
    //  "name":"xxx"
    //  "idToken":"xxx"
    //}
    public void getUserInfo(String msg) {
        // The first runnable returns info.toJsonStr() with Succ. The second returns the login
        // info's code with its idToken as msg.
        checkLogin("GGUserInfo", new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                onAction(MyCode.ECode.Succ, "GGUserInfo", info.toJsonStr());
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                onAction(info.code, "GGUserInfo", info.idToken);
            }
        });
    }

    /**
     * param msg:
     * {
     *  "to":["xxx@mail.com", "aaa@mail.com"]
     *  "copy":["xxx@mail.com"]
     *  "title":"title",
     *  "content":"content",
     *  "attachment":"file path"
     * }
     */
    public void sendEmail(String msg) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The selector limits which apps can handle the intent to those that handle mailto,
            // while ACTION_SEND still carries recipients, subject and an attachment stream.
            emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

            // check if email client exist
            if (!Tools.isIntentExist(MainActivity.Instance, emailIntent)) {
                // This check runs before msg is parsed, so a missing email app is reported even
                // when msg is malformed.
                onAction(MyCode.ECode.NoEmailClient, "GGSendEmail", "Please install email client before send email");
                return;
            }

            // Every key read here is required: a missing "title", "content", "to", "copy" or
            // "attachment" throws. The outer catch then reports JsonError and no composer opens.
            JSONObject emailJson = new JSONObject(msg);
            String title  = emailJson.getString("title");
            String content = emailJson.getString("content");

            // add to
            JSONArray toArray = emailJson.getJSONArray("to");
            // An empty array leaves EXTRA_EMAIL unset, so the composer opens with no recipients.
            if (null != toArray && toArray.length() > 0) {
                List<String> to = new ArrayList<>();
                for (int i = 0; i < toArray.length(); i++)
                    to.add(toArray.getString(i));
                // EXTRA_EMAIL takes a String array, so the list is converted to one.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
            }

            // add copy
            JSONArray copyArray = emailJson.getJSONArray("copy");
            if (null != copyArray && copyArray.length() > 0) {
                List<String> copy = new ArrayList<>();
                for (int i = 0; i < copyArray.length(); i++)
                    copy.add(copyArray.getString(i));
                emailIntent.putExtra(Intent.EXTRA_CC, copy.toArray(new String[copy.size()]));
            }

            // add subject and text
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            // add attachment
            String attachment = emailJson.getString("attachment");
            // An empty string means no attachment; a non-empty path is turned into a Uri by
            // Tools.getUri.
            if (!attachment.isEmpty()) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Tools.getUri(MainActivity.Instance, attachment));
            }

            // A separate catch so that a failed launch is reported as LaunchFail rather than
            // JsonError. Succ means only that the composer was started, not that a mail was sent.
            try {
                MainActivity.Instance.startActivity(emailIntent);
                onAction(MyCode.ECode.Succ, "GGSendEmail", "");
            } catch (Exception e) {
                e.printStackTrace();
                onAction(MyCode.ECode.LaunchFail, "GGSendEmail", e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This outer catch takes every exception, not only JSON ones, so any other failure is
            // also reported as JsonError.
            onAction(MyCode.ECode.JsonError, "GGSendEmail", e.getMessage());
        }
    }
}
