/*
 * Obtains the Firebase instance ID token and stores it. One shared instance first checks Google
 * service support through Tools, then requests the ID asynchronously. On success it passes the
 * token to saveToken, which keeps it in mToken and writes non-empty values to firebaseId.txt
 * through Tools. MessagingService.onNewToken also feeds refreshed tokens into saveToken.
 */
package com.yang.androidaar.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.yang.androidaar.MainActivity;
import com.yang.androidaar.Tools;

import java.io.IOException;

public class FirebaseHelper {
    private final String TAG = "--- FirebaseHelper";
    private String mToken = "";

    static FirebaseHelper instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * mToken set through one caller is seen by the others.
     */
    public static FirebaseHelper getIns() {
        if (instance == null)
            instance = new FirebaseHelper();

        return instance;
    }
    public void init(){
        // Without Google service support the tip is shown and the token request is skipped
        // entirely, so mToken stays empty.
        if(Tools.checkIsSupportGoogle() == false){
            Tools.CTip01 tip_Info = new Tools.CTip01();
            tip_Info.title = "Tips";
            tip_Info.msg = "Device don't support Google Service so that can't receive notification.";
            tip_Info.yes = "Ok";
            Tools.tips02(MainActivity.Instance, tip_Info, null);
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed request is only logged, with no retry, and nothing is stored.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "--- getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult().getToken();
                        saveToken(token);
                    }
                });
    }

    public void saveToken(String token){
        Log.d(TAG, "--- saveToken1:" + token);
        // mToken is updated even for a null or empty token, while the file is written only for
        // non-empty ones, so an empty value never overwrites the saved file.
        mToken = token;
        if(token != null && !token.isEmpty())
        {
            try {
                Tools.writeFile(MainActivity.Instance, "firebaseId.txt", token);
            }
            catch (IOException e) {
                // A write failure is logged and swallowed, and mToken still holds the new token.
                Log.e(TAG, "--- saveToken: err:" + e.getMessage());
            }
        }
    }
}
