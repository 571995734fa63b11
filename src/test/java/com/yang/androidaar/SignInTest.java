/*
 * Runs Google and Facebook sign-in, profile, sign-out and Facebook share calls through
 * MainActivity, answering each screen it starts as that screen would. Each sequence covers a
 * cancelled, empty or error answer, a good answer, and a repeat call that needs no screen once
 * signed in, then checks the reply codes in call order.
 */
package com.yang.androidaar;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SignInTest extends UnityTestBase {
    /**
     * The result extras that a successful Google sign-in screen returns; StoreTest reuses them.
     */
    static Intent googleAccount() {
        return new Intent().putExtra("id", "g1").putExtra("idToken", "gt").putExtra("email", "a@b.c").putExtra("name", "Ann");
    }

    /**
     * The result extras of a Facebook login that succeeded.
     */
    static Intent facebookToken() {
        return new Intent().putExtra("access_token", "ft").putExtra("user_id", "f1");
    }

    @Test
    public void googleSignInRepliesAccountOrCancelThenSignsOut() throws Exception {
        activity.SignInGoogle("");
        Intent screen = answer(RESULT_CANCELED, null);
        // The sign-in screen is given, as serverClientId, the value GetStringVaule returns for
        // server_client_id.
        assertEquals(MainActivity.GetStringVaule("server_client_id"), screen.getStringExtra("serverClientId"));
        activity.SignInGoogle("");
        // RESULT_OK with no account extras is expected to reply 2, which is different from the
        // cancel's 1.
        answer(RESULT_OK, new Intent());
        activity.SignInGoogle("");
        answer(RESULT_OK, googleAccount());
        // Once signed in, a further call replies 0 at once and starts no screen.
        activity.SignInGoogle("");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(1, 2, 0, 0), codes("SignInGoogle"));
        assertEquals("gt", new JSONObject(replies("SignInGoogle").get(3)).getString("idToken"));

        activity.GGUserInfo("{}");
        // The msg is a JSON string that holds the account's email and name.
        JSONObject info = new JSONObject(new JSONObject(replies("GGUserInfo").get(0)).getString("msg"));
        assertEquals("a@b.c", info.getString("email"));
        assertEquals("Ann", info.getString("name"));

        activity.SignOutGoogle("");
        idle();
        // Sign-out replies with the plain text logout ok, not with JSON.
        assertEquals(Collections.singletonList("logout ok"), replies("SignOutGoogle"));
        activity.GGUserInfo("{}");
        // After sign-out, GGUserInfo opens the sign-in screen again, and cancelling it replies 1.
        answer(RESULT_CANCELED, null);
        assertEquals(Arrays.asList(0, 1), codes("GGUserInfo"));
    }

    @Test
    public void facebookSignInProfileAndSignOut() throws Exception {
        activity.SignInFacebook("");
        answer(RESULT_CANCELED, null);
        activity.SignInFacebook("");
        // An error extra with RESULT_OK counts as failure code 2.
        answer(RESULT_OK, new Intent().putExtra("error", "denied"));
        activity.SignInFacebook("");
        answer(RESULT_OK, facebookToken());
        activity.SignInFacebook("");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(1, 2, 0, 0), codes("SignInFacebook"));
        assertEquals("f1", new JSONObject(replies("SignInFacebook").get(3)).getString("id"));

        activity.FBUserInfo("{\"fields\":\"id,name\"}");
        // The bad JSON call is expected to reply 6 first; the profile reply, although it was asked
        // for first, comes second after idle.
        activity.FBUserInfo("not json");
        idle();
        assertEquals(Arrays.asList(6, 0), codes("FBUserInfo"));
        assertEquals("{\"id\":\"f1\"}", new JSONObject(replies("FBUserInfo").get(1)).getString("msg"));

        activity.SignOutFacebook("");
        idle();
        assertEquals(Collections.singletonList("logout ok"), replies("SignOutFacebook"));
        activity.FBUserInfo("{}");
        // Once signed out, a profile request first starts the Facebook login screen.
        assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void facebookSharesReplyTheShareScreensAnswer() throws Exception {
        String link = "{\"url\":\"https://a.b/c\",\"quote\":\"q\"}";
        // Not yet logged in, so the share first opens the login screen, and the share screen with
        // the url follows once that is answered.
        activity.ShareFBTimeline(link);
        Intent screen = answer(RESULT_OK, facebookToken());
        assertEquals("com.facebook.LOGIN", screen.getAction());
        screen = answer(RESULT_OK, null);
        assertEquals("https://a.b/c", screen.getStringExtra("url"));
        activity.ShareFBTimeline(link);
        answer(RESULT_CANCELED, null);
        activity.ShareFBTimeline(link);
        // A cancel with an error extra replies 8 and one without replies 1; a link with no url
        // replies 6 and starts nothing.
        answer(RESULT_CANCELED, new Intent().putExtra("error", "e"));
        activity.ShareFBTimeline("{\"quote\":\"q\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(0, 1, 8, 6), codes("ShareFBTimeline"));

        activity.ShareFBFriend(link);
        // Friend sharing opens a com.facebook.MESSAGE screen, and an error with RESULT_OK here
        // replies 7.
        assertEquals("com.facebook.MESSAGE", answer(RESULT_OK, new Intent().putExtra("error", "e")).getAction());
        activity.ShareFBFriend(link);
        answer(RESULT_OK, null);
        activity.ShareFBFriend("not json");
        assertEquals(Arrays.asList(7, 0, 6), codes("ShareFBFriend"));
    }
}
