/*
 * Checks the splash overlay on the player view: Unity's calls update the progress bar and the tip
 * text, and HideSplash removes both children.
 */
package com.yang.androidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

public class SplashTest extends UnityTestBase {
    @Test
    public void splashShowsProgressAndTipsUntilHidden() {
        // The first child of the content view holds the splash image and the row with the progress
        // bar and tip text.
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof ImageView);
        LinearLayout bar = (LinearLayout) player.getChildAt(1);

        activity.SetProgress("40");
        // A value that is not a number is expected to leave the progress at 40.
        activity.SetProgress("forty");
        activity.ProgressTips("Loading");
        assertEquals(40, ((ProgressBar) bar.getChildAt(0)).getProgress());
        assertEquals("Loading", ((TextView) bar.getChildAt(1)).getText().toString());

        activity.HideSplash("");
        idle();
        assertEquals(0, player.getChildCount());
        // Hiding again with nothing shown must not throw.
        activity.HideSplash("");
    }
}
