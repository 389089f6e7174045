/*
 * Settings screen. The activity hosts a static SettingsFragment built from R.xml.settings, which
 * keeps each list preference's summary equal to its chosen entry and opens a folder chooser for
 * the storage location. The chooser reports back to the activity through FolderCallback, and
 * onFolderSelection starts ChangeStorageActivity with the chosen path. The storage summary is
 * rebuilt in onResume, so it is current again when the user comes back.
 */
package com.cyvira.horiv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.util.DownloadFile;

import java.io.File;
import java.io.Serializable;

public class SettingsActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {

	private static final String TAG = "SettingsActivity";

	/**
	 * Set only on first creation; a restored activity does not reassign it.
	 */
	private static SettingsFragment mSettingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Strings.D) Log.e(TAG, "onCreate");

		// Uses the platform fragment manager because PreferenceFragment is a framework fragment,
		// not a support one. Replacing android.R.id.content lets the fragment fill the screen
		// without a layout file, and the guard keeps a restore from adding a second copy.
		if (savedInstanceState == null) {
			mSettingsFragment = new SettingsFragment();
			getFragmentManager().beginTransaction()
				.replace(android.R.id.content, mSettingsFragment)
				.commit();
		}
	}

	@Override
	public void onDestroy() {

		if (Strings.D) Log.e(TAG, "onDestroy");

		super.onDestroy();
	}

	public static class SettingsFragment extends PreferenceFragment {

		private static final String TAG = "SettingsFragment";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (Strings.D) Log.e(TAG, "onCreate");

			addPreferencesFromResource(R.xml.settings);

			// findPreference returns null for a key missing from R.xml.settings, so every key
			// looked up here must be declared there.
			Preference mStoragePreference = findPreference(getString(R.string.settings_storage_key));
			mStoragePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					String path = Application.getInstance().getStoragePath();
					// The cast needs the host to be SettingsActivity, since that is the
					// FolderCallback the chooser reports to. The chooser opens at the current
					// storage path.
					new FolderChooserDialog.Builder((SettingsActivity) getActivity())
						.chooseButton(R.string.md_choose_label)
						.initialPath(path)
						.show();
					// Returning true marks the click as handled.
					return true;
				}
			});

			ListPreference mSourcesPreference = (ListPreference) findPreference(getString(R.string.settings_sources_key));
			mSourcesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					ListPreference mSourcesPreference = (ListPreference) findPreference(getString(R.string.settings_sources_key));
					// Each list stores its entry's index as its value string, so newValue is
					// parsed and used to pick the label. For example, newValue "2" shows
					// getEntries()[2]. Returning true lets the new value be saved.
					mSourcesPreference.setSummary(mSourcesPreference.getEntries()[Integer.valueOf(newValue.toString())]);
					return true;
				}
			});

			ListPreference mFavoritesorderPreference = (ListPreference) findPreference(getString(R.string.settings_favoritesorder_key));
			mFavoritesorderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					ListPreference mFavoritesorderPreference = (ListPreference) findPreference(getString(R.string.settings_favoritesorder_key));
					// Same index-to-label lookup as for the sources list.
					mFavoritesorderPreference.setSummary(mFavoritesorderPreference.getEntries()[Integer.valueOf(newValue.toString())]);
					return true;
				}
			});

			ListPreference mOrientationPreference = (ListPreference) findPreference(getString(R.string.settings_orientation_key));
			mOrientationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					ListPreference mOrientationPreference = (ListPreference) findPreference(getString(R.string.settings_orientation_key));
					// Same index-to-label lookup as for the sources list.
					mOrientationPreference.setSummary(mOrientationPreference.getEntries()[Integer.valueOf(newValue.toString())]);
					return true;
				}
			});

		}

		@Override
		public void onDestroy() {

			if (Strings.D) Log.e(TAG, "onDestroy");

			super.onDestroy();
		}

		@Override
		public void onResume() {
			super.onResume();

			if (Strings.D) Log.e(TAG, "onResume");

			Preference mStoragePreference = findPreference(getString(R.string.settings_storage_key));
			// The summary shows the storage path joined with ".mangashelf", followed by the
			// free-space text that DownloadFile.getFreediskInfo gives for the storage root. It is
			// recomputed on each resume, so it reflects a path chosen in the meantime.
			mStoragePreference.setSummary(new File(Application.getInstance().getStoragePath(), ".mangashelf").toString()
				+ "  (" + DownloadFile.getFreediskInfo(new File(Application.getInstance().getStoragePath())) + ")");

			ListPreference mSourcesPreference = (ListPreference) findPreference(getString(R.string.settings_sources_key));
			// getEntry gives the label of the saved value, so summaries are correct when first
			// shown, before any change listener has run.
			mSourcesPreference.setSummary(mSourcesPreference.getEntry());

			ListPreference mFavoritesorderPreference = (ListPreference) findPreference(getString(R.string.settings_favoritesorder_key));
			mFavoritesorderPreference.setSummary(mFavoritesorderPreference.getEntry());

			ListPreference mOrientationPreference = (ListPreference) findPreference(getString(R.string.settings_orientation_key));
			mOrientationPreference.setSummary(mOrientationPreference.getEntry());
		}

		@Override
		public void onPause() {

			if (Strings.D) Log.e(TAG, "onPause");

			super.onPause();
		}
	}

	@Override
	public void onFolderSelection(FolderChooserDialog dialog, File folder) {

		if (Strings.D) Log.e(TAG, "onFolderSelection:" + folder.getAbsolutePath());

		Intent intent = new Intent(this, ChangeStorageActivity.class);
		// The path goes as a Serializable String under the literal "item_id", the same key string
		// the other activities name ARG_ITEM_ID.
		intent.putExtra("item_id", (Serializable) folder.getAbsolutePath());
		startActivity(intent);
	}

	/**
	 * Dismissing without a choice leaves the storage path as it was.
	 */
	@Override
	public void onFolderChooserDismissed(FolderChooserDialog dialog) {
	}

}
