/*
 * Shows a pull-to-refresh grid of catalogs and opens a catalog screen when one is tapped. onCreate
 * reads the MainItem argument, takes the UI job manager and registers with EventBus;
 * onActivityCreated creates the adapter once and starts the first load. onUpdateData writes the
 * chosen source into mItem.site and queues a CatalogJob in the background, whose result arrives as
 * a CatalogEvent in onEventMainThread, which fills the adapter or shows the error message and ends
 * the refresh either way.
 */
package com.cyvira.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.activity.CatalogActivity;
import com.cyvira.horiv2.adapter.CatalogListAdapter;
import com.cyvira.horiv2.event.CatalogEvent;
import com.cyvira.horiv2.job.CatalogJob;
import com.cyvira.horiv2.rest.CatalogRest;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;

public class CatalogListFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String ARG_ITEM_ID = "item_id";
    private static final String TAG = "CatalogListFragment";

    private JobManager UIjobManager;

    private MainConfig.MainItem mItem;
    private CatalogListAdapter mAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    private PtrClassicFrameLayout mPtrFrame;

    public CatalogListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (Strings.D) Log.e(TAG, "onCreate");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = (MainConfig.MainItem) getArguments().getSerializable(ARG_ITEM_ID);
        }
        // Registration here pairs with the unregister in onDestroy, so the fragment keeps
        // receiving CatalogEvent while its view is destroyed and rebuilt; EventBus finds
        // onEventMainThread by its name and runs it on the main thread.
        UIjobManager = Application.getInstance().getUIJobManager();
        // Register for events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        try {
            // Any failure in unregistering is swallowed so that super.onDestroy still runs, which
            // Android requires.
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D)
                Log.e(TAG, "onDestroy: EventBut unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mItem is dereferenced here and in onDestroyView, so it is null, and these calls throw,
        // when the fragment was created without the item argument.
        if (Strings.D) Log.e(TAG, "onCreateView" + mItem.cgi);
        // Get the view (to-be) inflated
        View rootView = inflater.inflate(
                R.layout.fragment_catalog_grid, container, false);
        // Set up PTR
        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.catalog_grid_view);
        mGridView.setOnItemClickListener(this);
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.catalog_grid_view_pullrefresh);
        // Set update handler
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull starts onUpdateData, and the header stays until onEventMainThread calls
        // refreshComplete; a pull is allowed only while the grid is scrolled to its top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });
        // Set view properties
        mPtrFrame.setResistance(1.7f);
        // The header must be pulled to 1.2 times its height before releasing starts a refresh.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With this false the refresh begins when the finger is released past the threshold, not
        // as soon as the threshold is crossed.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView" + mItem.cgi);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is kept across view recreation, so returning from the back stack reattaches
        // the loaded items without a new request; only the first creation loads.
        if (mAdapter == null) {
            mAdapter = new CatalogListAdapter(getActivity());
            onUpdateData();
        }
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (Strings.D)
            Toast.makeText(getActivity(), "Item Clicked: " + position, Toast.LENGTH_SHORT).show();
        //Get the selected catalog info
        Intent detailIntent = new Intent(getActivity(), CatalogActivity.class);
        // Items in the adapter are CatalogInfo objects; the catalog value is passed under
        // CatalogFragment's key so CatalogActivity can hand it on as a catalog name.
        CatalogRest.CatalogInfo ci = (CatalogRest.CatalogInfo) mAdapter.getItem(position);
        detailIntent.putExtra(CatalogFragment.ARG_ITEM_ID, (Serializable) ci.catalog);
        startActivity(detailIntent);
    }

    /**
     * The source is reread on every load, so a change in settings takes effect on the next pull;
     * an unset preference gives site 0.
     */
    private void onUpdateData() {
        // Get the source settings
        mItem.site = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"));
        // Start job
        UIjobManager.addJobInBackground(new CatalogJob(mItem));
    }

    /**
     * Result code 0 replaces the whole grid contents with the new list, for example 12 old items
     * become the 8 received; any other code keeps the old items and shows the result message
     * instead.
     */
    public void onEventMainThread(CatalogEvent event) {
        if (Strings.D)
            Log.e(TAG, "onEventMainThread:CatalogEvent: " + event.getCatalogResult().cataloginfos.size());
        if (event.getCatalogResult().code == 0) {
            mAdapter.clear();
            mAdapter.addAll(event.getCatalogResult().cataloginfos);
            mPtrFrame.refreshComplete();
            mAdapter.notifyDataSetChanged();
        } else {
            mPtrFrame.refreshComplete();
            Toast.makeText(getActivity(), event.getCatalogResult().msg, Toast.LENGTH_SHORT).show();
        }
    }
}
