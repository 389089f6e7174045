/*
 * Fetches a catalog list from the selected API site over HTTP and posts exactly one CatalogEvent
 * for each attempt. That event holds the parsed entries on code 0, the server's code and msg on
 * any other code, or code 1000 with "Unknown" when the JSON cannot be parsed or the job is
 * cancelled. Jobs need network and share the "catalog" group, so the queue runs them one at a
 * time. They are never retried.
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
import com.cyvira.horiv2.event.CatalogEvent;
import com.cyvira.horiv2.rest.CatalogRest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogJob extends Job {
    private static final String TAG = "CatalogJob";
    private MainConfig.MainItem mItem;

    public CatalogJob(MainConfig.MainItem mItem) {
        super(new Params(Priority.MID).requireNetwork()
                .groupBy("catalog"));

        this.mItem = mItem;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (Strings.D) Log.e(TAG, "Start: _genres");

        Uri.Builder uri = new Uri.Builder();
        uri.scheme("http").encodedAuthority(MainConfig.API_SITES[mItem.site]).appendPath(mItem.cgi);

        MainConfig.CatalogResult catalogResult;

        // If this call throws, shouldReRunOnThrowable cancels the job and onCancel posts the
        // failure result.
        String response = Utils.getProductApiResponse(uri.build().toString());

        if (Strings.D) Log.e(TAG, response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("code") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("genresinfos");
                List<CatalogRest.CatalogInfo> catalogInfos = new ArrayList<>(jsonArray.length());

                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonCatalogInfo = jsonArray.getJSONObject(i);
                    CatalogRest.CatalogInfo catalogInfo = CatalogRest.JsonToCatalogInfo(jsonCatalogInfo);
                    // Entries that the converter returns as null are skipped, so the list can be
                    // shorter than the JSON array.
                    if (catalogInfo != null)
                        catalogInfos.add(catalogInfo);
                }

                catalogResult = new MainConfig.CatalogResult(jsonObject.getInt("code"), jsonObject.getString("msg"), catalogInfos);
            } else {
                catalogResult = new MainConfig.CatalogResult(jsonObject.getInt("code"), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or a missing "code", "msg" or "genresinfos" key ends up here.
            catalogResult = new MainConfig.CatalogResult(1000, "Unknown");
        }

        if (Strings.D) Log.e(TAG, "Finish");

        EventBus.getDefault().post(new CatalogEvent(catalogResult));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Runs on cancellation, including after an exception in onRun. Listeners therefore still
        // get an answer instead of waiting.
        EventBus.getDefault().post(new CatalogEvent(new MainConfig.CatalogResult(1000, "Unknown")));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
