/*
 * Opens the Android share chooser with plain text taken from the "title" and "content" fields of
 * msg. It sends no result back to the caller; a parse failure is only logged.
 */
package com.yang.androidaar.action;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionShareToOthers {
    static String TAG = "--- ActionWhatApp";
    static ActionShareToOthers instance;

    /**
     * Creates the single shared instance on first use.
     */
    public static ActionShareToOthers getIns() {
        if (null == instance) {
            instance = new ActionShareToOthers();
        }
        return instance;
    }

    /**
     * param msg:
     * {
     *  "title":"Share via", -- title for dialog
     *  "content":"content"
     * }
     */
    public void shareToOthers(Activity activity, String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String title  = json.getString("title");
            String content = json.getString("content");

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, content);
            // Wrapping the intent in a chooser shows title as the picker heading and always shows
            // the picker.
            activity.startActivity(Intent.createChooser(share, title));
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or bad JSON ends here, so nothing is shown and the caller gets no
            // reply.
            Log.e(TAG, "--- shareToOther, error:" + e.getMessage());
        }
    }
}
