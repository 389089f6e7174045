/*
 * Hosts a CatalogFragment for the catalog string passed in the intent, publishing that string in a
 * static field and handing it to the fragment as an argument. On teardown it unregisters itself
 * from the default EventBus.
 */
package com.cyvira.horiv2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.fragment.CatalogFragment;

import de.greenrobot.event.EventBus;

public class CatalogActivity extends AppCompatActivity {
    private static final String TAG = "CatalogActivity";
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Static and public, so it holds the value from the most recently created instance and is
     * shared by all.
     */
    public static String mCatalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_tabs);

        // Uses the framework action bar rather than the support one, and only adjusts it when one
        // exists.
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
            this.getActionBar().setHomeButtonEnabled(true);
        }

        if (Strings.D) Log.e(TAG, "onCreate");

        mCatalog = (String) getIntent().getSerializableExtra(ARG_ITEM_ID);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_ITEM_ID, mCatalog);
            CatalogFragment frag = new CatalogFragment();
            frag.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_catalog_tabs, frag).commit();
        }
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");

        // Any failure while unregistering is swallowed so the rest of teardown still runs.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBut unregister failed");
        }

        super.onDestroy();
    }
}
