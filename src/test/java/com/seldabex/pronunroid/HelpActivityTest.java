/*
 * Tests that the help screen loads the bundled help page, that the asset exists with its content,
 * and that Up is handled with the dashboard as the parent screen.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;

import androidx.core.app.NavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpPageAndUpReturnsToTheDashboard() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.help_webview);
        assertEquals("file:///android_asset/help/help.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream help = activity.getAssets().open("help/help.html")) {
            assertTrue(new String(help.readAllBytes(), "UTF-8").contains("Guess the symbol"));
        }

        // clickMenuItem returns true only when the activity handles the item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(DashboardActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }
}
