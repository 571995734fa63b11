// Stand-in for Facebook's timeline share dialog (a share service, not rebuilt).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

public class ShareDialog extends FacebookDialogBase {
    public ShareDialog(Activity activity) {
        super(activity, "com.facebook.SHARE", 0xface + 2);
    }
}
