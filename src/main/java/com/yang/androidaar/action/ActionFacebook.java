/*
 * Runs Facebook link sharing (feed dialog or Messenger dialog) and a Graph "me" request, and
 * reports each outcome to the caller as a JSON string {"code","msg"} through
 * MainActivity.callUnityFunc, using the action name as the function name. Each public entry resets
 * status and then calls checkLogin with two runnables. The first does the work. The second
 * forwards the login info's code and idToken under the same action name. Share dialogs register on
 * a lazily created CallbackManager. onActivityResult feeds the result to that manager only while
 * status is Sharing, then drops it, so the next share starts with a fresh one.
 */
package com.yang.androidaar.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.yang.androidaar.MainActivity;
import com.yang.androidaar.MyCode;
import com.yang.androidaar.login.LoginBase;
import com.yang.androidaar.login.LoginFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFacebook extends ActionBase {

    static String TAG = "--- ActionFacebook";
    static ActionFacebook instance;

    /**
     * Creates the single shared instance on first use; every later call returns that same object.
     */
    public static ActionFacebook getIns() {
        if (null == instance)
            instance = new ActionFacebook();
        return instance;
    }

    /**
     * Created on demand by initCallback and set back to null by onActivityResult after it forwards
     * one result.
     */
    CallbackManager callbackManager;
    /**
     * Set to Start at the start of each public entry and to Sharing only once a share's login
     * check passes; onActivityResult reads it to decide whether to forward a result.
     */
    @MyCode.EStatus int status = MyCode.EStatus.Start;

    @Override
    public LoginBase createLoginIns() {
        return new LoginFacebook();
    }

    /**
     * Keeps an existing manager, so a share whose result never came back leaves its manager in
     * place for the next dialog.
     */
    void initCallback() {
        if (null == callbackManager)
            callbackManager = CallbackManager.Factory.create();
    }

    // String msg:
    //{
    //  url:xxx,
    //  quote:xxx
    //}
    public void shareToTimeline(final String msg) {
        // reset
        status = MyCode.EStatus.Start;

        // The first runnable holds the share itself; the second reports the login info's code
        // under the same action name.
        checkLogin("ShareFBTimeline", new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                // Must be set before the dialog opens, or onActivityResult would not pass the
                // dialog's result to callbackManager and none of the callbacks below would fire.
                status = MyCode.EStatus.Sharing;

                initCallback();

                // The callback is registered before show, because the SDK delivers the dialog's
                // result through callbackManager when onActivityResult forwards it.
                ShareDialog shareDialog = new ShareDialog(MainActivity.Instance);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // action: success
                        onAction(MyCode.ECode.Succ, "ShareFBTimeline", "");
                    }

                    @Override
                    public void onCancel() {
                        // action: cancel
                        onAction(MyCode.ECode.Cancel, "ShareFBTimeline", "");
                    }

                    // The message carries the exception's string form after a fixed prefix, so the
                    // caller gets the SDK's error text.
                    @Override
                    public void onError(FacebookException e) {
                        // action: error
                        onAction(MyCode.ECode.ShareTimelineFail, "ShareFBTimeline", "shareToTimeline fail:" + e.toString());
                    }
                });

                // If msg is not valid JSON or lacks url or quote, code 6 has already been sent
                // and no dialog is shown.
                ShareContent content = createShareContent("ShareFBTimeline", msg);
                if (null != content)
                    shareDialog.show(content);
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                // Here msg is the raw idToken string from the login info, not a JSON body.
                onAction(info.code, "ShareFBTimeline", info.idToken);
            }
        });
    }

    // String msg:
    //{
    //  url:xxx,
    //  quote:xxx
    //}
    public void shareToFriend(final String msg) {
        // reset
        status = MyCode.EStatus.Start;

        // Follows the same steps as shareToTimeline but opens a MessageDialog and reports failures
        // as ShareFriendFail under "ShareFBFriend".
        checkLogin("ShareFBFriend", new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                status = MyCode.EStatus.Sharing;

                initCallback();

                MessageDialog messageDialog = new MessageDialog(MainActivity.Instance);
                messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // action: success
                        onAction(MyCode.ECode.Succ, "ShareFBFriend", "");
                    }

                    @Override
                    public void onCancel() {
                        // action: cancel
                        onAction(MyCode.ECode.Cancel, "ShareFBFriend", "");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // action: error
                        onAction(MyCode.ECode.ShareFriendFail, "ShareFBFriend", "shareToFriend fail:" + e.toString());
                    }
                });

                // A null result means createShareContent has already reported JsonError, so no
                // dialog opens.
                ShareContent content = createShareContent("ShareFBFriend", msg);
                if (null != content)
                    messageDialog.show(content);
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                onAction(info.code, "ShareFBFriend", info.idToken);
            }
        });
    }

    // String msg:
    //{
    //  fields:id,name,email,
    //  type:large,
    //}
    // ret json str:
    //{
    //  "email": "xxx",
    //  "name": "xxx",
    //  "id": "xxx"
    //}
    public void getUserInfo(final String msg) {
        // reset
        status = MyCode.EStatus.Start;

        // Builds a "me" request for the current access token and copies each top-level key of msg
        // into its parameters as a string. Example: {"fields":"id,name,email"} becomes the
        // parameter fields=id,name,email. The response body is then sent back with Succ.
        checkLogin("FBUserInfo", new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // check null
                        if (null != response) {
                            try {
                                // The callback's object argument is ignored and the response's own
                                // JSON is used. If that JSON is absent, the toString call throws
                                // and the catch reports JsonError instead of Succ.
                                JSONObject userInfo = response.getJSONObject();
                                onAction(MyCode.ECode.Succ, "FBUserInfo", userInfo.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                onAction(MyCode.ECode.JsonError, "FBUserInfo", String.format("--- getUserInfo.onCompleted, parse json error\n%s", e.getMessage()));
                            }
                        } else {
                            onAction(MyCode.ECode.NoResponse, "FBUserInfo", "--- getUserInfo, response is null");
                        }
                    }
                });
                try {
                    Bundle params = new Bundle();
                    // msg is parsed only after the request is built; on a parse failure JsonError
                    // is reported and the request never runs.
                    JSONObject paramsJson = new JSONObject(msg);
                    JSONArray keys = paramsJson.names();
                    // names() is null for an empty object
                    if (null != keys) {
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.getString(i);
                            // getString turns non-string values into text, for example a number 5
                            // becomes "5", so every parameter goes out as a string.
                            String value = paramsJson.getString(key);
                            Log.d(TAG, String.format("--- getUserInfo, key:%s, value:%s", key, value));
                            params.putString(key, value);
                        }
                    }
                    graphRequest.setParameters(params);
                    // Returns at once; the outcome arrives later in onCompleted above.
                    graphRequest.executeAsync();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onAction(MyCode.ECode.JsonError, "FBUserInfo", String.format("--- getUserInfo, parse json error\n%s", e.getMessage()));
                }
            }
        }, new LoginBase.LoginRunnable() {
            @Override
            public void run(LoginBase.CLoginInfo info) {
                onAction(info.code, "FBUserInfo", info.idToken);
            }
        });
    }

    /**
     * Both "url" and "quote" are required, because getString throws on a missing key. On any JSON
     * failure it reports JsonError for the given action and returns null, so callers must check
     * for null before showing a dialog.
     */
    private ShareContent createShareContent(String action, String jsonStr) {
        try {
            JSONObject shareJson = new JSONObject(jsonStr);
            String url = shareJson.getString("url");
            String quote = shareJson.getString("quote");

            return new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(quote)
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
            onAction(MyCode.ECode.JsonError, action, String.format("--- createShareContent, parse json error\n%s", e.getMessage()));
        }
        Log.d(TAG, "createShareContent return null");
        return null;
    }

    /**
     * Wraps the result in an envelope. For example, onAction(Succ, "ShareFBTimeline", "") sends
     * {"code":<Succ value>,"msg":""} to callUnityFunc("ShareFBTimeline", ...).
     */
    private void onAction(@MyCode.ECode int code, String action, String msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);
            MainActivity.callUnityFunc(action, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are forwarded only during a share. Clearing the manager afterwards means a
        // result can reach at most one registered dialog callback.
        if (status == MyCode.EStatus.Sharing) {
            if (null != callbackManager) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                callbackManager = null;
            }
        }

        // Called in every case, so the base class also sees share results as well as its own.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
