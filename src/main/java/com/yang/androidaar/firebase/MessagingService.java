/*
 * Receives Firebase Cloud Messaging callbacks. For a message with a notification payload, it
 * builds a JSON object holding the title, body, image URL and data map, then passes its string to
 * MainActivity.callUnityPerFunc under the name FirebasePush. On a token refresh, it forwards the
 * new token to the shared FirebaseHelper for storage.
 */
package com.yang.androidaar.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yang.androidaar.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//android 接收 firebase 消息
public class MessagingService extends FirebaseMessagingService {
    private final String TAG = "--- MessagingService";
    //收到一个消息
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "--- From: " + message.getFrom());
        
        RemoteMessage.Notification note = message.getNotification();
        // Data-only messages have no notification part, so nothing is forwarded for them.
        if(note != null){
            JSONObject jsonObj = getJsonObject(note, message.getData());
            MainActivity.callUnityPerFunc("FirebasePush", jsonObj.toString());
        }
    }

    private JSONObject getJsonObject(RemoteMessage.Notification note, Map<String, String> data) {
        JSONObject jsonObj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing title, body or
            // image URL leaves that field out of the result.
            jsonObj.put("title", note.getTitle());
            jsonObj.put("body", note.getBody());
            jsonObj.put("imageURL", note.getImageUrl());
            if(data != null)
            {
                // Each data entry becomes a field of a nested object, e.g. a map {id=7} ends up as
                // "data":{"id":"7"}.
                JSONObject dataObj = new JSONObject(data);
                jsonObj.put("data", dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    public void onNewToken(String token){
        super.onNewToken(token);
        FirebaseHelper.getIns().saveToken(token);
    }
}
