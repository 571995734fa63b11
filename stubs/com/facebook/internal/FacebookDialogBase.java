// Stand-in for Facebook's share dialogs (a share service, not rebuilt). show starts the share
// screen for a result with the link's "url" and "quote": OK is a success, an "error" extra an
// error, anything else a cancel. No content is an error to the registered callback.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public abstract class FacebookDialogBase {
    private final Activity activity;
    private final String action;
    private final int requestCode;
    private FacebookCallback<Sharer.Result> callback;

    protected FacebookDialogBase(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        if (content == null) {
            callback.onError(new FacebookException("no content to share"));
            return;
        }
        Intent intent = new Intent(action).putExtra("url", String.valueOf(content.getContentUrl()))
                .putExtra("quote", ((ShareLinkContent) content).getQuote());
        activity.startActivityForResult(intent, requestCode);
    }
}
