/*
 * Low-priority background job that compares the newest version reported by the first API site with
 * the installed versionCode. When a newer version exists it posts a UIEvent; otherwise it posts
 * nothing, including on failure.
 */
package com.cyvira.horiv2.job;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.event.UIEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * The start-up upgrade check: asks the API for the newest version and posts a UIEvent
 * (STATUS_MISC) when it is newer than this app.
 */
public class UpgradeJob extends Job {
    private static final String TAG = "UpgradeJob";

    public UpgradeJob() {
        super(new Params(Priority.LOW).requireNetwork());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("http").encodedAuthority(MainConfig.API_SITES[0]).appendPath("_upgrade");

        // A failed request returns "", so this throws; with CANCEL and an empty onCancel, the
        // check then ends without an event.
        JSONObject jsonObject = new JSONObject(Utils.getProductApiResponse(uri.build().toString()));
        Application app = Application.getInstance();
        int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // optInt gives 0 for a missing version, so logging never throws; the check below uses
        // getInt and throws instead.
        if (Strings.D) Log.e(TAG, "version: " + jsonObject.optInt("version") + " current: " + current);
        // Example: API version 12 and installed versionCode 10 post the event; 10 against 10 does
        // not.
        if (jsonObject.getInt("code") == 0 && jsonObject.getInt("version") > current) {
            EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MISC));
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
