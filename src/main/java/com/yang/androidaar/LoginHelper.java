/*
 * Routes Unity sign-in and sign-out requests to ActionGoogle and ActionFacebook and passes their
 * results back to Unity through MainActivity.callUnityFunc. Both callbacks given to checkLogin
 * lead to onLogin, which packs code, id and idToken into JSON under the function name carried in
 * the login info. Logout callbacks send the plain text "logout ok".
 */
package com.yang.androidaar;

import com.yang.androidaar.action.ActionFacebook;
import com.yang.androidaar.action.ActionGoogle;
import com.yang.androidaar.login.LoginBase;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    static final String TAG = "--- login";
    private static LoginHelper instance = null;

    public static LoginHelper getIns(){
        if(instance == null){
            instance =  new LoginHelper();
        }
        return instance;
    }

    /**
     * Integer ids for the two login channels, Google 11 and Facebook 10.
     */
    public @interface EChannel{
        int Google = 11;
        int Facebook = 10;
    }

    @EChannel
    public void signGoogle(){
        // Both LoginRunnable arguments call onLogin, so whichever one checkLogin invokes yields
        // the same JSON shape; the reply's function name comes from loginInfo.javaFunc.
        ActionGoogle.getIns().checkLogin(MainActivity.NativeFunc_SignInGoogle, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                onLogin(loginInfo);
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                onLogin(loginInfo);
            }
        });
    }

    public void signFacebook(){
        ActionFacebook.getIns().checkLogin(MainActivity.NativeFunc_SignInFacebook, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                onLogin(loginInfo);
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                onLogin(loginInfo);
            }
        });
    }

    /**
     * Sends {"code":..,"id":..,"idToken":..} as the msg string; on JSONException the result is
     * dropped after the stack trace.
     */
    public void onLogin(LoginBase.CLoginInfo loginInfo){
        try {
            JSONObject rst = new JSONObject();
            rst.put("code", loginInfo.code);
            rst.put("id", loginInfo.id);
            rst.put("idToken", loginInfo.idToken);
            MainActivity.callUnityFunc(loginInfo.javaFunc, rst.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void logoutGoogle(){
        ActionGoogle.getIns().checkLogout(MainActivity.NativeFunc_SignOutGoogle, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                // Logout replies are plain text, not JSON, unlike login replies.
                MainActivity.callUnityFunc(loginInfo.javaFunc, "logout ok");
            }
        });
    }

    public void logoutFacebook(){
        ActionFacebook.getIns().checkLogout(MainActivity.NativeFunc_SignOutFacebook, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo loginInfo) {
                MainActivity.callUnityFunc(loginInfo.javaFunc, "logout ok");
            }
        });
    }


}
