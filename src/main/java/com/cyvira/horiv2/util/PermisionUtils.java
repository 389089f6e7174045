/*
 * Asks the user for external storage write access when it is not yet granted, logging which branch
 * was taken. If the system says a rationale should be shown, that branch only logs and makes no
 * request; otherwise the system permission dialog is requested.
 */
package com.cyvira.horiv2.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cyvira.horiv2.Strings;

public class PermisionUtils {
    /**
     * Request code passed to requestPermissions, so the activity's permission-result callback can
     * recognise the storage request by the value 1.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static void verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Strings.D) Log.e("PermisionUtils","verifyStoragePermissions:go");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (Strings.D) Log.e("PermisionUtils","verifyStoragePermissions:1");
            } else {
                if (Strings.D) Log.e("PermisionUtils","verifyStoragePermissions:2");
                // The request is asynchronous: the method returns at once, and the user's answer
                // arrives later in the activity's callback with code 1.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            if (Strings.D) Log.e("PermisionUtils","verifyStoragePermissions:skip");
        }
    }
}
