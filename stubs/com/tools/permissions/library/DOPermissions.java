// Stand-in for the maker's permission library (com.tools.permissions.library), which cannot be had here: it
// checks permissions through EasyPermissions, asks for them, and hands the answer to the caller's
// DOPermissionsCallbacks.
package com.tools.permissions.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public final class DOPermissions {
    private static final DOPermissions INSTANCE = new DOPermissions();
    private static final int REQUEST_CODE = 123;

    public interface DOPermissionsCallbacks {
        void onPermissionsGranted(ArrayList<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    public static DOPermissions getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public void requestPermission(Activity activity, String... perms) {
        ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
    }

    public void requestPermission(Fragment fragment, String rationale, int requestCode, String... perms) {
        fragment.requestPermissions(perms, requestCode);
    }

    /** Tells [receiver], when it is a DOPermissionsCallbacks, which permissions were granted and which denied. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!(receiver instanceof DOPermissionsCallbacks)) {
            return;
        }
        DOPermissionsCallbacks callbacks = (DOPermissionsCallbacks) receiver;
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(denied);
        }
    }
}
