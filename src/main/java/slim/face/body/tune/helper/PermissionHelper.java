/*
 * Checks, for the activity it was built with, whether the camera and external-storage permissions
 * are granted; it only checks and never requests them.
 */
package slim.face.body.tune.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the permissions the home screen needs have been granted.
 */
public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return granted(Manifest.permission.CAMERA);
    }

    /** Both reading and writing external storage. */
    public boolean hasStoragePermission() {
        // False if either storage permission is missing; with && the write check is skipped once
        // the read check fails.
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
