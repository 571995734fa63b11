package com.yang.androidaar.login;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sign-in channel. Each outcome is put in mLoginInfo and reported through mListener.
 */
public abstract class LoginBase {
    public static class CLoginInfo {
        public int code = 0;            // 0 成功, 1 取消, 2 错误
        public String id = "";
        public String idToken = "";     // 失败时为错误信息
        public String javaFunc = "";    // Unity 回调名
        public String email = "";
        public String name = "";

        public String toJsonStr() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("email", email);
                obj.put("name", name);
                obj.put("idToken", idToken);
                obj.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

    public interface LoginRunnable {
        void run(CLoginInfo loginInfo);
    }

    public interface LoginListener {
        void onLogin(CLoginInfo loginInfo);

        void onLogout(CLoginInfo loginInfo);
    }

    protected CLoginInfo mLoginInfo = new CLoginInfo();
    protected LoginListener mListener = null;

    public void init(String javaFunc, LoginListener listener) {
        mLoginInfo.javaFunc = javaFunc;
        mListener = listener;
    }

    public abstract void login();

    public abstract void logout();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
