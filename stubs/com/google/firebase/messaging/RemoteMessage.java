// Stand-in for a Firebase Cloud Messaging push (a push service, not rebuilt), read from what the
// push carries: "from", the notification under "gcm.notification.title", ".body" and ".image",
// and every other key as data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NotificationPrefix = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from") && !key.startsWith(NotificationPrefix)) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NotificationPrefix)) {
                return new Notification();
            }
        }
        return null;
    }

    public class Notification {
        public String getTitle() {
            return bundle.getString(NotificationPrefix + "title");
        }

        public String getBody() {
            return bundle.getString(NotificationPrefix + "body");
        }

        public Uri getImageUrl() {
            String image = bundle.getString(NotificationPrefix + "image");
            return image == null ? null : Uri.parse(image);
        }
    }
}
