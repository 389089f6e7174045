/*
 * Switches MainTabsActivity to the tab tagged user and checks the manage screen. It compares the
 * free-disk label with the storage path's usable space, checks that the share button sends a
 * plain-text intent, and checks that the settings button starts SettingsActivity.
 */
package com.cyvira.horiv2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.activity.MainTabsActivity;
import com.cyvira.horiv2.activity.SettingsActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ManageFragmentTest extends AppTestBase {

    @Test
    public void shareSettingsAndFreeDiskLabel() throws Exception {
        MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("user");
        // The label exists only after the tab's fragment has built its view, so it is polled by
        // id.
        waitFor(() -> activity.findViewById(R.id.manage_freedisk) != null);

        String label = ((TextView) activity.findViewById(R.id.manage_freedisk)).getText().toString();
        // The label reads Storage: then a number with two decimals and G free; the number is the
        // usable bytes divided by 1024 cubed, allowed 0.05 of drift.
        assertTrue(label, label.matches("Storage: \\d+\\.\\d\\dG free"));
        assertEquals(new File(Application.getInstance().getStoragePath()).getUsableSpace() / (1024.0 * 1024 * 1024),
                Double.parseDouble(label.replaceAll("[^0-9.]", "")), 0.05);

        activity.findViewById(R.id.manage_appshare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text only has to contain the package name, not match a fixed message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        activity.findViewById(R.id.manage_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
