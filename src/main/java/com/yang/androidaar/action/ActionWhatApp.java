/*
 * Shares plain text to WhatsApp when it is installed, using the "title", "content" and
 * "noInstalled" fields of msg. When WhatsApp is missing, it shows the noInstalled text as a short
 * toast. JSON errors are only logged, and nothing is reported back to the caller.
 */
package com.yang.androidaar.action;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.yang.androidaar.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionWhatApp extends ActionBase {

    static String TAG = "--- ActionWhatApp";
    static ActionWhatApp instance;

    /**
     * Creates the single shared instance on first use.
     */
    public static ActionWhatApp getIns() {
        if (null == instance) {
            instance = new ActionWhatApp();
        }
        return instance;
    }

    /**
     * Used both for the install check and to pin the share intent to that app.
     */
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    /**
     * param msg:
     * {
     *  "title":"Share via",
     *  "content":"content",
     *  "noInstalled":"no installed"
     * }
     */
    public void shareToWhatApp(Activity activity, String msg) {
        Log.d(TAG, "--- shareToWhatApp");
        try {
            // 1. msg
            JSONObject json = new JSONObject(msg);
            String title  = json.getString("title");
            String content = json.getString("content");
            // All three keys are required, even when WhatsApp is installed and noInstalled is
            // never shown; a missing one ends in the catch with nothing displayed.
            String noInstalled = json.getString("noInstalled");

            // 2. send
            if (Tools.checkAppInstalled(activity, WHATSAPP_PACKAGE_NAME)) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/*");
                share.putExtra(Intent.EXTRA_TEXT, content);
                // Setting the package limits the chooser to WhatsApp's own share targets.
                share.setPackage(WHATSAPP_PACKAGE_NAME);
                activity.startActivity(Intent.createChooser(share, title));
            } else {
                Toast.makeText(activity, noInstalled, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Errors are only logged; the caller gets no reply.
            Log.e(TAG, "--- shareToWhatApp, error:" + e.getMessage());
        }
    }
}
