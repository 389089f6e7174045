/*
 * Shows one manga passed in as a serializable argument: a header with cover, name, chapter count,
 * description and favorite/start buttons above a grid of chapters. When the manga is a favorite,
 * the grid is fed from the database through mDBAdapter; otherwise it is fed from
 * mInfo.chapterinfos through mAdapter, and favoriting switches between the two. Pull-to-refresh
 * queues a MangaInfoJob, and the outcome returns through EventBus handlers on the main thread that
 * may replace mInfo and refill whichever adapter is active. The order is onCreate (argument and
 * bus registration), then onCreateView (views), then onActivityCreated (adapter choice and first
 * refresh).
 */
package com.cyvira.horiv2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.birbit.android.jobqueue.JobManager;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.activity.BrowserActivity;
import com.cyvira.horiv2.activity.ProductDownloadActivity;
import com.cyvira.horiv2.adapter.ProductInfoAdapter;
import com.cyvira.horiv2.adapter.ProductInfoDBAdapter;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.event.MangaInfoEvent;
import com.cyvira.horiv2.event.MangaSkipEvent;
import com.cyvira.horiv2.event.UIEvent;
import com.cyvira.horiv2.job.CleanJob;
import com.cyvira.horiv2.job.MangaInfoJob;
import com.cyvira.horiv2.models.IChapter;
import com.cyvira.horiv2.models.IHistory;
import com.cyvira.horiv2.rest.MangaRest;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ProductInfoFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private final static String TAG = "ProductInfoFragment";
    /**
     * Public static formatters shared by every instance; one yields hour and minute, the other
     * month and day.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");

    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The item being shown; every lifecycle method and handler dereferences it, and it is replaced
     * only by a successful MangaInfoEvent.
     */
    private MangaRest.MangaInfo mInfo;
    private ProductInfoAdapter mAdapter;

    /**
     * Holds chapters read from the database and is bound to the grid only while the manga is a
     * favorite; mAdapter holds the chapters carried in mInfo.
     */
    private ProductInfoDBAdapter mDBAdapter;

    private GridViewWithHeaderAndFooter mGridView;

    private PtrClassicFrameLayout mPtrFrame;
    private ImageView mPhoto;

    private TextView mName;
    private TextView mChaptermax;
    private TextView mDetail;

    private FancyButton mFavoriteButton;
    private FancyButton mStartButton;

    /**
     * LLjobManager receives the refresh jobs and DLjobManager the cleanup job queued when a
     * favorite is removed.
     */
    private JobManager LLjobManager;
    private JobManager DLjobManager;

    public ProductInfoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Strings.D)
            Log.e(TAG, "onCreate");

        setHasOptionsMenu(true);

        // If the argument is missing, mInfo stays null and onCreateView fails on it, so the
        // fragment must always be created with ARG_ITEM_ID set.
        if (getArguments().containsKey(ARG_ITEM_ID))
            mInfo = (MangaRest.MangaInfo) getArguments().getSerializable(
                    ARG_ITEM_ID);

        LLjobManager = Application.getInstance().getLLJobManager();
        DLjobManager = Application.getInstance().getDLJobManager();

        // Registered here and unregistered in onDestroy, so the handlers below receive events for
        // the whole fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D)
            Log.e(TAG, "onDestroy");

        // The unregister is guarded so that a failure there can never stop super.onDestroy from
        // running.
        try {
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

        if (Strings.D)
            Log.e(TAG, "onCreateView");

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is looked up by apisite, so apisite must be a valid index into
        // MainConfig.API_TYPES.
        actionBar.setTitle(MainConfig.API_TYPES[mInfo.apisite]);

        View rootView = inflater.inflate(R.layout.fragment_product_info, container, false);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.product_info_view_pullrefresh);

        // Ties the header's stored last-refresh time to this fragment.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Starting a refresh only queues a job; the spinner stops when a MangaInfoEvent or
                // MangaSkipEvent for this manga calls refreshComplete.
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The header must be pulled 1.2 times its own height to trigger; with pull-to-refresh off,
        // the refresh starts on release rather than during the drag, and the header stays visible
        // until refreshComplete.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);

        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.product_info_view_grid);
        mGridView.setOnItemClickListener(this);

        // The header is inflated without a parent; the grid supplies its layout when addHeaderView
        // attaches it.
        View headerview = inflater.inflate(R.layout.fragment_product_info_header, null);

        mPhoto = (ImageView) headerview.findViewById(R.id.product_info_toppanel_photo);
        mName = (TextView) headerview.findViewById(R.id.product_info_toppanel_name);
        mChaptermax = (TextView) headerview.findViewById(R.id.product_info_toppanel_chaptermax);
        mDetail = (TextView) headerview.findViewById(R.id.product_info_detail);
        mFavoriteButton = (FancyButton) headerview.findViewById(R.id.product_info_toppanel_favorite);
        mStartButton = (FancyButton) headerview.findViewById(R.id.product_info_toppanel_start);

        mDetail.setOnClickListener(this);
        mFavoriteButton.setOnClickListener(this);
        mStartButton.setOnClickListener(this);

        mGridView.addHeaderView(headerview);

        // Fills the header as soon as it exists; onResume repeats this so favorite and history
        // labels reflect changes made in other screens.
        onUpdateDetail();
        return rootView;
    }

    @Override
    public void onDestroyView() {

        if (Strings.D)
            Log.e(TAG, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (Strings.D)
            Log.e(TAG, "onResume");

        onUpdateDetail();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_product_info_download_action:
                if (Strings.D)
                    Log.e(TAG, "onOptionsItemSelected:menu_product_info_download_action");
                if (DBAction.checkMangaInFav(mInfo)) {
                    Intent intent = new Intent(getActivity(), ProductDownloadActivity.class);
                    intent.putExtra(ProductInfoFragment.ARG_ITEM_ID, mInfo);
                    startActivity(intent);
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.menu_product_info_download_alert)
                            .show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (Strings.D)
            Log.e(TAG, "onActivityCreated");

        // The adapters are created only once, so they survive a view being rebuilt and are
        // refilled below instead of replaced.
        if (mAdapter == null)
            mAdapter = new ProductInfoAdapter(getActivity());

        if (mDBAdapter == null)
            mDBAdapter = new ProductInfoDBAdapter(getActivity());

        // Favorites are shown straight from the database without a network refresh; other manga
        // show the chapters already in mInfo and then refresh automatically.
        if (DBAction.checkMangaInFav(mInfo)) {

            mDBAdapter.clear();

            mDBAdapter.addAll(DBAction.getChapterList(mInfo));

            mGridView.setAdapter(mDBAdapter);

        } else {

            mAdapter.clear();
            mAdapter.addAll(mInfo.chapterinfos);

            mGridView.setAdapter(mAdapter);

            // Posted onto the frame's message queue and run 150 ms later, so it starts after this
            // callback has returned; false keeps the animated pull rather than an instant jump.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh(false);
                }
            }, 150);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (Strings.D)
            Log.e(TAG, "onItemClick: " + id);

        // The id is cast to int and used both to look up the clicked chapter and as the start
        // index handed to MangaData, so it has to line up with the list passed alongside it, taken
        // from the database or from mInfo to match the active adapter.
        if (DBAction.checkMangaInFav(mInfo)) {

            // apisite 6 has no in-app reader
            if (mDBAdapter.getItem((int) id).apisite != 6) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra(ARG_ITEM_ID, new MainConfig.MangaData(mInfo
                        , DBAction.getChapterList_toChapterInfo(mInfo)
                        , (int) id));
                startActivity(intent);
            }
        } else {

            if (mAdapter.getItem((int) id).apisite != 6) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra(ARG_ITEM_ID, new MainConfig.MangaData(mInfo
                        , mInfo.chapterinfos
                        , (int) id));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_info_toppanel_favorite:
                if (Strings.D)
                    Log.e(TAG, "onClick:product_info_toppanel_favorite");

                // When the manga is already a favorite, removal needs confirmation; adding takes
                // effect at once.
                if (DBAction.checkMangaInFav(mInfo)) {
                    if (Strings.D)
                        Log.e(TAG, "onClick:product_info_toppanel_favorite:nofavorite");
                    // The onUpdateDetail after this block runs as soon as the dialog opens, so the
                    // button still reads Favorited until the user confirms and the callback
                    // refreshes it again.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.favoritedialog_title)
                            .content(mInfo.name)
                            .positiveText(R.string.favoritedialog_ok)
                            .negativeText(R.string.favoritedialog_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    DBAction.removeMangaFromFav(mInfo);
                                    // The cleanup job goes to the download queue after the
                                    // database entry is removed.
                                    DLjobManager.addJobInBackground(new CleanJob(mInfo));
                                    // Switching back to mAdapter shows whatever chapters mAdapter
                                    // last held; the automatic refresh that follows refills it
                                    // from the new MangaInfoEvent.
                                    mGridView.setAdapter(mAdapter);

                                    mPtrFrame.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPtrFrame.autoRefresh(false);
                                        }
                                    }, 150);
                                    onUpdateDetail();
                                }
                            })
                            .show();
                } else {
                    if (Strings.D)
                        Log.e(TAG, "onClick:product_info_toppanel_favorite:favorite");
                    // After saving, mDBAdapter is refilled from the database and bound, so the
                    // grid shows the chapters the database holds even when the refresh posted
                    // next is skipped; its MangaInfoEvent refills it again, as the manga is now
                    // a favorite.
                    DBAction.saveMangaToFav(mInfo);
                    mDBAdapter.clear();
                    mDBAdapter.addAll(DBAction.getChapterList(mInfo));
                    mGridView.setAdapter(mDBAdapter);

                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.autoRefresh(false);
                        }
                    }, 150);
                }
                onUpdateDetail();
                break;

            case R.id.product_info_toppanel_start:

                if (Strings.D)
                    Log.e(TAG, "onClick:product_info_toppanel_start");

                // Start resumes from the stored history entry rather than an index, and does
                // nothing when the active adapter is empty or when mInfo.apisite is 6; the click
                // handler checks the item's apisite instead.
                if (DBAction.checkMangaInFav(mInfo)) {
                    if (mDBAdapter.getCount() > 0) {
                        if (mInfo.apisite != 6) {
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra(ARG_ITEM_ID,
                                    new MainConfig.MangaData(mInfo
                                            , DBAction.getChapterList_toChapterInfo(mInfo)
                                            , DBAction.getIHistory(mInfo)));
                            startActivity(intent);
                        }
                    }
                } else {
                    if (mAdapter.getCount() > 0) {
                        if (mInfo.apisite != 6) {
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra(ARG_ITEM_ID,
                                    new MainConfig.MangaData(mInfo
                                            , mInfo.chapterinfos
                                            , DBAction.getIHistory(mInfo)));
                            startActivity(intent);
                        }
                    }
                }
                break;

            case R.id.product_info_detail:

                if (Strings.D)
                    Log.e(TAG, "onClick:product_info_detail");

                // The description view is short in the header, so tapping it opens the full text
                // in a dialog.
                new MaterialDialog.Builder(getActivity())
                        .content(mInfo.detail)
                        .positiveText(R.string.detaildialog_ok)
                        .show();
                break;

            default:
                if (Strings.D)
                    Log.e(TAG, "onClick:default");

                break;
        }
    }

    private void onUpdateDetail() {

        // The cover is loaded only for a non-empty URL; otherwise the image view keeps whatever it
        // already showed.
        if (mInfo.photo != null && mInfo.photo.length() > 0) {
            Picasso.with(getContext())
                    .load(mInfo.photo)
                    .placeholder(R.drawable.progress_bar_normal)
                    .error(R.drawable.progress_bar_normal)
                    .into(mPhoto);
        }

        mName.setText(mInfo.name);

        // Integer division drops the remainder, and %4d pads to four characters: a chapter_max of
        // 12500 gives 12, shown as "Ch.  12".
        mChaptermax.setText("Ch." + String.format("%4d", mInfo.chapter_max / 1000));

        mDetail.setText(mInfo.detail);

        // Button color and text mirror the favorite state, read again from the database on every
        // call.
        if (DBAction.checkMangaInFav(mInfo)) {
            mFavoriteButton.setBackgroundColor(Color.parseColor("#8cc9f8"));
            mFavoriteButton.setText("Favorited");
        } else {
            mFavoriteButton.setBackgroundColor(Color.parseColor("#55acee"));
            mFavoriteButton.setText("Favorite it");
        }

        // When history exists, the start button shows the chapter stored in it, and the Start
        // action resumes from that same entry.
        if (DBAction.checkMangaInHis(mInfo)) {
            IHistory hi = DBAction.getIHistory(mInfo);
            mStartButton.setBackgroundColor(Color.parseColor("#8cc9f8"));

            mStartButton.setText("Go:" + hi.chapter);
        } else {
            mStartButton.setBackgroundColor(Color.parseColor("#55acee"));
            mStartButton.setText("Start");
        }
    }

    private void onUpdateData() {
        LLjobManager.addJobInBackground(new MangaInfoJob(mInfo));
    }

    public void onEventMainThread(MangaInfoEvent event) {
        // Every instance on the bus receives every event, so only results for this manga are
        // handled.
        if (DBAction.isSameManga(mInfo, event.getMangaInfoResult().mangainfo)) {
            if (Strings.D)
                Log.e(TAG, "onEventMainThread:MangaInfoEvent:"
                        + event.getMangaInfoResult().mangainfo.name + ":" + event.getMangaInfoResult().mangainfo.chapterinfos.size());
            // Only a result with code 0 replaces mInfo; on any other code the old data stays, yet
            // the spinner still stops and the adapter is refilled from it.
            if (event.getMangaInfoResult().code == 0) {
                mInfo = event.getMangaInfoResult().mangainfo;
            }

            mPtrFrame.refreshComplete();

            // The favorite state decides the source: database chapters for favorites, the freshly
            // received chapter list otherwise.
            if (DBAction.checkMangaInFav(mInfo)) {

                mDBAdapter.clear();
                mDBAdapter.addAll(DBAction.getChapterList(mInfo));
                mDBAdapter.notifyDataSetChanged();

            } else {

                mAdapter.clear();
                mAdapter.addAll(mInfo.chapterinfos);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A skipped job brings no data, so the only work is stopping the refresh spinner for this
     * manga.
     */
    public void onEventMainThread(MangaSkipEvent event) {

        if (DBAction.isSameManga(mInfo, event.getMangaInfo())) {
            if (Strings.D)
                Log.e(TAG, "onEventMainThread:MangaSkipEvent:" + event.getMangaInfo().name);

            mPtrFrame.refreshComplete();
        }
    }

    public void onEventMainThread(UIEvent event) {

        // type 1: chapter changed, type 0: manga changed
        if (event.getType() == UIEvent.STATUS_CHAPTER) {
            if (DBAction.isSameManga(mInfo, event.getChapterInfo()) && DBAction.checkMangaInFav(mInfo)) {

                mDBAdapter.clear();
                mDBAdapter.addAll(DBAction.getChapterList(mInfo));
                mDBAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == UIEvent.STATUS_MANGA) {
            if (DBAction.isSameManga(mInfo, event.getMangaInfo()) && DBAction.checkMangaInFav(mInfo)) {

                mDBAdapter.clear();
                mDBAdapter.addAll(DBAction.getChapterList(mInfo));
                mDBAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads this manga's chapters from the database on a background thread, then refills
     * mDBAdapter and binds it to the grid on the UI thread.
     */
    private class GetIChapterListTask extends AsyncTask<Object, Void, List<IChapter>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<IChapter> doInBackground(Object... value) {

            // Reads mInfo when the background work runs, so it uses whatever mInfo holds at that
            // moment rather than when the task was created.
            return DBAction.getChapterList(mInfo);
        }

        @Override
        protected void onPostExecute(List<IChapter> results) {

            mDBAdapter.clear();
            mDBAdapter.addAll(results);

            mGridView.setAdapter(mDBAdapter);
        }
    }
}
