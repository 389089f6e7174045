/*
 * Shows a paged grid of manga list results for one query item, where pull-to-refresh reloads page
 * one and a load-more footer fetches the following pages. Both paths change the shared mItem
 * (site, page) and queue a MangaListJob on the application's UI job manager. Results return as
 * MangaListEvent through EventBus, which the fragment joins in onCreate and leaves in onDestroy.
 * The event handler filters by query, then replaces or appends adapter data and closes the
 * matching progress indicator.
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
import com.cyvira.horiv2.adapter.ProductGridAdapter;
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

public class ProductGridFragment extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Query state read from the ARG_ITEM_ID argument; the same instance is handed to every
     * MangaListJob, and its site and page fields are set on it before each request.
     */
    private MainConfig.MainItem mItem;

    private static final String TAG = "ProductGridFragment";
    private ProductGridAdapter mAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreGridViewContainer mLoadmoreContainer;
    private JobManager UIjobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onCreate");
        // Without this argument mItem stays null, and every later method dereferences it, so
        // callers must always supply ARG_ITEM_ID.
        if (getArguments().containsKey(ARG_ITEM_ID)){
            mItem = (MainConfig.MainItem)(getArguments().getSerializable(ARG_ITEM_ID));
        }
        UIjobManager = Application.getInstance().getUIJobManager();
        // Registered for the fragment's whole life, not just its view's, so results can arrive
        // while the view is being recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        // The unregister is guarded so that any failure there still lets super.onDestroy run.
        try{
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBut unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView:"+mItem.cgi);
        View rootView = inflater.inflate(R.layout.fragment_product_grid,
                container, false);
        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.product_grid_view);
        mGridView.setOnItemClickListener(this);
        // pull-to-refresh setup
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.product_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Checks mGridView itself rather than the passed content view, so a pull only
                // starts a refresh when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With this false, the refresh fires when the finger is released past the threshold (1.2
        // times the header height) rather than as soon as the threshold is reached.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mLoadmoreContainer = (LoadMoreGridViewContainer) rootView.findViewById(R.id.product_grid_view_loadmore);
        // Pages are not fetched on scroll; onLoadMore runs only when the footer asks for more.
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
        if (Strings.D) Log.e(TAG, "onDestroyView:"+mItem.cgi);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create the adapter and trigger the first refresh only once
        if (mAdapter == null) {
            mAdapter = new ProductGridAdapter(getActivity());
            // The adapter persists across view recreation, so this automatic first load of page
            // one happens only once per fragment instance; autoRefresh leads to onRefreshBegin and
            // then onUpdateData.
            mPtrFrame.postDelayed(new Runnable() {
                @Override public void run() {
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
        // The source preference is stored as a string with a default of "0" and is parsed as an
        // integer.
        String sourceid  = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0");
        // source changed in settings: reload from the first page instead
        if (mItem.site!=Integer.valueOf(sourceid)) {
            mLoadmoreContainer.loadMoreFinish(false, true);
            onUpdateData();
        } else {
            // The page is advanced before queueing, so after page 1 has loaded, the next request
            // asks for page 2.
            mItem.page++;
            UIjobManager.addJobInBackground(new MangaListJob(mItem));
        }
    }

    private void onUpdateData() {
        // take the current source from settings before reloading
        mItem.site = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"));
        // restart from the first page
        mItem.page = 1;
        UIjobManager.addJobInBackground(new MangaListJob(mItem));
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so the views
     * can be touched directly.
     */
    public void onEventMainThread(MangaListEvent e) {
        //only response the event from this query ID
        if (mItem.cgi.equals(e.getMainItem().cgi)
                && mAdapter!=null
                && mItem.keyword!=null
                &&mItem.keyword.equals(e.getMainItem().keyword)) {
            if (Strings.D) Log.e(TAG, "onEventMainThread:MangaListEvent:" + e.getMainItem().cgi);
            // check result code
            if (e.getMangaListResult().code == 0) {
                //update data
                if (e.getMainItem().page == 1) {
                    mAdapter.clear();
                    mAdapter.addAll(e.getMangaListResult().mangainfos);
                    mPtrFrame.refreshComplete();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.addAll(e.getMangaListResult().mangainfos);
                    if (e.getMangaListResult().mangainfos.size() > 0) {
                        mLoadmoreContainer.loadMoreFinish(false, true);
                    } else {
                        mLoadmoreContainer.loadMoreFinish(false, false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                //change status back
                if (e.getMainItem().page == 1) {
                    mPtrFrame.refreshComplete();
                } else {
                    mLoadmoreContainer.loadMoreFinish(false, false);
                }
                if (Strings.D) Toast.makeText(getActivity(), e.getMangaListResult().msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
