/*
 * Starts the system picker with ACTION_PICK for images and keeps the activity and callbacks of
 * that one pending pick in fields. onActivityResult finishes the pick: it copies the chosen
 * content Uri into a new cache file and reports the file's absolute path. finishWithSuccess and
 * finishWithError read the callback, clear the pending fields and only then invoke it, so a
 * callback may safely start a new pick. Permission results for this class's request code are
 * forwarded to PermissionRequester.
 */
package com.example.urchin.module.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.example.urchin.module.permission.PermissionRequester;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打开系统图片选择器, 把选中的图片复制到缓存目录并返回其路径
 */
public class ImagePicker implements PluginRegistry.ActivityResultListener,
        PluginRegistry.RequestPermissionsResultListener {

    /**
     * 打开选择器用的请求码
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 2342;

    /**
     * PhotoPickerPlugin申请读取图片权限用的请求码
     */
    private static final int REQUEST_CODE_PERMISSION = 15;

    /**
     * Receives the absolute path of the cached copy, not the picked Uri.
     */
    public interface SuccessCallback {
        void onSuccess(String path);
    }

    /**
     * Every error from this class uses code "-1"; the message names the step that failed.
     */
    public interface ErrorCallback {
        void onError(String errorCode, String errorMessage);
    }

    // 正在进行的选择
    private Activity activity;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    /**
     * 打开系统图片选择器, 结果在onActivityResult中返回
     */
    public void pickImage(Activity activity, SuccessCallback success, ErrorCallback error) {
        // Without an activity nothing is stored or started, and the error callback, if one is
        // given, gets code "-1" right away.
        if (activity == null) {
            if (error != null) {
                error.onError("-1", "activity为空");
            }
            return;
        }
        // A new call overwrites any pick still pending, and the earlier callbacks are then never
        // called.
        this.activity = activity;
        this.successCallback = success;
        this.errorCallback = error;

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // When no app handles ACTION_PICK, the pending state is cleared and the error is
            // reported synchronously.
            finishWithError("没有可用的图片选择器");
        }
    }

    /**
     * 把选中的图片复制到缓存目录
     * @return 缓存文件的绝对路径, 失败时为null
     */
    private String copyToCache(Uri uri) {
        // Uses the pending activity, so this only works while a pick is pending.
        ContentResolver resolver = activity.getContentResolver();
        String mimeType = null;
        try {
            mimeType = resolver.getType(uri);
        } catch (RuntimeException e) {
            // 部分provider查不到类型时会抛异常, 按jpg处理
        }
        // MimeTypeMap returns no extension for a null or unknown type, and the copy is then named
        // .jpg. For example, image/png gives image_picker_<millis>.png.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null) {
            extension = "jpg";
        }
        // The millisecond timestamp gives each pick its own cache file name.
        File file = new File(activity.getCacheDir(), "image_picker_" + System.currentTimeMillis() + "." + extension);
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            // openInputStream may return null for some providers; that is treated as a read
            // failure.
            if (inputStream == null) {
                return null;
            }
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // A partly written file is deleted, so a failed pick leaves nothing in the cache.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    private void finishWithSuccess(String path) {
        // The callback is copied into a local first, because clearPending nulls the field before
        // the call.
        SuccessCallback callback = successCallback;
        clearPending();
        if (callback != null) {
            callback.onSuccess(path);
        }
    }

    private void finishWithError(String message) {
        ErrorCallback callback = errorCallback;
        clearPending();
        if (callback != null) {
            callback.onError("-1", message);
        }
    }

    private void clearPending() {
        activity = null;
        successCallback = null;
        errorCallback = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false for other codes lets other Flutter listeners handle their own results.
        if (requestCode != REQUEST_CODE_PICK_IMAGE) {
            return false;
        }
        // A result that arrives with no pending pick is claimed as handled but is not reported
        // anywhere.
        if (activity == null) {
            return true;
        }
        // Backing out of the picker gives a result other than RESULT_OK, or no data, and that is
        // reported as an error.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finishWithError("未选择图片");
            return true;
        }
        // The copy runs synchronously inside the activity-result callback.
        String path = copyToCache(data.getData());
        if (path == null) {
            finishWithError("图片读取失败");
        } else {
            finishWithSuccess(path);
        }
        return true;
    }

    /**
     * 授权后继续申请权限的那次选择 (PermissionRequester保存的回调会调用pickImage)
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return false;
        }
        // An empty grantResults array, which Android delivers when a request is interrupted,
        // counts as denied; only the first permission's result is checked.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // PermissionRequester matches the code against its own pending request and calls its saved
        // callback with 1 or 0. Its boolean return is ignored here, and true is returned for this
        // code either way.
        PermissionRequester.onPermissionResult(requestCode, granted);
        return true;
    }
}
