/*
 * Background job that loads one page of a manga list for a MainItem and reports it on the
 * EventBus. onRun builds the URL from the copied item, and on code 0 parses the mangainfos array.
 * It passes on the API's code and msg together with whatever entries parsed. A JSON error, a
 * thrown run or a cancel each post code 1000 with an empty list.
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
import com.cyvira.horiv2.event.MangaListEvent;
import com.cyvira.horiv2.rest.MangaRest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a list (mItem's cgi, page and keyword on its site), and always posts exactly
 * one MangaListEvent, with code 1000 on a parse or run failure.
 */
public class MangaListJob extends Job {
    private static final String TAG = "MangaListJob";
    private MainConfig.MainItem mItem;

    public MangaListJob(MainConfig.MainItem item) {
        // Same queue settings as the info job: MID priority and waits for a network connection.
        super(new Params(Priority.MID).requireNetwork());

        // A copy, so the event reports the page asked for even if the caller's item moves on.
        this.mItem = new MainConfig.MainItem(item, item.keyword);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (Strings.D) Log.e(TAG, "Start: " + mItem.cgi + " " + mItem.page);

        Uri.Builder uri = new Uri.Builder();
        uri.scheme("http").encodedAuthority(MainConfig.API_SITES[mItem.site]).appendPath(mItem.cgi)
                .appendQueryParameter("page", String.valueOf(mItem.page))
                .appendQueryParameter("keyword", mItem.keyword);

        MainConfig.MangaListResult mangaListResult;

        String response = Utils.getProductApiResponse(uri.build().toString());

        try {
            JSONObject jsonObject = new JSONObject(response);
            List<MangaRest.MangaInfo> mangaInfos = new ArrayList<>();
            // With a non-zero code the list stays empty, but that code and msg are still reported.
            if (jsonObject.getInt("code") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("mangainfos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MangaRest.MangaInfo mangaInfo = MangaRest.JsonToMangaInfo(jsonArray.getJSONObject(i), mItem.site);
                    // Entries that JsonToMangaInfo cannot turn into a manga are dropped, so the
                    // list can be shorter than the array.
                    if (mangaInfo != null)
                        mangaInfos.add(mangaInfo);
                }
            }
            mangaListResult = new MainConfig.MangaListResult(jsonObject.getInt("code"), jsonObject.getString("msg"), mangaInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty list, not null, so receivers can iterate it without a check.
            mangaListResult = new MainConfig.MangaListResult(1000, "Unknown", new ArrayList<MangaRest.MangaInfo>(0));
        }

        if (Strings.D) Log.e(TAG, "Finish");

        EventBus.getDefault().post(new MangaListEvent(mItem, mangaListResult));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new MangaListEvent(mItem,
                new MainConfig.MangaListResult(1000, "Unknown", new ArrayList<MangaRest.MangaInfo>(0))));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable cancels the job without a retry, and onCancel posts the 1000 result.
        return RetryConstraint.CANCEL;
    }
}
