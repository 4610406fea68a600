/*
 * Decides whether gallery images may be read and, if not, asks for the permission that fits the
 * Android version. One pending request code and callback are kept in static fields. The answer
 * comes back through onPermissionResult, which ImagePicker calls from onRequestPermissionsResult;
 * it calls the saved callback once with 1 or 0 and then drops it.
 */
package com.example.urchin.module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 读取相册图片的权限申请
 */
public class PermissionRequester {

    /**
     * 正在等待授权结果的申请 (请求码和回调)
     */
    private static int pendingRequestCode;
    private static ImagePickerCallback pendingCallback;

    public interface ImagePickerCallback {
        /**
         * @param response 1: 可以读取图片, 0: 用户拒绝了权限
         */
        void onSuccess(int response);
    }

    /**
     * 有读取图片的权限时回调1, 否则用requestCode申请该权限
     */
    public void pick(int requestCode, Activity activity, ImagePickerCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        // Before Android 6.0, permissions are granted at install, so the callback gets 1
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSuccess(1);
            return;
        }
        // From Android 13, image access needs READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(1);
        } else {
            // Only one request can wait at a time; a second request before the answer replaces the
            // first callback.
            pendingRequestCode = requestCode;
            pendingCallback = callback;
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * 授权结果回来后继续那次申请: 允许回调1, 拒绝回调0
     * @return 是否有对应requestCode的申请在等待
     */
    public static boolean onPermissionResult(int requestCode, boolean granted) {
        ImagePickerCallback callback = pendingCallback;
        if (callback == null || requestCode != pendingRequestCode) {
            return false;
        }
        // Cleared before the call, so a repeated result for the same code returns false instead of
        // calling the callback twice.
        pendingCallback = null;
        callback.onSuccess(granted ? 1 : 0);
        return true;
    }
}
