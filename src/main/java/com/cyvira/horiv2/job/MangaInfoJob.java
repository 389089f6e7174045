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
import com.cyvira.horiv2.event.MangaInfoEvent;
import com.cyvira.horiv2.event.MangaSkipEvent;
import com.cyvira.horiv2.rest.MangaRest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a manga with its chapters and stores them when it is a favourite. Posts one
 * MangaInfoEvent (code 1000 and the given manga on failure), or a MangaSkipEvent when the
 * favourite was refreshed within the last minute.
 */
public class MangaInfoJob extends Job {
    private static final String TAG = "MangaInfoJob";
    private MangaRest.MangaInfo mInfo;

    public MangaInfoJob(MangaRest.MangaInfo info) {
        // MID (500) runs ahead of LOW jobs such as the upgrade check; the job waits in the queue
        // until a network connection is available.
        super(new Params(Priority.MID).requireNetwork());

        this.mInfo = info;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // This path posts a MangaSkipEvent and no MangaInfoEvent, and makes no request.
        if (!DBAction.checkMangaUpdatetime(mInfo)) {
            EventBus.getDefault().post(new MangaSkipEvent(mInfo));
            return;
        }
        if (Strings.D) Log.e(TAG, "Start: " + mInfo.apisite + " " + mInfo.name);

        Uri.Builder uri = new Uri.Builder();
        uri.scheme("http").encodedAuthority(MainConfig.API_SITES[mInfo.apisite]).appendPath("_info").appendPath(mInfo.name);

        MainConfig.MangaInfoResult mangaInfoResult;

        // A failed request returns "", which makes the JSONObject constructor throw and leads to
        // the 1000 result.
        String response = Utils.getProductApiResponse(uri.build().toString());

        try {
            JSONObject jsonObject = new JSONObject(response);
            MangaRest.MangaInfo mangaInfo = null;
            if (jsonObject.getInt("code") == 0) {
                mangaInfo = MangaRest.JsonToMangaInfo(jsonObject.getJSONObject("mangainfo"), mInfo.apisite);
            }
            if (mangaInfo != null) {
                // Only favourites are written, so browsing other manga adds no rows.
                if (DBAction.checkMangaInFav(mangaInfo)) {
                    DBAction.updateManga(mangaInfo);
                    DBAction.updateChapterList(mangaInfo.chapterinfos);
                }
                mangaInfoResult = new MainConfig.MangaInfoResult(0, jsonObject.getString("msg"), mangaInfo);
            } else {
                // When the API said 0 but the mangainfo could not be parsed, the code becomes
                // 1000; any other API code is passed on with its msg.
                mangaInfoResult = new MainConfig.MangaInfoResult(jsonObject.getInt("code") == 0 ? 1000 : jsonObject.getInt("code"),
                        jsonObject.getString("msg"), mInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mangaInfoResult = new MainConfig.MangaInfoResult(1000, "Unknown", mInfo);
        }

        if (Strings.D) Log.e(TAG, "Finish");

        // The requested manga goes with the event as well as the result, so receivers can match
        // the reply to their request.
        EventBus.getDefault().post(new MangaInfoEvent(mInfo, mangaInfoResult));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new MangaInfoEvent(mInfo, new MainConfig.MangaInfoResult(1000, "Unknown", mInfo)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No retries: the throwable goes straight to onCancel, which posts the failure event.
        return RetryConstraint.CANCEL;
    }
}
