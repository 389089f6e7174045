/*
 * Drives the local-folder reader through Robolectric. One test starts it with its page-list task
 * held back and checks that input has no effect. The other picks a folder of Base64-named empty
 * files in the main screen's folder chooser and follows the reader that the choice launches. Page
 * order, the shown file URIs and the page counter text after volume keys and a gesture change are
 * all read through helpers shared with BrowserActivityTest.
 */
package com.cyvira.horiv2.activity;

import static com.cyvira.horiv2.activity.BrowserActivityTest.key;
import static com.cyvira.horiv2.activity.BrowserActivityTest.pageText;
import static com.cyvira.horiv2.activity.BrowserActivityTest.shownImages;
import static com.cyvira.horiv2.activity.BrowserActivityTest.startedBy;
import static com.cyvira.horiv2.activity.BrowserActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class BrowserLocalActivityTest extends AppTestBase {

    /**
     * Scans the tab activity's fragments for the folder chooser and returns null while none is
     * attached, which is the condition the waitFor below polls on.
     */
    private static FolderChooserDialog chooser(MainTabsActivity tabs) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderChooserDialog) return (FolderChooserDialog) fragment;
        }
        return null;
    }

    @Test
    public void keysAndTapsBeforeThePageListLoadsTurnNothing() throws Exception {
        // A paused executor keeps each AsyncTask queued and nothing in this test runs it, so the
        // reader never gets its page list.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        BrowserLocalActivity reader = Robolectric.buildActivity(BrowserLocalActivity.class,
                new Intent().putExtra(BrowserLocalActivity.ARG_ITEM_ID, Application.getInstance().getCacheDir())).setup().get();
        // Keys and taps are sent only once the pager has a width, so they reach a laid-out view;
        // with no pages loaded the counter text has to stay empty.
        waitFor(() -> reader.findViewById(R.id.browser_viewpager).getWidth() > 0);
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        tap(reader, 0.5f);
        tap(reader, 0.9f);
        assertEquals("", pageText(reader));
    }

    @Test
    public void openChosenFolderPagesThroughBase64NamedImagesInOrderBothDirections() throws Exception {
        // The storage path points at a folder whose only subfolder is comic, so the chooser can
        // list it by that name.
        File storage = new File(Application.getInstance().getCacheDir(), "storage");
        File folder = new File(storage, "comic");
        folder.mkdirs();
        String[] pages = {"70003", "20001", "90002"}; // first digit random, the rest is the page
        // Each page becomes an empty file named by the Base64 of its digits, so only the name
        // carries the order.
        for (String page : pages) new FileOutputStream(new File(folder, Base64.encode(page.getBytes()))).close();
        Application.getInstance().setStoragePath(storage.getPath());
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("online") != null);
        // The open action shows the folder chooser; selecting comic and pressing the positive
        // button makes the tabs activity start the local reader.
        shadowOf(tabs).clickMenuItem(R.id.menu_online_fragment_open_action);
        waitFor(() -> chooser(tabs) != null);
        FolderChooserDialog chooser = chooser(tabs);
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        chooser.onSelection(dialog, null, dialog.getItems().indexOf("comic"), "comic");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        BrowserLocalActivity reader = startedBy(tabs, BrowserLocalActivity.class).get();
        waitFor(() -> "1/3".equals(pageText(reader)));
        String[] expected = new String[3];
        // The expected order follows the digits after the first one: 20001, 90002 and 70003 sort
        // as 0001, 0002 and 0003, whereas whole names would give 20001, 70003, 90002.
        for (int i = 0; i < 3; i++) expected[i] = "file://" + new File(folder, Base64.encode(new String[]{"20001", "90002", "70003"}[i].getBytes()));
        assertArrayEquals(expected, shownImages(reader));
        // With the default gesture setting, volume up moves from page 1 to page 2.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("2/3", pageText(reader));

        shadowOf(reader).clickMenuItem(R.id.menu_browser_gesture);
        MaterialDialog gesture = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing the second gesture option reloads the reader at page 1; after that, volume up
        // still advances and volume down steps back.
        gesture.setSelectedIndex(1);
        gesture.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "1/3".equals(pageText(reader)));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("2/3", pageText(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("1/3", pageText(reader));
    }
}
