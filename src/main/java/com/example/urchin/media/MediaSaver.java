/*
 * Saves a bitmap as a JPEG in the shared Pictures collection through MediaStore. It inserts an
 * image row with name, type and relative path, opens an output stream on the returned Uri and
 * compresses the bitmap into it.
 */
package com.example.urchin.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.urchin.App;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存图片到系统相册
 */
public class MediaSaver {

    /**
     * 通过MediaStore把bitmap以JPEG保存到公共的Pictures目录
     * @param bitmap  图片
     * @param quality JPEG质量 (0-100)
     * @param name    文件名
     * @return 新图片的Uri, 失败时为null
     */
    public static Uri saveBitmap(Bitmap bitmap, int quality, String name) {
        if (bitmap == null) {
            return null;
        }
        Context context = App.getInstance().getContext();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        // A null Uri means the provider refused the insert, and no stream is opened.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream after compress, also when an IOException is thrown.
        try (OutputStream outputStream = resolver.openOutputStream(uri)) {
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The Uri is returned even if the stream was null or writing failed, so a non-null result
        // only shows that the row was inserted.
        return uri;
    }
}
