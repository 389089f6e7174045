/*
 * Fragment that lists the chapters of one manga, passed in its arguments, and lets the user mark
 * chapters for download, pause or delete and then apply those marks. Chapters come from the local
 * database through DBAction, and only when the manga is a favorite. The list is kept both in
 * mIChapterList and in a ProductDownloadDBAdapter bound to a grid whose header holds the action
 * controls. Taps and select-all write an action into the high bits of each chapter's in-memory
 * status. The Go button starts ActionGoTask, which checks each marked chapter against the
 * database, updates its stored status and queues DownloadJob or CleanJob on the shared download
 * JobManager. UIEvents on EventBus keep the list in step as jobs change chapter or manga state.
 * The lifecycle sets state in order: onCreate reads the manga and registers on the bus,
 * onCreateView builds the views, and onActivityCreated creates the adapter and loads the list.
 */
package com.cyvira.horiv2.fragment;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.birbit.android.jobqueue.JobManager;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.adapter.ProductDownloadDBAdapter;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.event.UIEvent;
import com.cyvira.horiv2.job.CleanJob;
import com.cyvira.horiv2.job.DownloadJob;
import com.cyvira.horiv2.models.IChapter;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.PermisionUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ProductDownloadFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private static final String TAG = "ProductDownloadFragment";
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
    /**
     * Backing adapter for the grid; created in onActivityCreated and refilled from mIChapterList
     * or the database on every reload.
     */
    private ProductDownloadDBAdapter mDBAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Chapters currently shown, carrying action marks in the bits above the low byte; replaced as
     * a whole on each reload from the database, and never loaded if the manga is not a favorite.
     */
    public List<IChapter> mIChapterList;
    /**
     * Shared job queue from the Application, where download and clean jobs are added.
     */
    private JobManager DLjobManager;
    /**
     * Manga whose chapters are shown, read from the ARG_ITEM_ID argument; its name titles the
     * action bar and it keys every database query here.
     */
    private MangaRest.MangaInfo mInfo;

    /**
     * Selected action. When nothing is checked, getCheckedRadioButtonId returns -1, and each
     * switch below then sends it through default into its download branch.
     */
    private RadioGroup mActionRadioGroup;
    private FancyButton mSelectallButton;
    private FancyButton mGoButton;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductDownloadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onCreate");
        setHasOptionsMenu(true);

        // Arguments must be set by the caller; without the ARG_ITEM_ID key mInfo stays null while
        // onCreateView still reads mInfo.name.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mInfo = (MangaRest.MangaInfo) getArguments().getSerializable(ARG_ITEM_ID);
        }
        DLjobManager = Application.getInstance().getDLJobManager();
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, not just while the view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        // Unregister errors are caught and only logged, so super.onDestroy always runs.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBut unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(mInfo.name);
        View rootView = inflater.inflate(R.layout.fragment_product_info, container, false);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.product_info_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down reloads the chapter list through onUpdateData, which also calls
        // refreshComplete to close the header.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.product_info_view_grid);
        mGridView.setOnItemClickListener(this);

        // The action controls live in a grid header rather than the fragment layout; they are
        // inflated without a parent and all send their clicks to onClick.
        View headerView = inflater.inflate(R.layout.fragment_product_download_header, null);
        mActionRadioGroup = (RadioGroup) headerView.findViewById(R.id.product_download_radio_group);
        RadioButton downloadRadioButton = (RadioButton) headerView.findViewById(R.id.product_download_radio_download);
        RadioButton pauseRadioButton = (RadioButton) headerView.findViewById(R.id.product_download_radio_pause);
        RadioButton deleteRadioButton = (RadioButton) headerView.findViewById(R.id.product_download_radio_delete);
        mSelectallButton = (FancyButton) headerView.findViewById(R.id.product_download_action_selectall);
        mGoButton = (FancyButton) headerView.findViewById(R.id.product_download_action_go);

        downloadRadioButton.setOnClickListener(this);
        pauseRadioButton.setOnClickListener(this);
        deleteRadioButton.setOnClickListener(this);
        mSelectallButton.setOnClickListener(this);
        mGoButton.setOnClickListener(this);

        // The header is added here, before onActivityCreated sets the adapter on the grid.
        mGridView.addHeaderView(headerView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product_download, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Cancel closes the whole host activity, not only this fragment.
        if (id == R.id.menu_product_download_cancel_action) {
            if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_product_download_cancel_action");
            getActivity().finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onActivityCreated");

        // Reused if this instance already built one, for example when the view is created again.
        if (mDBAdapter == null) {
            mDBAdapter = new ProductDownloadDBAdapter(getActivity());
        }
        // Chapters load only for a favorite manga; otherwise the grid gets no adapter and
        // mIChapterList is not filled here.
        if (DBAction.checkMangaInFav(mInfo)) {
            mDBAdapter.clear();
            mIChapterList = DBAction.getChapterList(mInfo);
            mDBAdapter.addAll(mIChapterList);
            mGridView.setAdapter(mDBAdapter);
        }
        // Verify permission
        PermisionUtils.verifyStoragePermissions(this.getActivity());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Strings.D)
            Log.e(TAG, "onItemClick: " + position + " " + id);

        // The adapter item is looked up by the row id passed in, and that object is changed in
        // place.
        IChapter iChapter = mDBAdapter.getItem((int) id);

        // Low byte holds the chapter status, the bits above it the selected action
        switch (mActionRadioGroup.getCheckedRadioButtonId()) {
            case R.id.product_download_radio_download:
            default:
                if (Strings.D)
                    Log.e(TAG, String.format("onItemClick:download %08x", iChapter.status));
                // Only a chapter whose low-byte status fits the chosen action gets marked; any
                // other chapter keeps its status. Marking keeps the low byte and replaces the
                // upper bits, so a second tap gives the same value and does not unmark the
                // chapter.
                if ((iChapter.status & 0xFF) == DBAction.STATUS_INTERNET) {
                    iChapter.status = (iChapter.status & 0xFF) + DBAction.STATUS_DOWNLOAD_ACTION;
                } else if ((iChapter.status & 0xFF) == DBAction.STATUS_PAUSED) {
                    iChapter.status = (iChapter.status & 0xFF) + DBAction.STATUS_DOWNLOAD_ACTION;
                }
                if (Strings.D)
                    Log.e(TAG, String.format("onItemClick:download %08x", iChapter.status));
                break;
            case R.id.product_download_radio_pause:
                if (Strings.D)
                    Log.e(TAG, String.format("onItemClick:pause %08x", iChapter.status));
                // Pause marks only chapters that are DOWNLOADING, and delete below marks only
                // chapters in DOWNLOAD.
                if ((iChapter.status & 0xFF) == DBAction.STATUS_DOWNLOADING) {
                    iChapter.status = (iChapter.status & 0xFF) + DBAction.STATUS_PAUSE_ACTION;
                }
                if (Strings.D)
                    Log.e(TAG, String.format("onItemClick:pause %08x", iChapter.status));
                break;
            case R.id.product_download_radio_delete:
                if (Strings.D)
                    Log.e(TAG, String.format("onItemClick:delete %08x", iChapter.status));
                if ((iChapter.status & 0xFF) == DBAction.STATUS_DOWNLOAD) {
                    iChapter.status = (iChapter.status & 0xFF) + DBAction.STATUS_DELETE_ACTION;
                }
                if (Strings.D)
                    Log.e(TAG, String.format("onItemClick:delete %08x", iChapter.status));
                break;
        }
        // Writes the changed object back at its own index, which indexOf finds by equals; this
        // relies on the adapter item being present in mIChapterList.
        mIChapterList.set(mIChapterList.indexOf(iChapter), iChapter);
        mDBAdapter.notifyDataSetChanged();

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case (R.id.product_download_action_go):
                if (Strings.D)
                    Log.e(TAG, "onClick:product_download_action_go");
                onActionGo();
                break;

            case (R.id.product_download_action_selectall):
                if (Strings.D)
                    Log.e(TAG, "onClick:product_download_action_selectall");
                onActionSelectall();
                break;

            // Each action button reloads the list from the database, which drops marks made under
            // the previous action, and then relabels the Go button.
            case (R.id.product_download_radio_download):
                if (Strings.D)
                    Log.e(TAG, "onClick:product_download_radio_download");
                onUpdateData();
                mGoButton.setText("Download");
                break;

            case (R.id.product_download_radio_pause):
                if (Strings.D)
                    Log.e(TAG, "onClick:product_download_radio_pause");
                onUpdateData();
                mGoButton.setText("Pause");
                break;

            case (R.id.product_download_radio_delete):
                if (Strings.D)
                    Log.e(TAG, "onClick:product_download_radio_delete");
                onUpdateData();
                mGoButton.setText("Delete");
                break;

            default:
                if (Strings.D)
                    Log.e(TAG, "onClick:default");

        }

    }

    /**
     * Drops the current marks by reloading from the database, then marks every chapter whose
     * status fits the selected action, using the same rules as onItemClick. For example, with
     * download selected and chapters whose low bytes are INTERNET, PAUSED and DOWNLOAD, only the
     * first two get the download mark.
     */
    private void onActionSelectall() {
        IChapter chapter;
        int i;
        switch (mActionRadioGroup.getCheckedRadioButtonId()) {
            case R.id.product_download_radio_download:
            default:
                if (Strings.D)
                    Log.e(TAG, "onActionSelectall:download");
                // The adapter is cleared before the new list is fetched and is filled again only
                // after the marking loop.
                mDBAdapter.clear();
                mIChapterList = DBAction.getChapterList(mInfo);
                for (i = 0; i < mIChapterList.size(); i++) {
                    chapter = mIChapterList.get(i);
                    if ((chapter.status & 0xFF) == DBAction.STATUS_INTERNET) {
                        chapter.status = (chapter.status & 0xFF) + DBAction.STATUS_DOWNLOAD_ACTION;
                    } else if ((chapter.status & 0xFF) == DBAction.STATUS_PAUSED) {
                        chapter.status = (chapter.status & 0xFF) + DBAction.STATUS_DOWNLOAD_ACTION;
                    }
                    mIChapterList.set(i, chapter);
                }
                mDBAdapter.addAll(mIChapterList);
                mDBAdapter.notifyDataSetChanged();
                break;
            case R.id.product_download_radio_pause:
                if (Strings.D)
                    Log.e(TAG, "onActionSelectall:pause");
                mDBAdapter.clear();
                mIChapterList = DBAction.getChapterList(mInfo);
                for (i = 0; i < mIChapterList.size(); i++) {
                    chapter = mIChapterList.get(i);
                    if ((chapter.status & 0xFF) == DBAction.STATUS_DOWNLOADING) {
                        chapter.status = (chapter.status & 0xFF) + DBAction.STATUS_PAUSE_ACTION;
                    }
                    mIChapterList.set(i, chapter);
                }
                mDBAdapter.addAll(mIChapterList);
                mDBAdapter.notifyDataSetChanged();
                break;
            case R.id.product_download_radio_delete:
                if (Strings.D)
                    Log.e(TAG, "onActionSelectall:delete");
                mDBAdapter.clear();
                mIChapterList = DBAction.getChapterList(mInfo);
                for (i = 0; i < mIChapterList.size(); i++) {
                    chapter = mIChapterList.get(i);
                    if ((chapter.status & 0xFF) == DBAction.STATUS_DOWNLOAD) {
                        chapter.status = (chapter.status & 0xFF) + DBAction.STATUS_DELETE_ACTION;
                    }
                    mIChapterList.set(i, chapter);
                }
                mDBAdapter.addAll(mIChapterList);
                mDBAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Starts a new ActionGoTask with the action constant that matches the selected button;
     * doInBackground acts only on chapters whose upper status bits equal that constant.
     */
    private void onActionGo() {
        switch (mActionRadioGroup.getCheckedRadioButtonId()) {
            case R.id.product_download_radio_download:
            default:
                if (Strings.D)
                    Log.e(TAG, "onActionGo:download");
                new ActionGoTask().execute(DBAction.STATUS_DOWNLOAD_ACTION);
                break;
            case R.id.product_download_radio_pause:
                if (Strings.D)
                    Log.e(TAG, "onActionGo:pause");
                new ActionGoTask().execute(DBAction.STATUS_PAUSE_ACTION);
                break;
            case R.id.product_download_radio_delete:
                if (Strings.D)
                    Log.e(TAG, "onActionGo:delete");
                new ActionGoTask().execute(DBAction.STATUS_DELETE_ACTION);
                break;
        }
    }

    /**
     * Applies the marked actions. It disables the controls, walks mIChapterList off the main
     * thread, updates the database and queues jobs, shows a running count on the Go button, then
     * enables the controls again and announces the manga change.
     */
    private class ActionGoTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The controls, the action buttons in the group and the pull-to-refresh stay disabled
            // while the task runs and are enabled again in onPostExecute. This blocks a second run
            // from starting on the same list, and a reload from replacing it meanwhile.
            mActionRadioGroup.setEnabled(false);
            for (int i = 0; i < mActionRadioGroup.getChildCount(); i++)
                mActionRadioGroup.getChildAt(i).setEnabled(false);
            mPtrFrame.setEnabled(false);
            mSelectallButton.setEnabled(false);
            mGoButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Integer... action) {
            int count = 0;
            IChapter chapter;

            // This switch mirrors onActionGo; an unknown action value falls into the download
            // branch.
            switch (action[0]) {
                case DBAction.STATUS_DOWNLOAD_ACTION:
                default:
                    PermisionUtils.verifyStoragePermissions(getActivity());
                    // Walks from the last element to the first: with 3 chapters it visits indices
                    // 2, 1, 0, so jobs are queued in reverse list order.
                    for (int i = 0; i < mIChapterList.size(); i++) {
                        chapter = mIChapterList.get(mIChapterList.size() - 1 - i);
                        // A chapter qualifies only when its in-memory low byte is INTERNET or
                        // PAUSED, its upper bits hold the download mark, and the database still
                        // reports INTERNET or PAUSED. Chapters whose stored state changed after
                        // the list was loaded are therefore skipped.
                        if ((((chapter.status & 0xFF) == DBAction.STATUS_INTERNET)
                                || ((chapter.status & 0xFF) == DBAction.STATUS_PAUSED))
                                && ((chapter.status & 0xFFFFFF00) == DBAction.STATUS_DOWNLOAD_ACTION)
                                && (DBAction.checkChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_INTERNET)
                                || DBAction.checkChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_PAUSED))) {
                            // The stored status becomes DOWNLOADING before the DownloadJob is
                            // queued.
                            DBAction.setChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_DOWNLOADING);
                            DLjobManager.addJobInBackground(new DownloadJob(MangaRest.IChapterToChapterInfo(chapter)));
                            count++;
                            // Progress is published on every fifth match. With 12 matches the
                            // button shows 5, then 10, and the last 2 are never shown before
                            // onPostExecute writes Success.
                            if (count % 5 == 0) {
                                publishProgress(count);
                            }
                        }
                    }
                    break;
                case DBAction.STATUS_PAUSE_ACTION:
                    for (int i = 0; i < mIChapterList.size(); i++) {
                        chapter = mIChapterList.get(mIChapterList.size() - 1 - i);
                        // Pause needs a chapter that is DOWNLOADING in memory and in the database
                        // and is marked for pause; it only rewrites the stored status to PAUSED
                        // and queues no job.
                        if (((chapter.status & 0xFF) == DBAction.STATUS_DOWNLOADING)
                                && ((chapter.status & 0xFFFFFF00) == DBAction.STATUS_PAUSE_ACTION)
                                && (DBAction.checkChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_DOWNLOADING))) {
                            DBAction.setChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_PAUSED);
                            count++;
                            if (count % 5 == 0) {
                                publishProgress(count);
                            }
                        }
                    }
                    break;
                case DBAction.STATUS_DELETE_ACTION:
                    for (int i = 0; i < mIChapterList.size(); i++) {
                        chapter = mIChapterList.get(mIChapterList.size() - 1 - i);
                        // Delete needs a chapter in DOWNLOAD, both in memory and in the database,
                        // that is marked for delete; its stored status goes back to INTERNET and a
                        // CleanJob is queued for it.
                        if (((chapter.status & 0xFF) == DBAction.STATUS_DOWNLOAD)
                                && ((chapter.status & 0xFFFFFF00) == DBAction.STATUS_DELETE_ACTION)
                                && (DBAction.checkChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_DOWNLOAD))) {
                            DBAction.setChapterStatus(MangaRest.IChapterToChapterInfo(chapter), DBAction.STATUS_INTERNET);
                            DLjobManager.addJobInBackground(new CleanJob(MangaRest.IChapterToChapterInfo(chapter)));
                            count++;
                            if (count % 5 == 0) {
                                publishProgress(count);
                            }
                        }
                    }
                    break;
            }

            // The result is always true, and onPostExecute shows Success without reading it.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Replaces the button label with the number of chapters handled so far.
            mGoButton.setText(String.valueOf(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mGoButton.setText("Success");
            // Enables again the same controls that onPreExecute disabled.
            mActionRadioGroup.setEnabled(true);
            for (int i = 0; i < mActionRadioGroup.getChildCount(); i++)
                mActionRadioGroup.getChildAt(i).setEnabled(true);
            mPtrFrame.setEnabled(true);
            mSelectallButton.setEnabled(true);
            mGoButton.setEnabled(true);
            // Posting STATUS_MANGA also reaches this fragment's onEventMainThread, which reloads
            // the list from the database when isSameManga matches and the manga is a favorite,
            // replacing the marked list.
            EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request from PermisionUtils is handled. Only the first grant result is
        // checked, and the result is just logged; nothing else changes.
        if (requestCode != PermisionUtils.REQUEST_EXTERNAL_STORAGE) {
            return;
        }

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Strings.D) Log.e(TAG, "onRequestPermissionsResult:granted");

        } else {
            if (Strings.D) Log.e(TAG, "onRequestPermissionsResult:deny");
        }
    }

    /**
     * Reloads the chapters of a favorite manga from the database, dropping every unapplied mark.
     * It ends the pull-to-refresh in every case, so the header closes even when nothing was
     * loaded.
     */
    private void onUpdateData() {
        if (DBAction.checkMangaInFav(mInfo)) {
            mDBAdapter.clear();
            mIChapterList = DBAction.getChapterList(mInfo);
            mDBAdapter.addAll(mIChapterList);
            mDBAdapter.notifyDataSetChanged();
        }
        mPtrFrame.refreshComplete();
    }

    /**
     * EventBus delivers each UIEvent here on the main thread while the fragment is registered. A
     * chapter event updates one row; a manga event reloads the whole list.
     */
    public void onEventMainThread(UIEvent event) {
        if (event.getType() == UIEvent.STATUS_CHAPTER) {
            if (DBAction.isSameManga(mInfo, event.getChapterInfo())) {
                for (int i = 0; i < mIChapterList.size(); i++) {
                    IChapter chapter = mIChapterList.get(i);
                    if (DBAction.isSameChapter(chapter, event.getChapterInfo())) {
                        // The status is replaced by the value stored in the database, which also
                        // clears any action mark on that chapter; the loop stops at the first
                        // match.
                        chapter.status = DBAction.getChapterStatus(event.getChapterInfo());
                        mIChapterList.set(i, chapter);
                        break;
                    }
                }
                // The adapter is rebuilt from the list even when no chapter matched.
                mDBAdapter.clear();
                mDBAdapter.addAll(mIChapterList);
                mDBAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == UIEvent.STATUS_MANGA) {
            if (DBAction.isSameManga(mInfo, event.getMangaInfo())) {
                // A manga that is no longer a favorite leaves the current list and adapter
                // unchanged.
                if (DBAction.checkMangaInFav(mInfo)) {
                    mDBAdapter.clear();
                    // This reload fills the adapter and replaces mIChapterList, so later actions
                    // work on the chapters the adapter shows.
                    mIChapterList = DBAction.getChapterList(mInfo);
                    mDBAdapter.addAll(mIChapterList);
                    mDBAdapter.notifyDataSetChanged();
                }
            }
        }
    }


}
