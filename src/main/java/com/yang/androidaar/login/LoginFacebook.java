/*
 * Implements Facebook sign-in and sign-out on top of LoginBase, reporting every outcome to
 * mListener with mLoginInfo. login reuses a current unexpired access token directly. Otherwise it
 * registers a callback on a fresh CallbackManager and starts the SDK login for public_profile;
 * that result arrives only after the hosting activity forwards its onActivityResult here. When a
 * valid token exists, logout revokes permissions with a Graph API DELETE before logging out of the
 * SDK.
 */
package com.yang.androidaar.login;

import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.yang.androidaar.MainActivity;
import com.yang.androidaar.MyCode;

import java.util.Arrays;

public class LoginFacebook extends LoginBase {
    final static String TAG = "--- LoginFacebook";
    final static String FacebookAppIdKey = "facebook_app_id";
    /**
     * Stays null until the first interactive login, so onActivityResult ignores results that
     * arrive before then.
     */
    CallbackManager callbackManager = null;
    @Override
    public void login()
    {
        try {
            Log.d(TAG, "--- FacebookSign");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A valid cached token skips the login flow, and the listener is then called
            // synchronously from inside login.
            if (accessToken != null && !accessToken.isExpired()){
                formatUserInfo(accessToken);
                mListener.onLogin(mLoginInfo);
                return;
            }
            // The callback has to be registered before logInWithReadPermissions so that the result
            // passed in through onActivityResult has a receiver.
            initFacebook();
            LoginManager.getInstance().logInWithReadPermissions(MainActivity.Instance, Arrays.asList("public_profile"));
        }
        catch(Exception e) {
            // Any exception from the SDK calls is reported as an error, with its message carried
            // in idToken.
            mLoginInfo.code = MyCode.ECode.Error;
            mLoginInfo.idToken = "--- 登录 Facebook 失败:" + e.getMessage();
            mListener.onLogin(mLoginInfo);
        }
    }

    private void formatUserInfo(AccessToken accessToken)
    {
        // idToken carries error text in the failure paths, but on success it holds the access
        // token string.
        mLoginInfo.code = MyCode.ECode.Succ;
        mLoginInfo.id = accessToken.getUserId();
        mLoginInfo.idToken = accessToken.getToken();
        Log.d(TAG, String.format("--- formatUserInfo\nid:%s", mLoginInfo.id));
    }

    private void initFacebook(){
        Log.d(TAG, "--- initFacebook");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "--- 登录成功");
                    AccessToken accessToken = loginResult.getAccessToken();
                    if(accessToken != null && !accessToken.isExpired())
                        formatUserInfo(accessToken);
                    else {
                        mLoginInfo.code = MyCode.ECode.Error;
                        mLoginInfo.idToken = "facebook accessToken is null or expired";
                    }
                    mListener.onLogin(mLoginInfo);
                }

                @Override
                public void onCancel() {
                    mLoginInfo.code = MyCode.ECode.Cancel;
                    mLoginInfo.idToken = "登录取消";
                    mListener.onLogin(mLoginInfo);
                }

                @Override
                public void onError(FacebookException error) {
                    mLoginInfo.code = MyCode.ECode.Error;
                    mLoginInfo.idToken = "登录错误:" + error.toString();
                    mListener.onLogin(mLoginInfo);
                }
            }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity must call this for the login result to reach the callbacks registered in
        // initFacebook.
        if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired())
        {
            // Builds the user's permissions edge, e.g. user 123 gives /123/permissions/; a DELETE
            // on it revokes the permissions the app was granted.
            String FACEBOOK_PERMISSINS_PATH = "/%s/permissions/";
            String userID = accessToken.getUserId();
            String permissionsPath = String.format(FACEBOOK_PERMISSINS_PATH, userID);
            GraphRequest delPermissionRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(), permissionsPath, null, HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The SDK logout and the listener call run whether or not the revoke
                        // response reports an error, so logout completes once the request returns.
                        LoginManager.getInstance().logOut();
                        mListener.onLogout(mLoginInfo);
                    }
                }
            );
            Log.d(TAG, "--- Executing revoke permissions with graph path" 
                + delPermissionRequest.getGraphPath()); 
            delPermissionRequest.executeAsync();
        }
        else{
            // With no valid token there is nothing to revoke, so the local logout and listener
            // call happen at once.
            LoginManager.getInstance().logOut();
            mListener.onLogout(mLoginInfo);
        }
    }
}
