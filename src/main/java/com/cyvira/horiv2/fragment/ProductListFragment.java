/*
 * Shows a paged grid of list entries for the MainConfig.MainItem passed in the fragment arguments.
 * Pull-to-refresh and the first automatic refresh reload page 1, and the load-more footer asks for
 * the next page; both work by setting fields on mItem and queueing a MangaListJob on the
 * application's UI job manager. Results come back as MangaListEvent on the main thread through
 * EventBus. The handler drops events for other lists, then either replaces or extends the adapter
 * and closes whichever indicator started the request. mItem is mutable state shared by all three
 * paths: its site and page change before every job is queued and are read again when results
 * arrive.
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
import com.cyvira.horiv2.activity.ProductInfoActivity;
import com.cyvira.horiv2.adapter.ProductListAdapter;
import com.cyvira.horiv2.event.MangaListEvent;
import com.cyvira.horiv2.job.MangaListJob;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ProductListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "ProductListFragment";
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Read from the ARG_ITEM_ID argument. onLoadMoreItems, onUpdateData and onEventMainThread
     * dereference it without a check, so that argument must be supplied.
     */
    private MainConfig.MainItem mItem;
    private ProductListAdapter mAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreGridViewContainer mLoadmoreContainer;
    private JobManager UIjobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Strings.D) Log.e(TAG, "onCreate");

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = (MainConfig.MainItem) getArguments().getSerializable(ARG_ITEM_ID);
        }

        UIjobManager = Application.getInstance().getUIJobManager();
        // Registered here and unregistered in onDestroy, so events are received for the fragment's
        // whole life and not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        // The unregister is wrapped so that a failure there cannot skip super.onDestroy().
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBut unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);

        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.product_grid_view);
        mGridView.setOnItemClickListener(this);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.product_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the grid itself can be pulled down, that is,
                // when it is scrolled to its top. The grid is checked instead of the content view
                // the library passes in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        // The user must pull 1.2 times the header height to trigger a refresh. With
        // setPullToRefresh(false) the refresh starts on release, not as soon as that distance is
        // reached.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        // The header stays open until refreshComplete() is called from the event handler.
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // load more container
        mLoadmoreContainer = (LoadMoreGridViewContainer) rootView.findViewById(R.id.product_grid_view_loadmore);
        // The next page is not requested by scrolling to the end of the grid; it needs an explicit
        // trigger from the load-more footer.
        mLoadmoreContainer.setAutoLoadMore(false);
        mLoadmoreContainer.useDefaultHeader();
        mLoadmoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                onLoadMoreItems();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created once per fragment instance. When the view is recreated, the
        // existing adapter and its rows are reattached without a new fetch. Only the first time is
        // a refresh scheduled, 150 ms later, and it reaches onUpdateData through the PtrHandler.
        if (mAdapter == null) {
            mAdapter = new ProductListAdapter(getActivity());
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh(false);
                }
            }, 150);
        }
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Strings.D) Toast.makeText(getActivity(), "Item Clicked: " + position, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        intent.putExtra(ARG_ITEM_ID, mAdapter.getItem(position));
        startActivity(intent);
    }


    private void onLoadMoreItems() {
        // The source site is stored as a string preference with a default of "0". A non-numeric
        // stored value makes Integer.valueOf throw.
        int curSite = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"));
        // If the source changed since the last load, the next page of the new site is not appended
        // to the old list. Instead the footer is closed and the list restarts from page 1, so
        // pages from two sites are never mixed.
        if (mItem.site != curSite) {
            mLoadmoreContainer.loadMoreFinish(false, true);
            onUpdateData();

            return;
        }

        // The page is advanced before the job is queued, so a list on page 3 requests page 4. The
        // increment stays even if that request fails.
        mItem.page += 1;
        UIjobManager.addJobInBackground(new MangaListJob(mItem));
    }

    private void onUpdateData() {
        // A refresh always resets both site and page, so later load-more calls compare against
        // this site.
        mItem.site = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"));
        mItem.page = 1;
        UIjobManager.addJobInBackground(new MangaListJob(mItem));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MangaListEvent event) {
        // An event is applied only when cgi and keyword both match mItem and the adapter exists. A
        // null mItem.keyword causes every event to be ignored.
        if (!mItem.cgi.equals(event.getMainItem().cgi)
                || mAdapter == null
                || mItem.keyword == null
                || !mItem.keyword.equals(event.getMainItem().keyword))
            return;

        if (Strings.D) Log.e(TAG, "onEventMainThread:MangaListEvent:" + event.getMainItem().cgi);

        // Code 0 is success. Any other code is treated as a failure and shows only the server's
        // msg.
        if (event.getMangaListResult().code == 0) {
            // Page 1 answers a refresh, so the whole list is replaced and the pull header is
            // closed.
            if (event.getMainItem().page == 1) {
                mAdapter.clear();
                mAdapter.addAll(event.getMangaListResult().mangainfos);

                mPtrFrame.refreshComplete();
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.addAll(event.getMangaListResult().mangainfos);
                // A non-empty page leaves load-more available. An empty page tells the container
                // there is nothing more to load.
                if (event.getMangaListResult().mangainfos.size() > 0) {
                    mLoadmoreContainer.loadMoreFinish(false, true);
                } else {
                    mLoadmoreContainer.loadMoreFinish(false, false);
                }

                mAdapter.notifyDataSetChanged();
            }
        } else {
            // On failure, the page number of the event decides whether the refresh header or the
            // load-more footer is closed.
            if (event.getMainItem().page == 1) {
                mPtrFrame.refreshComplete();
            } else {
                mLoadmoreContainer.loadMoreFinish(false, false);
            }
            if (Strings.D)
                Toast.makeText(getActivity(), event.getMangaListResult().msg, Toast.LENGTH_SHORT).show();
        }
    }
}
