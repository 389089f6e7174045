/*
 * Process-wide singleton that sets up shared services once, at process start, and hands them out
 * to the rest of the app. onCreate stores the instance, opens the "horiv2-db" database, gives the
 * image loader a RetryImageDownloader, starts Parse from string resources and builds the three job
 * managers. The static getters return null until onCreate has run. The storage path is kept in the
 * default shared preferences under the settings key.
 */
package com.cyvira.horiv2;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.cyvira.horiv2.activity.RetryImageDownloader;
import com.cyvira.horiv2.models.DaoMaster;
import com.cyvira.horiv2.models.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.io.File;

/**
 * Holds the database session (no entity cache: each query reads the rows afresh), the storage
 * path and the three job queues: LL for manga info, DL
 * for downloads and cleaning, UI for the lists shown on screen.
 */
public class Application extends android.app.Application {
    /**
     * Set in onCreate; helpers such as DownloadFile and Utils reach the app through it rather than
     * through a Context.
     */
    private static Application instance;
    private static DaoSession daoSession;

    private JobManager LLjobManager;
    private JobManager DLjobManager;
    private JobManager UIjobManager;

    public static Application getInstance() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so code that runs later and calls getInstance finds the
        // app.
        instance = this;

        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "horiv2-db").getWritableDb())
                .newSession(IdentityScopeType.None);

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new RetryImageDownloader(this)).build());

        // Both the application id and the server URL come from string resources, so changing the
        // Parse backend needs no code change.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());

        // Each queue is its own manager, so a long download on DL does not hold up a list load
        // waiting on UI.
        LLjobManager = new JobManager(new Configuration.Builder(this).id("LL").build());
        DLjobManager = new JobManager(new Configuration.Builder(this).id("DL").build());
        UIjobManager = new JobManager(new Configuration.Builder(this).id("UI").build());
    }

    public String getStoragePath() {
        // Reads the preference on every call; until a path has been set, it falls back to the root
        // of external storage.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.settings_storage_key), Environment.getExternalStorageDirectory().getPath());
    }

    /** Saves the path and makes sure its .mangashelf folder exists. */
    public void setStoragePath(String path) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.settings_storage_key), path).apply();
        // Returns false when the folder already exists; that result is ignored.
        new File(path, ".mangashelf").mkdirs();
    }

    public JobManager getLLJobManager() {
        return LLjobManager;
    }

    public JobManager getDLJobManager() {
        return DLjobManager;
    }

    public JobManager getUIJobManager() {
        return UIjobManager;
    }
}
