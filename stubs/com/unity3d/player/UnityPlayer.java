// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer): the engine is not rebuilt.
// A plain FrameLayout; UnitySendMessage prints each message and keeps it, in order, for the
// example and the tests to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, message}. */
    public static final List<String[]> Messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        Messages.add(new String[]{gameObject, method, message});
    }
}
