package com.yang.androidaar.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.yang.androidaar.MainActivity;
import com.yang.androidaar.MyCode;

public class LoginGoogle extends LoginBase {
    final static String TAG = "--- LoginGoogle";
    final static String ClientIdKey = "server_client_id";
    final static int RC_SIGN_IN = 9001;
    GoogleSignInClient mClient = null;

    private GoogleSignInClient getClient() {
        if (mClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(MainActivity.GetStringVaule(ClientIdKey))
                    .requestEmail()
                    .build();
            mClient = GoogleSignIn.getClient(MainActivity.Instance, gso);
        }
        return mClient;
    }

    @Override
    public void login() {
        try {
            Log.d(TAG, "--- GoogleSign");
            // An account already signed in is reported at once, without the sign-in screen.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.Instance);
            if (account != null) {
                formatUserInfo(account);
                mListener.onLogin(mLoginInfo);
                return;
            }
            MainActivity.Instance.startActivityForResult(getClient().getSignInIntent(), RC_SIGN_IN);
        } catch (Exception e) {
            mLoginInfo.code = MyCode.ECode.Error;
            mLoginInfo.idToken = "--- 登录 Google 失败:" + e.getMessage();
            mListener.onLogin(mLoginInfo);
        }
    }

    private void formatUserInfo(GoogleSignInAccount account) {
        mLoginInfo.code = MyCode.ECode.Succ;
        mLoginInfo.id = account.getId();
        mLoginInfo.idToken = account.getIdToken();
        mLoginInfo.email = account.getEmail();
        mLoginInfo.name = account.getDisplayName();
        Log.d(TAG, String.format("--- formatUserInfo\nid:%s", mLoginInfo.id));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            formatUserInfo(task.getResult(ApiException.class));
        } catch (ApiException e) {
            mLoginInfo.code = resultCode == Activity.RESULT_CANCELED ? MyCode.ECode.Cancel : MyCode.ECode.Error;
            mLoginInfo.idToken = "登录错误:" + e.getStatusCode();
        }
        mListener.onLogin(mLoginInfo);
    }

    @Override
    public void logout() {
        getClient().signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mListener.onLogout(mLoginInfo);
            }
        });
    }
}
