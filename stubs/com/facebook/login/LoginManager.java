// Stand-in for Facebook's login manager (a sign-in service, not rebuilt). The login screen is
// started for a result; its intent carries "access_token" and "user_id" on success, or "error".
// A success makes that token the current one for 60 days; logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    static final int RequestCode = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(RequestCode, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (resultCode == Activity.RESULT_CANCELED && error == null) {
                    callback.onCancel();
                } else if (error != null || data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("login failed: " + error));
                } else {
                    Date expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), expires);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, RequestCode);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
