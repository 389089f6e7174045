/*
 * Builds the management screen of four buttons that share one click handler, dispatched by view
 * id. One button starts the share intent from Utils.createAppShareIntent, one opens
 * SettingsActivity, and the disk and free-disk buttons only log. The free-disk label is computed
 * once, when the view is created, from the application's storage path.
 */
package com.cyvira.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.Utils;
import com.cyvira.horiv2.activity.SettingsActivity;
import com.cyvira.horiv2.util.DownloadFile;

import java.io.File;

import mehdi.sakout.fancybuttons.FancyButton;

/* Id: ManageFragment
 *
 * Manage Fragment.
 */
public class ManageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ManageFragment";
    /**
     * All four are set in onCreateView and register this fragment as their click listener.
     */
    private FancyButton mAppshareButton, mDiskButton, mSettingsButton, mFreediskButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Strings.D) Log.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (Strings.D) Log.e(TAG, "onCreateView");

        //Action Bar Title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_settings));

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);

        mAppshareButton = (FancyButton) rootView.findViewById(R.id.manage_appshare);
        mDiskButton = (FancyButton) rootView.findViewById(R.id.manage_disk);
        mSettingsButton = (FancyButton) rootView.findViewById(R.id.manage_settings);
        mFreediskButton = (FancyButton) rootView.findViewById(R.id.manage_freedisk);

        mAppshareButton.setOnClickListener(this);
        mDiskButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mFreediskButton.setOnClickListener(this);

        // The label is built only here, so it shows the free space as of view creation and is not
        // refreshed while the view lives.
        mFreediskButton.setText(getString(R.string.manage_free_disk)
                + ": "
                + DownloadFile.getFreediskInfo(new File(Application.getInstance().getStoragePath()))  //pathToCheck
        );

        return rootView;
    }

    @Override
    public void onDestroyView() {

        if (Strings.D) Log.e(TAG, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        // Ids are compared against layout ids; a clicked view not matched below falls to the
        // default and only logs.
        switch (view.getId()) {

            // startActivity throws ActivityNotFoundException if no activity can handle the built
            // intent.
            case R.id.manage_appshare:
                if (Strings.D) Log.e(TAG, "onClick:manage_appshare");
                //Share App
                startActivity(Utils.createAppShareIntent());
                break;

            case R.id.manage_disk:
                if (Strings.D) Log.e(TAG, "onClick:manage_disk");
                break;

            case R.id.manage_settings:
                if (Strings.D) Log.e(TAG, "onClick:manage_settings");
                //Open Settings
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;

            case R.id.manage_freedisk:
                if (Strings.D) Log.e(TAG, "onClick:manage_freedisk");

                break;

            default:
                if (Strings.D) Log.e(TAG, "onClick:default");
        }

    }
}
