/*
 * Deletes downloaded files in the background, either a whole item's directory for a MangaInfo or
 * one chapter's directory for a ChapterInfo. It is a persistent, low-priority job grouped and
 * tagged by DBAction.getObjectTag. DownloadJob uses the same grouping for a chapter, so a clean
 * and a download of that chapter run one after the other.
 */
package com.cyvira.horiv2.job;

import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.DownloadFile;

public class CleanJob extends Job {
    private static final String TAG = "CleanJob";

    /**
     * Only MangaInfo and ChapterInfo are handled. For any other type the job runs and does
     * nothing.
     */
    private Object oInfo;

    public CleanJob(Object oInfo) {
        super(new Params(Priority.LOW).requireNetwork()
                .persist().groupBy(DBAction.getObjectTag(oInfo)).addTags(DBAction.getObjectTag(oInfo)));

        this.oInfo = oInfo;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable  {
        if (oInfo instanceof MangaRest.MangaInfo) {
            MangaRest.MangaInfo mangaInfo = (MangaRest.MangaInfo)oInfo;
            if (Strings.D) Log.e(TAG, "Start: " + mangaInfo.apisite + " " + mangaInfo.name);

            // The item's directory is removed without any status check.
            DownloadFile.deleteDirectory(DownloadFile.getMangaDir(mangaInfo));

            if (Strings.D) Log.e(TAG, "Finish: " + mangaInfo.apisite + " " + mangaInfo.name);
        } else if (oInfo instanceof MangaRest.ChapterInfo) {
            MangaRest.ChapterInfo chapterInfo = (MangaRest.ChapterInfo)oInfo;
            if (Strings.D) Log.e(TAG, "Start: " + chapterInfo.apisite + " " + chapterInfo.name + " " + chapterInfo.chapter);

            // A chapter's files are removed only when its status is STATUS_INTERNET or
            // STATUS_PAUSED. Chapters in any other status keep their files.
            if (DBAction.checkChapterStatus(chapterInfo, DBAction.STATUS_INTERNET) ||
                    DBAction.checkChapterStatus(chapterInfo, DBAction.STATUS_PAUSED)) {
                DownloadFile.deleteDirectory(DownloadFile.getChapterDir(chapterInfo));
            }

            if (Strings.D) Log.e(TAG, "Finish: " + chapterInfo.apisite + " " + chapterInfo.name + " " + chapterInfo.chapter);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Cancellation only logs, so files may be partly deleted.
        if (oInfo instanceof MangaRest.MangaInfo) {
            MangaRest.MangaInfo mangaInfo = (MangaRest.MangaInfo)oInfo;
            if (Strings.D) Log.e(TAG, "onCancel: " + mangaInfo.apisite + " " + mangaInfo.name);
        } else if (oInfo instanceof MangaRest.ChapterInfo) {
            MangaRest.ChapterInfo chapterInfo = (MangaRest.ChapterInfo)oInfo;
            if (Strings.D) Log.e(TAG, "onCancel: " + chapterInfo.apisite + " " + chapterInfo.name + " " + chapterInfo.chapter);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A throw is never retried, which leads straight to onCancel.
        return RetryConstraint.CANCEL;
    }
}
