package com.yang.androidaar.action;

import android.content.Intent;

import com.yang.androidaar.MyCode;
import com.yang.androidaar.login.LoginBase;

/**
 * Runs actions behind the login of createLoginIns(), which is created once, on first use.
 */
public class ActionBase {
    private LoginBase mLoginIns = null;

    public LoginBase createLoginIns() {
        return null;
    }

    private LoginBase getLoginIns() {
        if (mLoginIns == null) {
            mLoginIns = createLoginIns();
        }
        return mLoginIns;
    }

    /**
     * Logs in, then runs onOk for code 0 and onFail for any other code.
     */
    public void checkLogin(String javaFunc, final LoginBase.LoginRunnable onOk, final LoginBase.LoginRunnable onFail) {
        getLoginIns().init(javaFunc, new LoginBase.LoginListener() {
            @Override
            public void onLogin(LoginBase.CLoginInfo loginInfo) {
                if (loginInfo.code == MyCode.ECode.Succ) {
                    onOk.run(loginInfo);
                } else {
                    onFail.run(loginInfo);
                }
            }

            @Override
            public void onLogout(LoginBase.CLoginInfo loginInfo) {
            }
        });
        mLoginIns.login();
    }

    public void checkLogout(String javaFunc, final LoginBase.LoginRunnable onDone) {
        getLoginIns().init(javaFunc, new LoginBase.LoginListener() {
            @Override
            public void onLogin(LoginBase.CLoginInfo loginInfo) {
            }

            @Override
            public void onLogout(LoginBase.CLoginInfo loginInfo) {
                onDone.run(loginInfo);
            }
        });
        mLoginIns.logout();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getLoginIns() != null) {
            mLoginIns.onActivityResult(requestCode, resultCode, data);
        }
    }
}
