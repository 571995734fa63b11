// Stand-in for Facebook's message share dialog (a share service, not rebuilt).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

public class MessageDialog extends FacebookDialogBase {
    public MessageDialog(Activity activity) {
        super(activity, "com.facebook.MESSAGE", 0xface + 3);
    }
}
