/*
 * Downloads every page, or every video for site 6, of one chapter into its chapter directory. It
 * keeps the saved-file count and the chapter status in the database and posts UIEvents. The
 * chapter status controls the run: the job proceeds only while it is STATUS_DOWNLOADING, and it
 * checks again after the URL fetch and after each file, so changing the status elsewhere stops it
 * after the current file. It ends by setting STATUS_DOWNLOAD when every file was saved and
 * STATUS_PAUSED otherwise. Jobs are persisted and grouped per chapter tag, so jobs for the same
 * chapter run one after another.
 */
package com.cyvira.horiv2.job;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.event.UIEvent;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.Base64;
import com.cyvira.horiv2.util.DownloadFile;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJob extends Job {
    private static final String TAG = "DownloadJob";

    private MangaRest.ChapterInfo cInfo;

    public DownloadJob(MangaRest.ChapterInfo cInfo) {
        super(new Params(Priority.LOW).requireNetwork()
                .persist().groupBy(DBAction.getObjectTag(cInfo)).addTags(DBAction.getObjectTag(cInfo)));

        this.cInfo = cInfo;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable  {
        // Null means the list was never requested. An empty list means the request failed or the
        // server returned a non-zero code.
        List<String> urls = null;

        if (DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {
            Uri.Builder uri = new Uri.Builder();
            // site 6 serves videos instead of pages
            if (cInfo.apisite == 6) {
                uri.scheme("http").encodedAuthority(MainConfig.API_SITES[cInfo.apisite]).appendPath("_e").appendPath(cInfo.name).appendPath(cInfo.chapter);
            } else {
                uri.scheme("http").encodedAuthority(MainConfig.API_SITES[cInfo.apisite]).appendPath("_c").appendPath(cInfo.name).appendPath(cInfo.chapter);
            }

            String response = Utils.getProductApiResponse(uri.build().toString());

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") == 0) {
                    JSONArray jsonArray = null;
                    if (cInfo.apisite == 6) {
                        jsonArray = jsonObject.getJSONArray("videos");
                    } else {
                        jsonArray = jsonObject.getJSONArray("pages");
                    }
                    if (jsonArray != null) {
                        urls = new ArrayList<>(jsonArray.length());

                        for (int i=0; i<jsonArray.length(); i++) {
                            urls.add(jsonArray.getString(i));
                        }
                    } else
                        urls = new ArrayList<>(0);
                } else
                    urls = new ArrayList<>(0);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response becomes an empty list, which marks the chapter paused
                // below.
                urls = new ArrayList<>(0);
            }
        }

        // This is checked again after the network call, because the status may have changed
        // meanwhile. A list never fetched, when the status became 1 only after the first check,
        // also ends the run, so urls is non-null below.
        if (urls == null || !DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {
            return ;
        }

        if (Strings.D) Log.e(TAG, "Start: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter + " " + urls.size());

        if (urls.size() == 0) {
            // With nothing to download, the chapter is paused and the directory is left untouched.
            DBAction.setChapterStatus(cInfo, DBAction.STATUS_PAUSED);
            EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));

            return ;
        }

        //start download pic or video
        DBAction.setChapterPicnum(cInfo, 0);
        // The count is reset and old files are wiped so that the count always matches the files
        // present. Every run starts from the first URL.
        DownloadFile.deleteDirectory(DownloadFile.getChapterDir(cInfo));

        for (int i=0; i<urls.size(); i++) {
            File fileDir = DownloadFile.getChapterDir(cInfo);
            // Recreates the directory that was just deleted. If it already exists, this does
            // nothing.
            fileDir.mkdirs();

            // nextInt(9) gives 0 to 8, so the prefix is one of 10000 to 90000. With a prefix of
            // 40000 and i = 2, num is 40003. A new Random is made for each file, so the prefix can
            // differ between files.
            int randomPrefix = (new Random().nextInt(9) + 1) * 10000;
            int num = randomPrefix + i + 1;
            String fileNumber = String.valueOf(num); //from 10001
            // The file name is the Base64 encoding of the decimal digits, not the bare number.
            String fileName = Base64.encode(fileNumber.getBytes());

            File file = new File(fileDir, fileName);
            Boolean saved = false;
            if (cInfo.apisite == 6) {
                saved = DownloadFile.getVideo(urls.get(i), file.getPath());
            } else {
                saved = DownloadFile.getPic(urls.get(i), file.getPath());
            }

            if (saved) {
                // The count is read from and written back to the database after each saved file,
                // so after the third save it holds 3.
                DBAction.setChapterPicnum(cInfo, DBAction.getChapterPicnum(cInfo) + 1);
                if (Strings.D) Log.e(TAG, i + " " + file.getPath());
            } else {
                // The first failed file ends the loop. Later URLs are not tried, and the count
                // check below pauses the chapter.
                break;
            }

            if (!DBAction.checkChapterStatus(cInfo, DBAction.STATUS_DOWNLOADING)) {
                break;
            }

            EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_PERCENT, cInfo));
        }

        // Completion requires one saved file per URL. For example, 12 of 12 marks the chapter
        // downloaded, while 7 of 12 leaves it paused.
        if (DBAction.getChapterPicnum(cInfo) == urls.size()) {
            if (Strings.D) Log.e(TAG, "Finish: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);

            DBAction.setChapterStatus(cInfo, DBAction.STATUS_DOWNLOAD);
        } else {
            if (Strings.D) Log.e(TAG, "Paused: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);

            DBAction.setChapterStatus(cInfo, DBAction.STATUS_PAUSED);
        }

        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        if (Strings.D) Log.e(TAG, "onCancel: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);

        // Also runs after an exception in onRun, because retries are refused. The chapter is
        // therefore not left marked as downloading.
        DBAction.setChapterStatus(cInfo, DBAction.STATUS_PAUSED);
        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
