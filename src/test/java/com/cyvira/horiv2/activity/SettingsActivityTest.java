/*
 * Opens SettingsActivity with a temporary storage folder and a saved favourites order of 3, then
 * checks the storage summary and three list summaries as they change. A loop picks the three list
 * preferences through their dialogs, moving each to its second entry, which is stored as "1".
 * Storage is changed through FolderChooserDialog, whose choice starts ChangeStorageActivity. The
 * test then sets the new path itself and pauses and resumes the activity, so the summary is shown
 * again for the new folder.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Expects the storage folder's .mangashelf subfolder, two spaces, then the free space in
     * parentheses with two decimals, for example 12.34G free. The digits are stripped out and
     * compared with getUsableSpace divided by 1024 cubed, within 0.05, since free space can shift
     * between the two readings.
     */
    private static void assertStorageSummary(Preference storage, File path) {
        String summary = storage.getSummary().toString();
        String prefix = new File(path, ".mangashelf") + "  (";
        assertTrue(summary, summary.startsWith(prefix) && summary.substring(prefix.length()).matches("\\d+\\.\\d\\dG free\\)"));
        assertEquals(path.getUsableSpace() / (1024.0 * 1024 * 1024), Double.parseDouble(summary.substring(prefix.length()).replaceAll("[^0-9.]", "")), 0.05);
    }

    @Test
    public void summariesShowTheSettingsAndFollowTheirChanges() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = Files.createTempDirectory("storage").toFile();
        // The subfolder next is the one the folder chooser picks later.
        new File(storage, "next").mkdirs();
        Application.getInstance().setStoragePath(storage.getPath());
        // commit writes the value before the activity is built, so the favourites order summary
        // starts at entry index 3.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_favoritesorder_key), "3").commit();

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference storagePref = fragment.findPreference(activity.getString(R.string.settings_storage_key));
        assertStorageSummary(storagePref, storage);
        int[] keys = {R.string.settings_sources_key, R.string.settings_favoritesorder_key, R.string.settings_orientation_key};
        // Expected starting entry of each key: sources and orientation at their first entry,
        // favourites order at the stored 3.
        int[] shown = {0, 3, 0};
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int k = 0; k < keys.length; k++) {
            ListPreference pref = (ListPreference) fragment.findPreference(activity.getString(keys[k]));
            assertEquals(pref.getEntries()[shown[k]], pref.getSummary());
            // Pick the second entry in the preference's dialog.
            list.performItemClick(null, k + 1, k + 1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getListView().performItemClick(null, 1, 1);
            dialog.dismiss();  // the dialog's own dismiss is posted to its window, which Robolectric does not attach
            // The summary is waited for instead of asserted at once after the dialog closes.
            waitFor(() -> pref.getEntries()[1].equals(pref.getSummary()));
            // The second entry of each of these three lists has the stored value 1.
            assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(keys[k]), null));
        }

        // Storage: the folder chooser's choice opens ChangeStorageActivity with the new path.
        list.performItemClick(null, 0, 0);
        // The chooser is a support fragment whose dialog exists only some time after the click, so
        // both are polled.
        waitFor(() -> folderChooser(activity) != null && folderChooser(activity).getDialog() != null);
        FolderChooserDialog chooser = folderChooser(activity);
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        // The index of next among the dialog's items selects that row; a missing folder would give
        // -1.
        chooser.onSelection(dialog, null, dialog.getItems().indexOf("next"), "next");
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeStorageActivity.class.getName(), next.getComponent().getClassName());
        // The new path is sent as an absolute path under the extra key item_id.
        assertEquals(new File(storage, "next").getAbsolutePath(), next.getStringExtra("item_id"));

        // ChangeStorageActivity is not built here; the path is set directly so that the resume
        // below has a new folder to show.
        Application.getInstance().setStoragePath(next.getStringExtra("item_id"));
        // Pausing and resuming the existing controller, rather than building a new activity, keeps
        // storagePref as the preference whose summary is checked.
        controller.pause().resume();
        assertStorageSummary(storagePref, new File(storage, "next"));
    }

    /**
     * Scans the support fragment manager and returns null until the chooser has been added, which
     * the wait above relies on.
     */
    private static FolderChooserDialog folderChooser(SettingsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FolderChooserDialog) return (FolderChooserDialog) f;
        }
        return null;
    }
}
