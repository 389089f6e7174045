/*
 * Shows the favourite manga kept in the local database as a grid, sorted by an order code held in
 * default SharedPreferences. onActivityCreated, the sort menu, pull-to-refresh and EventBus
 * MangaInfoEvent deliveries all refill the same adapter from DBAction.getMangaList_toMangaInfo
 * with mMangaListOrder, so that field must be set before any reload. Pull-to-refresh also queues
 * one MangaInfoJob per favourite on the shared JobManager. The grid is reloaded again only when a
 * MangaInfoEvent arrives for a manga still in the favourites. Tapping a cell opens
 * ProductInfoActivity with the tapped adapter item.
 */
package com.cyvira.horiv2.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.activity.ProductInfoActivity;
import com.cyvira.horiv2.adapter.ProductGridAdapter;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.event.MangaInfoEvent;
import com.cyvira.horiv2.job.MangaInfoJob;
import com.cyvira.horiv2.rest.MangaRest;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/* Id: FavoriteGridFragment
 *
 * Favorite Grid Fragment. It used only local DB.
 */
public class FavoriteGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Extra key under which onItemClick passes the tapped item to ProductInfoActivity; the pager
     * in OnlineFragment uses the same literal as its argument key.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private static final String TAG = "FavoriteGridFragment";
    private JobManager LLjobManager;
    private GridViewWithHeaderAndFooter mGridView;
    private ProductGridAdapter mAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreGridViewContainer mLoadmoreContainer;
    private SharedPreferences mPreferences;
    /**
     * Sort code shared by the menu, the preference and every DB query: 0 default, 1 type, 2 name,
     * 3 last update.
     */
    private int mMangaListOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // After this debug-only log, the order preference is parsed from a string; a missing key
        // gives 0, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (Strings.D) Log.e(TAG, "onCreate");

        //prefs
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        {
            //List order
            mMangaListOrder = Integer.valueOf(
                    mPreferences.getString( getResources().getString(R.string.settings_favoritesorder_key),
                            String.valueOf(DBAction.ORDER_BY_DEFAULT)
                    ));
        }

        //JobManager
        LLjobManager = Application.getInstance().getLLJobManager();

        //Registry EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");

        // Pairs the EventBus registration at the end of onCreate, so onEventMainThread stops being
        // delivered once the fragment is destroyed; any Throwable is swallowed so super.onDestroy
        // still runs.
        try {
            //Unregistry EventBus
            EventBus.getDefault().unregister(this);
        }
        catch (Throwable t){
            if (Strings.D)Log.e(TAG,"onDestroy: EventBut unregister failed");
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (Strings.D) Log.e(TAG, "onCreateView");

        //Action Bar Title
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_favorites));

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_grid, container, false);

        // Set up the interface.
        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.product_grid_view);

        //Click action
        mGridView.setOnItemClickListener(this);

        // Set up pull-to-refresh
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.product_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A release past the threshold calls onUpdateData, which reloads from the DB and ends the
        // refresh itself.
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while the grid is scrolled to its top, so a downward
                // drag mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });
        // Resistance 1.7 slows the header against the finger; refresh fires once the pull reaches
        // 1.2 times the header height, and frame and header take 200 ms and 1000 ms to close.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With this off, refresh starts on release rather than as soon as the threshold is
        // crossed.
        mPtrFrame.setPullToRefresh(false);

        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // Set up loadMoreContainer
        mLoadmoreContainer = (LoadMoreGridViewContainer) rootView.findViewById(R.id.product_grid_view_loadmore);

        // Auto load is off and loadMoreFinish(false, false) reports a non-empty result with
        // nothing more, because the whole favourites list comes from one DB query.
        mLoadmoreContainer.setAutoLoadMore(false);

        mLoadmoreContainer.useDefaultHeader();

        mLoadmoreContainer.loadMoreFinish(false, false);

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

        // The adapter is created once and kept across view recreation, then cleared and refilled
        // so a rebuilt view shows the current DB contents.
        if (mAdapter == null) {
            mAdapter = new ProductGridAdapter(getActivity());
        }

        // Set up mAdapter
        mAdapter.clear();
        mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (Strings.D) Toast.makeText(getActivity(), "Item Clicked: " + position, Toast.LENGTH_SHORT).show();

        //Open ProductInfoActivity
        Intent productIntent = new Intent(getActivity(), ProductInfoActivity.class);
        // The adapter item at the tapped position is passed whole; ProductInfoActivity must read
        // it with the same ARG_ITEM_ID key.
        productIntent.putExtra(ARG_ITEM_ID, mAdapter.getItem(position));
        startActivity(productIntent);
    }

    /**
     * Re-reads the order preference instead of trusting mMangaListOrder, so a value saved since
     * onCreate is reflected in the checked item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_favorite_fragment, menu);

        //prefs
        {
            //List order
            mMangaListOrder = Integer.valueOf(
                    mPreferences.getString(getResources().getString(R.string.settings_favoritesorder_key),
                            String.valueOf(DBAction.ORDER_BY_DEFAULT)
                    ));
            if (Strings.D) Log.e(TAG, "onCreateOptionsMenu:"+mMangaListOrder);
            //set checked
            switch (mMangaListOrder) {
                case DBAction.ORDER_BY_DEFAULT:
                    menu.findItem(R.id.settings_favoritesorder_default).setChecked(true);
                    break;
                case DBAction.ORDER_BY_TYPE:
                    menu.findItem(R.id.settings_favoritesorder_type).setChecked(true);
                    break;
                case DBAction.ORDER_BY_NAME:
                    menu.findItem(R.id.settings_favoritesorder_name).setChecked(true);
                    break;
                case DBAction.ORDER_BY_LASTUPDATE:
                    menu.findItem(R.id.settings_favoritesorder_lastupdate).setChecked(true);
                    break;
                // Any code outside 0 to 3 checks the default item, though mMangaListOrder keeps
                // the unknown value for queries.
                default:
                    menu.findItem(R.id.settings_favoritesorder_default).setChecked(true);
                    break;
            }
        }
    }

    /**
     * Each sort item sets its code from the same table as onCreateOptionsMenu; any other item
     * leaves the code unchanged but still reaches the save and reload below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings_favoritesorder_default:
                item.setChecked(true);
                mMangaListOrder = DBAction.ORDER_BY_DEFAULT;
                break;
            case R.id.settings_favoritesorder_type:
                item.setChecked(true);
                mMangaListOrder = DBAction.ORDER_BY_TYPE;
                break;
            case R.id.settings_favoritesorder_name:
                item.setChecked(true);
                mMangaListOrder = DBAction.ORDER_BY_NAME;
                break;
            case R.id.settings_favoritesorder_lastupdate:
                item.setChecked(true);
                mMangaListOrder = DBAction.ORDER_BY_LASTUPDATE;
                break;
        }

        //prefs
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            //save value
            editor.putString(
                    getResources().getString(R.string.settings_favoritesorder_key),
                    String.valueOf(mMangaListOrder));
            editor.apply();
        }

        //update data from DB
        mAdapter.clear();
        // Reloading with the new code re-sorts the grid at once; e.g. choosing name sets 2, saves
        // "2", and queries with order 2.
        mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
        mAdapter.notifyDataSetChanged();

        return super.onOptionsItemSelected(item);
    }

    //UPDATE DATA
    private void onUpdateData(){
        // Set up mAdapter
        mAdapter.clear();
        // The grid is refilled from the DB first, before any job has reported back.
        mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
        mAdapter.notifyDataSetChanged();

        //Search new info
        //Check chapters
        for(MangaRest.MangaInfo mi: DBAction.getMangaList_toMangaInfo(mMangaListOrder)){
            // Each favourite gets its own background MangaInfoJob on the shared JobManager; the
            // list is queried a second time, so it uses whatever the DB holds now.
            LLjobManager.addJobInBackground(new MangaInfoJob(mi));
        }

        // addJobInBackground only queues the job, so the header closes right away rather than when
        // the jobs finish.
        mPtrFrame.refreshComplete();
    }

    /*
     * EventBus
     */
    // This method will be called when a MangaInfoEvent is posted
    public void onEventMainThread(MangaInfoEvent event){
        // EventBus delivers this on the main thread because of its method name, so the adapter can
        // be touched directly; events for manga not in the favourites are ignored, otherwise the
        // whole list is reloaded in the current order.
        if(DBAction.checkMangaInFav(event.getMangaInfoResult().mangainfo)) {
            //update list
            if (Strings.D)
                Log.e(TAG, "onEventMainThread:MangaInfoEvent:"
                        + event.getMangaInfoResult().mangainfo.name
                        + ":"
                        + event.getMangaInfoResult().mangainfo.chapterinfos.size()
                );
            // Set up mAdapter
            mAdapter.clear();
            mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
            mAdapter.notifyDataSetChanged();
        }
    }
}
