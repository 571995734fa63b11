/*
 * Checks that Firebase messaging events reach MessagingService and that only pushes with a
 * notification are forwarded as JSON to Unity's persistent callback, then that a new token is
 * written to the Firebase file.
 */
package com.yang.androidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.yang.androidaar.firebase.MessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class PushTest extends UnityTestBase {
    @Test
    public void pushWithNotificationReachesUnityAndNewTokenIsSaved() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(push, 0);
        // The manifest must route MESSAGING_EVENT to MessagingService as the first match.
        assertEquals(MessagingService.class.getName(), services.get(0).serviceInfo.name);

        // Built from a copy, so this data-only push carries only from and gift; the extras added
        // below go to push alone.
        Robolectric.buildService(MessagingService.class, new Intent(push).putExtra("from", "1").putExtra("gift", "7"))
                .create().startCommand(0, 1);
        assertTrue(replies("OnPerCall", "FirebasePush").isEmpty());
        push.putExtra("from", "1").putExtra("gcm.notification.title", "T").putExtra("gcm.notification.body", "B")
                .putExtra("gcm.notification.image", "https://a.b/i.png").putExtra("gift", "7");
        MessagingService service = Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 2).get();
        // data keeps only the custom gift entry, without from or the gcm.notification keys, and
        // slashes are escaped the way org.json writes them.
        assertEquals(Collections.singletonList("{\"title\":\"T\",\"body\":\"B\",\"imageURL\":\"https:\\/\\/a.b\\/i.png\",\"data\":{\"gift\":\"7\"}}"),
                replies("OnPerCall", "FirebasePush"));

        // Afterwards the file must hold exactly the new token.
        service.onNewToken("token-2");
        assertEquals("token-2", new String(Files.readAllBytes(Tools.getFile(activity, MainActivity.File_Firebase).toPath())));
    }
}
